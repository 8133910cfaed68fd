/*
 * Plays a short repeating demo of a finger toggling a switch (enable type) or a checkbox (select
 * type) inside a non-touchable dialog anchored at the bottom. newInstance stores the type in the
 * fragment arguments. onCreateDialog reads it back, inflates the matching layout and binds its
 * views, and setupViews queues the first play. From then on GuidanceHandler drives a timeline in
 * which each play ends by queuing either a replay plus a reset of the control, or a dismiss.
 * Dismissal, whether by the handler or by the host, reaches the registered DismissListener.
 */
package com.app.splash;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Switch;

import com.android.inputmethod.latin.utils.WeakRefHandler;
import com.fenvilin.keyboard.R;
import com.pelvitix.widget.fragment.BaseSupportDialogFragment;

/**
 * 展示新手引导界面
 */
public class TipGuidanceDialog extends BaseSupportDialogFragment {

    /**
     * Argument key, also used by the host activity as its intent extra name.
     */
    public static final String KEY_ANIMATION_TYPE = "animation_type";
    public static final int ANIMATION_ENABLE = 862;
    public static final int ANIMATION_SELECT = 586;

    /**
     * Pause before each play and before the final dismiss. ANIMATION_DURATION is the length of
     * each animation step. Both are boxed and unboxed wherever they are used as delays or offsets.
     */
    private static final Long REPEAT_DELAY = 1500L;
    private static final Long ANIMATION_DURATION = 250L;

    /**
     * These are distinct what codes for GuidanceHandler and need only stay unique.
     */
    private static final int MSG_PLAY_ANIMATION = 629;
    private static final int MSG_CHECK_OFF = 785;
    private static final int MSG_SWITCH_OFF = 418;
    private static final int MSG_CHECK_ON = 889;
    private static final int MSG_SWITCH_ON = 180;
    private static final int MSG_DISMISS = 404;

    /**
     * Called from onDismiss after the fragment's own dismiss handling.
     */
    interface DismissListener {
        void onDismiss();
    }

