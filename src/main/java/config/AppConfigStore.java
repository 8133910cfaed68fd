package config;

import android.content.Context;

/**
 * The app's configuration store: it keeps the application context that the stored settings are
 * read through. init runs before any stored state is loaded.
 */
public class AppConfigStore {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
