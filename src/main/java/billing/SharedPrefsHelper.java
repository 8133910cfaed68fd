package billing;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Boolean flags of the billing state, kept in the default preferences.
 */
public class SharedPrefsHelper {

    public static boolean getBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
