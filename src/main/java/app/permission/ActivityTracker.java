package app.permission;

import android.app.Activity;
import android.app.Application;

import com.app.application.EmptyActivityLifecycleCallbacks;

import java.lang.ref.WeakReference;

/** Keeps the activity that is in the foreground, on phones that limit starts from the background. */
public class ActivityTracker extends EmptyActivityLifecycleCallbacks {
    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    public ActivityTracker(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
    }
}
