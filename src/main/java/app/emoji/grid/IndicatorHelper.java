/*
 * Builds and drives a horizontally scrolling emoji grid panel whose data comes from the shared
 * EmojiStyle instance. The constructor binds that instance, inflates the panel and queues message
 * 0 on PanelHandler. The handler re-queues the message until the style reports full progress, then
 * builds the RecyclerView, tabs, floating category headers and skin-tone buttons. Scroll callbacks
 * keep the selected tab, the header positions and a native ad slot over the second category in
 * step. The current category and each category's scroll offset persist in preferences. show() and
 * hide() attach and detach the ad and hint overlays, and recycle() releases everything.
 */
package app.emoji.grid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.AppStoreHelper;
import app.resources.PrefUtils;
import app.resources.TintHelper;

import app.ads.AdRemovalManager;
import app.ads2.AdManager;
import app.ads2.AdViewListener;
import app.log.DebugLog;
import app.lookup.PackageLookup;
import app.rate.AppComponents;
import app.theme.ThemeManager;
import ads.slots.AdSlot;
import emoji.model.Emoji;
import emoji.model.EmojiGroup;
import emoji.model.IconSlot;

import com.android.inputmethod.latin.utils.WeakRefHandler;
import com.fenvilin.keyboard.R;
import com.ixlefen.panel.views.tabs.FaceView;
import com.ixlefen.panel.views.tabs.TabHost;
import com.ixlefen.panel.views.tabs.gif.FaqActivity;
import com.ixlefen.setting.SettingsHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import app.tips.WspTipHelper;
import analytics.EventTracker;
import ui.ViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays five roles at once: click target for the FAQ link, listener for style readiness and
 * fallback, tab callback sink, page contract for the host tab view, and ad listener whose
 * callbacks only update adState.
 */
