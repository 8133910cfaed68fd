/*
 * Plays a Uri through a MediaPlayer that renders into this TextureView's SurfaceTexture. Playback
 * needs both a Surface and a Uri: setup supplies the Uri, and onSurfaceTextureAvailable, called by
 * the view or by onResume, supplies the Surface. Whichever arrives second triggers prepare. The
 * prepared and playWhenPrepared flags carry a play request across that gap, so an onResume before
 * preparation starts the player in onPrepared. Pause, surface destruction and prepare failures all
 * show the placeholder and release both player and Surface, so the next resume rebuilds them.
 */
package com.ixlefen.thirdpartly.frameviedoview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TextureViewImpl extends TextureView implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener, VideoPlayer{
    private MediaPlayer mediaPlayer;
    private View        placeholderView;
    private Uri         videoUri;


    private int              videoWidth;
    private int              videoHeight;
    private Surface          surface;
    /**
     * Set by onResume before preparation; consumed in onPrepared and cleared by release.
     */
    private boolean          playWhenPrepared;
    private FrameVideoListener listener;

    // 播放器是否已准备好
    private boolean prepared;



    // 获取视频的宽度以及高度
    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // Skips relayout while either dimension is still zero.
            if (videoWidth != 0 && videoHeight != 0)
                requestLayout();
        }
    };

    public TextureViewImpl(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    @SuppressLint("NewApi")
    private void prepare() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setDataSource(getContext(), videoUri);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setOnPreparedListener(this);
            // The placeholder is handed to RenderStartListener, which receives the player's info
            // events.
            mediaPlayer.setOnInfoListener(new RenderStartListener(placeholderView));
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
        } catch (Exception e) {
            if (listener != null) {
                e.toString();
            }
            showPlaceholderAndRelease();
        }
    }

    private void showPlaceholderAndRelease() {
        placeholderView.setVisibility(View.VISIBLE);
        release();
    }

    /**
     * 释放播放器
     */
    private void release() {
        // stop() is only called on a prepared player; release() runs either way.
        if (mediaPlayer != null) {
            if (prepared)
                mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;
        prepared = false;
        playWhenPrepared = false;
        // The Surface is released too, so playback cannot restart until a new one is made from the
        // SurfaceTexture.
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public final void setup(View placeholderView, Uri videoUri) {
        this.placeholderView = placeholderView;
        this.videoUri = videoUri;

        // When a prepared player gets a new Uri, release drops the Surface, so a new one is built
        // from the live texture if the view still has one.
        if (prepared) {
            release();
            if (isAvailable())
                this.surface = new Surface(getSurfaceTexture());
        }
        // Without a Surface, preparation waits for onSurfaceTextureAvailable.
        if (surface != null)
            prepare();
    }

    @Override
    public int getDuration() {
        // Returns 0 while no player exists, for example after a pause.
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onPlaybackCompleted();
        }
    }

    @Override
    public final void onPause() {
        showPlaceholderAndRelease();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (playWhenPrepared) {
            mp.start();
            playWhenPrepared = false;
        }
        prepared = true;
        if (listener != null) {
            listener.onPlaybackPrepared();
        }
    }

    @Override
    public final void onResume() {
        // Before preparation the player may not exist yet, so only the flag is set.
        if (prepared)
            mediaPlayer.start();
        else
            playWhenPrepared = true;

        // Calls the surface callback directly because after a pause the texture stays available
        // while its Surface and player are gone, and no fresh availability callback arrives for
        // it.
        if (isAvailable())
            onSurfaceTextureAvailable(getSurfaceTexture(), 0, 0);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surface = new Surface(surface);

        if (!prepared && videoUri != null)
            prepare();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        showPlaceholderAndRelease();
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void setFrameVideoViewListener(FrameVideoListener frameVideoViewListener) {
        listener = frameVideoViewListener;
    }
}
