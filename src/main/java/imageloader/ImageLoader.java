package imageloader;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;

/**
 * The app's name for Glide: the same calls, passed straight on.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static Glide getInstance(Context context) {
        return Glide.get(context);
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
