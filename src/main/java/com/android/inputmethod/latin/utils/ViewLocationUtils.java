package com.android.inputmethod.latin.utils;

/**
 * Coordinates kept as int[2] {x, y}, plus shared scratch arrays for getLocationOnScreen /
 * getLocationInWindow. The scratch arrays are shared, so callers read them right away.
 */
public final class ViewLocationUtils {

    public static final int[] LOCATION_ON_SCREEN = newCoordinates();
    public static final int[] TMP_LOCATION = newCoordinates();
    public static final int[] TEMP_LOCATION = newCoordinates();
    public static final int[] windowLocation = newCoordinates();

    private static final int INDEX_X = 0;
    private static final int INDEX_Y = 1;

    private ViewLocationUtils() {
    }

    public static int[] newCoordinates() {
        return new int[2];
    }

    public static int getX(final int[] coords) {
        return coords[INDEX_X];
    }

    public static int getY(final int[] coords) {
        return coords[INDEX_Y];
    }

    public static int getXOffset(final int[] coords) {
        return coords[INDEX_X];
    }

    public static int getYOffset(final int[] coords) {
        return coords[INDEX_Y];
    }

    public static void copy(final int[] destination, final int[] source) {
        destination[INDEX_X] = source[INDEX_X];
        destination[INDEX_Y] = source[INDEX_Y];
    }
}
