/*
 * Drives SwipeToDeleteTouchListener with real touch events on a three-row RecyclerView under
 * Robolectric. The main looper is advanced in simulated time so the listener's delayed steps run.
 * Setup builds the list and attaches the listener with a callback that allows every row and stores
 * the reported positions in the deleted field. Each test swipes or taps rows, idles the looper,
 * and then checks that field and the row views.
 */
package com.android.inputmethod.keyboard.kbquicksetting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.fenvilin.keyboard.R;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwipeToDeleteTouchListenerTest {
    /**
     * Shared by the setup and by swipeRight, which sends its events to the list rather than to a
     * row so the list's item touch listeners see them.
     */
    private RecyclerView list;
    /**
     * Stays null until onItemsDeleted is called, and each call replaces the array rather than
     * adding to it, so the assertions see only the last report.
     */
    private int[] deleted;

    /** A list of clip rows, as the clipboard panel shows them, with swipe-to-delete attached. */
    @Before
    public void showList() {
        // setup() takes the activity through create, start and resume, so the list given to
        // setContentView below is attached and can be laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_kb_quick_setting_clipboard_list_item, parent, false);
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView.findViewById(R.id.clipContentTv)).setText("clip " + position);
            }

            @Override
            public int getItemCount() {
                // A fixed count of three, so after layout the list's children 0, 1 and 2 are the
                // rows at those positions.
                return 3;
            }
        });
        // The two ids name views inside the inflated row layout, and the listener is given them
        // together with the list it works on.
        list.addOnItemTouchListener(new SwipeToDeleteTouchListener(list, R.id.fgView, R.id.bgView,
                new SwipeToDeleteTouchListener.SwipeCallback() {
                    @Override
                    public boolean canDeleteAt(int position) {
                        // Allows deletion at every position, so no swipe in these tests is refused
                        // by the callback.
                        return true;
                    }

                    @Override
                    public boolean isScrolling() {
                        // Always reports that no scroll is in progress, whenever the listener
                        // asks.
                        return false;
                    }

                    @Override
                    public void onItemsDeleted(RecyclerView recyclerView, int[] positions) {
                        deleted = positions;
                    }
                }));
        // Fixed 1000 by 1000 size, so the rows are measured and the 720 px swipe fits inside the
        // list's width.
        activity.setContentView(list, new ViewGroup.LayoutParams(1000, 1000));
        // Runs the pending layout, so getChildAt returns real rows in the tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends DOWN 10 px in from the row's left edge at its vertical middle, then eight MOVEs 90 px
     * and 50 ms apart. The last MOVE is at +730 px at 400 ms, and UP follows at the same x at 450
     * ms, so the swipe covers 720 px to the right.
     */
    private void swipeRight(View row) {
        int[] loc = new int[2];
        // Screen coordinates are used because the events go to the list, which covers the window
        // from its origin.
        row.getLocationOnScreen(loc);
        float y = loc[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, loc[0] + 10, y, 0));
        for (int i = 1; i <= 8; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, loc[0] + 10 + i * 90, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, loc[0] + 730, y, 0));
    }

    @Test
    public void swipedRowIsReportedDeleted() {
        swipeRight(list.getChildAt(1));
        // Three seconds of looper time is longer than the fade and collapse, which the other test
        // times at about 1.7 s, so the deletion callback has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Only the swiped middle row is reported, as the one-element array {1}.
        assertArrayEquals(new int[]{1}, deleted);
    }

    @Test
    public void undoingOneRowStillReportsTheRowAlreadyCollapsed() {
        // The row views are captured before any swipe, so b still refers to row 2's view after row
        // 0 collapses.
        View a = list.getChildAt(0), b = list.getChildAt(2);
        swipeRight(a); // a fades until about 1.7 s, then collapses
        // postDelayed queues the second swipe on the paused looper, and it runs when idleFor
        // reaches 1000 ms of simulated time.
        list.postDelayed(() -> swipeRight(b), 1000); // b fades until about 2.7 s
        list.postDelayed(() -> { // a has collapsed; tapping b's delete view undoes b
            int[] loc = new int[2];
            b.getLocationOnScreen(loc);
            float y = loc[1] + b.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            // DOWN and UP at the same point 50 ms apart, with no move between them, so this is a
            // tap rather than a swipe.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, loc[0] + 10, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, loc[0] + 10, y, 0));
        }, 2000);
        // Five seconds covers the posted actions at 1 s and 2 s and the timers they start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertArrayEquals(new int[]{0}, deleted); // a is gone for good
        // A zero translation on b's foreground view means the undo moved it fully back.
        assertEquals(0f, b.findViewById(R.id.fgView).getTranslationX(), 0f); // b slides back into view
    }
}
