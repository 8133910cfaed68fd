package com.android.inputmethod.latin.utils;

/**
 * A view position held in an int[2] (x, y), as View.getLocationInWindow fills it.
 */
public final class ViewLocationUtils {
    private static final int INDEX_X = 0;
    private static final int INDEX_Y = 1;

    private ViewLocationUtils() {
    }

    public static int[] newCoordinates() {
        return new int[2];
    }

    public static int getX(int[] coords) {
        return coords[INDEX_X];
    }

    public static int getY(int[] coords) {
        return coords[INDEX_Y];
    }

    public static void copy(int[] destination, int[] source) {
        destination[INDEX_X] = source[INDEX_X];
        destination[INDEX_Y] = source[INDEX_Y];
    }
}
