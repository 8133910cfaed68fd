package com.android.inputmethod.keyboard;

import android.view.View;

/**
 * A popup of more keys shown on a long press of a key that has them (the more-keys wheel). The
 * keyboard view shows it, feeds it the pointer events of the press and dismisses it.
 */
public interface MoreKeysPanel {

    interface MoreKeysPanelListener {
        /** The panel asks to be shown (added to the keyboard's window). */
        void onShowMoreKeysPanel(MoreKeysPanel panel);

        /** The panel is done and asks to be removed. */
        void onDismissMoreKeysPanel(MoreKeysPanel panel);
    }

    /**
     * Shows the panel over parentView, centred on (x, y) in parentView's coordinates. The chosen key
     * goes to handler.
     */
    void showPanel(View parentView, MoreKeysPanelListener listener, int x, int y,
                   KeyboardActionHandler handler);

    /** The finger left the key: send the selected key and dismiss. */
    void onSelectionFinished();

    void onMoveEvent(int x, int y, int pointerId, long eventTime);

    void onUpEvent(int x, int y, int pointerId, long eventTime);

    void onDownEvent(int x, int y, int pointerId, long eventTime);

    View getContainerView();

    /** Converts an x in the parent view's coordinates to the panel's. */
    int toLocalX(int x);

    int toLocalY(int y);

    /** Whether a drag that started on the key may select in the panel without lifting. */
    boolean supportsDragSelection();

    boolean hasContainerParent();
}
