/*
 * Drives the GIF page of the keyboard panel: a horizontal two-row grid backed by one shared list,
 * fed by four GifTab sources (recent, hot, topic, search) whose order matches the bottom icon ids.
 * Clicking an icon selects it, empties the shared list and asks that tab to load. The tab answers
 * through onTabUpdated, which accepts only the tab stamped with the latest requestTime and then
 * copies its gifList into the grid or shows a status view. Scroll positions are saved per tab and
 * restored once per selection. Tapping a GIF commits its cached file and adds it to the saved
 * recent list; tapping a topic item runs a search instead.
 */
package com.ixlefen.panel.views.tabs.gif;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import gif.GifItem;
import app.log.DebugLog;
import com.zhy.http.okhttp.OkHttpUtils;
import app.resources.PrefUtils;
import app.resources.ObjectFileStore;
import analytics.EventTracker;
import app.theme.ThemeManager;

import com.android.inputmethod.latin.LatinIME;
import com.fenvilin.keyboard.R;
import com.ixlefen.panel.views.tabs.FaceView;
import com.ixlefen.panel.views.tabs.TabHost;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GifTabView implements View.OnClickListener, AdapterView.OnItemClickListener, FaceView.TabPage, GifTab.Listener{
    private Context mContext;
    private TabHost tabHost;
    private ViewGroup mContainer = null;

    private ViewGroup bottomButtons;
    private RecyclerView recyclerView;
    private Resources mResources;
    private Handler mHandler = new Handler();
    private  int currentTab = R.id.hotIv;

    private View searchView;
    private TextView searchEdit;
    private ImageView backIcon;
    private ImageView searchIcon;
    private ViewGroup errorView;
    private TextView errorText;
    private ImageView errorIcon;
    private View loadingView;

    private List<Integer> tabIconIds;
    private List<GifTab> tabs;

    private GifListAdapter adapter;
    private List<GifItem> gifBeans;
    private int currentTabId;

    private boolean scrollRestored;
    private boolean pendingReset;
    private long requestTime;
    private GifItem selectedGif;

    private Drawable selectedBackground;

    public GifItem getSelectedGif() {
        return selectedGif;
    }

    public void setSelectedGif(GifItem selectedGif) {
        this.selectedGif = selectedGif;
    }

    public GifTabView(Context mContext, TabHost tabHost, ThemeManager tm) {
        this.mContext = mContext;
        this.tabHost = tabHost;

        // The order matters: initTabs needs recyclerView from initViews, bindListeners needs the
        // adapter and views, and updateTheme reads tabs and the bottom buttons.
        initViews();
        initTabs();
        bindListeners();

        updateTheme(tm, true);

        // Index 1 of tabs is the hot tab, matching R.id.hotIv in tabIconIds; selectTab stamps it
        // with the request time before loadData, so its callback is accepted.
        selectTab(R.id.hotIv);
        tabs.get(1).loadData();
    }

    private void initViews() {
        ViewGroup group = tabHost.getContentView();
        mContainer = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.gif_view, group, false);
        // Inflated against a throwaway FrameLayout only for layout params; the view is attached
        // later through tabHost.setHeaderView.
        searchView = LayoutInflater.from(mContext).inflate(R.layout.on_keyboard_search, new FrameLayout(mContext), false);
        searchView.setVisibility(View.VISIBLE);
        backIcon = (ImageView)searchView.findViewById(R.id.back);
        searchEdit = (EditText) searchView.findViewById(R.id.on_kb_search);
        searchEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchEdit.setCursorVisible(false);
        // The keys' Enter on the search box searches its word.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (tabHost != null) {
                    tabHost.filter(v.getText().toString());
                }
                // Returning true consumes the editor action, so Enter only triggers the search.
                return true;
            }
        });
        searchIcon = (ImageView)searchView.findViewById(R.id.search_emoji);
        searchIcon.setImageDrawable(ContextCompat.getDrawable(mContext ,R.drawable.ic_cancel));

        recyclerView = (RecyclerView)mContainer.findViewById(R.id.recyclerView);
        bottomButtons = (ViewGroup)mContainer.findViewById(R.id.bottomBtnVg);
        errorView = (ViewGroup)mContainer.findViewById(R.id.errorMsgVg);
        errorText = (TextView)mContainer.findViewById(R.id.errorMsgTv);
        errorIcon = (ImageView)mContainer.findViewById(R.id.errorMsgIv);
        loadingView = mContainer.findViewById(R.id.loadingVg);
    }

    public void setSearchViewShown(boolean shown) {
        if (tabHost == null) {
            return;
        }

        if (shown) {
            tabHost.setHeaderView(searchView);
        } else {
            tabHost.setHeaderView(null);
        }
    }

    /**
     * tabs and tabIconIds are parallel lists, and both must follow the child order of
     * bottomButtons, because selectTab and updateTheme index all three with the same i.
     */
    private void initTabs() {
        mResources = mContext.getResources();
        initRecyclerView();
        gifBeans = new ArrayList<>();

        adapter = new GifListAdapter(this, gifBeans, mContext);
        recyclerView.setAdapter(adapter);
        tabs = new ArrayList<>();
        GifTab recentTab = new GifTab(mContext, "recent");
        tabs.add(recentTab);

        GifTab hotTab = new GifTab(mContext, "hot");
        tabs.add(hotTab);

        GifTab topicTab = new GifTab(mContext, "topic");
        tabs.add(topicTab);
        GifTab searchTab = new GifTab(mContext, "search");
        tabs.add(searchTab);

        tabIconIds = new ArrayList<>();
        tabIconIds.add(R.id.recentIv);
        tabIconIds.add(R.id.hotIv);
        tabIconIds.add(R.id.topicIv);
        tabIconIds.add(R.id.searchIv);
    }
    private void initRecyclerView() {
        // Two rows laid out horizontally, so the grid scrolls sideways and each column holds two
        // items.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2, LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);

        // 滚动状态变化时记录当前页的滚动位置（搜索页除外）
        recyclerView.addOnScrollListener( new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (currentTabId != R.id.searchIv) {
                    saveTabScrollPosition(currentTabId);
                }
            }
        });
    }
    private void bindListeners() {
        searchView.findViewById(R.id.back).setOnClickListener(this);
        searchView.findViewById(R.id.search_emoji).setOnClickListener(this);
        mContainer.findViewById(R.id.recentIv).setOnClickListener(this);
        mContainer.findViewById(R.id.hotIv).setOnClickListener(this);
        mContainer.findViewById(R.id.topicIv).setOnClickListener(this);
        mContainer.findViewById(R.id.searchIv).setOnClickListener(this);

        mContainer.findViewById(R.id.testIv).setOnClickListener(this);

        adapter.setOnItemClickListener(this);
    }

    @Override
    public void show() {
        // When offline, the grid is swapped for the no-network status view before anything else
        // runs.
        if (mContext != null && !NetworkUtils.isNetworkAvailable(mContext)) {
            showStatusView(0);
        }

        // The reset drops the search header and reloads currentTab, the last list tab, rather than
        // whatever currentTabId points to.
        if (pendingReset) {
            pendingReset = false;
            if (tabHost != null) {
                tabHost.setHeaderView(null);
            }
            switchToTab(currentTab);
        }

        // Reattaches the adapter that hide() detached.
        if (recyclerView != null && adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Set by FaceView when the panel opens on the emoji tab: the next show() leaves a search and
     * goes back to the last list tab.
     */
    public void setPendingReset(boolean pendingReset) {
        this.pendingReset = pendingReset;
    }

    @Override
    public void hide() {
        // Cancels OkHttp requests tagged with this view, then detaches the adapter so the grid
        // releases its item views while hidden.
        OkHttpUtils.getInstance().cancelTag(this);
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void recycle() {
        OkHttpUtils.getInstance().cancelTag(this);
        if (mContext == null) {
            return;
        }

        // A local copy keeps a context for the background task after mContext is set to null
        // below.
        final Context context = mContext;

        // 交给 LatinIME 去执行清理缓存
        Runnable clearCacheTask = new Runnable() {
            @Override
            public void run() {
                    // Only files directly inside the gifCache folder under the app's external
                    // files dir are deleted.
                    File dir = context.getExternalFilesDir("");
                    if (dir != null) {
                        String path = dir.getPath() + "/gifCache";
                        File gifDir = new File(path);
                        if (gifDir.exists() && gifDir.isDirectory()) {
                            File[] arrays = gifDir.listFiles();
                            for (File file : arrays) {
                                file.delete();
                            }
                        }
                }
            }
        };

        // The cache cleanup only runs when the context is LatinIME, which runs it in the
        // background.
        if (context instanceof LatinIME) {
            ((LatinIME) context).runInBackground(clearCacheTask);
        }

        // After this, tabs and adapter are null, so methods that use them must not be called
        // again.
        if (tabs != null) {
            for (GifTab tab : tabs) {
                tab.recycle();
            }
            tabs = null;
        }
        if (adapter != null) {
            adapter.recycle();
            adapter = null;
        }

        if (mContext != null) {
            OkHttpUtils.getInstance().cancelTag(this);
            mContext = null;
        }

        tabHost = null;
    }

    @Override
    public void updateTheme(ThemeManager tm, boolean firstUpdate) {
        if (tm == null) {
            return;
        }

        // The selected-icon background is the sticker list drawable multiplied by the theme's
        // emoji_circle_bg color; selectTab puts it on the chosen icon.
        selectedBackground = ContextCompat.getDrawable(mContext, R.drawable.sticker_list_bg);
        selectedBackground.setColorFilter(tm.getColor("emoji_circle_bg"), PorterDuff.Mode.MULTIPLY);

        ColorStateList tabColorList = tm.getColorStateList("emoji_tab");
         if (bottomButtons != null) {
            int len = bottomButtons.getChildCount();
            ImageView imageView = null;
            // Child i of bottomButtons takes tabs[i]'s icon tinted with the emoji_tab color
            // states, so the layout's child order must match the tab list.
            for (int i = 0; i < len; i++) {
                imageView = (ImageView) bottomButtons.getChildAt(i);

                Drawable iconDrawable = ContextCompat.getDrawable(mContext, tabs.get(i).iconRes);
                iconDrawable = PrefUtils.tintStateDrawable(mContext, iconDrawable, tabColorList);

                imageView.setImageDrawable(iconDrawable);
            }
        }

        ColorStateList btnColorList = tm.getColorStateList("emoji_btn");
        if (searchEdit != null) {
            // The back and cancel icons share the emoji_btn color states.
            Drawable drawable = tm.getDrawableMaybeCached("ic_arrow_back", "def_ic_arrow_back", true);
            drawable = PrefUtils.tintStateDrawable(mContext, drawable, btnColorList);
            backIcon.setImageDrawable(drawable);
        }

         if (searchIcon != null) {
            Drawable drawable = tm.getDrawableMaybeCached("ic_cancel", "def_ic_cancel", true);
            drawable = PrefUtils.tintStateDrawable(mContext, drawable, btnColorList);
            searchIcon.setImageDrawable(drawable);
        }

        if (searchEdit != null) {
            int normalTextColor = tm.getColor("key_text_color");
            searchEdit.setTextColor(normalTextColor);
        }
    }

    @Override
    public View getView() {
        return mContainer;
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
    public void initView() {

    }

    @Override
    public void setSource(int requestSource) {
        // Source 0 only selects the search icon and loads nothing; any other value reloads the
        // last list tab.
        if (requestSource == 0) {
            selectTab(R.id.searchIv);
        } else {
            switchToTab(currentTab);
        }
    }

    @Override
    public void filter(String query) {
        DebugLog.warn(query);
        performSearch(query);
    }

    /**
     * Results appear only if the search tab was the last one passed to selectTab, because that
     * call sets the listener and the stamp that onTabUpdated checks.
     */
    private void performSearch(String query) {
        if (tabHost != null) {
            tabHost.setHeaderView(searchView);
        }

        gifBeans.clear();
        adapter.notifyDataSetChanged();
        searchEdit.setText(query);
        GifTab tab = tabs.get(3);
        // Spaces become '+' and the text is lower-cased, so 'Happy Cat' is stored as 'happy+cat'
        // in searchKeyword.
        if (query.contains(" ")) {
            query = query.replace(" ", "+");
        }
        tab.searchKeyword = query.toLowerCase();

        tab.loadData();
    }

    @Override
    public void onClick(View view) {
        int index;
        int viewId = view.getId();
        switch (viewId) {
            // Back leaves the search: the host goes to its own tab 2 and resumes, the last list
            // tab is reselected, and its cached gifList is shown without reloading, at the saved
            // scroll position.
            case R.id.back:
                if (tabHost != null) {
                    tabHost.onPanelResume();
                    tabHost.setHeaderView(null);
                    tabHost.selectTab(2, -1);
                }

                // 为了选择最近那个单页面
                selectTab(currentTab);

                // currentTab changes only in switchToTab, which is never given searchIv, so this
                // index always names a list tab.
                index = tabIconIds.indexOf(currentTab);
                GifTab tab = tabs.get(index);
                gifBeans.clear();
                if (tab != null) {
                    gifBeans.addAll(tab.gifList);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
//                    恢复到之前滚动位置
                    restoreScrollPosition(tab.lastPosition, tab.lastOffset);
                }
                mContainer.findViewById(R.id.loadingVg).setVisibility(View.GONE);
                break;
            case R.id.hotIv:
                // Tapping the icon that is already selected does nothing, so the list is not
                // reloaded.
                if (currentTabId == viewId) {
                    return;
                }

                MobclickAgent.onEvent(mContext, "gif_bottom_btn_click", "hot");
                mContainer.findViewById(R.id.loadingVg).setVisibility(View.GONE);
                switchToTab(viewId);
                break;
            case R.id.recentIv:
                if (currentTabId == viewId) {
                    return;
                }

                MobclickAgent.onEvent(mContext, "gif_bottom_btn_click", "recent");
                mContainer.findViewById(R.id.loadingVg).setVisibility(View.GONE);
                switchToTab(viewId);
                break;
            case R.id.searchIv:
                // Shows an empty search box and loads nothing until a query is entered.
                MobclickAgent.onEvent(mContext, "gif_bottom_btn_click", "search");
                selectTab(viewId);
                clearSearch();
                break;
            case R.id.search_emoji:
                clearSearch();
                break;
            case R.id.topicIv:
                if (currentTabId == viewId) {
                    return;
                }

                MobclickAgent.onEvent(mContext, "gif_bottom_btn_click", "topic");
                mContainer.findViewById(R.id.loadingVg).setVisibility(View.GONE);
                switchToTab(viewId);
                break;
        default:
                break;
        }
    }

    /**
     * The search box is emptied and the header shown, and the host is told the panel is paused;
     * the back button undoes this with onPanelResume.
     */
    private void clearSearch() {
        searchEdit.setText("");
        setSearchViewShown(true);
        if (tabHost != null) {
            tabHost.onPanelPause();
        }
    }

    /**
     * Only items with a cached file are sent: the file at getCachePath goes to
     * NetworkUtils.commitFile, and then the item joins the recent list.
     */
    public void commitGif(GifItem gifBean) {
        // 空数据
        if (gifBean == null) {
            DebugLog.warn("gifBean为空，不添加到最近");
            return;
        }
        String catchPath = gifBean.getCachePath();
        if (catchPath == null) {
            DebugLog.warn("catchPath为空，不添加到最近");
            return;
        }

        EventTracker.onEvent(mContext, "commit_gif", gifBean.getUrl());

        // 以图片形式提交缓存文件
        NetworkUtils.commitFile(mContext, 2, catchPath);
        // 添加到最近
        addToRecentList(gifBean);
    }

    /**
     * The recent list is tabs[0].gifList, edited in place and written to ObjectFileStore under
     * recent_gif_list after each change. Items missing either the still URL or the URL are
     * skipped.
     */
    private void addToRecentList(GifItem dataBean) {
        List<GifItem> dataBeanList = tabs.get(0).gifList;
        if (TextUtils.isEmpty(dataBean.getUrl_still())) {
            DebugLog.warn("空数据，不用添加");
            return;
        }
        if (TextUtils.isEmpty(dataBean.getUrl())) {
            DebugLog.warn("空数据，不用添加");
            return;
        }

        // 判断是否重复
        if (dataBeanList.contains(dataBean)) {
            DebugLog.warn("已存在历史列表中,调序即可");
            // Equality is decided by GifItem, so an equal entry is moved to the front rather than
            // added twice.
            int i = dataBeanList.indexOf(dataBean);
            dataBeanList.remove(i);

            dataBeanList.add(0, dataBean);
        } else {
            // The first real entry gets an empty GifItem appended after it, and that placeholder
            // stays at the end.
            if (dataBeanList.size() == 0) {
                // 默认一个空对象
                GifItem bean = new GifItem();
                dataBeanList.add(bean);
            }
            dataBeanList.add(0, dataBean);
        }
        // 判断是否达到最大值
        if (dataBeanList.size() > 51) {
            DebugLog.warn("超过<最近>最大存储值，删除最后一个");
            dataBeanList.remove(dataBeanList.size() - 1);
        }

        /*
         * 保存最近列表
         */
        ObjectFileStore.save("recent_gif_list", mContext, dataBeanList);
    }
    /**
     * Marks one icon selected and clears every other icon. Only the matching tab gets this view as
     * its listener and a fresh requestTime stamp; the others lose their listener, so their late
     * results never reach onTabUpdated. scrollRestored is reset so the next accepted update
     * restores the scroll once. An id not in tabIconIds clears every icon and listener but is
     * still stored in currentTabId.
     */
    private void selectTab(int id) {
        currentTabId = id;
        int iconId;
        int len = bottomButtons.getChildCount();
        ImageView imageView = null;
        boolean selected;
        for (int i = 0; i < len; i++) {
            imageView = (ImageView) bottomButtons.getChildAt(i);
            selected = imageView.isSelected();

            iconId = tabIconIds.get(i);
            if (iconId == id) {

                scrollRestored = false;
                requestTime = System.currentTimeMillis();
                tabs.get(i).setLastUpdateTime(requestTime);
                tabs.get(i).setListener(this);

                // The selected state and background change only when the state actually flips.
                if (!selected) {
                    imageView.setSelected(true);
                    ViewCompat.setBackground(imageView, selectedBackground);
                }
            } else {
                tabs.get(i).setListener(null);

                if (selected) {
                    imageView.setSelected(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        imageView.setBackground(null);
                    } else {
                        imageView.setBackgroundDrawable(null);
                    }
                }
            }
        }
    }

    /**
     * Matches on GifTab.iconId; returns null when no tab has that id.
     */
    private GifTab findTabById(int id) {
        GifTab tab = null;
        for (GifTab temp : tabs) {
            if (temp.iconId == id) {
                tab = temp;

                break;
            }
        }
        return tab;
    }
    /**
     * Reads the layout manager's first child: its adapter position and its left edge in pixels,
     * which is negative when it is partly scrolled off. For example, item 6 with 40px hidden saves
     * position 6 and offset -40. Nothing is saved while the grid has no children.
     */
    private void saveTabScrollPosition(int id) {

        GifTab tab;
        View view = null;
        GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
        view = lm.getChildAt(0);

        if (view == null) return;

        final int offset = view.getLeft();
        final int position = lm.getPosition(view);

        tab = findTabById(id);

        if (tab != null) {

            tab.lastPosition = position;
            tab.lastOffset = offset;

        }
    }
    /**
     offset 左边距
     */
    private void restoreScrollPosition(final int position, final int offset) {
        // A negative position skips the restore; the saved offset puts the item's left edge back
        // where it was.
        if (recyclerView.getLayoutManager() == null || position < 0) {
            return;
        }

        GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
        lm.scrollToPositionWithOffset(position, offset);
    }

    /**
     * newTab must be in tabIconIds, otherwise indexOf gives -1 and tabs.get throws. The loaded
     * items arrive later through onTabUpdated.
     */
    private void switchToTab(int newTab) {
        searchEdit.setText("");
        if (tabHost != null) {
            tabHost.setHeaderView(null);
        }
        selectTab(newTab);
        currentTab = newTab;
        gifBeans.clear();
        adapter.notifyDataSetChanged();
        int position = tabIconIds.indexOf(currentTab);
        tabs.get(position).loadData();
    }


    /**
     * Type 0 means no network; type 1 means an empty search and also shows the search header so
     * the query can be edited; type 2 means an empty recent list and shows no image. Any other
     * value only hides the grid and shows the error view with its previous content.
     */
    private void showStatusView(int type) {
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        switch(type) {
            case 0:
                // 网络异常显示的提示
                errorText.setText(mResources.getString(R.string.no_internet_hint_msg));
                errorIcon.setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.illustration_not_conected);
                errorIcon.setImageDrawable(drawable);
                break;
            case 1:
                if (tabHost != null) {
                    tabHost.setHeaderView(searchView);
                }
                errorText.setText(mResources.getString(R.string.no_gif_data_msg));
                errorIcon.setVisibility(View.VISIBLE);
                errorIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.illustration_search_no_result));
                break;
            case 2:
                errorText.setText(R.string.no_recent_gif_to_show);
                errorIcon.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // An item with a topic searches the topic minus its first character, so 'xcats' searches
        // 'cats'. The search icon is selected first so that the search tab's result is accepted.
        GifItem bean = gifBeans.get(i);
        String topic = bean.getTopic();
        if (TextUtils.isEmpty(topic)) {
            commitGif(bean);
        } else {
            MobclickAgent.onEvent(mContext, "gif_search_topic_click", topic.substring(1));
            selectTab(R.id.searchIv);
            performSearch(topic.substring(1));
        }
    }

    @Override
    public void onTabUpdated(GifTab tab) {
        long lastUpdateTime = tab.getLastUpdateTime();
        // Drops stale callbacks, so a slow reply from a tab selected earlier cannot overwrite the
        // grid.
        if (requestTime != lastUpdateTime) {
            return;
        }
        // A false loaded flag shows the loading view over an empty grid. A true flag means
        // gifList is ready to show.
        if (!tab.loaded) {
            loadingView.setVisibility(View.VISIBLE);
            gifBeans.clear();
            adapter.notifyDataSetChanged();
            return;
        } else {
            loadingView.setVisibility(View.GONE);
            gifBeans.clear();
            gifBeans.addAll(tab.gifList);
            adapter.notifyDataSetChanged();

            // An empty hot or topic list changes no view; recent shows its message, and search
            // shows either no results or no network.
            if (gifBeans.size() == 0) {
                if (tab.iconId == R.id.recentIv) {
                    showStatusView(2);
                } else if (tab.iconId == R.id.searchIv) {
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        showStatusView(1);
                    } else {
                        showStatusView(0);
                    }
                }
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                // 搜索的列表没有颜恢复功能
                if (tab.iconId != R.id.searchIv) {
                    // scrollRestored makes the restore happen once per selection, so later updates
                    // of the same tab don't jump the grid back.
                    if (!scrollRestored) {
                        int position = tab.lastPosition;
                        int offset = tab.lastOffset;
                        scrollRestored = true;

                        restoreScrollPosition(position, offset);
                    }
                }
            }
        }


    }

    @Override
    public void onLoadComplete() {

    }

    @Override
    public void onPackageChanged(Context packageContext, Intent packageIntent) {

    }

    @Override
    public String getName() {
        return "gif";
    }

    @Override
    public void onActivated() {

    }
}
