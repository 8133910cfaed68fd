package com.ixlefen.thirdpartly.frameviedoview;

import android.net.Uri;
import android.view.View;

/** A player view that FrameVideoView shows under its placeholder. */
public interface VideoPlayer {
    void setup(View placeholderView, Uri videoUri);

    int getDuration();

    void onPause();

    void onResume();

    void setFrameVideoViewListener(FrameVideoListener listener);
}
