/*
 * A keyboard view placed inside a ScrollViewWithNotifier that turns taps into key clicks and drops
 * any key press once the content scrolls. A GestureDetector with long press disabled receives the
 * touch events. onDown marks the key under the finger as pressed, onSingleTapUp releases it and
 * calls the KeyClickListener, and scroll, fling and overscroll callbacks release it. pressedKey
 * holds the one key currently shown pressed. The listener defaults to a no-op, so a click before
 * setOnKeyClickListener does nothing.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.android.inputmethod.keyboard.KeyDetector;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardStates;
import com.android.inputmethod.keyboard.KeyboardView;
import com.fenvilin.keyboard.R;

public final class ScrollKeyboardView extends KeyboardView implements GestureDetector.OnGestureListener, ScrollViewWithNotifier.ScrollListener
{
    private static final KeyClickListener NO_OP_LISTENER = new KeyClickListener()
    {
	@Override
	public void onKeyClick(final KeyboardStates key)
	{
	}
    };

    public interface KeyClickListener
    {
	public void onKeyClick(final KeyboardStates key);
    }

    private KeyClickListener keyClickListener = NO_OP_LISTENER;

    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;
    private final KeyDetector keyDetector = new KeyDetector(0.0f);

    private KeyboardStates pressedKey;

    private ScrollViewWithNotifier scrollView;

    public ScrollKeyboardView(final Context context, final AttributeSet attrs, final int defStyle)
    {
	super(context,attrs, defStyle);
	mGestureDetector = new GestureDetector(context, this);
	mGestureDetector.setIsLongpressEnabled(false);
	mScroller = new Scroller(context);
    }

    public ScrollKeyboardView(final Context context, final AttributeSet attrs)
    {
	this(context, attrs, R.attr.keyboardViewStyle);
    }

    public void setScrollView(ScrollViewWithNotifier scrollView)
    {
	this.scrollView = scrollView;
	// Registers this view for the scroll view's callbacks, so an overscroll releases the pressed
	// key.
	scrollView.setScrollListener(this);
    }

    public void setOnKeyClickListener(final KeyClickListener listener)
    {
	keyClickListener = listener;
    }

    @Override
    public void setKeyboard(final Keyboard keyboard)
    {
	super.setKeyboard(keyboard);
	// The key detector must see the same keyboard as the view, or findKey hit-tests stale keys.
	keyDetector.setKeyboard(keyboard, 0.0f, 0.0f);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent me)
    {
	// If the detector did not handle the event and the finger has moved onto a different key, the
	// press is dropped rather than moved to the new key.
	if (mGestureDetector.onTouchEvent(me))
	{
	    return true;
	}
	final KeyboardStates key = getKeyAt(me);
	if (key != null && key != pressedKey)
	{
	    releasePressedKey();
	}
	return true;
    }

    private KeyboardStates getKeyAt(final MotionEvent me)
    {
	// Uses the pointer that triggered this action, not always the first one.
	final int index = me.getActionIndex();
	final int x = (int) me.getX(index);
	final int y = (int) me.getY(index);
	return keyDetector.findKey(x, y);
    }

    public void releasePressedKey()
    {
	final KeyboardStates releaseKey = pressedKey;
	if (releaseKey == null)
	{
	    return;
	}
	releaseKey.onReleased();
	// Each release is followed by a redraw so the key loses its pressed look.
	invalidateKey(releaseKey);
	pressedKey = null;
    }

    @Override
    public boolean onDown(final MotionEvent firstDown)
    {
	final KeyboardStates downKey = getKeyAt(firstDown);
	// Any earlier press is cleared first, so at most one key is shown pressed.
	releasePressedKey();
	pressedKey = downKey;
	if (downKey == null)
	{
	    return false;
	}
	downKey.onPressed();
	invalidateKey(downKey);
	// Returns false whether or not a key was found.
	return false;
    }

    @Override
    public void onShowPress(final MotionEvent e)
    {
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e)
    {
	final KeyboardStates upKey = getKeyAt(e);
	// If the tapped key is the pressed one, it is released twice, once here and once below; then
	// the listener gets the click.
	releasePressedKey();
	if (upKey == null)
	{
	    return false;
	}
	upKey.onReleased();
	invalidateKey(upKey);
	keyClickListener.onKeyClick(upKey);
	return true;
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY)
    {
	releasePressedKey();
	return false;
    }

    @Override
    public void onLongPress(final MotionEvent e)
    {
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
    {
	releasePressedKey();
	return false;
    }

    @Override
    public void onScrollChanged2(final int l, final int t, final int oldl, final int oldt)
    {
    }

    @Override
    public void onOverScrolled2(final int scrollX, final int scrollY, final boolean clampedX, final boolean clampedY)
    {
	releasePressedKey();
    }

    /**
     * Moves the scroll view to the scroller's current y and posts itself again until the scroller
     * reports it is finished.
     */
    private final Runnable scrollRunnable = new Runnable()
    {

	@Override
	public void run()
	{
	    final Scroller scroller = mScroller;
	    final ScrollView sv = scrollView;
	    scroller.computeScrollOffset();
	    sv.scrollTo(0, scroller.getCurrY());
	    if (!scroller.isFinished())
	    {
		sv.post(this);
	    }
	}
    };

}