public class IndicatorHelper
        implements OnClickListener,
        EmojiStyle.StyleListener, EmojiTabController.EmojiTabListener, FaceView.TabPage, AdViewListener{

    /**
     * Holds its owner through WeakRefHandler, so getOwnerInstance() can return null once the helper is
     * gone; messages are then dropped. Message 0 runs first-time setup and message 1 refreshes
     * after a style change.
     */
    private final static class PanelHandler extends WeakRefHandler<IndicatorHelper> {

        /**
         * The weak reference means a pending message never keeps a recycled helper alive.
         */
        PanelHandler(IndicatorHelper panelHelper) {
            super(panelHelper);
        }

        /**
         * Both cases poll the same way. If progress has not reached its maximum, the same message
         * is queued again with no delay, so the check repeats on later passes of the looper until
         * loading completes. removeMessages then drops any duplicate copies queued in the
         * meantime.
         */
        public void handleMessage(Message message) {

            IndicatorHelper panelHelper = getOwnerInstance();
            if (null == panelHelper)
                return;

			EmojiStyle dataSource = panelHelper.dataSource;
			
            EmojiGridAdapter adapter = panelHelper.adapter;
			if (null == dataSource)
		        return;

            switch (message.what) {
                case 0:
                    if (dataSource.getMaxProgress() == dataSource.getProgressValue()) {
                        removeMessages(0);
						dataSource.align(panelHelper.rowCount);
                        // Order matters: initEmojiList creates the adapter, headers and tabs and
                        // sets initialized. updateTheme returns early without it, and onActivated
                        // walks the headers it built.
                        panelHelper.initEmojiList();
                        panelHelper.updateTheme(panelHelper.emojiTheme, true);
                        panelHelper.scheduleScrollReset();
                        panelHelper.onActivated();

                        panelHelper.showHints(panelHelper.mContext);

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        sendEmptyMessage(0);
                    }
                    break;
                case 1:
                    // Used after the style changes while views already exist. It reuses the
                    // adapter and list instead of inflating them again.
                    if (dataSource.getMaxProgress() == dataSource.getProgressValue()) {
                        removeMessages(1);
						dataSource.align(panelHelper.rowCount);
                        panelHelper.refreshAfterDataChange();
                        panelHelper.showHints(panelHelper.mContext);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        sendEmptyMessage(1);
                    }
                    break;
            }
        }
    }


    /**
     * Registers itself on the local broadcast manager as soon as it is constructed. recycle()
     * unregisters it. On the remove-ads action it matches the ad view to the current ad-free
     * state, re-aligns the data and redraws the grid.
     */
    private class RemoveAdsReceiver extends BroadcastReceiver {

        public RemoveAdsReceiver(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_REMOVE_ADS");
            LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.verbose("onReceive");

            if (null != innerAdView) {

                if (AdRemovalManager.INSTANCE.isAdFree()) {
                    innerAdView.setVisibility(View.INVISIBLE);
                } else {
                    innerAdView.setVisibility(View.VISIBLE);
                }
            }


            if (null != dataSource) {
                dataSource.align(rowCount);
            }

            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * One entry per category, index-aligned with dataSource.getCategories(). Resource ids of 0
     * mean no name. The measured text size is filled in by initHeaderText and later read by
     * updateHeaderPositions to clamp and centre the header.
     */
    private class HeaderInfo {
        TextView headerView;
        public int headerSecondNameRes;
        float headerTextWidth;
        float headerTextHeight;
        public int headerNameRes;

    }

    /**
     * Setup order: the receiver is registered, the saved tone code is loaded and the static tone
     * cache refreshed, rowCount is read from resources, and then the data source is bound before
     * the layout is inflated.
     */
    public IndicatorHelper(Context context, TabHost panelListener, ThemeManager theme) {

		removeAdsReceiver = new RemoveAdsReceiver(context);

        mContext = context;
        emojiTheme = theme;

        // An empty default means no skin tone has been chosen yet. Passing force=true rebuilds the
        // static cache even if another instance already filled it.
        toneSuffix = PrefUtils.getStringPref("KEY_EMOJI_TONE_SUFFIX", "");
        resolveToneSuffix(mContext, toneSuffix, true);

		rowCount = mContext.getResources().getInteger(R.integer.emoji_row_max_count);

        bindDataSource();

		emojiSetId = SettingsHelper.getEmojiStyleKey(context);
        // Inflated against the host's content view for layout parameters only; attachToRoot is
        // false, so the host decides when to add it.
        rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(
                        R.layout.emoji_panel,
                        panelListener.getContentView(), false);


        // The delete key stays hidden until initEmojiList has built the list, which makes it
        // visible again.
        getView().findViewById(R.id.emoji_delete).setVisibility(View.INVISIBLE);
        // Starts the polling described in PanelHandler; no list exists until message 0 succeeds.
        mHandler.sendEmptyMessage(0);
        
        this.panelListener = panelListener;
    }

    @Override
    public void onClick(View v) {
        // Only the learn-more link of the diff notice is wired to this listener. NEW_TASK is
        // required because startActivity is called on a context that may not be an activity.
        if (v.getId() == R.id.learnMore) {
            DebugLog.warn("统计，learn more启动FAQ");
            MobclickAgent.onEvent(mContext, "emoji_hint_to_faq_click");
            Intent faqIntent = new Intent(mContext, FaqActivity.class);
            faqIntent.putExtra("from", 1);
            faqIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(faqIntent);
        }
    }

    private RemoveAdsReceiver removeAdsReceiver;

    /**
     * adState values used in this class: 0 after initAdView, 2 loaded, 3 clicked, 4 failed.
     * layoutAdNearRecents only requests an ad in states 0 or 4, so a loaded or clicked ad is not
     * requested again. Callbacks for any other slot id are ignored.
     */
    @Override
    public void onAdLoaded(View rootView, AdSlot adChannel) {

		String adId = adChannel.getAdId();
		switch (adId) {
			case "EMOJI_SECOND_PAGE_INFOR_NATIVE":
		        adState = 2;
		        break;
		}
    }

    @Override
    public void onAdShown(View rootView, AdSlot adChannel) {

    }

    @Override
    public void onAdFailed(View rootView, AdSlot adChannel, Object cause, String s) {

		String adId = adChannel.getAdId();
		switch (adId) {
			case "EMOJI_SECOND_PAGE_INFOR_NATIVE":
		        adState = 4;
		        break;
		}
    }

    @Override
    public void onAdClicked(View rootView, AdSlot adChannel) {

		String adId = adChannel.getAdId();
		switch (adId) {
			case "EMOJI_SECOND_PAGE_INFOR_NATIVE":
        		adState = 3;
        		break;
		}
    }

    @Override
    public void onAdClosed(View rootView, AdSlot adChannel) {

    }

    @Override
    public void onAdRefreshed(View rootView, AdSlot adChannel) {

    }

    private static Typeface emojiTypeface;

    /**
     * The typeface is cached in a static field shared by all instances. If loading throws, the
     * exception is swallowed, null is returned and the next call tries again.
     */
    public static Typeface loadEmojiTypeface(Context context) {
        if (null == emojiTypeface) {
            try {
                emojiTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/AndroidEmoji.ttf");
            } catch (Exception x) {
            }
        }
        return emojiTypeface;
    }

    /**
     * Forwards scroll deltas to the host. onTabTouchDown uses (-1, 0) to report a tab touch.
     */
    public void dispatchScroll(int dx, int dy) {
        if (panelListener != null)
            panelListener.onScrollChanged(dx, dy);
    }

    Context getContext() {
        return mContext;
    }


    private String toneSuffix;
	private String emojiSetId;
    /**
     * Set by selectPage after a programmatic jump and cleared by the next onScrolled.
     * layoutAdNearRecents skips its work while it is true, so the ad is not placed against a stale
     * layout.
     */
    private boolean scrollingFlag;
    /**
     * Makes resumeAd run once per show. It is cleared by show, hide, and whenever the ad view is
     * hidden, so the next resume can load an ad again.
     */
    private boolean adResumed;
    private int adState;
    private View innerAdView;
    private RoundedImageView appIconView;
    private View diffNotifyView;
    private View smartTipsView;


    /**
     * Tabs are rebuilt from scratch: cleared, then one tab per header that has a matching
     * category. A category with no tab icon name falls back to "emoji_icon_recents". The drawable
     * is tinted with the theme's "emoji_tab" state list.
     */
    @Override
    public void updateTheme(ThemeManager theme, boolean recreatePage) {

        // Does nothing before initEmojiList or refreshAfterDataChange sets initialized, because
        // adapter, tabController and innerAdView are used below without null checks.
        if (null == theme || theme.isRecycled() || !initialized)
            return;

		if (dataSource == null) {
			return;
		}

        List<?> categories = dataSource.getCategories();
        if (categories == null || categories.size() == 0) {
            return;
        }

        ColorStateList iconColor = theme.getColorStateList("emoji_tab");
        int headerColor = theme.getColor("recent_input_tips_color");

        tabController.clearTabs();

        if (headers != null) {
            for (int i = 0; i < headers.size(); i++) {
                HeaderInfo header = headers.get(i);
                if (i < categories.size()) {

                    EmojiGroup category = (EmojiGroup) categories.get(i);

                    header.headerView.setTextColor(headerColor);
                    String tabIcon = TextUtils.isEmpty(category.tabIconName) ? "emoji_icon_recents" : category.tabIconName;
                    Drawable drawable = PrefUtils.getDrawable(mContext, tabIcon);

                    drawable = PrefUtils.tintStateDrawable(mContext, drawable, iconColor);

                    tabController.addTab(drawable);
                }
            }
        }

        // currentPage is -1 until selectPage has run once, so no tab is selected yet on the first
        // theming pass.
        if (currentPage != -1) {
            tabController.selectTab(currentPage, false);
        }

        // The grid's text colour is the default colour of the "key_text_color" state list; the
        // ad's labels reuse the header colour below.
        int color = theme.getColorStateList("key_text_color").getDefaultColor();
        adapter.setColor(color);
        adapter.notifyDataSetChanged();

        tabController.applyTheme(theme);


        TextView appNameTV = innerAdView.findViewById(R.id.app_name_tv);
        if (null != appNameTV) {
            appNameTV.setTextColor(headerColor);
        }

        TextView adFlagTV = innerAdView.findViewById(R.id.ad_flag_tv);
        if (null != adFlagTV) {
            adFlagTV.setTextColor(headerColor);
        }
    }

    /**
     * Records usage with the style so the recents category can reflect it; skipped when recycle()
     * has cleared the data source.
     */
    public void onEmojiSelected(String unicode, String code) {
        if (null == dataSource)
            return;

        dataSource.recordUsage(mContext, unicode, code);
    }

    /**
     * Persists recents through the style; called on page changes and from recycle().
     */
    public void saveDataState() {
        if (null == dataSource)
            return;
        dataSource.saveRecents(mContext);
    }

	/**
	 * Becomes true at the end of initEmojiList or at the start of refreshAfterDataChange. show()
	 * clears it when the style instance changes, so theming waits until message 1 has rebuilt the
	 * page.
	 */
	boolean initialized;
	/**
	 * adjust height
	 */
	private void initEmojiList() {

		if (null == mContext)
			return;

		// The list gets what is left after the header and tab strips, and the container is never
		// shorter than twice those strips. Example: header 30 and tab 40 give 70. A panel of 100
		// is raised to 140, leaving a list height of 70. A panel of 300 leaves 230.
		int  headerHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.emoji_header_height);
		int  tabHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.face_tab_height);

		int panelHeight = panelListener.getContentHeight();
		int  height = headerHeight + tabHeight;

		int  containerHeight = (panelHeight < height * 2 ? height * 2 : panelHeight);
		int  listHeight = containerHeight - height;

		View rootView = getView();

		mParentView = panelListener.getContentView();
		// The ad view is looked up before the list so layoutAdNearRecents can position it during
		// the first scroll callbacks.
		initAdView(rootView);

        emojiList = (RecyclerView) rootView.findViewById(R.id.emoji_list);
		
		View listParentLayout = rootView.findViewById(R.id.list_parent);
		listParentLayout.getLayoutParams().height = listHeight;

		emojiList.addOnScrollListener(new RecyclerView.OnScrollListener() {

			private boolean scrolledLeft;

			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				super.onScrolled(view, dx, dy);

                // Any real scroll ends the programmatic jump started in selectPage.
                scrollingFlag = false;

                if (!tabController.isAnimating()){
                    return;
                }

				// While tabController tracks the position itself, the tab is left alone to avoid
				// fighting it.
				if (!tabController.isTrackingPosition()){
                    int page = adapter.getCategoryForPosition(
                            layoutManager.findFirstVisibleItemPosition());
                    selectPage(page, true, false);
				}
				
				updateHeaderPositions();
				layoutAdNearRecents();
				// Remembered so the idle snap below can settle back toward the direction the user
				// came from.
				this.scrolledLeft = dx < 0;
			}

			@Override
			public void onScrollStateChanged(RecyclerView view, int newState) {
				if (adapter == null || layoutManager == null) {
					return;
				}

				switch (newState) {
					case RecyclerView.SCROLL_STATE_IDLE:

						// p1 is the first partly visible item and p2 the first fully visible one.
						// When they differ, the list rests between columns and is snapped.
						int p1 = layoutManager.findFirstVisibleItemPosition();
						int p2 = layoutManager.findFirstCompletelyVisibleItemPosition();

						// Snaps only when p1 and p2 differ and p2 is not NO_POSITION.
						if (p1 != p2 && p2 != RecyclerView.NO_POSITION) {

							int fallback = !scrolledLeft ? p2 : p1;

							// Snaps forward when the first column is more than half hidden.
							// Example: width 60 gives a threshold of -30. A left of -40 snaps to
							// p2. A left of -20 snaps to p1 after a leftward scroll, or to p2
							// otherwise.
							int thresh = -emojiList.getChildAt(0).getWidth() / 2;
							int targetPosition = (emojiList.getChildAt(0).getLeft() < thresh ? p2 : fallback);
							smoothScroller.setTargetPosition(targetPosition);
							layoutManager.startSmoothScroll(smoothScroller);
							return;
						}

						break;
				}
			}
		});

		// calculateSpeedPerPixel returns milliseconds per pixel, so a density of 2 gives 2.5 ms
		// per pixel. SNAP_TO_START lines the target column up with the left edge.
		smoothScroller = new LinearSmoothScroller(emojiList.getContext()) {
			@Override
			public PointF computeScrollVectorForPosition(int targetPosition) {
				return layoutManager.computeScrollVectorForPosition(targetPosition);
			}

			@Override
			protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
				return 5f / displayMetrics.density;
			}

			@Override
			protected int getHorizontalSnapPreference() {
				return SNAP_TO_START;
			}
		};

		// The adapter receives this helper, and onEmojiTap is public for it to report taps back.
		adapter = new EmojiGridAdapter(mContext, this);
		emojiList.setAdapter(adapter);

		// The grid is horizontal, so rowCount is the number of rows in each scrolling column.
		layoutManager = new GridLayoutManager(mContext, rowCount);
		layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
		emojiList.setLayoutManager(layoutManager);

		buildHeaders();

		tabController = new EmojiTabController(rootView, emojiList, this);

		// Runs after the first layout, when the grid has children. It restores the saved category,
		// defaulting to 1, with recordRecents set so the saved offset for that page is applied.
		ViewHelper.runAfterLayout(emojiList, false, new Runnable() {
			public void run() {
                if (null == dataSource) {
                    return;
                }

				if (mContext == null) {
					return;
				}

                int currentPage = PrefUtils.getIntPref(dataSource.getCurrentCategoryKey(), 1);

                selectPage(currentPage, true, true);
			}
		});


        // The delete key hidden in the constructor becomes usable once the list and tab controller
        // exist.
        getView().findViewById(R.id.emoji_delete).setVisibility(View.VISIBLE);
		setupToneButtons(rootView);

		// Set last so the updateTheme call that follows in the handler finds adapter,
		// tabController and innerAdView in place.
		initialized = true;
	}

	/**
	 * Resetting adState to 0 allows layoutAdNearRecents to request an ad for this fresh view.
	 */
	private void initAdView(View parent) {
		innerAdView = parent.findViewById(R.id.inner_ad);

        if (AdRemovalManager.INSTANCE.isAdFree()) {
            innerAdView.setVisibility(View.INVISIBLE);
        } else {
            innerAdView.setVisibility(View.VISIBLE);
        }

		appIconView = innerAdView.findViewById(R.id.app_icon_iv);
		adState = 0;
	}

	/**
	 * Creates the AdManager lazily with this helper as listener and resumes it. A new ad is
	 * requested only when the manager is not already bound to innerAdView.
	 */
	private void resumeAd() {
        if (innerAdView == null) {
            return;
        }

		if (!adResumed) {
            DebugLog.warn("resumeAd ");
            if (adManager == null) {
                adManager = new AdManager();
                adManager.setListener(this);
            }
            adManager.onResume();

			if (!adManager.isBound(innerAdView)) {
                loadNativeAd();
            }

            adResumed = true;
        }
	}

	/**
	 * Replaces the header list with one entry per category, including entries for null categories,
	 * which keep 0 ids and show empty text. addHeaderViews must run afterwards to create their
	 * views.
	 */
	void buildHeaders() {
		if (null == dataSource)
			return;

		List<?> categories = dataSource.getCategories();
		if (null == categories)
			return;

		headers = new ArrayList<>(categories.size());

		for (int i = 0; i < categories.size(); ++i) {
			// The string names in the category are resolved to string resource ids at run time; a
			// name with no matching resource is stored as whatever getIdentifier2 returns.
			EmojiGroup category = (EmojiGroup) dataSource.getCategories().get(i);

			HeaderInfo header = new HeaderInfo();
			headers.add(header);

			if (null != category) {

				if(!TextUtils.isEmpty(category.headerName)){
					header.headerNameRes = PrefUtils.getIdentifier2(mContext, category.headerName, "string");
				}
				if(!TextUtils.isEmpty(category.headerSecondName)){
					header.headerSecondNameRes = PrefUtils.getIdentifier2(mContext, category.headerSecondName, "string");
				}
			}
		}
	}

	/**
	 * Background tints of the tone buttons, one per button, in the same order as
	 * EmojiStyle.SKIN_TONE_CODES. selectTone and updateToneCurrent index that array with the same
	 * positions.
	 */
	static final int[] toneColors = {
			-8147, -336708, -2049131, -4223128, -6593475, -10926791
	};
	private static final int toneCount = toneColors.length;
	/**
	 * Static, so every instance shares the last resolved tone string; resolveToneSuffix with
	 * force=true is the only way to replace it.
	 */
	private static String cachedToneSuffix = null;
	AppCompatImageView[] toneViews = new AppCompatImageView[toneCount];
	ViewGroup toneContainer = null;
	View toneCurrent = null;
	boolean tonePanelOpen = false;

	/**
	 * Maps a stored tone code to the string at the same index of SKIN_TONE_STRINGS. An unknown or
	 * empty code yields "". A null code falls back to the saved preference. Without force, the
	 * cached value is returned unchanged.
	 */
	private static String resolveToneSuffix(Context context, String suffix, boolean force) {
		if (cachedToneSuffix == null || force) {

			if (suffix == null) {
				suffix = PrefUtils.getStringPref("KEY_EMOJI_TONE_SUFFIX", "");
			}

			cachedToneSuffix = "";
			for (int i = 0; i < EmojiStyle.SKIN_TONE_CODES.length; ++i) {
				if (TextUtils.equals(suffix, EmojiStyle.SKIN_TONE_CODES[i])) {
					cachedToneSuffix = EmojiStyle.SKIN_TONE_STRINGS[i];
					break;
				}
			}
		}

		return cachedToneSuffix;
	}

	void setupToneButtons(View rootView) {

			// Deferred until the grid has laid out, because the delete key's offset and the
			// visible item span are only known then.
			ViewHelper.runAfterLayout(emojiList, false, new Runnable() {
				public void run() {
					if (toneContainer == null || tabController == null || adapter == null
							|| layoutManager == null || tabController.getDeleteButtonView() == null) {
						return;
					}

					// Tricky - tone buttons and delete key on bottom surface are
					// overlapped on right side.
					// So we adjust padding of parent view to tell child view not to
					// occupy space on right side.
					int rightPadding = PrefUtils.getImageOffset(tabController.getDeleteButtonView(), false)[0];
					// The right padding keeps tone buttons out of the area the delete key covers,
					// and toneCurrent gets the same margin.
					toneContainer.setPadding(0, 0, rightPadding, 0);
					((FrameLayout.LayoutParams)toneCurrent.getLayoutParams()).rightMargin = rightPadding;

					int firstPosition = layoutManager.findFirstVisibleItemPosition();
					int lastPosition = layoutManager.findLastVisibleItemPosition();
					// Passes the span of visible positions. Example: first 0 and last 34 pass 34.
					adapter.setCellSize(lastPosition - firstPosition);
				}
			});

		// Shared by the container and the current-tone swatch. A tap while the panel is open
		// chooses the last tone, index 5; a tap while closed opens the panel.
		OnClickListener onClickPreview = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tonePanelOpen) {
					selectTone(toneCount - 1);
				} else {
					setTonePanelOpen(!tonePanelOpen, true);
				}
			}
		};

		headerContainer = (FrameLayout) rootView.findViewById(R.id.header);
		headerContainer.setVisibility(View.VISIBLE);
        addHeaderViews();

		toneContainer = (ViewGroup) rootView.findViewById(R.id.tone_container);
		toneContainer.setOnClickListener(onClickPreview);

		rootView.findViewById(R.id.div).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTone(0);
			}
		});

		for (int i = 0; i < toneCount; i++) {
			// Requires the tone button ids to be consecutive resource ids starting at tone_1; the
			// index i then matches toneColors and SKIN_TONE_CODES.
			AppCompatImageView button = (AppCompatImageView) rootView.findViewById(R.id.tone_1 + i);
			toneViews[i] = button;

			ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(toneColors[i]));

			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTone(index);
				}
			});
		}

		toneCurrent = rootView.findViewById(R.id.tone_current);
		toneCurrent.setOnClickListener(onClickPreview);

		// Starts collapsed without animation, then tints the swatch from the saved tone.
		setTonePanelOpen(false, false);
		updateToneCurrent();
	}

	/**
	 * Ignored while the panel is closed. Otherwise it closes the panel, saves the code, refreshes
	 * the static cache, retints the swatch, redraws the grid and marks a recent scroll.
	 */
	private void selectTone(int index) {
		if (!tonePanelOpen) {
			return;
		}

		setTonePanelOpen(false, true);

		toneSuffix = EmojiStyle.SKIN_TONE_CODES[index];
		PrefUtils.setStringPref("KEY_EMOJI_TONE_SUFFIX", toneSuffix);
		resolveToneSuffix(mContext, toneSuffix, true);

		updateToneCurrent();
		adapter.notifyDataSetChanged();
		scheduleScrollReset();
	}

    /**
     * Creates one TextView per HeaderInfo, measured and hidden. Earlier header views carry the id
     * R.id.header and are removed first, so repeated calls do not stack views. Positions are
     * computed once the list has laid out.
     */
    void addHeaderViews() {
        if (null == mContext || null == emojiList || null == headers || null == headerContainer)
            return;

        PrefUtils.removeViewsWithId(headerContainer, R.id.header);
        for (int i = 0; i < headers.size(); i++) {
            HeaderInfo header = headers.get(i);
            header.headerView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.emoji_header, headerContainer, false);
            initHeaderText(header, i);
            header.headerView.setVisibility(View.GONE);
            header.headerView.setId(R.id.header);
            headerContainer.addView(header.headerView, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        ViewHelper.runAfterLayout(emojiList, false, new Runnable() {
            public void run() {
                updateHeaderPositions();
                layoutAdNearRecents();
            }
        });
    }


    /**
     * Copies the background tint of the button whose code equals toneSuffix onto the swatch. If no
     * code matches, or the button has no tint, the swatch keeps its current tint.
     */
    void updateToneCurrent() {
		AppCompatImageView currentButton = null;
		for (int i = 0; i < toneCount; i++) {
			if (TextUtils.equals(toneSuffix, EmojiStyle.SKIN_TONE_CODES[i])) {
				currentButton = toneViews[i];
				break;
			}
		}

		if (currentButton != null) {
			ColorStateList tint = TintHelper.getBackgroundTint(currentButton);
			if (tint != null)
				ViewCompat.setBackgroundTintList(toneCurrent, tint);
		}

	}

	String getToneSuffix() {
		return toneSuffix;
	}

	/**
	 * Buttons scale from their right edge and vertical centre. Opening starts from the far end:
	 * with 3 children, children 0 and 1 get delays of 150 and 100 ms, while closing gives 0 and 50
	 * ms. The last child is always set at once without animation.
	 */
	void setTonePanelOpen(boolean isOpen, final boolean animate) {
		if (isOpen) {
			toneCurrent.setVisibility(View.INVISIBLE);
		} else {
			toneCurrent.setVisibility(View.VISIBLE);
		}

		tonePanelOpen = isOpen;

		float scale = isOpen ? 1 : 0;
		int count = toneContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = toneContainer.getChildAt(i);
			// Cancelling first stops a running open or close animation from finishing after the
			// new state has been set.
			view.animate().cancel();
			view.setPivotX(view.getWidth());
			view.setPivotY(view.getHeight() * 0.5f);

			long delay = isOpen ? ((count * 50) - (i * 50)) : (i * 50);

			if (!animate || i == count - 1) {
				view.setScaleX(scale);
				view.setScaleY(scale);
			} else {
				view.animate().scaleX(scale).setStartDelay(delay).setDuration(100);
				view.animate().scaleY(scale).setStartDelay(delay).setDuration(100);
			}

		}
	}

    /**
     * When a second name exists, the connecting word inside the first name is swapped for its
     * symbol form. The word itself is then used only once, between the two names. The text size is
     * measured with the view's paint for positioning.
     */
    void initHeaderText(HeaderInfo header, int position) {

        String headerName = "";
        if(header.headerNameRes != 0){
            headerName = mContext.getString(header.headerNameRes);
        }
        if(header.headerSecondNameRes != 0) {
            headerName = headerName.replace(mContext.getString(R.string.emoji_header_and), 
                    mContext.getString(R.string.emoji_header_sym_and)) + mContext.getString(R.string.emoji_header_and) +
                    mContext.getString(header.headerSecondNameRes);
        }

        header.headerView.setText(headerName);

        Paint paint = header.headerView.getPaint();
        header.headerTextWidth = paint.measureText(headerName);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        header.headerTextHeight = metrics.bottom - metrics.top;

    }

    /**
     * Places the ad over the second category, but only when that category has more than two
     * columns of emojis (over 2 × rowCount items). The anchor is its first cell. If that cell is
     * not laid out, the cell one column later is used. With one category or a short second one,
     * nothing changes.
     */
    private void layoutAdNearRecents() {
        if (AdRemovalManager.INSTANCE.isAdFree()) {
            return;
        }

        if (null == emojiList || null == layoutManager || null == adapter || null == mContext || null == innerAdView) {
            return;
        }

        if (scrollingFlag) {
            return;
        }

        List<EmojiGroup> list1 = adapter.categories;
        if (list1 == null) {
            return;
        }

        int state = -1;

        int count = list1.size();
		boolean found = false;
        View targetView = null;
        int viewWidth = 0;
        int viewHeight = 0;

        int position = 0;
        if (count > 1 && list1.get(1).list.size() > rowCount * 2) {

            position = adapter.getCategoryStart(1);
            targetView = layoutManager.findViewByPosition(position);
            if (null != targetView) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) innerAdView.getLayoutParams();
                if (null != params) {
                    params.leftMargin = (int) targetView.getX();

                    viewWidth = targetView.getWidth();
                    viewHeight = targetView.getHeight();

					found = true;
                }
            }

			if (!found) {
	            int position2 = position + rowCount;
	            targetView = layoutManager.findViewByPosition(position2);
	            if (null != targetView) {
	                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) innerAdView.getLayoutParams();
	                if (null != params) {
	                    viewWidth = targetView.getWidth();
	                    viewHeight = targetView.getHeight();
	                    // Because viewWidth equals this cell's width, the margin is one column
	                    // left of the anchor. Example: width 60 at x 100 gives 40.
	                    params.leftMargin = (int) targetView.getX() + targetView.getWidth() - viewWidth*2;


						found = true;
	                }
	            }
			}

            if (found) {
                innerAdView.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) innerAdView.getLayoutParams();

                // The ad covers two columns and 2.2 rows. Example: a 60×50 cell gives 120×110. The
                // smaller side, 110, sizes the round app icon at 73%, which is 80 after
                // truncation.
                float multiplyFactor = 2;
                params.width = (int)(viewWidth * multiplyFactor);
                params.height = (int) (viewHeight * 2.2f);

                int adSize = Math.min(params.width, params.height);

                innerAdView.setLayoutParams(params);

                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) appIconView.getLayoutParams();
                int hWidth = (int) (adSize * 0.73f) ;
                int hHeight = hWidth ;
                params2.height = hHeight;
                params2.width = hWidth;

                appIconView.setLayoutParams(params2);
                // A radius equal to the height makes the icon fully round.
                appIconView.setCornerRadius(params2.height);

                View admobIV = innerAdView.findViewById(R.id.admob_download_icon);
                FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) admobIV.getLayoutParams();
                int dp12 = PrefUtils.dpToPx(admobIV.getContext(), 12);

                // place the download icon on the icon's circle at 45 degrees
                params3.leftMargin = (int)(params.width/2 + (double)(hWidth/2) * Math.cos(Math.PI/4) - dp12/2);
                params3.topMargin = (int)(params.height/2 + (double)(hHeight/2) * Math.sin(Math.PI/4) - dp12/2);

                admobIV.setLayoutParams(params3);

                View adSignView = innerAdView.findViewById(R.id.iv_ad_sign);
                FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams) adSignView.getLayoutParams();
                // Aligns the ad sign just above the icon's bottom edge. Example: height 110 and
                // icon 80 with 24 px give 55 + 40 − 24 = 71.
                params4.topMargin = params.height/2 + hHeight/2 - PrefUtils.dpToPx(admobIV.getContext(), 12);


                adSignView.setLayoutParams(params4);

                state = 0;
            } else {
                // Hiding a visible ad clears adResumed, so the next time the ad is placed it is
                // resumed and may load again.
                if (innerAdView.getVisibility() == View.VISIBLE) {
                    adResumed = false;
                }
                innerAdView.setVisibility(View.INVISIBLE);
            }
        }

        // Requests only when the ad was placed in this pass and no ad is loaded or clicked (states
        // 0 and 4).
        if (state == 0 && (adState == 0 || adState == 4)) {
            maybeShowAd();
        }

    }

    /**
     * A visible ad view is resumed; a hidden one clears adResumed so it is handled on the next
     * placement.
     */
    private void maybeShowAd() {
        if (null == innerAdView || null == adapter || null == layoutManager) {
            return;
        }

        if (innerAdView.getVisibility() == View.VISIBLE) {
            resumeAd();
        } else {
            adResumed = false;
        }
    }



    private AdManager adManager;
    /**
     * Requests the fixed native slot, without refreshing, into innerAdView. The result comes back
     * through the AdViewListener callbacks that check the same slot id.
     */
    private void loadNativeAd() {
        if (null != adManager && null != innerAdView) {
            adManager.requestFor("EMOJI_SECOND_PAGE_INFOR_NATIVE").setRefreshable(false)
            .show(innerAdView);
        }
    }

    /**
     * Each category's range runs from its start offset to the next start, or to the item count for
     * the last one. Categories between the one holding the first visible item and the one holding
     * the last get a visible header. The rest are hidden.
     */
    void updateHeaderPositions() {
        final EmojiStyle ds = dataSource;
        if (null == emojiList || null == ds || null == layoutManager || null == adapter
                || null == headers || null == mContext) {
            return;
        }

        List<EmojiGroup> list = ds.getCategories();
        if (null == list) {
            return;
        }

        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        int[] categoryStarts = adapter.getCategoryOffsets();
        int padding = adapter.getItemPadding();
        int margin = padding * 2;
        int minLeft = emojiList.getLeft() + margin;

        int visibleCount = 0;
        int firstCategory = Integer.MAX_VALUE;
        int lastCategory = Integer.MAX_VALUE;

        // lastCategory stays at MAX_VALUE until found. Because categories are walked in order, the
        // range test below still treats categories after firstCategory as visible until the last
        // visible category is reached.
        for (int i = 0; i < categoryStarts.length && i < headers.size(); i++) {
            int start = categoryStarts[i];
            HeaderInfo header = headers.get(i);
            int end = adapter.getItemCount();
            if (i < categoryStarts.length - 1) {
                end = categoryStarts[i + 1];
            }

            if (firstCategory == Integer.MAX_VALUE && first >= start && first < end) {
                firstCategory = i;
            }

            if (lastCategory == Integer.MAX_VALUE && last >= start && last < end) {
                // Covers the case where the first visible item belonged to no earlier category;
                // the first and last category are then the same one.
                if (firstCategory == Integer.MAX_VALUE) {
                    firstCategory = i;
                    lastCategory = firstCategory;
                } else {
                    lastCategory = i;
                }
            }

            if (header.headerView != null) {
                if (i >= firstCategory && i <= lastCategory) {
                    visibleCount++;
                    header.headerView.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) header.headerView.getLayoutParams();

                    // keep the header inside its own category and not left of the list
                    int startOffset = start - first;
                    int left;
                    if (startOffset < 0 || startOffset >= last - first
                            || (left = emojiList.getChildAt(startOffset).getLeft() + margin) < minLeft) {
                        left = minLeft;
                    }

                    // The right bound is the right edge of the category's last visible cell minus
                    // the margin. An off-screen end means no bound.
                    int endOffset = end - first - 1;
                    int right;
                    if (endOffset >= 0 && endOffset < last - first) {
                        right = emojiList.getChildAt(endOffset).getLeft() + emojiList.getChildAt(endOffset).getWidth() - margin;
                    } else {
                        right = Integer.MAX_VALUE;
                    }

                    float textRight = left + header.headerTextWidth;
                    float rightEdge = right;
                    // A header that would run past its category's end is pushed left by the next
                    // category. Example: left 8, text 120 and right 100 give -20, sliding it out.
                    if (textRight > rightEdge) {
                        left = (int) (rightEdge - header.headerTextWidth);
                    }

                    params.leftMargin = left;
                    // Centres the text vertically in the header strip using the measured font
                    // height.
                    params.topMargin = (int) ((headerContainer.getHeight() - header.headerTextHeight) / 2.0f);
                    header.headerView.setLayoutParams(params);
                } else {
                    header.headerView.setVisibility(View.GONE);
                }
            }
        }

        // Tone buttons appear only when exactly one category header is visible and that category
        // has tones. A change in visibility also closes the tone panel without animation.
        int toneVisibility;
        if (visibleCount == 1 && firstCategory != Integer.MAX_VALUE && firstCategory < list.size()
                && list.get(firstCategory) != null && list.get(firstCategory).toneCount > 0) {
            toneVisibility = View.VISIBLE;
        } else {
            toneVisibility = View.INVISIBLE;
        }

        if (toneVisibility != toneContainer.getVisibility()) {
            setTonePanelOpen(false, false);
            toneContainer.setVisibility(toneVisibility);
            toneCurrent.setVisibility(toneVisibility);
        }
    }

    /**
     * Field initialisers run before the constructor body, so the handler already exists when the
     * constructor queues message 0.
     */
    private Handler mHandler = new PanelHandler(this);
    private int currentPage = -1;
    /**
     * Set by setSource. State 0 routes emoji taps to the host's filter and hides the delete key,
     * and hide() resets it to -1.
     */
    private int currentState = -1;
    /**
     * Overwritten in the constructor by the emoji_row_max_count resource; it sets both the grid
     * span and the step used in offset arithmetic.
     */
    int rowCount = 5;

    /**
     * {@code
     * <p/>
     * <<p/>
     * =====================================
     * parent
     * <p/>
     * +-----------------------------------+
     * headers
     * <p/>
     * |       |        |        |         |
     * |       |        |        |         |
     * emojis view
     * <p/>
     * |       |        |        |         |
     * <p/>
     * |                        |         |
     * tone  tone panel page  delete
     * +-----------------------------------+
     * <p/>
     * tabs
     * +-----------------------------------+
     * <p/>
     * =======================================
     * }
     */
    ViewGroup rootView;
    RecyclerView emojiList;
    GridLayoutManager layoutManager;
    EmojiGridAdapter adapter;
    EmojiStyle dataSource;
    ViewGroup mParentView;

	FrameLayout headerContainer;
    /**
     * Rebuilt by buildHeaders whenever the data changes and cleared in recycle().
     */
    private ArrayList<HeaderInfo> headers;

    /**
     * Created in initEmojiList and reused for every idle snap.
     */
    RecyclerView.SmoothScroller smoothScroller = null;


	LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT,
            1.0f);

    private TabHost panelListener;

    Context mContext;    // keep for UI creation and resource retrieval
    ThemeManager emojiTheme;

	private EmojiTabController tabController;

	/**
	 * Redraws on the next UI pass, but only while the panel is attached to a parent or the root
	 * view is gone.
	 */
	@Override
	public void onEmojiReady() {
		if (adapter == null || emojiList == null) {
			return;
		}
		emojiList.post(new Runnable() {
			public void run() {

				if (rootView == null || rootView.getParent() != null) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Only swaps the source; the panel shows the new data the next time it is refreshed.
	 */
	@Override
	public void onFallback(EmojiStyle newStyle) {
		if(newStyle != null) {
			this.dataSource = newStyle;
		}
	}

	/**
	 * Marks a recent scroll and reports a tab touch to the host as (-1, 0).
	 */
	@Override
	public void onTabTouchDown() {
		recentlyScrolled = true;
		dispatchScroll(-1, 0);
	}
	@Override
	public void onTabSelected(int page) {
		// Scrolls to the chosen category's saved offset, then keeps recentlyScrolled true for the
		// next second.
		selectPage(page, true, true);
		scheduleScrollReset();
	}


	/**
	 * Derives the category from the first visible item. With select=true, the tab is updated
	 * through the non-recording path of selectPage, so the list is not moved.
	 */
	@Override
	public int getCurrentTabIndex(boolean select) {
		int pos = layoutManager.findFirstVisibleItemPosition();
		int page = adapter.getCategoryForPosition(pos);
		if (select) selectPage(page, false, false);
		return page;
	}
	//======================================================
	//FaceView.TabPage methods

	@Override
	public void onDeletePressed() {
		// The delete callbacks are forwarded to the host while it is still set; recycle() clears
		// it.
		if (panelListener != null) {
			panelListener.onDeletePressed();
		}
	}

	@Override
	public void onDeleteRepeat() {
		if (panelListener != null) {
			panelListener.onDeleteRepeat();
		}
	}

	@Override
	public void onDeleteReleased() {
		if (panelListener != null) {
			panelListener.onDeleteReleased();
		}
	}




	// Recognize switch of emoji tab page
	public boolean isRecentlyScrolled() {return recentlyScrolled;}

    @Override
    public int getProgress() {
        // With no source, progress and maximum both read 0.
        if (dataSource == null) return 0;
        return dataSource.getProgressValue();
    }

    @Override
    public int getMax() {
        if (dataSource == null) return 0;
        return dataSource.getMaxProgress();
    }

    @Override
	public View getView() {
		return rootView;
	}

    /**
     * Only state 0 changes anything here: the delete key is hidden. Other values are just stored
     * for onEmojiTap.
     */
    @Override
    public void setSource(int state) {
        this.currentState = state;
        if (this.currentState == 0) {
            if (tabController != null && tabController.getDeleteButton() != null) {
                tabController.getDeleteButton().setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onLoadComplete() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public int getRowCount() {
        return rowCount;
    }

    @Override
    public void recycle() {
		// Runs first, while the adapter, layout manager and data source needed by
		// saveCurrentPosition still exist. The receiver is then unregistered before mContext is
		// cleared.
		saveCurrentPosition(currentPage, true);

		if (null != removeAdsReceiver) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(removeAdsReceiver);
			removeAdsReceiver = null;
		}

		saveDataState();
		if (adManager != null) {
			adManager.recycle();
			adManager = null;
		}

		if (adapter != null) {
			adapter.recycle();
			adapter = null;
		}

		panelListener = null;
		mParentView = null;
		if (tabController != null) {
			tabController.recycle();
			tabController = null;
		}
		// A cancelled Timer cannot schedule again, so scheduleScrollReset must not be called on
		// this instance afterwards.
		scrollTimer.cancel();

		if (mContext != null) {
			mContext = null;
		}

		if (null != headers) {
			for (int i = 0; i < headers.size(); ++i) {
				headers.get(i ).headerView = null;
			}

			headers.clear();
			headers = null;
		}

        dataSource = null;
    }

    /**
     * Set by tab touches, tab selection and scheduleScrollReset, and cleared by the timer task on
     * the Timer thread.
     */
    boolean recentlyScrolled = false;
    /**
     * One Timer thread per instance; its tasks run off the main thread.
     */
    final Timer scrollTimer = new Timer();
	/**
	 * Set by onEmojiTap once a tap happens in the matching editor, and never cleared in this
	 * class.
	 */
	boolean wspTipShown = false;
    /**
     * Hex code points for the four cells of the smart tips overlay, in cell order.
     */
    String[] smartTipCodes = {"1f680", "1f4a9", "1f60d", "1f602"};


    /**
     * True only when the current editor allows suggestions, is multi-line and belongs to one fixed
     * package name.
     */
    private boolean isWhatsAppTarget() {
        return (AppComponents.editorInputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0
                && (AppComponents.editorInputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0
                && TextUtils.equals("com.whatsapp", AppComponents.editorPackageName);
    }

    @Override
    public void show() {

		if (dataSource == null) {
			return;
		}

        // Cleared first so maybeShowAd can resume the ad for this showing.
        adResumed = false;
        maybeShowAd();

        // The tip needs an earlier emoji tap in a matching editor. It then shows at most once per
        // 24 hours.
        if (wspTipShown) {
            if (isWhatsAppTarget()) {

                long now = System.currentTimeMillis();
                long lastShowTime = PrefUtils.getLongPref("KEY_WSP_SHOW_TIME", 0);

                // A saved time of 0 means the tip has never been shown. The time is saved as soon
                // as the tip is scheduled, not when it appears.
                if (lastShowTime == 0 || (now - lastShowTime) > DateUtils.DAY_IN_MILLIS) {
                    if (!WspTipHelper.isTipShowing(mContext)) {
                        // show tips
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if ( null == rootView) {
                                    return;
                                }
                                try {
                                    WspTipHelper.showTip(mContext, rootView.getWindowToken(),
                                            AppComponents.editorPackageName);
                                } catch (NullPointerException ex) {
                                    ex.printStackTrace();

                                }
                            }
                        }, 500);

                        PrefUtils.setLongPref("KEY_WSP_SHOW_TIME", System.currentTimeMillis());

                    }
                }
            }
        }

		if (!initialized) {
			return;
		}

		final Context newContext = mContext;
		final ThemeManager newTheme = emojiTheme;

        if (null != tabController)
            tabController.invalidate();

        EmojiStyle style = EmojiStyle.getInstance();

		// A new style instance means the current list data no longer matches. The page is reset
		// and initialized cleared, so theming waits, and message 1 rebuilds headers, tabs and
		// positions once the new style is loaded.
		if (dataSource != style) {

			bindDataSource();
			emojiSetId = dataSource.getStyleName();

			currentPage = -1;
			initialized = false;
			mHandler.obtainMessage(1).sendToTarget();
		}

		// The listener stays registered only while the style is still loading, and another refresh
		// is queued. If both branches queue message 1, the handler drops the duplicate once
		// loading completes.
		dataSource.setListener(this);
        if (dataSource.isReady()) {
            dataSource.setListener(null);
        } else {
			mHandler.obtainMessage(1).sendToTarget();
        }
    }

    /**
     * Registers this helper as the singleton's listener so readiness and fallback callbacks arrive
     * here.
     */
    private void bindDataSource() {
        EmojiStyle style = EmojiStyle.getInstance();
        style.setListener(this);
        dataSource = style;
    }

    private void showHints(Context context) {
        if (null == context)
            return;
        // The two hints apply to opposite kinds of source: the diff notice skips PackageLookup
        // sources, the smart tips require one.
        showDiffNotify(context);
        showSmartEmojiTips(context);
    }

    /**
     * Shows the icon of an emoji code in the image view, or its text in the text view
     * when no icon is available.
     */
    public static void bindEmojiIcon(Context context, TextView textView,
                                     ImageView imageView, String code) {

        bindEmojiIconForSet(context, SettingsHelper.getEmojiStyleKey(context), textView, imageView, code);
    }

    /**
     * The icon name is "uni_" plus the code with commas turned into underscores, so "ab,cd"
     * becomes "uni_ab_cd". A qualified style name uses the app's own drawable only for
     * "emojitype_n_". Otherwise it falls back to text, with the bundled typeface for
     * "emojitype_android_". An unqualified name is treated as a package whose drawable wins when
     * found.
     */
    public static void bindEmojiIconForSet(Context context, String emojiIconSet, TextView textView,
                                           ImageView imageView, String code) {

        String iconName;
        // A null code stands for 1f600, as icon "uni_1f600" or as text.
        if (null == code) {
            iconName = "uni_1f600";
        } else {
            iconName = "uni_" + code.replace(',', '_');
        }

        int iconResId = PrefUtils.getIdentifier2(context, iconName, "drawable");
		Context iconContext = context;
		Typeface typeface = null;

		if (SettingsHelper.isQualifiedStyleName(context, emojiIconSet)) {
			emojiIconSet = SettingsHelper.stripPackagePrefix(emojiIconSet);
			if ("emojitype_android_".equals(emojiIconSet)) {
				typeface = loadEmojiTypeface(context);
				iconResId = 0;
				iconContext = null;
			}
			else if (!"emojitype_n_".equals(emojiIconSet)) {
				iconContext = null;
				iconResId = 0;
			}
		} else {
			Context packageContext = AppStoreHelper.getPackageContext(context, emojiIconSet);
			if (packageContext != null){
				int idx = PrefUtils.getIdentifier2(packageContext, iconName, "drawable");
				if (idx != 0) {
					iconContext = packageContext;
					iconResId = idx;
				}
			}
		}

		// Both views are hidden first so exactly one ends up visible. textView may be null, in
		// which case nothing shows when no drawable is found; imageView must not be null.
		if (textView != null)
			textView.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);

		if (iconContext != null && iconResId != 0) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(ContextCompat.getDrawable(iconContext, iconResId));
		} else {
			if (textView != null) {
				textView.setVisibility(View.VISIBLE);
				textView.setTypeface(typeface);
				if (code == null)
					code = "1f600";
				textView.setText(codePointsToString(code));
			}

		}
    }

    /**
     * Shows once ever: the preference is set before the overlay is built. Only a source that is
     * also a PackageLookup and yields a wrapped context qualifies.
     */
    private void showSmartEmojiTips(final Context context) {
        if (null == context) {
            return;
        }

        if (!(dataSource instanceof PackageLookup)) {
            return;
        }

        if (PrefUtils.getBooleanPref("KEY_SMART_EMOJI_TIPS", false)) {
            return;
        }

        Context iconContext = dataSource.wrapContext(context);
        if (null == iconContext) {
            return;
        }

        PrefUtils.setBooleanPref("KEY_SMART_EMOJI_TIPS", true);
        String appLabel = ((PackageLookup) dataSource).getAppLabel();

        if (null == smartTipsView) {

            // With a null parent the attachToRoot flag has no effect; the view is added to
            // rootView by hand.
            smartTipsView = LayoutInflater.from(context).inflate(R.layout.smart_emoji_tips, null, true);
            smartTipsView.setAlpha(0);
            smartTipsView.animate().alpha(1).setDuration(1000).start();
            rootView.addView(smartTipsView);

            for (int i = 0; i < 4; ++i) {

                String code = smartTipCodes[i];

                // Cell views use consecutive ids starting at emojiTV1, emojiIV1 and emojiBgIV1,
                // one set per index 0 to 3.
                TextView textView = smartTipsView.findViewById(R.id.emojiTV1 + i);
                ImageView imageView = smartTipsView.findViewById(R.id.emojiIV1 + i);

                bindEmojiIcon(context, textView, imageView, code);

                ImageView bgView = smartTipsView.findViewById(R.id.emojiBgIV1 + i);
                IconSlot slot = dataSource.getIconSlot(context,
                        new Emoji(codePointsToString(code), code));
                // A background is set only for a positive id, and the id is resolved against the
                // wrapped context's resources.
                if (slot.tmp_icon_id > 0) {
                    bgView.setImageDrawable(ContextCompat.getDrawable(iconContext, slot.tmp_icon_id));
                }

            }

            TextView textTV = smartTipsView.findViewById(R.id.textTv);


            textTV.setText(context.getString(R.string.smart_emoji_tips, appLabel));

            // Shared by all three taps. The overlay is removed only if it still exists, and the
            // restore toast appears on every dismissal.
            final View.OnClickListener dismiss = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (smartTipsView != null) {
                        rootView.removeView(smartTipsView);
                        smartTipsView = null;
                        Toast.makeText(context, R.string.smart_emoji_restore_toast, Toast.LENGTH_LONG).show();
                    }
                }
            };

            smartTipsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss.onClick(view);
                    MobclickAgent.onEvent(context, "smart_emoji_show_tips", "back_onclick");
                }
            });

            smartTipsView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss.onClick(view);

                    ThemeManager theme = emojiTheme;
                    PrefUtils.setBooleanPref("KEY_SMART_EMOJI", false);

                    if (null != theme) {

                        // After applying the style, hide and show let show() compare dataSource
                        // with EmojiStyle.getInstance() and rebuild if the instance changed.
                        EmojiStyle.applyStyle(theme, null);

                        IndicatorHelper.this.hide();
                        IndicatorHelper.this.show();

                        if (null != panelListener) {
                            panelListener.updateLoadingState();
                        }
                    }

                    MobclickAgent.onEvent(context, "smart_emoji_show_tips", "no");

                }
            });

            smartTipsView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss.onClick(view);
                    PrefUtils.setBooleanPref("KEY_SMART_EMOJI", true);

                    MobclickAgent.onEvent(context, "smart_emoji_show_tips", "yes");
                }
            });
        }

    }

    /**
     * The check runs only when the source's key prefix differs from the one saved last time. The
     * prefix is saved first, so each prefix is checked once, and the notice appears only when
     * isIconSame reports a difference.
     */
    private void showDiffNotify(Context context) {
        if (null == dataSource) {
            return;
        }

        if (dataSource instanceof PackageLookup) {
            return;
        }

        String keyPrefix = dataSource.getKeyPrefix();
        String key = PrefUtils.getStringPref("KEY_HAS_CHECK_DIFF_OF_EMOJI", "");

        if (!TextUtils.equals(key, keyPrefix)) {

            PrefUtils.setStringPref("KEY_HAS_CHECK_DIFF_OF_EMOJI", keyPrefix);

            if (!dataSource.isIconSame(context)) {

                if (null == diffNotifyView) {

                    diffNotifyView = LayoutInflater.from(context)
                            .inflate(R.layout.emoji_diff_notify, null, true);

                    diffNotifyView.setAlpha(0);
                    diffNotifyView.animate().alpha(1).setDuration(1000).start();
                    rootView.addView(diffNotifyView);

                    final TextView textView = diffNotifyView.findViewById(R.id.emoji);
                    // Picks one of two sample characters depending on the platform level.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        textView.setText("\uD83D\uDE04");
                    } else {
                        textView.setText("\uD83D\uDE00");
                    }

                    final View.OnClickListener dismiss = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (diffNotifyView != null) {
                                rootView.removeView(diffNotifyView);
                                diffNotifyView = null;
                            }
                        }
                    };

                    diffNotifyView.setOnClickListener(dismiss);
                    diffNotifyView.findViewById(R.id.ok).setOnClickListener(dismiss);

                    DebugLog.warn("统计，emoji可能不一致提示框");
                    MobclickAgent.onEvent(mContext, "emoji_may_incorrect_hint");
                    // The learn-more link reuses this helper's onClick, which opens the FAQ.
                    diffNotifyView.findViewById(R.id.learnMore).setOnClickListener(this);

                }
            }
        }

    }

    /**
     * Reuses the existing adapter, so initEmojiList must already have run. initialized is set
     * first so the updateTheme call below proceeds. With currentPage at -1, selectPage selects the
     * tab without saving the previous position.
     */
    private void refreshAfterDataChange() {

        final EmojiStyle ds = dataSource;
        if (null == ds) {
            return;
        }

        initialized = true;

        buildHeaders();
        addHeaderViews();
        adapter.loadCategories();

        updateTheme(emojiTheme, false);

		final int scrollTo = PrefUtils.getIntPref(
                ds.getCurrentCategoryKey(),
                1);

        selectPage(scrollTo, true, true);
        scheduleScrollReset();

        // After the host lays out, the current tab is selected again with smooth set to true.
        ViewHelper.runAfterLayout(mParentView, true, new Runnable() {
            public void run() {
                if (currentPage >= 0 && null != tabController) {
                    tabController.selectTab(currentPage, true);
                }
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Applies the theme's typeface to every header; each HeaderInfo must already have a view from
     * addHeaderViews.
     */
    @Override
    public void onActivated() {

        if (emojiTheme == null || headers == null) {
            return;
        }

        for (HeaderInfo header : headers) {
            header.headerView.setTypeface(emojiTheme.getTypeface());
        }
    }

    /**
     * Undoes show(): unbinds the ad, restores the delete key, resets the tap routing and removes
     * both hint overlays. Removing an attached smart tip is logged as a dismissal.
     */
    @Override
    public void hide() {
        adResumed = false;
		if (adManager != null && innerAdView != null) {
			adManager.unbind(innerAdView);
		}

        if (null != tabController && null != tabController.getDeleteButton()) {
            tabController.getDeleteButton().setVisibility(View.VISIBLE);
        }

        currentState = -1;

        if (rootView != null) {
            if (diffNotifyView != null) {
                if (diffNotifyView.getParent() != null) {
                    rootView.removeView(diffNotifyView);
                }
                diffNotifyView = null;
            }

            if (smartTipsView != null) {
                if (smartTipsView.getParent() != null) {
                    rootView.removeView(smartTipsView);
                    MobclickAgent.onEvent(mContext, "smart_emoji_show_tips", "back_onhide");
                }
                smartTipsView = null;
            }
        }

    }

    /**
     * Out-of-range pages are clamped: above the last index to the last, below zero to 1. Example:
     * with 8 categories, 12 becomes 7 and -1 becomes 1. On a real change the tab moves and the old
     * page's position is saved, unless no page was selected before.
     */
    private void selectPage(int page, boolean smooth, boolean recordRecents) {

        final EmojiStyle ds = dataSource;
        if (null == ds) {
            return;
        }

        List<EmojiGroup> list = ds.getCategories();
        if (null == list) {
            return;
        }

        if (page > list.size() - 1) {
            page = list.size() - 1;
        } else if (page < 0) {
            page = 1;
        }

        if (currentPage != page) {
            tabController.selectTab(page, smooth);

            if (-1 != currentPage) {
                saveCurrentPosition(page, recordRecents);
                saveDataState();
            }
        }

        // The non-recording path only records the page, leaving the list where it is.
        if (!recordRecents) {
            currentPage = page;
            return;
        }

        final int scrollTo;
        int targetScroll = adapter.getCategoryStart(page);
        if (currentPage != page) {
            // On a page change the saved offset is restored, clamped to the category. Example: a
            // category spanning 40 to 100 with 35 visible children and rowCount 5 gives a right
            // bound of 100 − 30 = 70, so a saved 90 becomes 70. The last category is not reduced.
            targetScroll = PrefUtils.getIntPref(ds.getCurrentPageKey(page),
					targetScroll);
            int leftEdge = adapter.getCategoryStart(page);
            int rightEdge = adapter.getCategoryEnd(page);

            if (page < list.size() - 1) {
                final int visibleItems = emojiList.getChildCount();
                rightEdge -= visibleItems - rowCount;
            }

            if (rightEdge < leftEdge) {
                rightEdge = leftEdge;
            }

            if (targetScroll < leftEdge) {
                targetScroll = leftEdge;
            } else if (targetScroll > rightEdge) {
                targetScroll = rightEdge;
            }
        } else
        {
            // Selecting the current page again jumps to its start and saves that start as its
            // offset.
            PrefUtils.setIntPref(dataSource.getCurrentPageKey(page), targetScroll);
        }

        scrollTo = targetScroll;

        // Jumping only when needed avoids setting scrollingFlag with no scroll to clear it.
        if (layoutManager.findFirstVisibleItemPosition() != scrollTo) {
            layoutManager.scrollToPositionWithOffset(scrollTo, 0);
            scrollingFlag = true;
        }
        currentPage = page;
    }


    /**
     * Always stores newPage as the current category. With recordRecents, it also stores the first
     * visible position as the offset of the page being left, cp.
     */
    private void saveCurrentPosition(int newPage, boolean recordRecents) {

        final EmojiStyle ds = dataSource;
        final GridLayoutManager lm = layoutManager;
        final EmojiGridAdapter la = adapter;
        final int cp = currentPage;
        final Context myContext = mContext;

        if (null == ds || null == lm
                || null == la
                || null == myContext
                || cp == -1) {
            return;
        }

        PrefUtils.setIntPref(ds.getCurrentCategoryKey(), newPage);
        if (!recordRecents) {
            return;
        }

        int first = lm.findFirstVisibleItemPosition();
        int last = lm.findLastVisibleItemPosition();

        // At the very end of the list the first fully visible item is used instead, so a partly
        // hidden column is not saved.
        if (last == la.getItemCount() - 1) {
            first = lm.findFirstCompletelyVisibleItemPosition();
        }

        int position = la.getCategoryForPosition(last);
        int offset = first;
        // When the next category has scrolled into view, the offset is moved by how far it reaches
        // beyond one column. Example: first 40, last 74, next start 70 and rowCount 5 give 40 − (4
        // − 5) = 41.
        if (cp < position) {
            offset -= (last - la.getCategoryStart(position)) - (rowCount);
        }

        PrefUtils.setIntPref(ds.getCurrentPageKey(cp), offset);
    }

    void scheduleScrollReset() {
        // Each call schedules another task. The flag is cleared 1000 ms later, unless tabController
        // is still tracking the position.
        scrollTimer.schedule(new TimerTask() {
            public void run() {
                if (tabController != null && tabController.isTrackingPosition()) {
                    return;
                }
                recentlyScrolled = false;
            }
        }, 1000);
        // Set after the task is queued; the task clears it 1000 ms later on the Timer thread.
        recentlyScrolled = true;
    }

    /**
     * Converts comma separated hex code points into a string.
     */
    public static String codePointsToString(String codes) {
        // A lone code point skips the loop. Example: "41,42" is split at the comma and gives "AB".
        // Any part that is not hex, including the empty part after a trailing comma, makes
        // parseInt throw NumberFormatException.
        int pos = 0;
        int prev = 0;
        String range;
        StringBuilder result = new StringBuilder();

        if (-1 == codes.indexOf(',')) {
            return result.appendCodePoint(Integer.parseInt(codes, 16)).toString();
        }
        while (pos != -1) {
            pos = codes.indexOf(',', prev);
            range = pos == -1 ? codes.substring(prev, codes.length()) : codes.substring(prev, pos);
            prev = pos + 1;
            result.appendCodePoint(Integer.parseInt(range, 16));
        }
        return result.toString();
    }

    /**
     * Logs the tap and records usage. State 0 sends the text to the host's filter and any other
     * state inserts it. Taps in the matching editor arm the tip that show() may display.
     */
    public void onEmojiTap(int position, String unicode, String code) {

        EventTracker.onEvent(getContext(), "keyboard_emoji_emoji_tap");

        onEmojiSelected(unicode, code);

        if (panelListener != null) {
			if (currentState != 0) {
				panelListener.onTextChanged(unicode);
			} else {
				panelListener.filter(unicode);
			}
        }

		AppComponents.instance.onEmojiTap(mContext);

        if (!wspTipShown) {
            if (isWhatsAppTarget()) {
                wspTipShown = true;
            }
        }
    }

	/**
	 * Fixed page name for the host.
	 */
	@Override
	public String getName() {
		return "emoji";
	}

	@Override
	public void initView() {}

	@Override
	public void onPackageChanged(Context context, Intent packageInfo) {}

	@Override
	public void filter(String searchTerm) {}
}
