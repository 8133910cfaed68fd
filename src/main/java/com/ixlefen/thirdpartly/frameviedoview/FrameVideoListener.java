package com.ixlefen.thirdpartly.frameviedoview;

/** Told when the video is ready to play and when it has played to the end. */
public interface FrameVideoListener {
    void onPlaybackPrepared();

    void onPlaybackCompleted();
}
