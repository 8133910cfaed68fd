/*
 * Tracks whether an activity is currently resumed through registered lifecycle callbacks and
 * forwards memory callbacks to the image loader. registerCallbacks must be called on the
 * Application before the resumed state means anything; trim requests always reach the loader.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.app.application.EmptyActivityLifecycleCallbacks
import imageloader.ImageLoader

object MemoryTrimManager {
    private var appResumed = false

    fun setAppResumed(_appResumed: Boolean) {
        appResumed = _appResumed
    }


    fun registerCallbacks(context: Application) {
        context.registerActivityLifecycleCallbacks(ActivityResumeTracker())
    }

    fun dispatchLowMemory(context: Context) {
        // Low-memory cache release is skipped while an activity is in the foreground.
        if (!appResumed) {
            ImageLoader.getInstance(context).onLowMemory()
        }
    }

    fun dispatchTrimMemory(context: Context, level: Int) {
        ImageLoader.getInstance(context).onTrimMemory(level)
    }


    class ActivityResumeTracker : EmptyActivityLifecycleCallbacks() {
        override fun onActivityResumed(activity: Activity) {
            super.onActivityResumed(activity)
            setAppResumed(true)
        }

        override fun onActivityPaused(activity: Activity) {
            setAppResumed(false)
        }
    }
}
