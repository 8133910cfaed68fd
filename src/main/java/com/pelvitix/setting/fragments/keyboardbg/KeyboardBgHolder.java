/*
 * Binds one keyboard background cell. The photo entry (type -4) has only its preview text, while
 * other cells also have a selection icon, group and background. The background is tinted with the
 * fragment's primary color. bind shows centre text for the four colour presets and switches
 * between the selection group and the base stateView. When a selected item is bound with its
 * fragment, the tick is revealed and the background faded in over 500 ms, after which the
 * fragment's onSelectAnimationEnd is called.
 */
package com.pelvitix.setting.fragments.keyboardbg;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.android.contacts.test.NeededForReflection;
import com.fenvilin.keyboard.R;
import com.pelvitix.setting.fragments.template.ItemViewHolder;
import com.pelvitix.setting.fragments.template.PlusFragment;
import com.pelvitix.setting.fragments.template.PluginItem;

public class KeyboardBgHolder extends ItemViewHolder {
    /**
     * The selection views below are looked up only for types other than -4, so they stay null on
     * the photo entry, and bind and onBindWithFragment check for that.
     */
    ImageView stateSelectedIcon;
    View stateSelectedGroup;
    View stateSelectedBg;
    View previewCenterText;

    public KeyboardBgHolder(final PlusFragment<?> fragment, int type, View itemView) {
        super(fragment, type, itemView);
        previewCenterText = itemView.findViewById(R.id.preview_center_text);
        // the photo item layout has no selection views
        if (type == -4) return;
        stateSelectedIcon = (ImageView) itemView.findViewById(R.id.state_selected);
        stateSelectedGroup = itemView.findViewById(R.id.state_selected_group);
        stateSelectedBg = itemView.findViewById(R.id.state_selected_bg);
        stateSelectedGroup.setVisibility(View.INVISIBLE);
        // MULTIPLY blends the drawable with the fragment's primary color, so white areas take that
        // color and dark areas stay dark.
        stateSelectedBg.getBackground().setColorFilter(fragment.getPrimaryColor(),
                PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void bind(int pos, PluginItem item) {
        super.bind(pos, item);
        // Only the four colour preset previews show the centre text; every other item hides it.
        if (item.previewImgId == R.drawable.keyboardbg_red_preview_image
                || item.previewImgId == R.drawable.keyboardbg_yellow_preview_image
                || item.previewImgId == R.drawable.keyboardbg_green_preview_image
                || item.previewImgId == R.drawable.keyboardbg_blue_preview_image) {
            previewCenterText.setVisibility(View.VISIBLE);
        } else {
            if(previewCenterText != null) {
                previewCenterText.setVisibility(View.GONE);
            }
        }
        // A selected item shows its selection group and hides stateView. An unselected item shows
        // stateView only when it is not installed.
        if (item.select) {
            if(stateSelectedGroup != null) {
                stateSelectedGroup.setVisibility(View.VISIBLE);
            }
            stateView.setVisibility(View.INVISIBLE);
        } else {
            if(stateSelectedGroup != null) {
                stateSelectedGroup.setVisibility(View.INVISIBLE);
            }
            if (!item.installed) {
                stateView.setVisibility(View.VISIBLE);
            } else {
                stateView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onBindWithFragment(int pos, final PluginItem item, final PlusFragment<?> fragment) {
        super.onBindWithFragment(pos, item, fragment);
        if (item.select && stateSelectedIcon != null) {
            // The clip starts 1 px wide and grows to the icon's full width over 500 ms, so the
            // tick looks as if it is drawn from left to right. An update listener passes each value
            // to the setter below.
            setSelectedViewBounds(1);
            ValueAnimator anim = ValueAnimator.ofInt(1, stateSelectedIcon.getWidth());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setSelectedViewBounds((Integer) animation.getAnimatedValue());
                }
            });
            anim.setDuration(500);
            anim.start();

            // The end listener tells the fragment once the 500 ms reveal finishes. It is attached
            // after start, but the animation only ends later, so the callback still arrives.
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fragment.onSelectAnimationEnd();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            // The background's alpha is set to 0 first so it does not show fully before the fade.
            // It then fades to 1 in parallel with the tick reveal.
            stateSelectedBg.setAlpha(0f);
            anim = ObjectAnimator.ofFloat(stateSelectedBg, "alpha", 0f, 1f);
            anim.setDuration(500);
            anim.start();
        }
    }

    /**
     * Called by the update listener of the clip animation in onBindWithFragment.
     * Below API 18 there is no setClipBounds, so the icon is shown without the reveal.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @NeededForReflection
    void setSelectedViewBounds(int right) {
        // Only the right edge of the clip moves, and it keeps the icon's full height. For example,
        // right = 50 on a 100 px icon shows its left half.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            stateSelectedIcon.setClipBounds(new Rect(0, 0, right, stateSelectedIcon.getHeight()));
        }
    }
}
