/*
 * Plays the splash logo animation on three views of the activity and returns how long, in ms, the
 * caller should wait. The cursor drops in while its scale grows, with scaleY run as three stages
 * chained by start delays. The emoji then tilts, swaps its image and swings back. Pivots and
 * offsets come from view heights, so the views must already be laid out.
 */
@file:JvmName("LogoAnimator")

package com.app.splash

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.animation.AnticipateInterpolator
import android.view.animation.BounceInterpolator
import android.widget.ImageView
import com.fenvilin.keyboard.R

/**
 * Description: 用属性动画播放启动页logo动画，返回动画总时长(ms)
 */
fun startLogoAnimation(activity: Activity):Long{
    val keyboard = activity.findViewById<View>(R.id.logo_anim_keyboard)
    val cursor = activity.findViewById<View>(R.id.logo_anim_cursor)
    val emoji = activity.findViewById<ImageView>(R.id.logo_anim_emoji)
    // A pivot near the cursor's bottom keeps its scaling anchored low; a 100 px cursor pivots at
    // 90.
    cursor.pivotY = cursor.height * 0.9f
    // The cursor starts 80% of the keyboard height above its rest position, e.g. -160 for a 200 px
    // keyboard.
    cursor.translationY = -1 * keyboard.height * 0.8f
    cursor.animate().translationY(0f).setInterpolator(AnticipateInterpolator(1.0f)).setDuration(400L).start();

    val cursorScaleXAnim = ObjectAnimator.ofFloat(cursor, "scaleX", 0f, 1f)
            .setDuration(400L)
    cursorScaleXAnim.start()

    val cursorScaleYAnim1 = ObjectAnimator.ofFloat(cursor, "scaleY", 0f, 0.5f)
            .setDuration(400L / 2)
    cursorScaleYAnim1.start()


    // With delays of 200 and 400 ms, scaleY goes 0→0.5 over 0–200 ms, 0.5→0.58 over 200–400 ms,
    // then bounces 0.58→1 over 400–800 ms.
    val cursorScaleYAnim2 = ObjectAnimator.ofFloat(cursor, "scaleY", 0.5f, 0.58f)
            .setDuration(400L / 2)
    cursorScaleYAnim2.startDelay = 400L / 2
    cursorScaleYAnim2.start()


    val cursorScaleYAnim3 = ObjectAnimator.ofFloat(cursor, "scaleY", 0.58f, 1f)
            .setDuration(400L)

    cursorScaleYAnim3.setInterpolator(BounceInterpolator())
    cursorScaleYAnim3.startDelay = 400L
    cursorScaleYAnim3.start()

    emoji.pivotY = emoji.height.toFloat()


    val emojiAnim = emoji.animate().rotation(-15f).setStartDelay(400L * 2).setListener(object : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {
            emoji.setImageResource(R.drawable.logo_anim_emoji_hi)
        }

        override fun onAnimationEnd(animation: Animator) {
            // animate() returns the same ViewPropertyAnimator for the view, so the 800 ms delay
            // and listener from the first run must be reset here or the swing back would wait
            // again.
            emoji.animate().setStartDelay(0).rotation(0f)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {

                        }

                        override fun onAnimationEnd(animation: Animator) {
                            emoji.setImageResource(R.drawable.logo_anim_emoji)
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationRepeat(animation: Animator) {

                        }
                    }).start()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    })
    emojiAnim.start()

    // 800 ms emoji delay plus 200 gives 1000 ms.
    return 400L * 2 + 200
}