    /**
     * Drives the demo timeline and drops messages once getOwnerInstance() returns null. Switch messages only fit
     * the enable layout and checkbox messages only the select one, because setupViews binds just
     * the views of the dialog's own type.
     */
    private static final class GuidanceHandler
            extends WeakRefHandler<TipGuidanceDialog> {
        GuidanceHandler(TipGuidanceDialog ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TipGuidanceDialog guidanceDialog = getOwnerInstance();
            if (guidanceDialog == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SWITCH_ON:
                    guidanceDialog.firstSwitch.setChecked(true);
                    break;
                case MSG_SWITCH_OFF:
                    guidanceDialog.firstSwitch.setChecked(false);
                    break;
                case MSG_CHECK_ON:
                    guidanceDialog.secondCheckBox.setChecked(true);
                    break;
                // Replays whichever demo matches the dialog type each time this message arrives.
                case MSG_PLAY_ANIMATION:
                    if (guidanceDialog.type == ANIMATION_ENABLE) {
                        guidanceDialog.playFirstAnimation();
                    } else {
                        guidanceDialog.playSecondAnimation();
                    }
                    break;
                case MSG_CHECK_OFF:
                    guidanceDialog.secondCheckBox.setChecked(false);
                    break;
                case MSG_DISMISS:
                    // This may arrive after the host has saved its state, so the state-loss
                    // variant is used.
                    guidanceDialog.dismissAllowingStateLoss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created in onCreateDialog and cleared in onDestroy.
     */
    private GuidanceHandler handler;
    private View contentView;
    private Switch firstSwitch;
    private CheckBox secondCheckBox;
    private DismissListener dismissListener;
    private ImageView fingerImage;
    private ImageView secondFingerImage;
    /**
     * Counts finished plays, and a play that ends with the count at 1 schedules the dismiss. An
     * uninterrupted run therefore plays twice: the first end raises 0 to 1, and the second end
     * dismisses.
     */
    private int repeatCount;

    private int type;

    /**
     * Keeping the type in the arguments rather than only in a field lets it survive fragment
     * recreation. Callers pass ANIMATION_ENABLE or ANIMATION_SELECT, not the activity's TYPE_
     * values.
     */
    public static TipGuidanceDialog newInstance(int type) {
        TipGuidanceDialog dialog = new TipGuidanceDialog();

        Bundle arguments = new Bundle();
        arguments.putInt(KEY_ANIMATION_TYPE, type);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing argument falls back to the enable demo, and any value other than
        // ANIMATION_ENABLE gives the checkbox layout.
        type = getArguments().getInt(KEY_ANIMATION_TYPE, ANIMATION_ENABLE);
        // The handler must exist before setupViews, which posts the first play on it.
        handler = new GuidanceHandler(this);

        if (type == ANIMATION_ENABLE) {
            // Inflated without a parent, because the AlertDialog supplies the container through
            // setView.
            contentView = getActivity().getLayoutInflater().inflate(
                    R.layout.dialog_tip_guidance_first, null);
        } else {
            contentView = getActivity().getLayoutInflater().inflate(
                    R.layout.dialog_tip_guidance_second, null);
        }

        // Needs contentView from above, since it looks its views up there.
        setupViews();

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style.dialog_guidance);
        builder.setView(contentView);
        return builder.create();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // A non-touchable window lets touches pass through to the activity underneath, which is
        // what dismisses the dialog.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // A transparent background and zero padding let the layout fill the window edge to edge,
        // at full width and anchored at the bottom.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting here makes the count start over after an interruption, so after resuming the
        // demo can play twice more before dismissing.
        repeatCount = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler = null;
    }

    private void setupViews() {
        // Only the views of the current type are bound, and the other pair stays null.
        if (type == ANIMATION_ENABLE) {
            firstSwitch = (Switch) contentView.findViewById(R.id.switch_tip);
            fingerImage = (ImageView) contentView.findViewById(R.id.image_finger);
        } else {
            secondCheckBox = (CheckBox) contentView.findViewById(R.id.check_tip);
            secondFingerImage = (ImageView) contentView.findViewById(R.id.image_finger2);
        }
        // The first play starts 1500 ms after the dialog is built.
        handler.sendEmptyMessageDelayed(MSG_PLAY_ANIMATION, REPEAT_DELAY);
    }

    /**
     * With 250 ms steps, the finger slides up over 0–250 ms, slides right over 250–500 ms and
     * fades over 500–750 ms. AnimationSet(false) lets each child keep its own interpolator, and
     * the start offsets put the steps in order.
     */
    private void playFirstAnimation() {
        fingerImage.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(false);

        Animation animation = createSlideUpAnimation();
        animationSet.addAnimation(animation);

        animation = createSlideRightAnimation();
        animation.setStartOffset(ANIMATION_DURATION);
        animationSet.addAnimation(animation);

        animation = createFadeAnimation();
        animation.setStartOffset(ANIMATION_DURATION * 2);
        animationSet.addAnimation(animation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The switch flips 250 ms after the set starts, as the slide up finishes.
                handler.sendEmptyMessageDelayed(MSG_SWITCH_ON, ANIMATION_DURATION);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fingerImage.setVisibility(View.GONE);
                if (repeatCount == 1) {
                    handler.sendEmptyMessageDelayed(MSG_DISMISS, REPEAT_DELAY);
                } else {
                    repeatCount++;
                    // For example, with 1500 and 250 the switch turns off at 1250 ms and the
                    // replay starts at 1500 ms, so each play begins from an unchecked switch.
                    handler.sendEmptyMessageDelayed(
                            MSG_PLAY_ANIMATION, REPEAT_DELAY);
                    handler.sendEmptyMessageDelayed(
                            MSG_SWITCH_OFF, REPEAT_DELAY - ANIMATION_DURATION);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fingerImage.startAnimation(animationSet);
    }

    /**
     * A shorter timeline: slide up over 0–250 ms, then fade over 250–500 ms. The checkbox is
     * ticked only when the whole set ends.
     */
    private void playSecondAnimation() {
        secondFingerImage.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(false);

        Animation animation = createSlideUpAnimation();
        animationSet.addAnimation(animation);

        animation = createFadeAnimation();
        animation.setStartOffset(ANIMATION_DURATION);
        animationSet.addAnimation(animation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                secondFingerImage.setVisibility(View.GONE);
                // Sent without delay, so the tick appears as the finger vanishes.
                handler.sendEmptyMessage(MSG_CHECK_ON);
                if (repeatCount == 1) {
                    handler.sendEmptyMessageDelayed(MSG_DISMISS, REPEAT_DELAY);
                } else {
                    repeatCount++;
                    handler.sendEmptyMessageDelayed(
                            MSG_PLAY_ANIMATION, REPEAT_DELAY);
                    // The box is unticked 250 ms before the next play starts, mirroring the switch
                    // reset.
                    handler.sendEmptyMessageDelayed(
                            MSG_CHECK_OFF, REPEAT_DELAY - ANIMATION_DURATION);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        secondFingerImage.startAnimation(animationSet);
    }

    private Animation createSlideRightAnimation() {
        // TranslateAnimation takes fromX, toX, fromY, toY in pixels relative to the view, so this
        // moves 100 px right with no vertical change.
        Animation animation = new TranslateAnimation(1.f, 101.f, 1.f, 1.f);
        animation.setDuration(ANIMATION_DURATION);
        animation.setFillAfter(true);
        return animation;
    }

    private Animation createSlideUpAnimation() {
        // Rises from 100 px below to 1 px below the view's own position.
        Animation animation = new TranslateAnimation(1.f, 1.f, 100.f, 1.f);
        animation.setDuration(ANIMATION_DURATION);
        animation.setFillAfter(true);
        return animation;
    }

    private Animation createFadeAnimation() {
        // Fades from fully opaque to transparent, and fill-after holds that end state once the
        // step finishes.
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(ANIMATION_DURATION);
        animation.setFillAfter(true);
        return animation;
    }
}
