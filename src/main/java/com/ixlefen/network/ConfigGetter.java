package com.ixlefen.network;

import android.content.Context;

import java.util.UUID;

import app.resources.PrefUtils;

/** The ids the app sends to its servers, kept in the default preferences. */
public final class ConfigGetter {
    private static final String KEY_SERVER_UUID = "SERVER_UUID";

    private ConfigGetter() {
    }

    /** This install's uuid: made once, then the same on every call. */
    public static String getSERVER_UUID(Context context) {
        String uuid = PrefUtils.getStringPref(KEY_SERVER_UUID, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            PrefUtils.setStringPref(KEY_SERVER_UUID, uuid);
        }
        return uuid;
    }
}
