/*
 * Runs the third tour page: an emoji-style list in a RecyclerView that cannot scroll, shown over a
 * frame animation drawn on the page's DrawingView. After the base layout pass calls initSprite, an
 * AnimGroup2 is built from the "welcome_style_anim" config on the background layer, and its
 * configured duration is saved in animDuration. Each time the page is shown, the animation is
 * restarted with a forced 1300 ms duration. The list items then fly in one after another, and
 * paging is unlocked a second later. Hiding the page stops the animation and hides the views. The
 * finish callback acts only while this page is current.
 */
package com.pelvitix.setting.tour;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import anim.config.AnimConfig;

import com.fenvilin.keyboard.R;
import com.lantavel.anims.AnimGroup2;
import com.lantavel.anims.AnimLayer;

public class StyleFragment extends WelcomeBaseFragment implements AnimGroup2.AnimGroupListener {
    ObjectAnimator backgroundAnimator = null;
    RecyclerView recyclerView = null;

    @Override
    public final AnimLayer findElement(AnimGroup2 group, String id) {
        return null;
    }

    @Override
    public final void onStarted(AnimGroup2 animation) {
    }

    @Override
    public final void onFinished(AnimGroup2 animation, boolean created) {
        WelcomeActivity activity = (WelcomeActivity) getActivity();
        // Ignores callbacks that arrive after the user has paged away or after onDestroy has
        // cleared the animation.
        if (activity != null && activity.getCurrentItem() == pageIndex && styleAnimation != null) {
            // When created is false, the configured duration replaces the 1300 ms set in
            // onPageShown and the group is stopped; otherwise the group is restarted.
            if (!created) {
                if (styleAnimation.getDuration() != animDuration) {
                    styleAnimation.setDuration(animDuration);
                }
                styleAnimation.stop();
            } else {
                styleAnimation.restart();
            }
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.welcome_fragment_style;
    }

    @Override
    public final int getStatusBarColor() {
        return 0xffd7b141;
    }

    @Override
    public final void onTransform(float position, float trans) {
        // Only a page at position 0 or above with trans exactly 1, that is fully settled, gets the
        // first fixed color; any partial offset switches it to the second.
        if (position >= 0 && trans == 1f) {
            getView().setBackgroundColor(0xfff5ca4a);
        } else {
            getView().setBackgroundColor(0xff3379e0);
        }
        // Fades the drawing and the list with scroll progress; for example, trans 0.5 gives half
        // opacity.
        if (gameView != null)
            gameView.setAlpha(trans);
        if (recyclerView != null) {
            recyclerView.setAlpha(trans);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // Vertical scrolling is turned off so the list never scrolls under the pager's vertical
        // swipe; setEnabled(false) below also disables it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public final boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFadingEdgeLength(0);
        recyclerView.setEnabled(false);
        recyclerView.setAdapter(
                new StyleItemAdapter(getContext(), recyclerView)
        );
        // Children exist only after layout, so right after setAdapter this loop may find none;
        // onPageShown resets them again anyway.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setAlpha(0);
        }
        return view;
    }

    AnimGroup2 styleAnimation;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycled after the base onDestroy has recycled the drawing view.
        if (styleAnimation != null) {
            styleAnimation.recycle();
            styleAnimation = null;
        }
    }

    @Override
    public final void onPageShown() {
        super.onPageShown();
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
            // Paging, locked by the base onPageShown, is unlocked after 1000 ms if the fragment is
            // still attached.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ((WelcomeActivity) getActivity()).setPagingEnabled(true);
                    }
                }
            }, 1000);
        }
        if (gameView != null)
            gameView.setVisibility(View.VISIBLE);
        if (styleAnimation != null) {
            // Forces a 1300 ms intro run; onFinished restores animDuration.
            styleAnimation.setDuration(1300);
            styleAnimation.stop();
            styleAnimation.restart();
            if (recyclerView != null) {
                if (recyclerView != null) {
                    for (int i = 0; i < recyclerView.getChildCount(); i++) {
                        View child = recyclerView.getChildAt(i);
                        child.setAlpha(0f);
                        child.setScaleX(0f);
                        child.setScaleY(0f);
                        // Converts 300 dp to pixels; at density 2 each item starts 600 px below
                        // its place.
                        float top = 300 * recyclerView.getContext().getResources().getDisplayMetrics().density;
                        child.setTranslationY(top);
                    }
                }
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    // Items start after the 1300 ms intro, staggered 100 ms apart: item 0 at 1300
                    // ms and item 2 at 1500 ms, each animating for 200 ms.
                    child.animate().setDuration(200).setStartDelay(1300 + 100 * i).translationY(0)
                            .alpha(1).scaleX(1).scaleY(1).start();
                }
            }
        }
    }

    @Override
    public final void onPageHidden() {
        super.onPageHidden();
        if (recyclerView != null)
            recyclerView.setVisibility(View.INVISIBLE);
        if (gameView != null)
            gameView.setVisibility(View.INVISIBLE);
        if (styleAnimation != null) {
            styleAnimation.stop();
        }
    }

    @Override
    public final long getAnimDuration() {
        // Fixed 1000 ms delay before the activity fades in the next-button group; it is the same
        // as the paging unlock delay in onPageShown.
        return 1000;
    }

    /**
     * Duration of the animation as loaded from its config, saved in initSprite.
     */
    long animDuration;

    @Override
    protected final boolean initSprite() {
        // The base call adds the background layer and returns false while gameView is null; the
        // group is built on that layer and drawn with the drawing view's paint.
        if (super.initSprite()) {
            Context context = getContext();
            if (context != null) {
                AnimConfig animationConfig = new AnimConfig(context, "welcome_style_anim");
                styleAnimation = new AnimGroup2(context,
                        this,
                        null,
                        backgroundSprite,
                        animationConfig,
                        null,
                        gameView.getPaint());
                animDuration = styleAnimation.getDuration();
                return true;
            }
        }
        return false;
    }

    @Override
    public final CharSequence getTitle() {
        return "Choose emoji style";
    }

    @Override
    public final int getNextButtonId() {
        // Makes onPageSelected in WelcomeActivity show the last-page button row instead of the
        // normal one.
        return R.id.welcome_last_btn;
    }

}
