package com.ixlefen.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The store's install referrer ("referrer" = "utm_source=...&..."): its utm_source is the channel
 * the app was installed from, which ChannelReporter reports.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            ChannelReporter.reportChannel(Uri.parse("?" + Uri.decode(referrer)).getQueryParameter("utm_source"));
        }
    }
}
