/*
 * Runs the tab strip of an emoji grid. It builds icon tabs in a container, draws a movable
 * highlight over them with a PillExpandAnimator on a DrawingView, and turns touches into listener
 * callbacks. A gesture detector on the tab area maps taps to onTabSelected. A drag first expands
 * the highlight over a tab; once expanded, further dragging scrolls the RecyclerView to a position
 * proportional to the finger's X. On touch up or cancel, the listener's chosen index collapses the
 * highlight onto that tab. A held delete button fires press, repeat and release callbacks.
 */
package app.emoji.grid;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.resources.PrefUtils;
import app.theme.ThemeManager;
import ui.ViewHelper;

import com.fenvilin.keyboard.R;
import com.lantavel.anims.DrawingView;

import java.util.ArrayList;

/**
 * The constructor reads the views with ids tabs, drawing_view, tab_controler and emoji_delete
 * under the parent. It also caches the RecyclerView's adapter and layout manager, so those must
 * already be set when it runs.
 */
public class EmojiTabController {

    /**
     * Callbacks through which the host learns about tab and delete input; getCurrentTabIndex is
     * asked on touch up or cancel, with whether the highlight is currently expanded.
     */
    public interface EmojiTabListener {
        /**
         * User touched down on the tab bar.
         */
        void onTabTouchDown();

        /**
         * Returns the index of the tab to select when the touch ends.
         */
        int getCurrentTabIndex(boolean isTracking);

        /**
         * Requested to select a tab.
         */
        void onTabSelected(int i);

        /**
         * Delete button pressed.
         */
        void onDeletePressed();

        /**
         * Delete repeats while the button is held.
         */
        void onDeleteRepeat();

        /**
         * Delete button released or touch canceled.
         */
        void onDeleteReleased();
    }

    /**
     * Android Context
     */
    private Context mContext;

    /**
     * Container of the tab views
     */
    private LinearLayout tabContainer;

    /**
     * Status change listener
     */
    EmojiTabListener listener;

    /**
     * A view used to draw
     */
    DrawingView drawingView;

    /**
     * Scratch rectangles shared by hitTestTab, selectTab and the post-layout setup; callers refill
     * them before reading, so they carry no meaning between calls.
     */
    final Rect tabRect = new Rect();
    final Rect drawingViewRect = new Rect();

    /**
     * Draws and moves the highlight over the tabs.
     */
    private PillExpandAnimator touchAnimator;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private RecyclerView.Adapter<?> adapter;

