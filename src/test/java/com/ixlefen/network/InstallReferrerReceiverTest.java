package com.ixlefen.network;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.app.application.MainApp;
import com.pelvitix.setting.diy.home.fragment.DiyFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    /**
     * The store's referrer names the channel; it is reported once with this install's uuid, to the
     * server that the stored setting named when the app started (no settings screen opened).
     */
    @Test
    public void referrerChannelIsReported() throws Exception {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        ThemeServer server = new ThemeServer(0).start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_channel_url", server.baseUrl()).commit();
        app.onCreate(); // the app starts again, with the setting stored
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source%3Dcom.example.launcher%26utm_medium%3Dbanner"));
        String uuid = ConfigGetter.getSERVER_UUID(app);
        DiyFragmentTest.await(() -> server.channelOf(uuid) != null);
        server.stop();
        assertEquals("example_launcher", server.channelOf(uuid));
    }
}
