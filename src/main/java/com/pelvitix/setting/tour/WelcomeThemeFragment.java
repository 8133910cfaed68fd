/*
 * A welcome-tour page that plays two layered animation groups over a shared background sprite and
 * links a moon layer and the page's background color to the swipe. initSprite builds a cloud
 * group, started at once, and a main group, then looks up the moon layer inside the main group.
 * onTransform then scrubs animators by swipe progress. On a negative offset the moon passes to the
 * activity's own moon sprite, whose animator is scrubbed; on a non-negative offset the page's moon
 * returns and the background color animator is scrubbed instead. When the main group finishes,
 * paging is enabled again.
 */
package com.pelvitix.setting.tour;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import anim.config.AnimConfig;
import app.resources.PrefUtils;
import com.lantavel.anims.AnimGroup2;
import com.lantavel.anims.AnimLayer;

public class WelcomeThemeFragment extends WelcomeBaseFragment implements AnimGroup2.AnimGroupListener {
    AnimGroup2 cloudAnim;
    AnimGroup2 mainAnim;

    ObjectAnimator backgroundAnimator = null;
    AnimLayer moonView = null;
    float lastOffset = 0;

    @Override
    public final void onPageHidden() {
        WelcomeActivity activity = (WelcomeActivity) getActivity();
        // The base hide handling and the restart run only when the activity's lastPage is below
        // its current item and the main group exists; otherwise the base call is skipped as well.
        if (activity.lastPage < activity.getCurrentItem()) {
            if (mainAnim != null) {
                super.onPageHidden();
                mainAnim.restart();
            }
        }
    }

    @Override
    public final void onPageShown() {
        super.onPageShown();
        // The main group is stopped only when the current item comes before this page's index.
        if (((WelcomeActivity) getActivity()).getCurrentItem() < pageIndex) {
            if (mainAnim != null) {
                mainAnim.stop();
            }
        }
    }

    @Override
    public final long getAnimDuration() {
        // Reports three quarters of the main group's duration while it runs, so 2000 ms gives
        // 1500; it reports 0 when the group is missing or not started.
        return (mainAnim != null && mainAnim.isStarted() ? (long) (mainAnim.getDuration() * 0.75f) : 0);
    }

    @Override
    protected final boolean initSprite() {
        if (super.initSprite()) {
            Context ctx = getContext();
            if (ctx != null) {
                AnimConfig cfg = new AnimConfig(ctx, "welcome_theme_anim_cloud");
                // Both groups draw into the same backgroundSprite with the view's paint and report
                // to this fragment; only the cloud group is started here.
                cloudAnim = new AnimGroup2(ctx, this, null, backgroundSprite, cfg, null, gameView.getPaint());
                cloudAnim.restart();
                cfg = new AnimConfig(ctx, "welcome_theme_anim");
                mainAnim = new AnimGroup2(ctx, this, null, backgroundSprite, cfg, null, gameView.getPaint());
                // moonView stays null if the main group has no such element, and onTransform then
                // does nothing.
                moonView = mainAnim.getElement("welcome_theme_moon");
                return true;
            }
        }
        // Returns false when base setup fails or there is no context, which leaves both groups
        // null.
        return false;
    }

    @Override
    public final CharSequence getTitle() {
        return "DIY Keyboard by Yourself";
    }

    @Override
    public final int getStatusBarColor() {
        return 0xFF326AC4;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling after recycle makes getAnimDuration and onPageHidden treat the groups as absent.
        if (mainAnim != null) {
            mainAnim.recycle();
            mainAnim = null;
        }

        if (cloudAnim != null) {
            cloudAnim.recycle();
            cloudAnim = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This animator is never started; onTransform sets its play time from the swipe.
        backgroundAnimator = PrefUtils.animateInt(view, "backgroundColor", 0xFF3379E0, 0xFF0FBAF0);
        return view;
    }

    @Override
    public final void onTransform(float offset, float percent) {
        if (moonView != null) {
            WelcomeActivity activity = (WelcomeActivity) getActivity();
            if (activity != null) {
                if (offset < 0) {
                    // At exactly -1.0 the activity hides its moon instead of scrubbing the
                    // fly-out.
                    if (offset == -1.0f) {
                        activity.hideMoon();
                    } else {
                        if (moonView.isVisible()) {
                            moonView.setVisible(false);
                        }
                        AnimLayer moon = moonView;
                        AnimLayer sun = activity.moonSprite;
                        // Hand the moon over to the activity's sprite and build its fly-out animation once.
                        if (!sun.isVisible()) {
                            float scale = moon.getScale();
                            // The x position is the moon's left edge plus half its scaled width: x
                            // 100, width 40 and scale 2 give 140.
                            sun.setPos(moon.getX() + moon.getWidth() / 2.0f * scale, moon.getY());
                            sun.setVisible(true);
                            sun.setScale(scale);

                            // The animator is rebuilt only while the activity's sprite is hidden.
                            // It moves to 1.445 view widths across and half the view height, grows
                            // 49 times, turns 180 degrees and blends color.
                            PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("posX", sun.getX(), activity.gameView.getWidth() * 1.445f);
                            PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("posY", sun.getY(), activity.gameView.getHeight() / 2);
                            PropertyValuesHolder p3 = PropertyValuesHolder.ofFloat("scale", scale, scale * 49);
                            PropertyValuesHolder p4 = PropertyValuesHolder.ofFloat("rotate", 0, 180);
                            PropertyValuesHolder p5 = PropertyValuesHolder.ofInt("color", 0xFFA7A405, 0xFFF5CA4A);
                            p5.setEvaluator(PrefUtils.ColorEvaluator.getInstance());
                            activity.animator = ObjectAnimator.ofPropertyValuesHolder(activity.moonSprite, p1, p2, p3, p4, p5);
                            Log.d("", "showMoon");
                        }

                        ObjectAnimator animator = activity.animator;
                        if (animator != null) {
                            // Play time runs backwards with progress: percent 0.25 on a 1000 ms
                            // animator gives 750 ms.
                            animator.setCurrentPlayTime((long) (animator.getDuration() * (1 - percent)) * 1);
                        }
                    }
                } else {
                    if (!moonView.isVisible()) {
                        activity.hideMoon();
                        moonView.setVisible(true);
                    }
                    // The same reversed mapping applies to the background, so percent 1 gives play
                    // time 0.
                    backgroundAnimator.setCurrentPlayTime((long) (backgroundAnimator.getDuration() * (1 - percent)));
                }

                lastOffset = percent;
            }
        }
    }

    @Override
    public final void onStarted(AnimGroup2 animator) {
    }

    @Override
    public final void onFinished(AnimGroup2 animator, boolean byUser) {
        // Paging is re-enabled whether or not the user ended the group.
        if (getActivity() != null) {
            ((WelcomeActivity) getActivity()).setPagingEnabled(true);
        }
    }

    @Override
    public final AnimLayer findElement(AnimGroup2 animator, String name) {
        // Every element lookup from the groups gets null from this fragment.
        return null;
    }
}
