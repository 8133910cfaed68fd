/*
 * Builds and runs a tabbed panel inside an input method: it inflates a layout into the parent
 * host's content view and pages four lazily built TabPage objects through a ViewPager bound to a
 * TabLayout with custom icon views. Page changes go through onPageSelected, which hides the old
 * page, shows and activates the new one, re-checks loading progress and, for most sources, saves
 * the index in preferences. A weak-reference handler then polls that page's progress until it
 * equals its max. Scroll, text, delete, switch and panel lifecycle callbacks are forwarded to the
 * parent TabHost. recycle unregisters the package receiver and theme listener, recycles every page
 * and drops the context.
 */
package com.ixlefen.panel.views.tabs;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Property;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.theme.ThemeManager;

import app.emoji.grid.IndicatorHelper;

import app.resources.PrefUtils;

import app.smiley.EmojiGridTab;

import com.android.contacts.test.NeededForReflection;
import com.android.inputmethod.latin.utils.WeakRefHandler;
import com.fenvilin.keyboard.R;
import com.ixlefen.common.views.MyViewPager;
import com.ixlefen.panel.views.tabs.gif.GifTabView;
import com.ixlefen.panel.views.tabs.sticker.StickView;
import com.ixlefen.setting.SettingsHelper;
import com.umeng.analytics.MobclickAgent;

import ui.ViewHelper;

/**
 * Implements TabHost so its pages call back into it; it also listens to its own pager for page
 * changes and to the theme manager for theme changes.
 */
public class FaceView implements ViewPager.OnPageChangeListener, ThemeManager.ThemeListener, TabHost {
    /**
     * 在这里修改表情面板显示的tab
     */
    final static int[] tabIcons = {
            R.drawable.uni_1f600,
            R.drawable.icon_smiley,
            R.drawable.icon_gif,
            R.drawable.icon_gif_1};

    /**
     * Frames for the fourth tab's icon animation: each value v shows GIF_INDICATOR_ICONS[v - 1],
     * so the 13 frames alternate icons 1 and 2, then 1 and 3, and end on icon 1, the same drawable
     * the tab starts with in tabIcons.
     */
    final static int[] indicatorPattern = {1, 2, 1, 2, 1, 2, 1, 2, 1, 3, 1, 3, 1};
    final static int[] GIF_INDICATOR_ICONS = {R.drawable.icon_gif_1, R.drawable.icon_gif_2, R.drawable.icon_gif_3};

    /**
     * Page shown right now; set only in onPageSelected and cleared by recycle. It is null before
     * the first selection, and also when the selected slot has not been built.
     */
    private TabPage currentTab = null;
    /**
     * Slot i holds the page for tab i in tabIcons order; instantiateItem fills slots on demand and
     * recycle empties them all.
     */
    TabPage[] tabs = new TabPage[tabIcons.length];

    boolean animationReady = false;

    private Context mContext;
    private ViewGroup mParentView;
    /**
     * Same object as rootView; show re-adds it to mParentView when it has no parent.
     */
    ViewGroup containerView;

    /***
     * 小工具栏与表情tab的高度
     */
    int emotionsTabHeight;

    private MyViewPager viewPager;
    /**
     * Pages are the TabPage views themselves, so isViewFromObject is an identity check and
     * getCount is fixed at tabs.length.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A slot is empty only if the page was never built or recycle already cleared it.
            if (tabs[position] == null) {
                return;
            }
            // 移除tab视图
            viewPager.clearChildFocus(tabs[position].getView());
            // The TabPage stays in tabs, so a later instantiateItem reattaches this same instance
            // rather than building a new one.
            container.removeView(tabs[position].getView());
        }

        @Override
        public int getItemPosition(Object object) {
            // The PagerAdapter default is POSITION_UNCHANGED, so notifyDataSetChanged never
            // replaces a page.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No text titles: the constructor puts a custom icon view on each tab that
            // setupWithViewPager creates.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getCount equals tabs.length, so only positions 0 to 3 arrive here. Each page class
            // is built on the first request for its position; initView then runs on every attach,
            // including when a cached page comes back after destroyItem.
            TabPage tabPage = tabs[position];
            if (null == tabPage) {
                switch (position) {
                    case 0:
                        tabPage = new IndicatorHelper(FaceView.this.mContext, FaceView.this, themeProvider);
                        break;
                    case 1:
                        tabPage = new EmojiGridTab(FaceView.this.mContext, FaceView.this, themeProvider);
                        break;
                    case 2:
                        tabPage = new GifTabView(FaceView.this.mContext, FaceView.this, themeProvider);
                        break;
                    case 3:
                        tabPage = new StickView(FaceView.this.mContext, FaceView.this, themeProvider);
                        break;
                    default:
                        break;
                }
            }
            tabPage.initView();
            tabs[position] = tabPage;
            container.addView(tabPage.getView());
            return tabPage.getView();
        }
    };

    /**
     * Handed to each page when it is built and nulled by recycle after the listener is removed.
     */
    ThemeManager themeProvider;

