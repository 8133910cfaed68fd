package utils;

import android.support.v4.app.Fragment;

public final class FragmentUtils {
    private FragmentUtils() {
    }

    /** True when the fragment can't touch its views or activity: null, not added, detached, or its activity finishing. */
    public static boolean isUnavailable(Fragment fragment) {
        return fragment == null || !fragment.isAdded() || fragment.isDetached()
                || fragment.getActivity() == null || fragment.getActivity().isFinishing();
    }
}
