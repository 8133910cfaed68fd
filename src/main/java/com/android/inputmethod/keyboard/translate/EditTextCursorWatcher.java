/*
 * An EditText that, on every selection change, records the previous and the current selection
 * along with the range of a composing-text span. It passes all six values to a listener, but only
 * while the view is activated. During a batch edit it notifies right away, then once more when the
 * outermost batch ends. matchesLastState lets a caller compare a set of values with the ones
 * stored here.
 */
package com.android.inputmethod.keyboard.translate;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextCursorWatcher extends EditText {

    /**
     * Arguments, in order: the previous selection, the current selection, and the composing range.
     */
    interface CursorWatcherListener {
        void onCursorChanged(int start1, int end1, int start2, int end2, int start3, int end3);
    }

    public EditTextCursorWatcher(Context context) {
        super(context);

    }

    public EditTextCursorWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextCursorWatcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A value of −1 means no selection or composing range has been seen yet.
     */
    int prevSelectionStart = -1;
    int prevSelectionEnd = -1;

    int selectionStart = -1;
    int selectionEnd = -1;

    int composingStart = -1;
    int composingEnd = -1;

    private CursorWatcherListener cursorListener;

    /**
     * Returns true only if all six values equal the stored ones, so a caller can skip a state it
     * has already handled.
     */
    public boolean matchesLastState(int prevStart, int prevEnd, int start, int end, int composingStart, int composingEnd) {
        if (prevSelectionStart != prevStart) {
            return false;
        }
        if (prevSelectionEnd != prevEnd) {
            return false;
        }
        if (selectionStart != start) {
            return false;
        }
        if (selectionEnd != end) {
            return false;
        }
        if (this.composingStart != composingStart) {
            return false;
        }
        if (this.composingEnd != composingEnd) {
            return false;
        }
        return true;
    }

    public void setCursorWatcherListener(CursorWatcherListener cursorListener) {
        this.cursorListener = cursorListener;
    }


    private boolean pendingNotify = false;

    private int batchEditDepth = 0;

    private void notifyCursorListener() {
        if(!this.isActivated()) {
            // EditText未激活时，不做处理
            return;
        }
        // Does nothing if no listener is set.
        if (cursorListener != null) {
            cursorListener.onCursorChanged(prevSelectionStart, prevSelectionEnd, selectionStart, selectionEnd,
                    composingStart, composingEnd);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The current selection becomes the previous one before it is overwritten.
        prevSelectionStart = selectionStart;
        prevSelectionEnd = selectionEnd;

        selectionStart = selStart;
        selectionEnd = selEnd;


        CharSequence text = getText();
        if (text != null) {
            if (!(text instanceof Spanned)) {
                // compose region not possible
            } else {
                Spanned spanned = (Spanned) text;

                try {
                    // Looks the span class up by name, collects its spans over the whole text and
                    // takes the first one. If no span or no class is found, the composing range
                    // keeps its earlier values.
                    Class<?> c = Class.forName("android.view.inputmethod.ComposingText");
                    Object ss[] = spanned.getSpans(0, text.length(), c);
                    if (ss != null && ss.length > 0) {
                        int ns = spanned.getSpanStart(ss[0]);
                        int ne = spanned.getSpanEnd(ss[0]);

                        composingStart = ns;
                        composingEnd = ne;

                    }
                } catch (ClassNotFoundException e) {
                    // ComposingText not available
                }
            }
        }
        if(!this.isActivated()) {
            // EditText未激活时，不做处理
            return;
        }
        // The listener is still notified below; this flag adds one more notification for after the
        // batch.
        if (batchEditDepth != 0) {
            // notify once more when the batch edit ends
            pendingNotify = true;
        }

        notifyCursorListener();
    }

    @Override
    public void beginBatchEdit() {
        super.beginBatchEdit();
        // Counts nested batches so that only the end of the outermost one flushes.
        batchEditDepth++;
    }

    @Override
    public void endBatchEdit() {
        super.endBatchEdit();
        batchEditDepth--;

        // Stops an extra endBatchEdit from pushing the depth below zero, where a later begin would
        // bring it to zero and make a batch in progress look finished.
        if (batchEditDepth < 0)
            batchEditDepth = 0;

        // Only the end of the outermost batch notifies, and only if the selection changed while
        // the batch was open.
        if (batchEditDepth == 0 &&
                pendingNotify) {
            pendingNotify = false;
            notifyCursorListener();
        }
    }

}
