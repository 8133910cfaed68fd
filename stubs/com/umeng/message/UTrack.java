// Stand-in for the Umeng Push SDK (com.umeng.sdk:push), which is not served. Tracking reports
// are kept in memory instead of being sent.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {
    private static UTrack instance;
    public final List<String> clicked = new ArrayList<>();
    public final List<String> dismissed = new ArrayList<>();

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage message) {
        clicked.add(message.msg_id);
    }

    public void trackMsgDismissed(UMessage message) {
        dismissed.add(message.msg_id);
    }
}
