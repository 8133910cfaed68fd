/*
 * Preview screen for a skin that shows an image from another package or a passed-in bitmap, can
 * play a muted preview video over it, and returns a result to its caller. TransitionHelper drives
 * the enter and exit transitions and calls onBindView with existing views, which reuses bindView,
 * the same method onCreate calls with a null view. Playback starts whenever the video surface is
 * created: playVideo prepares the player asynchronously, the prepared listener starts muted
 * playback, and info callbacks switch between the loading spinner, the preview image and the
 * video. Closing always goes through onBackPressed, which is ignored while a transition runs.
 */
package com.pelvitix.setting;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import app.services.AppServices;

import app.ads.AdRemovalManager;
import app.ads2.AdManager;
import app.ads2.AdRequest;
import app.ime.AppSingletons;
import app.log.DebugLog;
import app.resources.AppStoreHelper;
import app.resources.ColorUtil;
import app.resources.PrefUtils;

import transition.TransitionHelper;

import com.fenvilin.keyboard.R;
import com.app.activity.base.BaseActivity;

import ui.ViewHelper;

import java.io.IOException;

public class PreviewSkinActivity extends BaseActivity implements SurfaceHolder.Callback, TransitionHelper.ViewBindListener, Runnable {
    public static int selectedIndex = -1;
    /** Emoji/sticker page the keyboard preview should open on; -1 for none. */
    public static int pendingSkinId = -1;
    private Uri videoUri;
    private long startTime;
    ImageView previewImage;
    private ImageView loadingView;
    String imagePackageName;

    private SurfaceView videoSurface;
    private View playButton;
    private View backgroundView;
    private MediaPlayer mediaPlayer;
    private boolean autoPlay;

    /**
     * Shared scratch value reused by resolveColor on every call.
     */
    TypedValue typedValue = new TypedValue();
    private String TAG = PreviewSkinActivity.class.getSimpleName();

