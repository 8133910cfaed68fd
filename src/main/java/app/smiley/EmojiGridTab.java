/*
 * Shows the six categories of text smileys as one horizontally scrolling grid with a row of
 * category tabs above it, and forwards taps, delete key events and touches to the keyboard's
 * TabHost. SmileyAdapter lays all categories end to end, and EmojiTabController draws the tabs and
 * calls back onTabSelected. selectType is the one path for moving between categories: it
 * highlights the tab, saves the chosen category and a scroll position for each category in
 * preferences, and restores that position on the next visit. setup must run before updateTheme,
 * because theming fills the tabs and adapter that setup creates.
 */
package app.smiley;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources.PrefUtils;

import app.emoji.grid.EmojiTabController;

import com.fenvilin.keyboard.R;
import com.ixlefen.panel.views.tabs.FaceView;
import com.ixlefen.panel.views.tabs.TabHost;

import app.theme.ThemeManager;

import analytics.EventTracker;

import ui.ViewHelper;

public class EmojiGridTab implements EmojiTabController.EmojiTabListener, FaceView.TabPage {
    /** Tab icons of the six smiley categories, in tab order. */
    static final int[] TAB_ICONS = {R.drawable.textface_tab_1, R.drawable.textface_tab_2,
            R.drawable.textface_tab_3, R.drawable.textface_tab_4, R.drawable.textface_tab_5,
            R.drawable.textface_tab_6};
    private Context mContext;
    private ViewGroup panelView;

    private int spanCount;
    /**
     * Index of the shown category. It is -1 until the first selectType, which is how selectType
     * knows there is no earlier category whose position should be saved.
     */
    private int currentType = -1;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    private EmojiTabController pageTabs;
    private SmileyAdapter adapter;
    /**
     * Set to null in recycle, and every forwarding method checks for that.
     */
    private TabHost tabListener;/* notify keyboard */

    public EmojiGridTab(Context context, TabHost listener, ThemeManager tm) {
        super();

        mContext = context;
        tabListener = listener;
        // setup creates pageTabs and adapter, which updateTheme uses, so this order is required.
        // Passing true means the adapter is not told to rebind here.
        setup();
        updateTheme(tm, true);
    }

