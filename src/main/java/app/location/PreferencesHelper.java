/*
 * Opens the app-private SharedPreferences file under one fixed name, so all callers share one
 * store.
 */
package app.location;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    private static  String prefsName = "brirovio_prefs";


    public static  SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

}
