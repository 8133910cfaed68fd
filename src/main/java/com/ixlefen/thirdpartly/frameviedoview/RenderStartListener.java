/*
 * Only the rendering-start code acts: it sets the placeholder GONE and reports the info as
 * handled. Every other code returns false.
 */
package com.ixlefen.thirdpartly.frameviedoview;

import android.media.MediaPlayer;
import android.view.View;

/** Hides the placeholder once the first video frame is drawn. */
public class RenderStartListener implements MediaPlayer.OnInfoListener {
    private final View placeholderView;

    public RenderStartListener(View placeholderView) {
        this.placeholderView = placeholderView;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            placeholderView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
