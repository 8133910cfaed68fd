/*
 * Sends the install channel to a server at most once per process, after normalizing it. If no
 * server UUID exists yet, or the request returns null, the channel is saved under
 * KEY_CHANNEL_CACHE instead. A non-null result sets the static flag and empties that preference.
 */
package com.ixlefen.network;

import android.text.TextUtils;

import app.resources.PrefUtils;

import com.app.application.MainApp;
import com.ixlefen.network.beans.ChannelBean;

import executor.TaskExecutors;

public class ChannelReporter {

    /**
     * Static, so it lasts only for the process, and it is set only in the callback; calls made
     * before a reply arrives still send a request.
     */
    private static boolean channelReported = false;

    public static void reportChannel(String channel) {
        if (channelReported) {
            return;
        }

        if (TextUtils.isEmpty(channel)) {
            return;
        }

        // Example: "com.abc.x" has a dot at index 3 and length 9, so the first four characters are
        // dropped and dots become underscores, giving "abc_x".
        if (channel.indexOf('.') > 0 && channel.length() > 4) {
            channel = channel.substring(4, channel.length()).replace('.', '_');
        }

        final String uuid = ConfigGetter.getSERVER_UUID(MainApp.getContext());
        if (TextUtils.isEmpty(uuid)) {
            PrefUtils.setStringPref("KEY_CHANNEL_CACHE", channel);
            return;
        }

        final ChannelBean channelBean = new ChannelBean();
        channelBean.channel = channel;
        channelBean.uuid = uuid;

        new ChannelRequest(new ChannelRequest.Callback() {
            @Override
            public void onResult(String s) {
                if (s == null) {
                    PrefUtils.setStringPref("KEY_CHANNEL_CACHE", channelBean.channel);
                } else {
                    channelReported = true;
                    PrefUtils.setStringPref("KEY_CHANNEL_CACHE", "");
                }
            }
        }).executeOnExecutor(TaskExecutors.getExecutor(), new String[]{NetworkUtils.getChannelUrl(), channelBean.toString()});
    }
}
