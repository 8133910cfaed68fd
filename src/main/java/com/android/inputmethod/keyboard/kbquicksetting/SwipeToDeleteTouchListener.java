/*
 * Turns horizontal drags on RecyclerView rows into swipe-to-delete. A down event hit-tests the
 * touched row, moves slide its content view and fade in its delete view, and an up event decides,
 * by distance or fling speed, whether the content slides off or springs back. A row that slid off
 * waits while its delete view fades out over fadeDuration, then its height animates to zero;
 * touching the delete view during that fade undoes the delete. pendingCount and pendingItems are
 * shared by every row in flight, and only when the last of them finishes are the positions
 * reported to SwipeCallback.onItemsDeleted, the rows restored and a cancel event dispatched.
 * Swiping is switched off while the list is being dragged and whenever the callback says it is
 * scrolling.
 */
package com.android.inputmethod.keyboard.kbquicksetting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import app.log.DebugLog;
import com.android.inputmethod.latin.utils.ViewLocationUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个ItemTouchListener的封装用于处理item的滑动删除动作
 */
public class SwipeToDeleteTouchListener extends RecyclerView.OnScrollListener implements RecyclerView.OnItemTouchListener {

    /**
     * Duration in milliseconds of the slide, the delete view's alpha changes and the height
     * collapse.
     */
    private long slideDuration = 200;
    /**
     * How long, in milliseconds, the delete view fades before the row collapses; this fade is the
     * window in which a touch on the delete view undoes the delete.
     */
    private long   fadeDuration  = 1500;
    /**
     * Starts at 1 so handleTouchEvent keeps reading the RecyclerView width until it gets a value
     * of at least 2, that is, until the list has been laid out.
     */
    private int    viewWidth     = 1;
    private View contentView;

    /**
     * Set by the scroll state and by the callback's isScrolling at each down; while true, downs
     * and moves are ignored.
     */
    private boolean disabled;

    private SwipeCallback mCallback;
    private RecyclerView mRecyclerView;

    private int mSlop;
    /**
     * Ids looked up inside each row: the view that slides and the view revealed behind it.
     */
    private int mContentId, mDeleteViewId;
    private VelocityTracker mVelocityTracker;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    /**
     * Raw screen coordinates of the down event; every delta in the gesture is measured from them.
     */
    private float mDownX, mDownY;
    private boolean mSwiping;
    /**
     * Signed slop that is subtracted from the translation, so the content does not jump by the
     * slop distance at the moment swiping starts.
     */
    private int mSwipingSlop;
    private View mSwipedView;
    /**
     * Adapter position of the touched row; resetTouchState sets it back to INVALID_POSITION.
     */
    private int mSwipedPosition;
    /**
     * Whether the row was already marked as slid out when the gesture began.
     */
    private boolean mSwipedWasDeleted;
    /**
     * The content's translation at the down event, so a row that is already slid out moves on from
     * where it sits.
     */
    private float mSwipeTranslationStart;
    /**
     * Looked up only on the first move of a swipe and cleared by resetTouchState.
     */
    private View mSwipeDeleteView;


    /**
     * Rows whose fade or collapse has started. They are reported together and then cleared when
     * the batch ends.
     */
    private List<SwipeItem> pendingItems = new ArrayList<>();
    /**
     * Number of rows that have slid off but are not yet collapsed or undone. When it reaches zero
     * the batch is reported.
     */
    private int pendingCount = 0;
    /**
     * Maps the position of each row that slid off to its direction, where true means it slid
     * right.
     */
    private SparseBooleanArray deletedPositions = new SparseBooleanArray();

    /**
     * Pairs a position with its row view. comparePosition returns other minus this, so sorting is
     * descending: for positions 2 and 5, item(2).compareTo(item(5)) is 3, so the order is [5, 2].
     */
    class SwipeItem implements Comparable{
        private int position;
        private View view;

        @Override
        public int compareTo(Object o) {
            return comparePosition((SwipeItem)o);
        }

        public SwipeItem(int el, View v){
            position = el;
            view = v;
        }

        public int comparePosition(SwipeItem item){
            return item.getPosition() - position;
        }

        public int getPosition(){
            return position;
        }

        public View getView(){
            return view;

        }

    }

    /**
     * Reads the touch slop and fling limits from the list's context and registers itself as the
     * list's scroll listener, so it is attached to the list from construction.
     */
    public SwipeToDeleteTouchListener(RecyclerView recyclerView,
                                      int contentId, int deleteViewId, SwipeCallback callback) {
        this.mContentId = contentId;
        this.mDeleteViewId = deleteViewId;
        final ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // The platform's minimum fling velocity is scaled by 16, so only a fast fling dismisses a
        // row that has not been dragged past half its width.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mRecyclerView = recyclerView;
        mRecyclerView.addOnScrollListener(this);

        mCallback = callback;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Swiping is disabled while the user drags the list, and enabled again on idle or
        // settling.
        setEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
    }

