/*
 * Callback told when a GIF item's cache download attempt ends.
 */
package com.android.inputmethod.latin.suggestions.gifpredict;

import gif.GifItem;

public interface GifLoadListener {
    void onGifLoaded(int requestId, GifItem gifItem);
}
