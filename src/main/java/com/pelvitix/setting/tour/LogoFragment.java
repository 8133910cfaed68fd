/*
 * Runs the first tour page: it plays a logo video from a raw resource above a bottom bar whose
 * background color follows the page's scroll progress. onCreateView builds the android.resource
 * URI for the video, registers this fragment as the video listener and creates the color animator.
 * The bottom bar is hidden whenever the page is shown. When playback completes the bar reappears
 * and paging is re-enabled, because the base onPageShown locked it. Pause and resume are forwarded
 * to the video view, and the video's duration is reported as the delay before the activity fades
 * in its next-button group.
 */
package com.pelvitix.setting.tour;

import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.keyboard.R;
import app.resources.PrefUtils;
import com.ixlefen.thirdpartly.frameviedoview.FrameVideoListener;
import com.ixlefen.thirdpartly.frameviedoview.FrameVideoView;

public class LogoFragment extends WelcomeBaseFragment implements FrameVideoListener {
    FrameVideoView videoView;
    private Uri videoUri;
    View bottomView = null;

    @Override
    public final int getStatusBarColor() {
        return Color.WHITE;
    }

    /**
     * Never started; onTransform scrubs it by setting the play time directly.
     */
    ObjectAnimator backgroundAnimator = null;

    @Override
    public final void onTransform(float position, float trans) {
        // trans grows from 0 to 1 as the page comes fully into view, so the play time mirrors it:
        // trans 1 gives time 0, and trans 0.25 with a 1000 ms duration gives 750 ms.
        backgroundAnimator.setCurrentPlayTime(((long) ((1.0f - trans) * backgroundAnimator.getDuration())));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.welcome_fragment_logo, container, false);
        videoView = (FrameVideoView) res.findViewById(R.id.logo_videoview);
        bottomView = res.findViewById(R.id.logo_bottom);
        videoUri = new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE).authority(getContext().getPackageName())
                .path(Integer.toString(R.raw.logo_animation)).build();
        // onPlaybackCompleted, which unlocks paging, depends on this registration.
        videoView.setFrameVideoViewListener(this);
        backgroundAnimator = PrefUtils.animateInt(bottomView, "backgroundColor", 0xff0fbaf0, 0xff3379e0);
        videoView.setup(videoUri);
        return res;
    }

    @Override
    public void onPause() {
        // videoView stays null until onCreateView has run.
        if (videoView != null) {
            videoView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (videoView != null) {
            videoView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPlaybackPrepared() {
    }

    /** The logo video has played: show the next button and let the user page on. */
    @Override
    public void onPlaybackCompleted() {
        showBottomBar();
    }

    public final void hideBottomBar() {
        bottomView.setVisibility(View.INVISIBLE);
    }

    public final void showBottomBar() {
        bottomView.setVisibility(View.VISIBLE);
        if (getActivity() != null) {
            ((WelcomeActivity) getActivity()).setPagingEnabled(true);
        }
    }

    @Override
    public final void onPageShown() {
        super.onPageShown();
        // Playback is resumed each time the page becomes current, and the bar stays hidden until
        // the next completion callback.
        videoView.onResume();
        hideBottomBar();
    }

    @Override
    public final void onPageHidden() {
        super.onPageHidden();
    }

    @Override
    public final long getAnimDuration() {
        // WelcomeActivity uses this as the fade-in delay for its next-button group; it is 0 before
        // the view exists.
        return videoView != null ? videoView.getDuration() : 0;
    }

}