    private View headerView;
    /**
     * Holds the optional header view; while a header is set, the TabLayout is hidden.
     */
    private final ViewGroup headerContainer;
    TabHost parentHost;
    private TabLayout tabLayout;
    /**
     * Emoji style key seen last; show compares it with the current setting so the emoji tab icon
     * is rebound only after the setting changes.
     */
    private String lastSetting;

    private ImageView smileyIndicator;
    private ImageView stickerIndicator;
    private View emojiIndicatorView;
    /**
     * Animates an integer index from 0 to 12 into indicatorPattern through setUpdateGifIndicator.
     */
    private ObjectAnimator indicatorAnimator;
    ProgressBar progressBar = null;
    /**
     * Overlay shown while the current page reports progress below its max.
     */
    View loadingGroup = null;
    TextView progressLabel = null;
    private PackageManReceiver packageReceiver;
    /**
     * False until the post-layout runnable restores the saved tab; until then switchTab records
     * the source but does not move the pager.
     */
    private boolean tabsReady;

    /**
     * Registers itself in its constructor for package added and removed broadcasts with the
     * package data scheme; recycle unregisters it.
     */
    public class PackageManReceiver extends BroadcastReceiver {
        public PackageManReceiver(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String pkgName;
            try {
                // A data string of exactly "package:" leaves an empty name and stops at the
                // empty-name check below; a null data string or one shorter than 8 characters
                // throws and the broadcast is ignored.
                final String dataString = intent.getDataString();
                // 去掉 "package:" 前缀
                pkgName = dataString.substring(8);
            } catch (Exception e) {
                return;
            }
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }
            // Every page built so far gets the raw intent, not the parsed name; the name only
            // decides whether anything is dispatched at all.
            for (int i = 0; i < tabs.length; i++) {
                TabPage tab = tabs[i];
                if (tab == null) {
                    continue;
                }
                tab.onPackageChanged(context, intent);
            }
        }
    }

    private ImageView switchButton;
    /**
     * Source of the last switchTab call; it starts at 0 and hide sets it to -1. Only 0 stops
     * onPageSelected from saving the index, so after hide, tab taps are saved again.
     */
    private int tabSource;

    /**
     * The order here matters: the TabLayout is bound to the pager before custom views are set,
     * because getTabAt needs the tabs that setupWithViewPager creates. The switch button is also
     * looked up before onThemeApplied tints it.
     */
    public FaceView(InputMethodService ime, TabHost host, ThemeManager theme) {
        parentHost = host;
        mContext = ime;
        themeProvider = theme;

        // The root view gets the parent host's full content height; the pages later get that
        // height minus the tab strip, via getContentHeight.
        final int newContRecyclerHeight = parentHost.getContentHeight();
        rootView = null;
        mParentView = parentHost.getContentView();
        // TabLayout from the design library needs an AppCompat theme, so the layout is inflated
        // through this wrapper instead of the input method's own context.
        final Context themeWrapper = new ContextThemeWrapper(mContext,
                com.ads.R.style.Theme_AppCompat);
        LayoutInflater inflater = LayoutInflater.from(themeWrapper);
        // Inflated without attaching so that the addView call below can set an explicit height.
        rootView = inflater.inflate(R.layout.face_view, mParentView, false);
        containerView = (ViewGroup) rootView;

        mParentView.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, newContRecyclerHeight);
        initLoadingViews(rootView);
        emotionsTabHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.emotions_tab_height);
        viewPager = (MyViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setPagingEnabled(false);
        headerContainer = (ViewGroup) rootView.findViewById(R.id.header_container);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // The runnable reads the pager's width and height, so it is handed to
        // ViewHelper.runAfterLayout.
        ViewHelper.runAfterLayout(viewPager, false, new Runnable() {
            @Override
            public void run() {
                final Context context = FaceView.this.mContext;
                final MyViewPager viewPager = FaceView.this.viewPager;
                if (context == null || viewPager == null) {
                    return;
                }

                /**
                 * 恢复上次选中的tab
                 */
                final int tab = PrefUtils.getIntPref("KEY_FACE_CUR_TAB", 0);
                // A stored index outside 0 to 3 falls back to 0; for example, a saved 7 opens the
                // first tab.
                final int tabIndex = tab >= 0 && tab < tabIcons.length ? tab : 0;
                final int currentItem = FaceView.this.viewPager.getCurrentItem();
                FaceView.this.viewPager.setCurrentItem(tabIndex, true);
                // force
                if (currentItem == tabIndex) {
                    // ViewPager does not report a selection when setCurrentItem targets the page
                    // that is already current, so a saved index of 0 would never show its page;
                    // this direct call makes sure it is shown.
                    onPageSelected(currentItem);
                }
                // From here on, switchTab may move the pager.
                FaceView.this.tabsReady = true;
                // The rect spans the full width, from height minus face_tab_height down to the
                // bottom; for example, a 600 px pager with a 48 px tab height gives rows 552 to
                // 600.
                FaceView.this.viewPager.setExclusionRect(0,
                        FaceView.this.viewPager.getHeight() - context.getResources().getDimension(R.dimen.face_tab_height),
                        FaceView.this.viewPager.getWidth(), FaceView.this.viewPager.getHeight());
            }
        });

        tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout);
        // Fixed mode splits the strip evenly among the tabs instead of scrolling it.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        lastSetting = SettingsHelper.getEmojiStyleKey(ime);

        final int paddingPx = mContext.getResources().getDimensionPixelOffset(R.dimen.emotion_indicator_padding);
        // Tab 0 gets an inflated emoji view bound from the style setting; the others get an
        // ImageView of tabIcons[i]. The views for tabs 1 and 3 are kept, for theme tinting and for
        // the icon animation.
        for (int i = 0; i < tabIcons.length; i++) {
            View tabView;

            if (i == 0) {
                tabView = emojiIndicatorView = LayoutInflater.from(mContext).inflate(R.layout.indicator_emoji,
                        null, false);

                refreshEmojiIndicator();
            } else {
                ImageView indicator = new ImageView(mContext);
                indicator.setImageResource(tabIcons[i]);
                tabView = indicator;
                if (1 == i) {
                    smileyIndicator = indicator;
                } else if (3 == i) {
                    stickerIndicator = indicator;
                }
            }

            tabView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            tabLayout.getTabAt(i).setCustomView(tabView);
        }

        // 第4个tab指示图标的切换动画
        indicatorAnimator = ObjectAnimator.ofInt(this,
                new Property<FaceView, Integer>(Integer.class, "updateGifIndicator") {
                    // Both ends of the animation are given, so the animator has no start value to
                    // read and this null result is not used.
                    @Override
                    public Integer get(FaceView object) {
                        return null;
                    }

                    @Override
                    public void set(FaceView object, Integer value) {
                        // Receives each animated index from 0 to 12.
                        object.setUpdateGifIndicator(value);
                    }
                },
                0, indicatorPattern.length - 1);
        // Works out to about 150 ms per pattern entry, 1950 ms per pass; the default interpolator
        // is not linear, so frames are not evenly spaced.
        indicatorAnimator.setDuration(indicatorPattern.length * 150);

        animationReady = true;

        // Registered for the lifetime of the view; recycle unregisters it.
        packageReceiver = new PackageManReceiver(mContext);

        switchButton = (ImageView) rootView.findViewById(R.id.face_switch);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSwitch();
            }
        });

        // The theme is applied right away as well as on later changes, so the first frame already
        // has themed colors.
        theme.addListener(this);
        onThemeApplied(theme);
    }

    public View getRootView() {
        return rootView;
    }

    private View rootView;

    private void initLoadingViews(View rootView) {
        loadingGroup = rootView.findViewById(R.id.loading_group);
        // Returning true consumes every touch, so input does not reach the page underneath while
        // it loads.
        loadingGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        progressBar = (ProgressBar) rootView.findViewById(R.id.tab_progressbar);
        progressLabel = (TextView) rootView.findViewById(R.id.progress_label);
    }

    /**
     * Called only by indicatorAnimator through its property. Index 0..12 selects a pattern value
     * from 1 to 3, which is offset into consecutive drawable ids.
     */
    @NeededForReflection
    void setUpdateGifIndicator(int index) {
        // Example: index 9 reads pattern value 3, which shows GIF_INDICATOR_ICONS[2].
        stickerIndicator.setImageResource(GIF_INDICATOR_ICONS[indicatorPattern[index] - 1]);
    }

    /**
     * Polls the current tab's load progress on the handler thread. It holds the FaceView only
     * through WeakRefHandler, so a collected view stops the loop.
     */
    private static final class TabHandler extends WeakRefHandler<FaceView> {
        TabHandler(FaceView faceView) {
            super(faceView);
        }

        @Override
        public void handleMessage(Message msg) {
            final FaceView view = getOwnerInstance();
            if (view == null) {
                return;
            }
            final TabPage tabPage = view.currentTab;
            if (tabPage == null) {
                return;
            }
            // Message 0 re-posts itself at once while progress differs from max, so polling runs
            // on every turn of the message loop rather than on a timer, and the bar is updated on
            // each pass.
            if (msg.what == 0) {
                if (tabPage.getProgress() != tabPage.getMax()) {
                    sendEmptyMessage(0);

                    view.progressBar.setMax(tabPage.getMax());
                    view.progressBar.setProgress(tabPage.getProgress());
                } else {
                    // When progress reaches max, pending polls are dropped, the overlay is hidden
                    // and the page is told once that it finished loading.
                    removeMessages(0);
                    view.loadingGroup.setVisibility(View.GONE);
                    if (view.currentTab != null) {
                        view.currentTab.onLoadComplete();
                    }
                }
            }
        }

    }

    /**
     * Message 0 is the only message used, started by updateLoadingState and removed by recycle.
     */
    private Handler mHandler = new TabHandler(this);

    // 更新加载状态
    @Override
    public void updateLoadingState() {
        // Removing first keeps repeated calls from queueing parallel poll loops.
        mHandler.removeMessages(0);

        if (loadingGroup != null) {
            // Example: progress 40 of 100 shows the overlay and starts polling, while 100 of 100,
            // or no current page, hides it.
            if (null != currentTab && currentTab.getProgress() != currentTab.getMax()) {
                loadingGroup.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessage(0);
            } else {
                loadingGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebinds the emoji tab icon's text and image through IndicatorHelper; it runs while the tabs
     * are built and from show when the style setting changed.
     */
    void refreshEmojiIndicator() {
        TextView emojiText = (TextView) emojiIndicatorView.findViewById(R.id.text_emoji);
        ImageView emojiImage = (ImageView) emojiIndicatorView.findViewById(R.id.image_emoji);
        IndicatorHelper.bindEmojiIcon(mContext, emojiText, emojiImage, null);
    }

    /**
     * switchTab moves the pager without animation, and the resulting page-selected callback
     * replaces currentTab, so the keyword then reaches the GifTabView page at index 2. Before
     * tabsReady the switch is skipped and the old page gets the keyword instead. Source 0 also
     * keeps the jump from being saved as the preferred tab.
     */
    @Override
    public void filter(String keyword) {
        if (parentHost != null) {
            parentHost.filter(keyword);
        }
        if (currentTab != null) {
            if (!(currentTab instanceof GifTabView)) {
                selectTab(2, 0);
            }
            currentTab.filter(keyword);
        }
    }

    /**
     * Returns early if mContext is null, which is the case after recycle.
     */
    public void show() {
        if (viewPager == null) {
            return;
        }
        if (mContext == null) {
            return;
        }

        final String setting = SettingsHelper.getEmojiStyleKey(mContext);
        if (!TextUtils.equals(lastSetting, setting)) {
            refreshEmojiIndicator();
            lastSetting = setting;
        }

        if (containerView.getParent() == null) {
            mParentView.addView(containerView);
        }

        final int selectedTab = PrefUtils.getIntPref("KEY_FACE_CUR_TAB", 0);
        // Unlike the restore in the constructor, an out-of-range saved index is ignored here
        // rather than mapped to 0.
        if (selectedTab != viewPager.getCurrentItem() && selectedTab >= 0 && selectedTab < tabs.length) {
            viewPager.setCurrentItem(selectedTab);
        }

        // If setCurrentItem above changed the page, onPageSelected already showed and activated
        // it, so that page receives show and onActivated a second time.
        if (currentTab != null) {
            currentTab.show();
        }
        if (null != currentTab) {
            currentTab.onActivated();
        }
        updateLoadingState();
    }

    public void hide() {
        if (currentTab != null) {
            currentTab.hide();
        }
        // -1 is nonzero, so page changes after hide are persisted by onPageSelected.
        tabSource = -1;
    }

    /**
     * The source is recorded even when the call is ignored. Index 0 with source 0 hides the switch
     * button while keeping its space, and marks a current GifTabView for reset; every other call
     * shows the button. An out-of-range index leaves the page alone but still updates the button
     * and the source.
     */
    public void switchTab(int index, int source) {
        tabSource = source;
        if (!tabsReady) {
            return;
        }
        int switchVisible = View.VISIBLE;
        if (index >= 0 && index < tabs.length) {
            if (index == 0 && source == 0) {
                switchVisible = View.INVISIBLE;
                if (currentTab instanceof GifTabView) {
                    ((GifTabView) currentTab).setPendingReset(true);
                }
            }

            viewPager.setCurrentItem(index, false);
        }

        switchButton.setVisibility(switchVisible);

        if (currentTab != null) {
            // After the non-animated setCurrentItem, this is normally the newly selected page.
            currentTab.setSource(source);
        }
    }

    /**
     * Entry point for pages through TabHost; it behaves exactly like switchTab.
     */
    @Override
    public void selectTab(int index, int source) {
        switchTab(index, source);
    }

    public boolean isShown() {
        // View.isShown is true only when this view and all its ancestors are visible and it is
        // attached to a window.
        return containerView.isShown();
    }

    /**
     * The view is detached only while still attached to mParentView. Polling and the animation are
     * stopped before the pages are cleared, so a late poll finds no current page and returns.
     */
    public void recycle() {
        if (containerView.getParent() == mParentView && mParentView != null) {
            mParentView.removeView(containerView);
            mParentView = null;
        }
        if (packageReceiver != null && mContext != null) {
            mContext.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        mHandler.removeMessages(0);
        indicatorAnimator.cancel();
        currentTab = null;
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] != null) {
                tabs[i].recycle();
                tabs[i] = null;
            }
        }
        if (themeProvider != null) {
            themeProvider.removeListener(this);
            themeProvider = null;
        }

        mContext = null;
    }

    /**
     * Pages use the pager, not the root view, as their content container.
     */
    @Override
    public ViewGroup getContentView() {
        return viewPager;
    }

    /**
     * This and the other forwarding callbacks below do nothing when parentHost is null.
     */
    @Override
    public void onScrollChanged(int deltaX, int deltaY) {
        if (parentHost != null) {
            parentHost.onScrollChanged(deltaX, deltaY);
        }
    }

    @Override
    public void onTextChanged(String text) {
        if (parentHost != null) {
            parentHost.onTextChanged(text);
        }
    }

    @Override
    public void onDeletePressed() {
        if (parentHost != null) {
            parentHost.onDeletePressed();
        }
    }

    @Override
    public void onDeleteRepeat() {
        if (parentHost != null) {
            parentHost.onDeleteRepeat();
        }
    }

    @Override
    public void onDeleteReleased() {
        if (parentHost != null) {
            parentHost.onDeleteReleased();
        }
    }

    @Override
    public void requestSwitch() {
        if (parentHost != null) {
            parentHost.requestSwitch();
        }
    }

    /**
     * Pages get the parent height minus the tab strip; for example, an 800 px parent with a 120 px
     * emotionsTabHeight gives 680. Without a parent the result is 1.
     */
    @Override
    public int getContentHeight() {
        if (parentHost == null) {
            return 1;
        }
        return parentHost.getContentHeight() - emotionsTabHeight;
    }

    @Override
    public void onPanelOpen() {
        if (parentHost != null) {
            parentHost.onPanelOpen();
        }
    }

    @Override
    public void onPanelClose() {
        if (parentHost != null) {
            parentHost.onPanelClose();
        }
    }

    @Override
    public void onPanelResume() {
        if (parentHost != null) {
            parentHost.onPanelResume();
        }
    }

    @Override
    public void onPanelPause() {
        if (parentHost != null) {
            parentHost.onPanelPause();
        }
    }

    /**
     * Holds at most one header: a new view replaces the old one, a non-null view hides the
     * TabLayout, and null brings the TabLayout back. Passing the current header does nothing.
     */
    @Override
    public void setHeaderView(View view) {
        if (headerView == view) {
            return;
        }

        if (headerView != null) {
            headerContainer.removeView(headerView);
            headerView = null;
        }

        if (view == null) {
            tabLayout.setVisibility(View.VISIBLE);
            return;
        }

        tabLayout.setVisibility(View.GONE);
        headerContainer.addView(view);
        headerView = view;
    }

    /**
     * key_text_color tints the smiley and emoji indicators, emoji_btn states tint the switcher
     * icon, and recent_input_tips_color colors the tab indicator and the progress label. Pages
     * already built get the theme with isOverride false.
     */
    @Override
    public boolean onThemeApplied(ThemeManager theme) {
        final ColorStateList colors = theme.getColorStateList("key_text_color");

        if (smileyIndicator != null) {
            final Drawable drawable = smileyIndicator.getDrawable();
            if (drawable != null) {
                // MULTIPLY scales each pixel by the color, so white areas take the color and
                // transparent areas stay transparent.
                drawable.setColorFilter(colors.getDefaultColor(), PorterDuff.Mode.MULTIPLY);
            }
        }

        // emoji tab
        if (emojiIndicatorView != null) {
            final TextView indicatorEmoji = (TextView) emojiIndicatorView.findViewById(R.id.text_emoji);
            indicatorEmoji.setTextColor(colors.getDefaultColor());
        }

        // update switch button
        final ColorStateList switchBtnColors = theme.getColorStateList("emoji_btn");
        switchButton.setImageDrawable(PrefUtils.tintStateDrawable(mContext, ContextCompat.getDrawable(mContext, R.drawable.ic_ime_switcher), switchBtnColors));

        for (TabPage tab : tabs) {
            if (tab != null) {
                tab.updateTheme(theme, false);
            }
        }

        final int color = theme.getColor("recent_input_tips_color");
        tabLayout.setSelectedTabIndicatorColor(color);

        // progress
        if (progressLabel != null) progressLabel.setTextColor(color);
        return false;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * If the newly selected slot has not been built, currentTab becomes null and none of the steps
     * below run, including saving the index.
     */
    @Override
    public void onPageSelected(int position) {
        if (null != currentTab) {
            currentTab.hide();
        }
        currentTab = tabs[position];
        if (null != currentTab) {
            currentTab.show();
            currentTab.onActivated();

            updateLoadingState();

            // Canceling first restarts a running pass from frame 0 on page 3; leaving page 3
            // mid-pass stops the icon on whatever frame it had reached.
            if (indicatorAnimator.isRunning()) {
                indicatorAnimator.cancel();
            }

            if (position == 3) {
                indicatorAnimator.start();
            }

            // 缓存，默认显示的tab
            if (tabSource != 0) {
                // Switches with source 0, such as the jump in filter, neither overwrite the saved
                // tab nor log the analytics event.
                PrefUtils.setIntPref("KEY_FACE_CUR_TAB", position);
                MobclickAgent.onEvent(mContext, "faceview_tab_show", currentTab.getName());
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * FaceView calls initView on each attach, show, hide and onActivated around selection,
     * getProgress and getMax while polling, onLoadComplete once they are equal, and recycle on
     * teardown.
     */
    public interface TabPage {
        void show();

        void hide();

        void initView();

        void recycle();

        // 返回自身view
        View getView();

        /**
         * Receives the source from switchTab after the page has changed.
         */
        void setSource(int source);

        // 应用安装或卸载时回调
        void onPackageChanged(Context context, Intent intent);

        // 显示加载进度
        int getProgress();

        /**
         * Loading counts as finished exactly when getProgress equals this value.
         */
        int getMax();

        // tab被选中显示时调用
        void onActivated();

        // 加载完毕时调用
        void onLoadComplete();

        /**
         * Receives the keyword from FaceView.filter after the switch to index 2.
         */
        void filter(String keyword);

        // 切换主题
        void updateTheme(ThemeManager theme, boolean isOverride);

        // tab页面名称
        String getName();
    }
}