    /**
     * Shared by every added tab; equal weight 1 lets the container split its space evenly among
     * the tabs.
     */
    LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
            1f
    );
    /**
     * Tabs in display order; a tab's index here is the index passed to onTabSelected and
     * selectTab, and is also stored as the view's tag.
     */
    final ArrayList<ImageView> mTabs = new ArrayList<>();
    private ImageView deleteButton;
    /**
     * Set between delete ACTION_DOWN and ACTION_UP or CANCEL; deleteRepeater reposts itself only
     * while it is true.
     */
    private boolean deleteRepeating = false;
    /**
     * Fires onDeleteRepeat and reposts itself every 50 ms while the button is held; since the
     * first run comes 100 ms after the press, a 300 ms hold gives repeats at about 100, 150, 200
     * and 250 ms.
     */
    final Runnable deleteRepeater = new Runnable() {
        @Override
        public void run() {
            if (null != listener) {
                listener.onDeleteRepeat();
            }
            if (deleteRepeating && deleteButton != null) {
                deleteButton.postDelayed(this, 50);
            }
        }
    };

    public EmojiTabController(View parent, RecyclerView rv, EmojiTabListener tabListener) {
        this.listener = tabListener;
        this.mContext = parent.getContext();
        this.recyclerView = rv;
        this.adapter = recyclerView.getAdapter();
        // The cast requires a GridLayoutManager; another layout manager makes construction throw
        // ClassCastException.
        this.layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

        this.tabContainer = (LinearLayout) parent.findViewById(R.id.tabs);
        this.drawingView = (DrawingView) parent.findViewById(R.id.drawing_view);
        drawingView.getPaint().setAntiAlias(true);
        // The animator is created here and linked to the drawing view in both directions: the view
        // is given the animator, and the animator is given the view.
        drawingView.setAnimator(touchAnimator = new PillExpandAnimator());
        touchAnimator.setDrawingView(drawingView);

        // gesture detector for generic 2D scrolling and clicking
        final GestureDetector gestureDetector = new GestureDetector(
                mContext,
                new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Any touch on the tab area halts an ongoing grid fling before the host is
                        // told.
                        recyclerView.stopScroll();
                        listener.onTabTouchDown();
                        // Returning true consumes ACTION_DOWN, so the tab area keeps receiving the
                        // rest of the gesture.
                        return true;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent event) {
                        float x = event.getX(), y = event.getY();
                        for (int i = 0; i < mTabs.size(); i++) {
                            ImageView tab = mTabs.get(i);
                            // Mode 3 checks only whether x lies in the tab's horizontal span; y is
                            // ignored, so a tap anywhere in a tab's column selects it.
                            if (hitTestTab(3, tab, x, y)) {
                                recyclerView.stopScroll();
                                listener.onTabSelected(i);
                                return true;
                            }
                        }
                        return false;
                    }

                    /** Translate finger X to grid position and scroll there. */
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float v, float v1) {
                        float x = e2.getX(), y = e2.getY();
                        for (int i = 0; i < mTabs.size(); i++) {
                            // When already expanded, the loop body returns on its first pass, so
                            // the tab list only matters in the unexpanded case, where the first
                            // tab whose span contains x expands the highlight.
                            if (touchAnimator.isExpanded()) {
                                // Maps x proportionally onto adapter positions: with 120 items and
                                // a 600 px wide drawing view, x = 150 gives position 30, x = 700
                                // clamps to 119 and a negative x clamps to 0.
                                int selectedPage = (int) (adapter.getItemCount() * x / (drawingView.getWidth() * 1f));
                                if (selectedPage < 0) selectedPage = 0;
                                else if (selectedPage > adapter.getItemCount() - 1) selectedPage = adapter.getItemCount() - 1;
                                // Offset 0 puts that position at the start edge of the grid.
                                layoutManager.scrollToPositionWithOffset(selectedPage, 0);
                                return true;
                            } else {
                                ImageView tab = mTabs.get(i);
                                if (hitTestTab(0, tab, x, y)) {
                                    // Position -1 marks every tab selected; selectTab's index
                                    // check then skips setPos, so the expansion just started by
                                    // hitTestTab keeps its center.
                                    selectTab(-1, true /*animate*/);
                                    return true;
                                }
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                    }

                    @Override
                    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                        return false;
                    }
                }
        );
        parent.findViewById(R.id.tab_controler).setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // This check runs before the detector sees the event, so the highlight is
                // collapsed whatever the detector then reports.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    int tabIndex =
                            listener.getCurrentTabIndex(touchAnimator.isExpanded());
                    // Collapses only for an in-range index while expanded; with 5 tabs, an index
                    // of 5 or -1 leaves the highlight unchanged.
                    if (tabIndex < mTabs.size() && tabIndex >= 0 && touchAnimator.isExpanded()) {
                        ImageView tab = mTabs.get(tabIndex);
                        // Mode 1 ignores the touch coordinates and collapses the highlight toward
                        // the chosen tab's center.
                        hitTestTab(1, tab, event.getX(), event.getY());
                        // Passing false keeps the highlight where the collapse put it instead of
                        // snapping it through setPos.
                        selectTab(tabIndex, false /*set circle to static pos.*/);
                    }
                }
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Deferred until layout so that tab sizes and screen rectangles are real. If no tabs have
        // been added by then, configure is never called.
        ViewHelper.runAfterLayout(drawingView, false, new Runnable() {
            @Override
            public void run() {
                if (mTabs.size() <= 0) return;
                ImageView tab = mTabs.get(0);
                int tabWidth = tab.getWidth(), tabHeight = tab.getHeight();
                int smallerSide = (tabWidth < tabHeight ? tabWidth : tabHeight);
                tab.getGlobalVisibleRect(tabRect);
                if (drawingView != null) {
                    drawingView.getGlobalVisibleRect(drawingViewRect);
                }
                // Centers are in the drawing view's coordinates: a first tab at screen left 40 in
                // a drawing view at screen left 10, with width 60, gives 30 + 30 = 60.
                int firstTabCenterX = (tabRect.left - drawingViewRect.left) + tab.getWidth()/2;
                if (mTabs != null) {
                    mTabs.get(mTabs.size() - 1).getGlobalVisibleRect(tabRect);
                }
                int lastTabCenterX = (tabRect.left - drawingViewRect.left) + tab.getWidth()/2;
                // The radius is the diagonal of the icon's intrinsic size, capped at the tab's
                // smaller side: a 24 x 32 icon gives 40, and a 60 x 36 tab cuts that to 36.
                int radius = (int) Math.sqrt(
                        tab.getDrawable().getIntrinsicWidth()*tab.getDrawable().getIntrinsicWidth() +
                                tab.getDrawable().getIntrinsicHeight()*tab.getDrawable().getIntrinsicHeight()
                );
                if (smallerSide < radius) {
                    radius = smallerSide;
                }
                if (touchAnimator != null) {
                    touchAnimator.configure(radius, firstTabCenterX, lastTabCenterX);
                }
            }
        });


        deleteButton = (ImageView) parent.findViewById(R.id.emoji_delete);
        deleteButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // The press callback fires immediately; the first repeat follows 100 ms later.
                    case MotionEvent.ACTION_DOWN:
                        deleteRepeating = true;
                        if (null != listener) {
                            listener.onDeletePressed();
                        }
                        deleteButton.postDelayed(deleteRepeater, 100);
                        // Returning false lets the button's own onTouchEvent still run, which
                        // keeps its pressed-state handling.
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        deleteRepeating = false;
                        // Removing the pending run stops the repeats; a release within 100 ms
                        // means onDeleteRepeat never fires.
                        deleteButton.removeCallbacks(deleteRepeater);
                        if (null != listener) {
                            listener.onDeleteReleased();
                        }
                        return false;
                }
                return false;
            }
        });
        // An empty click listener still makes the button clickable, so its own onTouchEvent
        // consumes ACTION_DOWN and the touch listener keeps receiving the matching up or cancel.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public ImageView getDeleteButton() {
        return deleteButton;
    }

    /**
     * Converts the tab to drawing-view coordinates and acts by mode. Mode 0 expands the highlight
     * at the tab center when x is in the span, mode 1 collapses toward the center and returns
     * false, and mode 3 only tests the span. The span excludes its left edge: with l = 100 and w =
     * 80, x = 100 misses and x = 180 hits.
     */
    boolean hitTestTab(int mode, View tab, float x, float y) {
        tab.getGlobalVisibleRect(tabRect);
        drawingView.getGlobalVisibleRect(drawingViewRect);
        int l = tabRect.left - drawingViewRect.left;
        int t = tabRect.top  - drawingViewRect.top;
        int w = tab.getWidth(), h = tab.getHeight();
        int cx = w/2 + l, cy = h/2 + t;

        if (mode == 0) {
            if (x > l && x <= l+w) {
                touchAnimator.expand(cx, cy);
                return true;
            }
        } else if (mode == 1) {
            touchAnimator.collapse(cx, cy);
        } else if (mode == 3) {
            if (x > l && x <= l+w) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties the list and removes the container's children carrying the tab id, so tabs added
     * later restart their tags at 0.
     */
    public void clearTabs() {
        mTabs.clear();
        PrefUtils.removeViewsWithId(tabContainer, R.id.emoji_tab);
    }

    /**
     * Appends a tab; its tag is its list index, read before the add, so the third tab gets tag 2.
     */
    public void addTab(Drawable iconDrawable) {
        ImageView tab = new ImageView(mContext);
        tab.setId(R.id.emoji_tab);

        tab.setScaleType(ImageView.ScaleType.CENTER);
        tabContainer.addView(tab, tabLayoutParams);
        tab.setTag(mTabs.size());
        tab.setEnabled(false);

        mTabs.add(tab);
        tab.setImageDrawable(iconDrawable);
    }

    /**
     * Position -1 selects every tab; otherwise only the tab at that position ends up selected, and
     * setSelected is called only on tabs whose state changes. With animateMove and a tab whose
     * visible rect is non-empty, the highlight jumps to that tab's center.
     */
    public void selectTab(int position, boolean animateMove) {
        for (int i = 0; i < mTabs.size(); i++) {
            ImageView tab = mTabs.get(i);
            if (tab == null) {
                continue;
            }
            if (position == -1) {
                tab.setSelected(true);
            }
            else if (tab.isSelected() != (i == position)) {
                tab.setSelected(i == position);
            }
        }
        if (animateMove && position >= 0 && position < mTabs.size()) {
            ImageView tab = mTabs.get(position);
            if (tab != null) {
                tab.getGlobalVisibleRect(tabRect);
                if (tabRect.width() != 0 && tabRect.height() != 0) {
                    drawingView.getGlobalVisibleRect(drawingViewRect);
                    int x = (tabRect.left - drawingViewRect.left) + tab.getWidth()/2;
                    int y = (tabRect.top  - drawingViewRect.top)  + tab.getHeight()/2;
                    touchAnimator.setPos(x, y);
                }
            }
        }
        drawingView.invalidate();
    }

    /**
     * True when the animator exists and reports itself configured; after recycle it is false.
     */
    public boolean isAnimating() {
        return (touchAnimator != null && touchAnimator.isConfigured());
    }

    /**
     * True while the highlight is expanded, the state in which onScroll scrolls the grid instead
     * of hit-testing tabs.
     */
    public boolean isTrackingPosition() {
        return isAnimating() && touchAnimator.isExpanded();
    }

    /**
     * Drops the animator, view, adapter and listener references and cancels any pending delete
     * repeat; tab views stay in their container and deleteButton is kept.
     */
    public void recycle() {
        drawingView = null;
        touchAnimator = null;
        recyclerView = null;
        listener = null;
        layoutManager = null;
        adapter = null;

        if (mTabs != null) {
            mTabs.clear();
        }

        if (deleteButton != null) {
            deleteButton.removeCallbacks(deleteRepeater);
        }
    }

    /**
     * The null check lets this be called after recycle.
     */
    public void invalidate() {
        if (drawingView != null) {
            drawingView.invalidate();
        }
    }

    /**
     * Tints the delete icon with the theme's emoji_btn state list and sets the highlight color
     * from emoji_circle_bg; it dereferences drawingView, so it must run before recycle.
     */
    public void applyTheme(ThemeManager manager) {
        ColorStateList deleteTint = manager.getColorStateList("emoji_btn");
        deleteButton.setImageDrawable(PrefUtils.tintStateDrawable(mContext, ContextCompat.getDrawable(mContext, R.drawable.sym_emoji_delete), deleteTint));
        drawingView.setColor(manager.getColor("emoji_circle_bg"));
    }

    /**
     * Returns the same view as getDeleteButton.
     */
    public ImageView getDeleteButtonView(){
        return deleteButton;
    }
}
