package app.location;

import android.widget.TextView;

public final class TextViewUtils {


    private TextViewUtils() {
    }

    /**
     * Return trimmed text of a textView
     */
    public static String getTrimmedText(TextView textView) {
        // Returns "" for a null view, so callers never get null.
        if (textView != null) {
            return textView.getText().toString().trim();
        }

        return "";
    }

    /**
     * Sets text for TextView. If the text is empty, shows the default text instead.
     */
    public static void setTextOrDefault(TextView textView, String text, String defText) {
        // A null text throws here; an empty text shows defText, but whitespace counts as text.
        textView.setText(text.isEmpty() ? defText : text);
    }


}
