/*
 * A ScrollView that passes each scroll change and overscroll on to one ScrollListener after its
 * own handling runs. The listener starts as a no-op, so the overrides need no null check until
 * setScrollListener replaces it.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewWithNotifier extends ScrollView
{

    /**
     * The methods carry the names of the ScrollView callbacks with a 2 added, so an implementing
     * view does not override its own View methods of the same name.
     */
    public interface ScrollListener
    {
	public void onScrollChanged2(int l, int t, int oldl, int oldt);

	public void onOverScrolled2(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }

    private static final ScrollListener NO_OP_LISTENER = new ScrollListener()
    {

	@Override
	public void onScrollChanged2(final int l, final int t, final int oldl, final int oldt)
	{
	}

	@Override
	public void onOverScrolled2(final int scrollX, final int scrollY, final boolean clampedX, final boolean clampedY)
	{
	}
    };

    public ScrollViewWithNotifier(Context context, AttributeSet attrs)
    {
	super(context, attrs);
    }

    private ScrollListener scrollListener = NO_OP_LISTENER;

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt)
    {
	// The superclass runs first, so the listener sees the scroll already applied.
	super.onScrollChanged(l, t, oldl, oldt);
	scrollListener.onScrollChanged2(l, t, oldl, oldt);
    }

    @Override
    protected void onOverScrolled(final int scrollX, final int scrollY, final boolean clampedX, final boolean clampedY)
    {
	super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	scrollListener.onOverScrolled2(scrollX, scrollY, clampedX, clampedY);
    }

    public void setScrollListener(final ScrollListener listener)
    {
	scrollListener = listener;
    }

}