    public void setEnabled(boolean enabled) {
        disabled = !enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // Returns true once a swipe is underway, so the RecyclerView routes the rest of the
        // gesture to onTouchEvent, which runs the same handler.
        return handleTouchEvent(motionEvent);
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        handleTouchEvent(motionEvent);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
        // do nothing
    }

    private boolean handleTouchEvent(MotionEvent motionEvent) {
        // On the first events, before layout, the width may still be 0.
        if (viewWidth < 2) {
            viewWidth = mRecyclerView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if(mCallback != null) {
                    // 根据callback的isScrolling决定是否处理滑动
                    setEnabled(!mCallback.isScrolling());
                }
                if(disabled) {
                    break;
                }

                // Find the child view that was touched (perform a hit test)
                Rect rect = new Rect();
                int childCount = mRecyclerView.getChildCount();
                // A shared int array from ViewLocationUtils, reused and overwritten by
                // getLocationOnScreen.
                int[] listViewCoordinates = ViewLocationUtils.LOCATION_ON_SCREEN;
                mRecyclerView.getLocationOnScreen(listViewCoordinates);
                int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
                View child;
                for (int i = 0; i < childCount; i++) {
                    child = mRecyclerView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        mSwipedView = child;
                        break;
                    }
                }
                // State is set up only when a row was hit. Without a velocity tracker, the later
                // up, cancel and move events ignore the gesture.
                if (mSwipedView != null) {
                    mDownX = motionEvent.getRawX();
                    mDownY = motionEvent.getRawY();
                    mSwipedPosition = mRecyclerView.getChildAdapterPosition(mSwipedView);
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(motionEvent);
                    contentView = mSwipedView.findViewById(mContentId);
                    // Null if the row has no view with mContentId; the code assumes every row has
                    // one.
                    mSwipeTranslationStart = contentView.getTranslationX();
                    mSwipedWasDeleted = deletedPositions.indexOfKey(mSwipedPosition) > -1;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                // A row is dismissed either when it was dragged over half the width, for example
                // more than 540 of 1080 pixels, or when it was flung horizontally within the fling
                // limits, faster sideways than vertically, with the fling in the same direction as
                // the drag.
                float deltaX = motionEvent.getRawX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // viewWidth / 2 is integer division, so a width of 1081 gives a threshold of 540.
                if (Math.abs(deltaX) > viewWidth / 2 && mSwiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX && mSwiping) {
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = mVelocityTracker.getXVelocity() > 0;
                }

                // A row that is already slid out stays out only if it is swiped again the same
                // way. For example, a row stored as false, slid left, and now swiped right is not
                // dismissed; it springs back, and its mark is removed below.
                if (dismiss && mSwipedWasDeleted && deletedPositions.indexOfKey(mSwipedPosition) > -1 && deletedPositions.get(mSwipedPosition) != dismissRight) {
                    dismiss = false;
                }

                if (dismiss && mSwipedPosition != ListView.INVALID_POSITION && mCallback.canDeleteAt(mSwipedPosition)) {
                    MobclickAgent.onEvent(contentView.getContext(), "clipboard_module_button_click", "slide_delete");
                    deletedPositions.put(mSwipedPosition, dismissRight);
                    final View swipedItem = mSwipedView;
                    final int swipedPosition = mSwipedPosition;
                    // If the row is already collapsing, for example after a second swipe in the
                    // same direction, it is neither counted nor collapsed a second time.
                    final boolean alreadyCollapsing = isPending(swipedPosition);
                    // Each slide-out is counted here once per row. Only the last collapse to finish
                    // reports the batch.
                    if (!alreadyCollapsing) {
                        pendingCount++;
                    }
                    // mSwipeDeleteView is not null here, because dismiss needs mSwiping, and the
                    // move that set mSwiping also looked up the delete view.
                    mSwipeDeleteView.animate().alpha(1.0f).setDuration(slideDuration);
                    // The content slides a full width off to the chosen side, and the collapse
                    // starts only after that slide ends.
                    contentView.animate()
                            .translationX(dismissRight ? viewWidth : -viewWidth)
                            .setDuration(slideDuration)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (!alreadyCollapsing) {
                                        collapseItem(swipedItem, swipedPosition);
                                    }
                                }
                            });
                } else {
                    // The content springs back. If it was sitting exactly one width off, meaning a
                    // row that had slid out, an undo analytics event is logged first.
                    if(mSwipedPosition != ListView.INVALID_POSITION &&
                            mCallback != null &&
                            mCallback.canDeleteAt(mSwipedPosition)){
                        if( Math.abs(contentView.getX()) == viewWidth) {
                            DebugLog.warn("------------------------------统计撤销删除手势事件---------------------------");
                            MobclickAgent.onEvent(mSwipedView.getContext(), "clipboard_module_button_click", "slide_delete_undo");
                        }
                    }
                    if(mSwipeDeleteView != null) {
                        mSwipeDeleteView.animate().alpha(0).setDuration(slideDuration).setListener(null);
                    }
                    // A row that springs back is no longer treated as slid out by later gestures.
                    deletedPositions.delete(mSwipedPosition);

                    contentView.animate()
                            .translationX(0)
                            .setDuration(slideDuration)
                            .setListener(null);
                }
                // Recycles the velocity tracker; the null check at the top of the up case
                // guarantees there is one.
                resetTouchState();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker == null) {
                    break;
                }

                // Unlike an up event, a cancel only slides the content back. It leaves
                // deletedPositions and the delete view's alpha as they are.
                if (mSwipedView != null && mSwiping) {
                    contentView.animate()
                            .translationX(0)
                            .setDuration(slideDuration)
                            .setListener(null);
                }
                resetTouchState();
                mSwipedWasDeleted = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || disabled) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                // Swiping starts once the horizontal movement passes the slop and the vertical
                // movement is under half of it. With a slop of 16, deltaX of 30 and deltaY of 10
                // start a swipe, because 30 > 16 and 10 < 15.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
                }

                if (mSwiping) {
                    if(mSwipeDeleteView == null){
                        mSwipeDeleteView = mSwipedView.findViewById(mDeleteViewId);
                        mSwipeDeleteView.setVisibility(View.VISIBLE);
                    }
                    // Continuing that example with a start translation of 0, the content moves to
                    // 30 − 16 = 14.
                    contentView.setTranslationX(deltaX - mSwipingSlop + mSwipeTranslationStart);
                    if (mCallback != null && mSwipedPosition != ListView.INVALID_POSITION &&
                                    mCallback.canDeleteAt(mSwipedPosition)) {
                        // The delete view grows more opaque as the drag lengthens: with a width of
                        // 1000 and deltaX of 250, fraction is 0.75 and alpha is 0.25. The value is
                        // clamped to 0..1. Rows that cannot be deleted still slide, but their
                        // alpha is left as it is.
                        float fraction = Math.max(0, Math.min(1, 1 - Math.abs(deltaX) / viewWidth));
                        // 根据滑动距离来调整删除按钮透明度
                        mSwipeDeleteView.setAlpha(1 - fraction);
                    }
                    // Consuming the move makes onInterceptTouchEvent return true, so the list
                    // stops scrolling and this listener takes over the gesture.
                    return true;
                }
                break;
            }
        }
        return false;
    }


    /**
     * 重置Touch手势状态[重要]
     */
    private void resetTouchState(){
        // The tracker must be recycled before the reference is dropped. The callers check for null
        // first. mSwipedWasDeleted is not reset here.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mDownX = 0;
        mDownY = 0;
        mSwipedView = null;
        mSwipedPosition = ListView.INVALID_POSITION;
        mSwiping = false;
        mSwipeDeleteView = null;
    }

    /**
     * A linear scan by position, so a row is matched even if a different view object now shows
     * that position.
     */
    private boolean isPending(int position) {
        for (SwipeItem item : pendingItems) {
            if (item.getPosition() == position) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the row on the pending list, fades its delete view over fadeDuration, then animates its
     * height down to zero. A touch on the delete view during the fade removes the row from the
     * batch instead.
     */
    private void collapseItem(final View view, final int pos) {
        final ValueAnimator collapseAnimator = ValueAnimator.ofInt(view.getHeight(), 0).setDuration(slideDuration);
        final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            int count = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                count++;
                // Only rows with RecyclerView layout params are resized; other rows keep their
                // height during the collapse.
                if(view.getLayoutParams() instanceof  RecyclerView.LayoutParams){
                    ViewGroup.LayoutParams lp =  view.getLayoutParams();
                    lp.height = (Integer) animation.getAnimatedValue();
                    view.setLayoutParams(lp);
                }
            }
        };
        collapseAnimator.addUpdateListener(updateListener);
        // Runs when a collapse ends, and is also called directly from the undo path to flush rows
        // that have already collapsed.
        final AnimatorListenerAdapter collapseEndListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                collapseAnimator.removeAllListeners();
                deletedPositions.delete(pos);
                // Only the last row of a batch goes past this point. For example, with two rows
                // slid off, pendingCount is 2: the first collapse brings it to 1 and returns, and
                // the second brings it to 0 and reports both.
                pendingCount--;
                if (pendingCount > 0) {
                    return;
                }
                pendingCount = 0;
                // Sorts the positions in descending order through SwipeItem.compareTo, which suits
                // onItemsDeleted's reverseSortedPositions.
                Collections.sort(pendingItems);
                int[] dismissPositions = new int[pendingItems.size()];
                for (int i = pendingItems.size() - 1; i >= 0; i--) {
                    dismissPositions[i] = pendingItems.get(i).getPosition();
                }

                if(dismissPositions.length != 0) {
                    mCallback.onItemsDeleted(mRecyclerView, dismissPositions);
                }

                mSwipedPosition = ListView.INVALID_POSITION;
                // Every pending view gets its translation reset and its height set back to
                // WRAP_CONTENT, because the list reuses these views for other items.
                for (SwipeItem item : pendingItems) {
                    View swipedView = item.getView();
                    swipedView.findViewById(mContentId).setTranslationX(0);

                    if(swipedView.getLayoutParams() instanceof  RecyclerView.LayoutParams){
                        RecyclerView.LayoutParams lp =  (RecyclerView.LayoutParams) swipedView.getLayoutParams();
                        lp.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                        swipedView.setLayoutParams(lp);
                    }
                }
                long uptimeMillis = SystemClock.uptimeMillis();
                // A cancel event dispatched to the list ends any gesture in progress, so its later
                // up does not act on rows that have just been removed.
                MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                mRecyclerView.dispatchTouchEvent(cancelEvent);
                pendingItems.clear();
            }
        };
        collapseAnimator.addListener(collapseEndListener);

        final SwipeItem swipeItem = new SwipeItem(pos,view);
        pendingItems.add(swipeItem);
        // A one-element array so the fade listener and the touch listener share one mutable flag.
        // Whichever runs first clears it, and the other then does nothing.
        final boolean[] animationPreparing = new boolean[]{true};

        final View sourceTarget = view.findViewById(mDeleteViewId);

        DebugLog.warn("");
        // Unless a touch on the delete view arrives first, the collapse starts when the fade ends.
        sourceTarget.animate()
                .alpha(0)
                .setDuration(fadeDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(animationPreparing[0]){
                            animationPreparing[0] = false;
                            collapseAnimator.start();
                        }
                    }
                });


        // One touch on the delete view during the fade undoes the delete for this row. The
        // listener removes itself straight away, so it acts only once.
        sourceTarget.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sourceTarget.setOnTouchListener(null);
                if (!animationPreparing[0]) {
                    return false;
                }
                animationPreparing[0] = false;
                pendingItems.remove(swipeItem);
                // Example: rows A and B slid off, so pendingCount is 2. A has collapsed, so the
                // count is 1 and A is still pending. Now a touch on B removes B; the count is 1
                // and A remains, so A is reported now.
                if (pendingCount == 1 && !pendingItems.isEmpty()) {
                    // The other rows of the batch have already collapsed, so they are reported now.
                    // The flush cancels this gesture, so its UP no longer slides this row back.
                    view.findViewById(mContentId).animate().translationX(0)
                            .setDuration(slideDuration).setListener(null);
                    collapseEndListener.onAnimationEnd(collapseAnimator);
                } else {
                    // Otherwise the row is simply taken out of the count. Its content stays where
                    // it is, for this touch's own up handling to slide it back.
                    pendingCount--;
                }
                sourceTarget.playSoundEffect(SoundEffectConstants.CLICK);
                // The flag is already cleared, so an end callback fired by cancelling does not
                // start the collapse.
                sourceTarget.animate().cancel();
                sourceTarget.animate().alpha(0).setDuration(slideDuration).start();

                // Returns false so the touch also reaches the other listeners.
                return false;
            }
        });

    }


    /**
     * Implemented by the list's owner to decide which rows may be deleted, to block swipes during
     * its own scrolling, and to remove the rows that were swiped.
     */
    public  interface SwipeCallback {

        /**
         * Checked before a dismiss, before the undo event, and before each alpha update while
         * dragging.
         */
        boolean canDeleteAt(int position);

        /**
         * Read at every down; true disables swiping for that gesture.
         */
        boolean isScrolling();

        /**
         * Receives adapter positions in descending order and is called only with a non-empty
         * array.
         */
        void onItemsDeleted(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

}
