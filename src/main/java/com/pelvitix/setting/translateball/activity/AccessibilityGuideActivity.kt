/*
 * Shows a full-screen accessibility guide that closes itself on a tap, on back, or when it leaves
 * the foreground. A static flag records whether the guide is showing: onResume sets it, and the
 * tap, back and onStop paths clear it. start() checks the flag, so a second launch is skipped
 * while one instance is visible. Every exit goes through finishWithFade so that closing uses the
 * fade animation pair.
 */
package com.pelvitix.setting.translateball.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenvilin.keyboard.R
import app.permission.BackgroundPermissionGuard

class AccessibilityGuideActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accessibility_guide)
        val root = findViewById<View>(android.R.id.content)
        val container = root as? ViewGroup
        // A tap on the root's first child clears the flag before finishing, so start() can launch
        // the guide again right away.
        container?.getChildAt(0)?.setOnClickListener {
            setGuideVisible(false)
            finishWithFade()
        }
        val accessibilityGuideTv = findViewById<TextView>(R.id.accessibility_guide_tv)
        // Brings the text to full opacity and its resting position over 300 ms, starting from
        // whatever values the layout gives it.
        accessibilityGuideTv.animate()
                .alpha(1.0f)
                .translationY(0f)
                .setDuration(300)
                .start()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        guideVisible = false
        finishWithFade()
    }

    override fun onResume() {
        super.onResume()
        guideVisible = true
    }

    override fun onStop() {
        super.onStop()
        // When the guide leaves the foreground it is closed, so it does not stay behind in the
        // back stack; the isFinishing check skips a second finish.
        if (!isFinishing) {
            finishWithFade()
        }
        guideVisible = false
    }

    private fun finishWithFade() {
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    companion object {

        // True while the guide is in the foreground
        private var guideVisible = false

        fun isGuideVisible() = guideVisible

        fun setGuideVisible(visible: Boolean) {
            guideVisible = visible
        }

        fun start(context: Context) {
            if (!guideVisible) {
                BackgroundPermissionGuard.getInstance().startGuardedActivity(context, Intent(context, AccessibilityGuideActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                })
            }
        }

    }
}
