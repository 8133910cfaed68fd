package com.lantavel.anims;

import android.graphics.RectF;

/**
 * Host that holds the layers it draws and reports the rectangle it draws into. Tiled layers send
 * attach and detach notices up the host chain.
 */
public interface AnimHost {
    boolean removeChild(final AnimLayer n);

    void onChildAttached(final AnimLayer n);

    void onChildDetached(final AnimLayer n);

    RectF getDrawingRect();
}
