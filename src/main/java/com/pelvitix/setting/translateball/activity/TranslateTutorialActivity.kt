/*
 * Plays a looping tutorial animation. When it is closed with the close icon or back, it can
 * request the overlay permission and starts the translate ball if that permission is held. Callers
 * decide through start() whether closing should lead to the permission request; the choice travels
 * as the shouldGoToPermission extra. When the activity is destroyed, whatever the path, the
 * tutorial is recorded as shown in KeyboardSettings.
 */
package com.pelvitix.setting.translateball.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.android.inputmethod.keyboard.KeyboardSettings
import com.fenvilin.keyboard.R
import app.permission.BackgroundPermissionGuard
import app.permission2.OverlayPermissionChecker
import com.pelvitix.setting.translateball.manager.TranslateBallManager
import analytics.EventTracker

class TranslateTutorialActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_translate_tutorial)
        EventTracker.onEvent(this,"translator_guide")
        findViewById<ImageView>(R.id.screen_translator_guide_close_iv)?.setOnClickListener {
            finishTutorial()
        }
        // Loads the animation JSON from assets, takes its images from the
        // lottie/translate_tutorial folder, and loops it until the activity closes.
        findViewById<LottieAnimationView>(R.id.screen_translator_guide_iv).setImageAssetsFolder("lottie/translate_tutorial")
        findViewById<LottieAnimationView>(R.id.screen_translator_guide_iv).setAnimation("lottie/translate_tutorial.json")
        findViewById<LottieAnimationView>(R.id.screen_translator_guide_iv).loop(true)
        findViewById<LottieAnimationView>(R.id.screen_translator_guide_iv).playAnimation()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finishTutorial()
    }

    /**
     * Finishes first and then deals with permissions. A request is made only when the caller asked
     * for it and the overlay permission is missing.
     */
    fun finishTutorial() {
        finish()
        if (intent.getBooleanExtra("shouldGoToPermission", false)) {
            if (!OverlayPermissionChecker.checkOverlayPermission(this)) {
                OverlayPermissionChecker.requestOverlayPermission(this)
            }
        }
        // With the overlay permission in place the ball can be shown.
        if (OverlayPermissionChecker.checkOverlayPermission(this)) {
            // This check runs apart from the request above, so the ball starts only if the
            // permission is granted at this moment; applicationContext is used because this
            // activity is finishing.
            TranslateBallManager.start(applicationContext)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        KeyboardSettings.translateTutorialShown = true
    }

    companion object {
        fun start(context: Context, shouldGoToPermission:Boolean) {
            BackgroundPermissionGuard.getInstance().startGuardedActivity(context, Intent(context, TranslateTutorialActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("shouldGoToPermission", shouldGoToPermission)
            })
        }
    }
}
