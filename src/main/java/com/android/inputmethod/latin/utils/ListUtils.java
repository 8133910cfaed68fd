/*
 * Creates empty, mutable ArrayLists, taking the element type from the call site.
 */
package com.android.inputmethod.latin.utils;

import java.util.ArrayList;

public final class ListUtils {

    private ListUtils() {
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }
}