    /**
     * Returns the colour the theme attribute points to, or defaultColor when the current theme
     * does not resolve it; e.g. colorPrimaryDark falls back to black.
     */
    int resolveColor(int r, int defaultColor) {
        Resources.Theme theme = getTheme();
        if (theme.resolveAttribute(r, typedValue, true)) {
            return ContextCompat.getColor(this, typedValue.resourceId);
        } else {
            return defaultColor;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoUri = getIntent().getParcelableExtra("EXTRA_VIDEOURI");
        autoPlay = getIntent().getBooleanExtra("EXTRA_AUTOPLAY", false);
        imagePackageName = getIntent().getStringExtra("EXTRA_IMAGE_PACKAGE_NAME");
        setContentView(R.layout.settings_activity_preview);
        // Duration and layout are registered before any view is bound, so the enter transition
        // uses 300ms and this layout.
        TransitionHelper.setDuration(300);
        TransitionHelper.register(this);
        TransitionHelper.bindLayout(this, R.layout.settings_activity_preview);

        // A null view makes bindView look the view up itself and skip the fade reserved for
        // transition callbacks.
        bindView(R.id.preview_img, null);
        loadingView = (ImageView) findViewById(R.id.loadingIv);
        final Button txt = (Button) bindView(R.id.activate, null);
        // After layout the button is pushed down by its own height and animated back to 0, so it
        // slides up into place.
        ViewHelper.runAfterLayout(txt, false, new Runnable() {
            @Override
            public void run() {
                txt.setTranslationY(txt.getHeight());
                txt.animate().translationY(0);
            }
        });
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActivateClicked();
            }
        });

        backgroundView = findViewById(R.id.preview_bg);
        // The backdrop fades in after 200ms; tapping it cancels the preview.
        backgroundView.animate().alpha(1).setStartDelay(200).start();
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_CANCELED is set before going back so the caller can tell this from the
                // activate path, which sets RESULT_OK.
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });

        int darkColor = resolveColor(com.ads.R.attr.colorPrimaryDark, Color.BLACK);
        // The status bar animates from the theme's dark primary colour to that colour darkened
        // with a factor of 0.7.
        PrefUtils.animateInt(getWindow(), "statusBarColor", darkColor, ColorUtil.darken(darkColor, 0.7f));

        videoSurface = (SurfaceView) findViewById(R.id.videoview);
        // Registering the callback means playVideo runs whenever this surface is created.
        videoSurface.getHolder().addCallback(this);
        mediaPlayer = new MediaPlayer();
        playButton = findViewById(R.id.play);
        playButton.setAlpha(0);
        playButton.animate().alpha(1).setDuration(500).start();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideo();
            }
        });

        // Only checks that the key exists; playVideo still requires a non-null URI before playing.
        if (hasVideoExtra()) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.INVISIBLE);
            playButton.setEnabled(false);
        }

        if (videoUri != null) {
            String videoUrl = videoUri.toString();
            // Remote videos play through the video proxy's URL; other URIs are used directly
            // and never show the loading spinner.
            if (videoUrl.startsWith("http")) {
                videoProxy = AppSingletons.INSTANCE.getVideoProxy();
                proxiedVideoUri = Uri.parse(videoProxy.getProxyUrl(videoUrl));
            }
        }

        if (autoPlay) {
            // Auto-play reveals the surface 300ms after creation, which then starts playback
            // through surfaceCreated.
            playButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showVideo();
                }
            }, 300);
        }

        // When ads are not removed, the activate slot's ad is preloaded while the preview is open.
        if (!AdRemovalManager.INSTANCE.isAdFree()) {
            trackActivateEvent();
        }
    }

    /**
     * Called with v null from onCreate and with an existing view from onBindView during a
     * transition; the exists flag tells the two apart.
     */
    View bindView(int r, View v) {
        boolean exists = v != null;
        if (!exists) {
            v = findViewById(r);
        }

        if (r == R.id.preview_img) {
            previewImage = (ImageView) v;
            // A true extra_image uses the static bitmap from setPreviewBitmap; otherwise a
            // positive resource id is loaded from the package named by EXTRA_IMAGE_PACKAGE_NAME.
            // Nothing is set if that package's context cannot be obtained.
            final boolean fromPixel = getIntent().getBooleanExtra("extra_image", false);

            final int IDImageurl = getIntent().getIntExtra("EXTRA_IMAGE_ID", 0);
            Context packageContext = AppStoreHelper.getPackageContext(this, imagePackageName);

            if (packageContext != null) {
                if (fromPixel) {
                    previewImage.setImageBitmap(previewBitmap);
                } else if (IDImageurl > 0) {
                    previewImage.setImageDrawable(ContextCompat.getDrawable(packageContext, IDImageurl));
                }
            }
        } else if (r == R.id.activate) {
            Button textView = (Button) v;
            // EXTRA_INSTALLED defaults to true, so the button reads activate unless the caller
            // reports the package as not installed.
            int textId = getIntent().getBooleanExtra("EXTRA_INSTALLED", true) ? R.string.activate : R.string.dictionary_download;
            textView.setText(textId);
            // 只在过渡动画回调绑定已有视图时执行淡入淡出
            if (exists) {
                // Entering fades the label in from 0; leaving fades it out, both over 300ms.
                if (TransitionHelper.entering) {
                    textView.setAlpha(0);
                    textView.animate().alpha(1).setDuration(300).start();
                } else {
                    textView.animate().alpha(0).setDuration(300).start();
                }
            }
        }
        return v;
    }

    private void onActivateClicked() {
        // Activating just returns RESULT_OK with the setting name and closes.
        finishWithResult();
    }

    boolean hasVideoExtra() {
        return getIntent().hasExtra("EXTRA_VIDEOURI");
    }

    private void showLoading() {
        // The spinner appears only for proxied remote videos.
        if (proxiedVideoUri != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    public void playVideo() {
        // Reads the raw URI again from the intent; the proxied URI, when onCreate set one, takes
        // precedence as the data source.
        Uri videoResource = getIntent().getParcelableExtra("EXTRA_VIDEOURI");
        if (videoResource != null) {
            // Resetting lets the player take a new data source even after an earlier play, since
            // every surface creation calls this method.
            mediaPlayer.reset();
            fitVideoSurface();
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(PreviewSkinActivity.this, proxiedVideoUri != null ? proxiedVideoUri : videoResource);
                mediaPlayer.setDisplay(videoSurface.getHolder());
                // Preparation runs asynchronously; playback starts only in the prepared listener
                // below.
                mediaPlayer.prepareAsync();
                showLoading();
                playButton.setVisibility(View.INVISIBLE);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        showPreviewImage();
                    }
                });

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer1) {
                        // Playback is muted by setting both channels to 0.
                        mediaPlayer.setVolume(0, 0);

                        mediaPlayer.start();

                        loadingView.setVisibility(View.GONE);
                        mediaPlayer1.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                switch (what) {
                                    // When the stream stalls, the preview image is put back fully
                                    // opaque over the video with any fade cancelled, and the
                                    // spinner shows for remote videos.
                                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                        showLoading();

                                        previewImage.setVisibility(View.VISIBLE);
                                        previewImage.animate().cancel();
                                        previewImage.setAlpha(1);
                                        return true;
                                    // Once frames render or buffering ends, the spinner hides and
                                    // the image fades out to reveal the video.
                                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                        loadingView.setVisibility(View.GONE);
                                        previewImage.animate().alpha(0).start();
                                        return false;
                                    default:
                                        return false;
                                }
                            }
                        });
                    }
                });


            } catch (IOException e) {
                // A failing data source is only logged; since the exception skips the following
                // steps, the play button and spinner stay as they were.
                e.printStackTrace();
            }
        }
    }

    private void fitVideoSurface() {
        // Matches the surface height to the preview image so the video covers the same area;
        // before the image is laid out its height is 0.
        ViewGroup.LayoutParams layout = videoSurface.getLayoutParams();
        layout.height = previewImage.getHeight();
        videoSurface.setLayoutParams(layout);
    }

    @Override
    public void onAnimationUpdate(View v, ValueAnimator a, float f) {

    }

    @Override
    public void onAnimationStart(View v, Animator a) {

    }

    @Override
    public void onAnimationEnd(View v, Animator a) {

    }

    @Override
    public void onAnimationCancel(View v, Animator a) {

    }

    @Override
    public void onBindView(View v, int r) {
        // Transition callbacks pass the existing view, which enables the fade in bindView.
        bindView(r, v);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Each creation of the surface, including after showVideo makes it visible again, restarts
        // playback from the beginning.
        playVideo();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    private Uri proxiedVideoUri;
    private AppServices videoProxy;

    void showPreviewImage() {
        // The image is made opaque before the surface is hidden 100ms later, so it already covers
        // the area when the video goes away.
        playButton.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.VISIBLE);
        previewImage.animate().cancel();
        previewImage.setAlpha(1);
        previewImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoSurface.setVisibility(View.GONE);
            }
        }, 100);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while a transition runs; otherwise playback stops, the image is
        // restored, and the exit transition runs at 200ms before the activity finishes.
        if (!TransitionHelper.isPlaying()) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                DebugLog.verbose("stop skipped: player not started");
            }
            showPreviewImage();
            TransitionHelper.setDuration(200);
            TransitionHelper.finishAfterTransition(this);
        }
    }

    void finishWithResult() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // Add it to bundle
        bundle.putString("EXTRA_SETTING_NAME", getIntent().getStringExtra("EXTRA_SETTING_NAME"));
        // Add it to intent
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        // Closes through onBackPressed so the result leaves with the exit transition; if a
        // transition is still running the press is ignored and the activity stays open.
        onBackPressed();
    }

    /**
     * Static handoff: the caller sets the bitmap before starting this activity, bindView reads it
     * when extra_image is true, and onStop clears it.
     */
    public static void setPreviewBitmap(Bitmap previewBitmap) {
        PreviewSkinActivity.previewBitmap = previewBitmap;
    }

    private static Bitmap previewBitmap;

    private void showVideo() {
        // Making the surface visible creates it, which calls surfaceCreated and so playVideo.
        videoSurface.setVisibility(View.VISIBLE);
        videoSurface.getHolder().addCallback(this);
        fitVideoSurface();
    }

    @Override
    protected void onStop() {
        DebugLog.verbose("onStop");
        // Clearing the static bitmap means a later bind reads null unless the caller sets a new
        // one.
        previewBitmap = null;
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    private void trackActivateEvent() {
        // Stores the start time and preloads the ACTIVATE_THEME_FS_NATIVE slot with force reload,
        // without showing anything.
        startTime = System.currentTimeMillis();
        AdRequest adRequest = new AdRequest().setForceReload(true);
        AdManager.preload("ACTIVATE_THEME_FS_NATIVE", adRequest);
    }

    @Override
    public void run() {

    }


}
