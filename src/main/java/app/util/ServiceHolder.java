package app.util;

import android.content.Context;

import app.services.AppServices;

/** Builds the video proxy cache that previews play through. */
public final class ServiceHolder {
    private ServiceHolder() {
    }

    public static AppServices getService(Context context) {
        return new AppServices(context.getApplicationContext());
    }
}
