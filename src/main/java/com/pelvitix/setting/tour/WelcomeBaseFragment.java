/*
 * Provides the shared base for the tour pages. It inflates the page layout, prepares its
 * DrawingView and, once that view is laid out, calls initSprite so subclasses can build animations
 * against its measured size. WelcomeActivity relies on pageIndex, which its adapter assigns, and
 * calls the abstract color, transform and duration hooks from its pager callbacks. onPageShown
 * locks paging, and each subclass must unlock it when its page is ready.
 */
package com.pelvitix.setting.tour;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.keyboard.R;
import com.lantavel.anims.DrawingView;
import com.lantavel.anims.AnimLayer;

import ui.ViewHelper;

public abstract class WelcomeBaseFragment extends Fragment {
    /**
     * Stays -1 until the activity's adapter assigns the page position.
     */
    int pageIndex = -1;
    DrawingView gameView;

    protected int getLayoutId() {
        return R.layout.welcome_fragment_gameview;
    }

    public abstract int getStatusBarColor();

    public abstract void onTransform(float position, float trans);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(getLayoutId(), container, false);
        gameView = (DrawingView) result.findViewById(R.id.gameview);
        gameView.setAutoInvalidate(true);
        gameView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Deferred until layout so the background layer below is sized from the measured width and
        // height.
        ViewHelper.runAfterLayout(gameView, false, new Runnable() {
            @Override
            public final void run() {
                initSprite();
            }
        });
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gameView != null) {
            gameView.recycle();
            gameView = null;
        }
    }

    public void onPageShown() {
        if (getActivity() != null) {
            ((WelcomeActivity) getActivity()).setPagingEnabled(false);
        }
    }

    public void onPageHidden() {
    }

    public abstract long getAnimDuration();

    protected AnimLayer backgroundSprite = null;

    protected boolean initSprite() {
        // Returning false tells subclasses to skip their own sprite setup.
        if (gameView == null) {
            return false;
        }
        backgroundSprite = new AnimLayer();
        backgroundSprite.setAnchor(0, 0);
        backgroundSprite.setSize(gameView.getWidth(), gameView.getHeight());
        gameView.addSprite(backgroundSprite);
        return true;
    }

    public CharSequence getTitle() {
        // A null title leaves the activity's tips text empty.
        return null;
    }

    public int getNextButtonId() {
        return R.id.welcome_normal_btn;
    }

}
