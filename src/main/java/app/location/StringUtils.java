/*
 * Small null-tolerant string helpers, plus a builder that appends query parameters to a URL.
 */
package app.location;

import android.net.Uri;

import java.util.HashMap;
import java.util.Locale;

public final class StringUtils {


    /**
     * Whitespace-only text such as "  " counts as blank, since it is trimmed first.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isBlank(s);
    }

    public static String nullToEmpty(String s) {
        if (s == null) {
            return "";
        } else {
            return s;
        }
    }

    public static CharSequence emptyIfNull(CharSequence s) {
        if (s == null) {
            return "";
        } else {
            return s;
        }
    }


    /*
     * Append query parameters to url
     */
    public static String appendQueryParams(String url, HashMap<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Values are encoded by Uri.Builder; HashMap order is unspecified, so the order of
        // parameters in the result may vary.
        for (String key : params.keySet()) {
            builder.appendQueryParameter(key, params.get(key));
        }

        return builder.build().toString();
    }


    private static String country = Locale.getDefault().getCountry();


}
