/*
 * Stand-in helper for the kotlin-android-extensions synthetic views (the plugin is not available
 * to Maven). Like the plugin's lookup it gives null while the fragment has no view, and Kotlin sees
 * its result as a platform type, as it did the plugin's properties.
 */
package kotlinx.android.synthetic;

import android.support.v4.app.Fragment;
import android.view.View;

public final class SyntheticLookup {

    private SyntheticLookup() {
    }

    public static <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        return root == null ? null : root.<T>findViewById(id);
    }
}
