// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    /** Stand-in only: the id the app initialised the SDK with, or null. */
    public static String getInitializedAppId() {
        return appId;
    }
}