    private void setup() {
        final int tabHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.face_tab_height);
        // The grid gets the panel's content height minus the tab row, so the tabs and the grid
        // together fill the keyboard's content area.
        final int contentHeight = tabListener.getContentHeight() - tabHeight;
        final ViewGroup parent = tabListener.getContentView();
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.smiley_view, parent, false);
        panelView = (ViewGroup) view;
        recyclerView = (RecyclerView) view.findViewById(R.id.emoji_list);
        recyclerView.getLayoutParams().height = contentHeight;
        adapter = new SmileyAdapter(mContext, this);
        recyclerView.setAdapter(adapter);

        // spanCount is the number of rows. With HORIZONTAL orientation the grid fills each column
        // top to bottom and scrolls sideways, and the adapter pads every category to a multiple of
        // this count.
        spanCount = mContext.getResources().getInteger(R.integer.smiley_row_max_count);
        layoutManager = new GridLayoutManager(mContext, spanCount);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        pageTabs = new EmojiTabController(view, recyclerView, this);
        // keep the selected category tab in sync with the scroll position
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The tab follows the scroll only while the tab controller reports an animation
                // and is not tracking a position itself. The category is taken from the first
                // visible item, and scroll=false keeps this from moving the list again.
                if (!pageTabs.isAnimating()) {
                    return;
                }
                if (!pageTabs.isTrackingPosition()) {
                    int visible = adapter.getSectionForPosition(layoutManager.findFirstVisibleItemPosition());
                    selectType(visible, true, false);
                }
            }
        });

        // Restoring the saved category waits for layout, because selectType measures the visible
        // children. The mContext check skips the work if recycle ran first.
        ViewHelper.runAfterLayout(recyclerView, false, new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    selectType(PrefUtils.getIntPref("SMILEY_KEY_CUR_TYPE", 0), true, true);
                }
            }
        });
    }

    private void selectType(int type, boolean animate, boolean scroll) {
        // When the category changes, its tab is highlighted and the change is saved. This is
        // skipped on the first call, while currentType is still -1, because there is no earlier
        // category to record.
        if (currentType != type) {
            pageTabs.selectTab(type, animate);
            if (-1 != currentType) {
                saveCurrentPage(type, scroll);
            }
        }

        if (scroll) {
            int finalPos = adapter.getSectionStart(type);
            if (currentType != type) {
                int pageInType = PrefUtils.getIntPref("SMILEY_KEY_CUR_PAGE_IN_TYPE_" + type, finalPos);
                int firstItem = adapter.getSectionStart(type);
                int lastItem = adapter.getSectionEnd(type);
                // For the first five categories, the last allowed start is pulled back by the
                // number of visible children less one column, so a restored position still shows a
                // screenful from this category. For example, a section 40..79 with 24 visible
                // children and 3 rows allows starts up to 79 - 21 = 58.
                if (type < 5) {
                    lastItem -= recyclerView.getChildCount() - spanCount;
                }

                // A short category can push the upper bound below its start, and clamping keeps
                // the range non-empty. In the example above, a saved 70 becomes 58 and a saved
                // value below 40 becomes 40.
                if (lastItem < firstItem) {
                    lastItem = firstItem;
                }

                if (pageInType < firstItem) {
                    pageInType = firstItem;
                } else if (pageInType > lastItem) {
                    pageInType = lastItem;
                }
                finalPos = pageInType;
            } else {
                PrefUtils.setIntPref("SMILEY_KEY_CUR_PAGE_IN_TYPE_" + type, finalPos);
            }
            layoutManager.scrollToPositionWithOffset(finalPos, 0);
        }
        currentType = type;
    }

    /**
     * Called before currentType is updated, so currentType here is still the category being left,
     * while curType is the one being entered. fromUser receives selectType's scroll flag.
     */
    private void saveCurrentPage(int curType, boolean fromUser) {
        PrefUtils.setIntPref("SMILEY_KEY_CUR_TYPE", curType);

        if (fromUser) {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            // At the very end of the list, the first fully visible item is used instead of one
            // that is partly cut off.
            if (last == adapter.getItemCount() - 1) {
                first = layoutManager.findFirstCompletelyVisibleItemPosition();
            }
            int lastType = adapter.getSectionForPosition(last);
            // When the view reaches into a later section, the saved position is moved back by how
            // far it reaches into that section beyond one column. For example, first 30, last 53,
            // a later section starting at 40 and 3 rows give 30 - (53 - 40 - 3) = 20.
            int currentPage = (currentType < lastType) ? (first - (last - adapter.getSectionStart(lastType) - spanCount)) : first;
            PrefUtils.setIntPref("SMILEY_KEY_CUR_PAGE_IN_TYPE_" + currentType, currentPage);
        }
    }

    @Override
    public void updateTheme(ThemeManager tm, boolean notifyNow) {
        if (tm == null) {
            return;
        }

        ColorStateList csl = tm.getColorStateList("emoji_tab");
        // Tabs are rebuilt on every theme change so their icons take the new emoji_tab tint. The
        // six tabs match the adapter's six sections.
        pageTabs.clearTabs();

        Drawable drawable;
        for (int i = 0; i < 6; ++i) {
            // six consecutive tab icon drawables, one per smiley category
            drawable = ContextCompat.getDrawable(mContext, TAB_ICONS[i]);
            pageTabs.addTab(PrefUtils.tintStateDrawable(mContext, drawable, csl));
        }

        adapter.applyTheme(tm);
        // When notifyNow is false, every visible item is rebound so each holder picks up the new
        // theme stamp at once.
        if (!notifyNow) {
            adapter.notifyDataSetChanged();
        }

        // update tabs
        pageTabs.applyTheme(tm);
        // After the rebuild, the current category's tab is selected again so its highlight is
        // kept.
        if (currentType != -1) {
            pageTabs.selectTab(currentType, true);
        }
    }

    public void dispatchTouch(int what, int keyCode) {
        if (tabListener != null) {
            tabListener.onScrollChanged(what, keyCode);
        }
    }

    @Override
    public void onActivated() {
    }

    @Override
    public void show() {
        // Waits for layout before reselecting the current tab, and does nothing if no category has
        // been chosen yet.
        ViewHelper.runAfterLayout(panelView, true, new Runnable() {
            @Override
            public void run() {
                if (currentType >= 0) {
                    pageTabs.selectTab(currentType, true);
                }
            }
        });
    }

    @Override
    public void hide() {
    }

    @Override
    public void onTabTouchDown() {
        dispatchTouch(-1, 0);
    }

    @Override
    public void setSource(int type) {
    }

    @Override
    public void onTabSelected(int which) {
        selectType(which, true, true);
    }

    @Override
    public int getCurrentTabIndex(boolean freeze) {
        // With no visible item the position is -1, which getSectionForPosition maps to the last
        // category.
        int first = layoutManager.findFirstVisibleItemPosition();
        final int type = adapter.getSectionForPosition(first);

        // freeze records this category as current without animating or scrolling. If a category
        // was already set, it also saves this one to the current-category preference.
        if (freeze) {
            selectType(type, false, false);
        }

        return type;
    }

    @Override
    public void onDeletePressed() {
        if (tabListener != null) {
            tabListener.onDeletePressed();
        }
    }

    @Override
    public void onDeleteRepeat() {
        if (tabListener != null) {
            tabListener.onDeleteRepeat();
        }
    }

    @Override
    public void onDeleteReleased() {
        if (tabListener != null) {
            tabListener.onDeleteReleased();
        }
    }

    public void onSmileySelected(String text) {
        EventTracker.onEvent(mContext, "keyboard_emoji_smile_tap");
        if (tabListener != null) {
            tabListener.onTextChanged(text);
        }
    }

    @Override
    public void initView() {
    }

    @Override
    public void recycle() {
        // With these cleared, late callbacks such as the after-layout runnable and the delete and
        // touch forwarders skip their work.
        mContext = null;
        tabListener = null;
        pageTabs.recycle();
    }

    @Override
    public View getView() {
        return panelView;
    }

    @Override
    public void onPackageChanged(Context context, Intent intent) {
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public int getMax() {
        return 0;
    }

    @Override
    public void onLoadComplete() {
    }

    @Override
    public void filter(String text) {
    }

    @Override
    public String getName() {
        return "smiley";
    }
}
