/*
 * Fallback player built on the platform VideoView, driven through the same VideoPlayer calls as
 * TextureViewImpl. setup only records the Uri and placeholder. onResume loads the Uri and starts,
 * and onPause shows the placeholder and stops playback. Once prepared, the video loops and the
 * placeholder is handed to a RenderStartListener.
 */
package com.ixlefen.thirdpartly.frameviedoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class VideoViewImpl extends VideoView implements VideoPlayer, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private Uri         videoUri;
    private View        placeholderView;
    private FrameVideoListener listener;

    public VideoViewImpl(Context context) {
        super(context);
    }

    public VideoViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only this constructor registers the completion listener; the other two leave listener
        // registration to setup, which sets the prepared listener alone.
        setOnPreparedListener(this);
        setOnCompletionListener(this);
    }

    @Override
    public final void setup(View placeholderView, Uri videoUri) {
        this.placeholderView = placeholderView;
        this.videoUri = videoUri;
        setOnPreparedListener(this);
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        if (listener != null) {
            listener.onPlaybackCompleted();
        }
    }

    @Override
    public final void onPause() {
        // placeholderView is set only by setup, so pause depends on setup having run.
        placeholderView.setVisibility(View.VISIBLE);
        stopPlayback();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // 循环播放
        mp.setLooping(true);
        mp.setOnInfoListener(new RenderStartListener(placeholderView));
        if (listener != null)
            listener.onPlaybackPrepared();
    }

    @Override
    public final void onResume() {
        // Loading the Uri again on every resume means playback restarts from the beginning after a
        // pause.
        setVideoURI(videoUri);
        start();
    }

    @Override
    public void setFrameVideoViewListener(FrameVideoListener frameVideoViewListener) {
        listener = frameVideoViewListener;
    }
}
