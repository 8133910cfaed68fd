/*
 * Supplies the sticker grid: loadItems scans drawable pairs sticker_N and stickerface_N for N from
 * 1 to maxItems and stops at the first missing one, so the items are always an unbroken run
 * starting at 1. Each holder shows the stickerface thumbnail and, when the theme changed since its
 * last bind, applies the theme's key background turned into a state list that is transparent
 * unless pressed. Item clicks pass the GIF id to stickView.onStickerClick, and touch-down calls
 * stickView.onItemPressed.
 */
package com.ixlefen.panel.views.tabs.sticker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.resources.PrefUtils;
import app.theme.ThemeManager;

import com.fenvilin.keyboard.R;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter {

	class StickerViewHolder extends RecyclerView.ViewHolder {
		ImageView previewView;
		/**
		 * Position of the last bind, or -1 when bind returned early; the click listener reads the
		 * item at this position.
		 */
		int mPos = -1;
		/**
		 * themeTime at the last background update; any other value makes bind restyle the item,
		 * which is why showPreview sets it to 0.
		 */
		long lastTheme = -1;

		public StickerViewHolder(View itemView) {
			super(itemView);
			previewView = (ImageView) itemView.findViewById(R.id.gif_preview);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (stickView != null) {
						StickerItem item = items.get(mPos);
						stickView.onStickerClick(item.gifResId);
					}
				}
			});

			itemView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					event.getAction();
					if (stickView == null) {
						return false;
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						stickView.onItemPressed(-1, 0);
					}
					// Returns false so the touch still reaches the click listener and the list's
					// own handling.
					return false;
				}
			});
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void bind(int pos) {
			mPos = -1;
			if (stickView == null) {
				return;
			}
			mPos = pos;
			StickerItem item = items.get(pos);
			previewView.setImageDrawable(ContextCompat.getDrawable(context, item.preview));
			ThemeManager theme = StickerAdapter.this.theme;
			// For example, with lastTheme 0 and themeTime set by setTheme, the background is
			// rebuilt once and later binds skip this until the next setTheme.
			if (lastTheme != themeTime && theme != null) {
				lastTheme = themeTime;
				Drawable d = theme.getDrawableCaching("btn_kb_key", true);
				if (d instanceof StateListDrawable) {
					StateListDrawable old = (StateListDrawable) d;
					StateListDrawable s1 = new StateListDrawable();
					// setState returns true only when the pressed state changes the drawable;
					// otherwise the theme drawable is used as it is.
					if (old.setState(ThemeManager.STATE_ENABLED_PRESSED)) {
						s1.addState(ThemeManager.STATE_ENABLED_PRESSED, old.getCurrent());
						s1.addState(ThemeManager.STATE_ENABLED, new ColorDrawable(Color.TRANSPARENT));
						d = s1;
					}
				}
				// The background's padding is copied to the item so the thumbnail sits inside the
				// key frame; padding is one Rect shared by every holder.
				d.getPadding(padding);
				itemView.setBackgroundDrawable(d);
				itemView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
			}
		}
	}

	class StickerItem {
		int gifResId;
		int preview;
	}

	int maxItems = 40;
	Rect padding;
	ArrayList<StickerItem> items;
	private Context context;

	long themeTime = 0;
	Drawable keyBackground = null;
	ColorStateList textColor;
	int shadowColor;
	private ThemeManager theme;
	private Context mContext;
	private StickView stickView;

	public StickerAdapter(Context context, StickView stickView) {
		this.mContext = context;
		this.stickView = stickView;
		padding = new Rect();
		items = new ArrayList<>();
		loadItems(this.mContext);
	}

	/**
	 * Items are cleared first, so calling this again replaces the list rather than adding to it.
	 */
	void loadItems(Context context) {
		items.clear();
		this.context = context;
		for (int i = 0; i < maxItems; i++) {
			String resname = "sticker_" + (i + 1);
			int gifResId = PrefUtils.getIdentifier2(this.context, resname, "drawable");
			if (gifResId == 0) {
				break;
			}
			String previewResName = "stickerface_" + (i + 1);
			int previewResId = PrefUtils.getIdentifier2(this.context, previewResName, "drawable");
			if (previewResId == 0) {
				break;
			}
			StickerItem item = new StickerItem();
			item.gifResId = gifResId;
			item.preview = previewResId;
			items.add(item);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((StickerViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public void bindHolder(StickerViewHolder holder, int position) {
		holder.bind(position);
	}

	public StickerViewHolder createHolder(ViewGroup parent, int viewType) {
		return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item, parent, false));
	}

	void setTheme(ThemeManager theme) {
		this.theme = theme;
		// The new timestamp makes every holder restyle on its next bind; this method does not
		// rebind, and GifShowView.setTheme calls notifyDataSetChanged unless asked to delay.
		themeTime = System.currentTimeMillis();
		textColor = theme.getColorStateList("key_text_color");
		shadowColor = theme.getColor("text_shadow_color");
	}

	public StickerItem getItem(int selectedPosition) {
		// Returns null for any position out of range, including -1, which callers use for "nothing
		// selected".
		if (selectedPosition < 0 || selectedPosition >= items.size()) {
			return null;
		}
		return items.get(selectedPosition);
	}
}
