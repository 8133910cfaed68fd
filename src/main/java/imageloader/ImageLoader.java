/*
 * Wraps Glide behind one app-wide object: getInstance lazily builds a single ImageLoader around
 * Glide.get(context), under the class lock so that concurrent first calls share one instance. Its
 * onLowMemory and onTrimMemory pass the system's memory callbacks on to that Glide. The static
 * with and clear methods go straight to Glide and need no instance.
 */
package imageloader;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;

/**
 * The app's name for Glide: the same calls, passed straight on; getInstance gives the memory
 * callbacks (onLowMemory / onTrimMemory) of the Glide singleton.
 */
public final class ImageLoader {
    private static ImageLoader sInstance;

    private final Glide glide;

    private ImageLoader(Glide glide) {
        this.glide = glide;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (sInstance == null) {
            // Only the first caller's context reaches Glide.get; once sInstance is set, later
            // contexts are ignored.
            sInstance = new ImageLoader(Glide.get(context));
        }
        return sInstance;
    }

    public void onLowMemory() {
        glide.clearMemory();
    }

    public void onTrimMemory(int level) {
        glide.trimMemory(level);
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }

    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }

    public static void clear(View view) {
        Glide.clear(view);
    }

    public static void clear(Target<?> target) {
        Glide.clear(target);
    }
}
