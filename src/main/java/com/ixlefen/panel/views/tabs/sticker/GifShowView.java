/*
 * Shows a horizontal two-row grid of sticker thumbnails and, while a finger rests on or drags
 * across them, a floating preview above the touched item that first shows the still thumbnail and
 * then animates the sticker's GIF. Touches go from the RecyclerView item-touch listener and a
 * GestureDetector into previewAtTouch, which picks the item and calls showPreview. Lifting the
 * finger commits the selected sticker by copying its raw resource to a cache file and passing the
 * path to NetworkUtils. The GIF is decoded on a background thread 200 ms after the preview
 * appears, and GifShowHandler then steps through its frames. selectedPosition, gifResId,
 * gifDecoder and previewView are the state these paths share.
 */
package com.ixlefen.panel.views.tabs.sticker;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.log.DebugLog;
import app.resources.PrefUtils;
import app.theme.ThemeManager;

import com.android.inputmethod.latin.utils.ViewLocationUtils;
import com.android.inputmethod.latin.utils.WeakRefHandler;
import com.fenvilin.keyboard.R;
import com.ixlefen.panel.views.tabs.gif.NetworkUtils;
import ui.ViewHelper;
import analytics.EventTracker;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifShowView extends FrameLayout {

	private ViewGroup container;
	private RecyclerView recyclerView;
	StickerAdapter adapter;
	GestureDetector mGestureDetector;
	private LinearSmoothScroller smoothScroller;
	private GridLayoutManager layoutManager;

	private int spanCount = 2;
	/**
	 * When false, the next idle scroll state only sets it back to true and skips the snap below.
	 */
	private boolean scrollAllowed = true;
	/**
	 * -1 means no type yet, so the first setCurrentType call records the type without saving
	 * anything.
	 */
	private int currentType = -1;

	private Context mContext;
	private Context resContext;

	ThemeManager theme;

	/**
	 * Adapter position of the item being previewed, or -1 for none; commitSelected acts only when
	 * it is not -1, and hidePreview resets it.
	 */
	int selectedPosition = -1;
	/**
	 * Pressed-state key background from the theme, drawn behind the selected item while its
	 * preview shows.
	 */
	Drawable keyBackground = null;
	View previewView = null;
	private StickView stickView;
	GifDecoder2 gifDecoder;
	/**
	 * Raw GIF resource of the current preview; a finished decode compares its own id with this to
	 * drop results for an item the finger has already left.
	 */
	private int gifResId;
	/**
	 * Message 0 shows one GIF frame per delivery; handleMessage reaches this view through
	 * getOwnerInstance and stops when that returns null.
	 */
	GifShowHandler handler = new GifShowHandler(this);

	public GifShowView(Context context, StickView stickView, Context resContext, ThemeManager theme) {
		super(context);
		this.stickView = stickView;
		this.resContext = resContext;
		this.theme = theme;
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_gif_show, this);

		container = this;
		recyclerView = (RecyclerView) findViewById(R.id.emoji_list);
		adapter = new StickerAdapter(resContext,stickView);
		recyclerView.setAdapter(adapter);
		// Needs the adapter created above, because it passes the theme into it.
		setTheme(theme, false);

		layoutManager = new GridLayoutManager(context, spanCount);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			private boolean scrolledLeft;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Keeps the direction of the last scroll step for the idle handler below.
				scrolledLeft = dx < 0;
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					if (!scrollAllowed) {
						scrollAllowed = true;
					} else {
						// Snap only after a leftward scroll that leaves a column cut off at the
						// left edge: e.g. n1 = 4, n2 = 6 gives n = 4 and scrolls back so column 4
						// starts at the edge, while a rightward scroll gives n = 6, equal to n2,
						// so nothing moves.
						int n1 = layoutManager.findFirstVisibleItemPosition();
						int n2 = layoutManager.findFirstCompletelyVisibleItemPosition();

						if (n1 != n2 && n2 != RecyclerView.NO_POSITION) {
							int n = scrolledLeft ? n1 : n2;

							if (n2 != n) {
								smoothScroller.setTargetPosition(n);
								layoutManager.startSmoothScroll(smoothScroller);
							}
						}
					}
				}
			}
		});

		smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
			@Override
			public PointF computeScrollVectorForPosition(int targetPosition) {
				return layoutManager.computeScrollVectorForPosition(targetPosition);
			}

			@Override
			protected float calculateSpeedPerPixel(DisplayMetrics dm) {
				// Time per pixel is 5 / density ms, e.g. 2.5 ms at density 2.0, so the snap is
				// slow enough to see.
				return 5f / dm.density;
			}

			@Override
			protected int getHorizontalSnapPreference() {
				// Lines the target's start edge up with the list's left edge, so the snapped
				// column is fully in view.
				return SNAP_TO_START;
			}
		};

		// Waits for the first layout so the layout manager has positions; since currentType is
		// still -1, this call only records the saved type.
		ViewHelper.runAfterLayout(recyclerView, false, new Runnable() {
			@Override
			public void run() {
				if (context != null)
					setCurrentType(PrefUtils.getIntPref("GIF_KEY_CUR_TYPE", 0), true, true);
			}
		});

		recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean b) {

			}

			@Override
			public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						// The parent is cast to ViewPager; stopping it from intercepting keeps
						// horizontal drags here so they move the preview instead of switching
						// pages.
						ViewPager parent = (ViewPager) getParent();
						if (parent != null) {
							parent.requestDisallowInterceptTouchEvent(true);
						}

						previewAtTouch(event);
						break;
					case MotionEvent.ACTION_CANCEL:
						Log.d("", "checkup_onTouchEvent");
						hidePreview();
						break;
					case MotionEvent.ACTION_UP:
						// Commit before hiding, because hidePreview resets selectedPosition to -1.
						commitSelected();

						Log.d("", "checkup_onTouchEvent");
						hidePreview();
						break;
				}

			}

			@Override
			public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
				// Every event goes to the gesture detector first so it can see taps and long
				// presses; if it does not consume the event and a preview is showing, the touch is
				// captured so later moves reach onTouchEvent, and an up here commits. With no
				// preview the list scrolls normally.
				if (!mGestureDetector.onTouchEvent(event)) {
					if (isPreviewShowing()) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							commitSelected();

							Log.d("", "checkup_onInterceptTouchEvent");
							hidePreview();
						}
						return true;
					}
					return false;
				}
				return false;
			}
		});

		// Created after the touch listener above, but touches only arrive once init has returned,
		// so it is set by then.
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				Log.d("", "checkup_onSingleTapUp");
				hidePreview();
				// Returning true makes onInterceptTouchEvent return false, so the tap still
				// reaches the item's click listener.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent event) {
				// A long press is what first opens a preview; later moves go through onTouchEvent.
				previewAtTouch(event);
			}
		});
	}

	public void scrollToTop() {
		recyclerView.scrollToPosition(0);
	}

	public void scrollToEnd() {
		recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
	}

	private void previewAtTouch(MotionEvent event) {
		View target = recyclerView.findChildViewUnder(event.getX(), event.getY());
		if (target == null) {
			// Coordinates are relative to the list, so with height 400 the preview hides only once
			// y < -200; a touch between items just returns.
			boolean shouldHide = event.getY() < -recyclerView.getHeight() / 2;
			if (shouldHide) {
				hidePreview();
			}
			return;
		}

		int[] loc = ViewLocationUtils.TMP_LOCATION;
		target.getLocationInWindow(loc);

		int position = recyclerView.getChildAdapterPosition(target);
		if (position < 0) {
			return;
		}
		if (selectedPosition == position) {
			// Moving within the same item keeps its running animation instead of restarting it.
			return;
		}
		if (gifDecoder != null) {
			gifDecoder.stop();
		}

		int n1 = layoutManager.findFirstVisibleItemPosition();
		int n2 = layoutManager.findLastVisibleItemPosition();
		int n3 = layoutManager.findFirstCompletelyVisibleItemPosition();
		int n4 = layoutManager.findLastCompletelyVisibleItemPosition();

		// partly visible items at either edge are previewed only when most of them is on screen
		boolean shouldPreview = position >= n3 && position <= n4;
		if (!shouldPreview) {
			if (position >= n1 && position < n3) {
				// With item width 100, loc[0] = -50 passes (-50 > -66) while -70 does not.
				shouldPreview = loc[0] > -target.getWidth() * 0.66f;
			} else if (position > n4 && position <= n2) {
				// With container width 1080 and item width 100, loc[0] = 1020 leaves 60 pixels on
				// screen, below 66, so the item is not previewed.
				shouldPreview = container.getWidth() - loc[0] > target.getWidth() * 0.66f;
			}
		}

		if (shouldPreview) {
			StickerAdapter.StickerItem item = adapter.getItem(position);
			if (item == null) {
				return;
			}

			// Set before showPreview, which uses it to give only this item the key background.
			selectedPosition = position;
			showPreview(resContext, item.preview, item.gifResId, target);
		} else {
			hidePreview();
		}
	}

	private void commitSelected() {
		if (selectedPosition != -1) {
			StickerAdapter.StickerItem item = adapter.getItem(selectedPosition);
			if (item != null) {
				commitSticker(mContext, resContext, item.gifResId);
			}
		}
	}

	/**
	 * Copies the GIF to the cache, logs an event with the resource name and passes 2 and the file
	 * path to NetworkUtils.commitFile; returns false when no file was written or context is null.
	 */
	public static boolean commitSticker(Context context, Context resContext, int gifResId) {

		String filename = saveGifToCache(context, resContext, gifResId);
		if(filename == null) {
			return false;
		}
		if (context == null) {
			return false;
		}
		EventTracker.onEvent(context, "commit_sticker", resContext.getResources().getResourceName(gifResId));
		NetworkUtils.commitFile(context, 2, filename);
		return true;
	}

	/**
	 * Copies raw resource gifResId from resContext into gifCache under the external files
	 * directory and returns the path, or null, since every exception is caught and printed. The
	 * name joins the package name's hashCode and the resource id, so one sticker always maps to
	 * one file that each commit overwrites.
	 */
	static String saveGifToCache(Context context, Context resContext, int gifResId) {
		String rtn = null;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			String cacheFolder = context.getExternalFilesDir("").getPath() + "/gifCache";
			File folder = new File(cacheFolder);
			if (!folder.exists() && !folder.mkdirs()){
				return rtn;
			}
			if (resContext == null) {
				return rtn;
			}
			String identifier = resContext.getPackageName();
			String filename = cacheFolder + File.separator + "sticker_" + identifier.hashCode() + "_" + gifResId + ".gif";
			inputStream = resContext.getResources().openRawResource(gifResId);
			outputStream = new FileOutputStream(filename);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.flush();
			// Closeable.close has no effect on an already closed stream, so the repeat in finally
			// matters only when an exception skipped these lines.
			inputStream.close();
			outputStream.close();
			// Set only after the whole copy, so a failed write still returns null.
			rtn = filename;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(inputStream);
			closeQuietly(outputStream);
		}
		return rtn;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * notifyDataSetChanged rebinds the items, and because showPreview set each visible holder's
	 * lastTheme to 0, bind puts back every item's themed background. Frame messages stop because
	 * handleMessage checks isPreviewShowing first.
	 */
	public void hidePreview() {
		if(gifDecoder != null) {
			gifDecoder.stop();
			gifDecoder.recycle();
		}
		selectedPosition = -1;
		if (previewView != null && previewView.getVisibility() == View.VISIBLE) {
			previewView.setVisibility(View.INVISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	private void setCurrentType(int type, boolean jumpPage, boolean isTypeChange) {
		// Only a switch between two set types is saved; the scroll position goes under the old
		// type, since currentType still holds it.
		if (currentType != type && -1 != currentType) {
			saveScrollPosition(type, isTypeChange);
		}
		currentType = type;
	}

	private void saveScrollPosition(int type, boolean isTypeChange) {
		PrefUtils.setIntPref("GIF_KEY_CUR_TYPE", type);
		if (isTypeChange) {
			int firstVisible = layoutManager.findFirstVisibleItemPosition();
			int lastVisible = layoutManager.findLastVisibleItemPosition();
			int firstCompletely = layoutManager.findFirstCompletelyVisibleItemPosition();
			// When the last item is on screen, the first fully visible item is stored instead of
			// the first visible one, e.g. first visible 20 and first fully visible 22 stores 22.
			int n = lastVisible == (adapter.getItemCount() - 1) ? firstCompletely : firstVisible;
			PrefUtils.setIntPref("GIF_KEY_CUR_PAGE_IN_TYPE_" + currentType, n);
		}
	}

	private boolean isPreviewShowing() {
		return previewView != null && previewView.getVisibility() == View.VISIBLE;
	}

	public void showPreview(final Context context, int previewResId, final int gifResId, final View anchor) {
		final int width = container.getWidth();
		final int height = container.getHeight();

		// Nothing can be placed before the container has a size.
		if (width == 0 || height == 0) {
			return;
		}

		if (previewView == null) {
			// Added to the window's content view so it draws over the list; if no such view is
			// found it is inflated but never attached.
			previewView = LayoutInflater.from(mContext).inflate(R.layout.gif_preview, null, false);
			ViewGroup vg = (ViewGroup) container.getRootView().findViewById(android.R.id.content);
			if (vg != null) {
				vg.addView(previewView);
			}
		} else {
			previewView.setVisibility(View.VISIBLE);
		}

		// Drops frames still queued from the previous item's animation.
		handler.removeMessages(0);

		final ImageView previewImage = (ImageView) previewView.findViewById(R.id.gif_preview);
		final ImageView bubble = (ImageView) previewView.findViewById(R.id.bubble_down_iv);
		previewImage.setImageDrawable(ContextCompat.getDrawable(context, previewResId));
		// Kept invisible until the runnable below has placed it, so it never shows at the old
		// spot.
		previewImage.setAlpha(0f);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				int[] loc = ViewLocationUtils.TMP_LOCATION;
				anchor.getLocationInWindow(loc);

				previewImage.setAlpha(1f);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
				LinearLayout.LayoutParams bubbleLp = (LinearLayout.LayoutParams) bubble.getLayoutParams();
				// Puts the image's bottom edge at the anchor's top.
				lp.topMargin = loc[1] - previewImage.getHeight();
				// Centres the image over the anchor and clamps it to the container: anchor x 20,
				// width 100 and image width 300 give 20 - 100 = -80, so the margin becomes 0; the
				// right side is clamped the same way.
				int left = loc[0] - (previewImage.getWidth() - anchor.getWidth()) / 2;
				if (left > 0) {
					if (left + previewImage.getWidth() > container.getWidth()) {
						lp.leftMargin = container.getWidth() - previewImage.getWidth();
					} else {
						lp.leftMargin = left;
					}
				} else {
					lp.leftMargin = 0;
				}

				// The bubble points at the anchor's centre even when the image has been clamped.
				bubbleLp.leftMargin = loc[0] + anchor.getWidth() / 2;
				bubble.setLayoutParams(bubbleLp);
				previewImage.setLayoutParams(lp);
			}
		};
		// Before its first layout the image has width 0, so positioning waits until its size is
		// known.
		if (previewImage.getWidth() == 0) {
			ViewHelper.runAfterLayout(previewImage, false, runnable);
		} else {
			runnable.run();
		}

		this.gifResId = gifResId;
		previewView.removeCallbacks(loadGifRunnable);
		// Restarting the 200 ms delay means that passing quickly over items only decodes the one
		// the finger stops on.
		previewView.postDelayed(loadGifRunnable, 200);

		int n1 = layoutManager.findFirstVisibleItemPosition();
		int n2 = layoutManager.findLastVisibleItemPosition();
		for (int i = n1; i <= n2; i++)
			if (i != RecyclerView.NO_POSITION) {
				// Children are looked up by their offset from the first visible position; setting
				// lastTheme to 0 makes the next bind restore the themed background.
				View v = recyclerView.getChildAt(i - n1);
				if (v != null) {
					StickerAdapter.StickerViewHolder holder = (StickerAdapter.StickerViewHolder) recyclerView.getChildViewHolder(v);
					if (holder != null) {
						holder.lastTheme = 0;
						if (holder.mPos == selectedPosition) {
							holder.itemView.setBackgroundDrawable(keyBackground);
						} else {
							holder.itemView.setBackgroundDrawable(null);
						}
					}
				}
			}
	}

	public void recycle() {
		// A decode thread that reads resContext after this returns without decoding.
		resContext = null;
		if (gifDecoder != null) {
			gifDecoder.stop();
			gifDecoder.recycle();
		}
		if(previewView != null) {
			previewView.removeCallbacks(loadGifRunnable);
		}
		this.theme = null;
	}

	/**
	 * Runs on the UI thread after the delay: drops the current decoder, then reads the whole GIF
	 * on a new thread and posts the result back through handler. resId holds the id at this
	 * moment, so the posted check can drop the decoder if the preview moved to another sticker or
	 * closed meanwhile.
	 */
	Runnable loadGifRunnable = new Runnable() {
		@Override
		public void run() {
			if (gifDecoder != null) {
				gifDecoder.stop();
				gifDecoder.recycle();
			}
			gifDecoder = null;
			final int resId = gifResId;

			try {
				// read gif
				new Thread() {
					@Override
					public void run() {
						handler.removeMessages(0);
						Context rc = resContext;
						if (rc == null) {
							return;
						}
						if (resId == 0) {
							return;
						}
						final GifDecoder2 decoder = new GifDecoder2();
						InputStream inputStream = rc.getResources().openRawResource(resId);
						try {
							decoder.read(inputStream);
						} finally {
							closeQuietly(inputStream);
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (gifResId != resId || !isPreviewShowing()) {
									decoder.recycle();
									return;
								}
								if (gifDecoder != null) {
									gifDecoder.stop();
									gifDecoder.recycle();
								}
								gifDecoder = decoder;
								// Starts the frame loop; each handled message queues the next one.
								handler.sendEmptyMessage(0);
							}
						});
					}
				}.start();
			} catch (Exception e) {
			}
		}
	};

	private static class GifShowHandler extends WeakRefHandler<GifShowView> {

		GifShowHandler(GifShowView thiz) {
			super(thiz);
		}

		@Override
		public void handleMessage(Message msg) {
			GifShowView thiz = getOwnerInstance();
			if (thiz == null) {
				return;
			}
			if (msg.what == 0) {
				GifDecoder2 gifDecoder = thiz.gifDecoder;
				if (!thiz.isPreviewShowing()) {
					return;
				}
				View rootView = thiz.previewView;
				if (rootView == null) {
					return;
				}
				if (gifDecoder == null) {
					return;
				}

				ImageView previewView = (ImageView) rootView.findViewById(R.id.gif_preview);
				if (gifDecoder.advance()) {
					previewView.setImageBitmap(gifDecoder.getNextFrame());
					long delay = gifDecoder.getNextDelay();
					// A 0 delay becomes 200 ms, so a frame of delay 100 waits 100 ms but a frame
					// of delay 0 waits 200 ms.
					sendEmptyMessageDelayed(0, delay == 0 ? 200 : delay);
				} else {
					// With STATUS_FORMAT_ERROR the GIF resource is drawn as a plain drawable instead of
					// frame by frame.
					if (gifDecoder.getStatus() == GifDecoder2.STATUS_FORMAT_ERROR) {
						try {
							if (thiz.resContext == null) {
								return;
							}
							if (thiz.gifResId == 0) {
								return;
							}
							previewView.setImageDrawable(ContextCompat.getDrawable(thiz.resContext, thiz.gifResId));
						} catch (Exception e) {
							Log.e("GifShowView", "handleMessage: ", e);
						}
					}
				}
			}
		}
	}

	/**
	 * Passes the theme to the adapter, rebinding now unless isDelay is set, and keeps the key
	 * drawable used to mark the selected item. For a state list whose setState call reports a
	 * change, only the pressed drawable is kept; otherwise the whole drawable is used.
	 */
	public void setTheme(ThemeManager theme, boolean isDelay) {
		if(theme == null) {
			return;
		}
		adapter.setTheme(theme);
		if (!isDelay) {
			adapter.notifyDataSetChanged();
		}
		DebugLog.verbose("resAdapter:" + adapter.toString());

		Drawable keyBacground = theme.getDrawableCaching("btn_kb_key", true);
		if (keyBacground instanceof StateListDrawable) {
			StateListDrawable stateListDrawable = (StateListDrawable) keyBacground;
			if (stateListDrawable.setState(ThemeManager.STATE_ENABLED_PRESSED)) {
				keyBacground = stateListDrawable.getCurrent();
			}
		}
		this.keyBackground = keyBacground;
	}
}
