package com.lantavel.anims;

import android.graphics.RectF;

/**
 * Host that holds the layers it draws and reports the rectangle it draws into.
 */
public interface AnimHost {
    boolean containsNode(final AnimLayer n);

    void addNode(final AnimLayer n);

    void removeNode(final AnimLayer n);

    RectF getDrawingRect();
}
