/*
 * Drives a RecyclerView of emoji cells from the categories of the host's emoji style, flattened
 * into one run of positions. loadCategories records where each category starts, so binding can
 * turn a flat position into a category and an index inside it. Binding then picks the skin-tone
 * variant and shows the emoji either as text in the style's typeface or as an image. Images loaded
 * from a file path are submitted to a TaskRunner. Its callback stores the decoded drawable in the
 * ImageView tag and posts a message so that ImageHandler puts that drawable on the view.
 */
package app.emoji.grid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.PrefUtils;
import app.resources.TaskRunner;

import com.android.inputmethod.latin.utils.WeakRefHandler;
import com.fenvilin.keyboard.R;

import emoji.model.Emoji;
import emoji.model.EmojiGroup;
import emoji.model.IconSlot;

import java.util.ArrayList;
import java.util.List;

public class EmojiGridAdapter extends RecyclerView.Adapter {

    /**
     * Fallback state set: withPressedState uses it to pull a pressed-looking child out of a state
     * list that does not react to PrefUtils.STATE_PRESSED.
     */
    public static int[] pressedStates = new int[]{android.R.attr.state_pressed, android.R.attr.state_single};

    /**
     * Supplies row count, data source, theme, tone suffix and tap and scroll handling; recycle
     * nulls it, after which binds, clicks and touches do nothing.
     */
    IndicatorHelper host;

    List<EmojiGroup> categories;

    /**
     * Flat position of each category's first emoji, e.g. categories of sizes 3, 5 and 2 give {0,
     * 3, 8} and a totalCount of 10.
     */
    int[] categoryOffsets;

    EmojiStyle emojiSet;

    /**
     * Taken from the host once; cells within rowCount positions of a category's start or end get
     * doubled side padding.
     */
    int rowCount;

    int totalCount = 0;

    int itemPadding = 0;


    Handler mHandler;

    TaskRunner<PendingImage> imageQueue;

    /**
     * Bumped by setColor; each itemView's tag holds the version its background was built for, and
     * a mismatch makes bindEmoji rebuild the background.
     */
    Integer themeVersion = 0;

    /**
     * setCellSize replaces zero or negative values with 56.
     */
    private int cellSize = 0;

    /**
     * Text color for emoji drawn as text; defaults to opaque white.
     */
    int mColor = 0xFFFFFFFF;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEmojiHolder((EmojiViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEmojiHolder(parent, viewType);
    }

    /**
     * host must be assigned before loadCategories, which reads host.dataSource.
     */
    public EmojiGridAdapter(final Context context, IndicatorHelper parent) {
        mHandler = new ImageHandler(this);
        imageQueue = new TaskRunner<>(2);
        imageQueue.setFifo(false);
        host = parent;
        rowCount = host.getRowCount();
        loadCategories();
        itemPadding = context.getResources().getDimensionPixelOffset(R.dimen.emoji_item_horizontal_padding);
        imageQueue.setCallback(new TaskRunner.TaskCallback<PendingImage>() {
            @Override
            public void onTaskComplete(PendingImage result) {
                applyImage(result);
            }

            // Drops a result when the adapter was recycled or the view was detached or hidden, so
            // no drawable is delivered for a cell that is no longer shown.
            public void applyImage(PendingImage pi) {
                if (emojiSet == null) return;

                ImageView imageView = pi.imageView;
                if (imageView == null) return;

                if (imageView.getParent() == null) return;

                // Confirm that the visibilities of the views are valid.
                if (imageView.getVisibility() != View.VISIBLE) return;

                Object tag = imageView.getTag();

                if (tag == null) return;

                // A cell rebound to another emoji carries a different path in its tag, so a stale
                // decode is discarded here; on a match the tag is replaced by the decoded
                // drawable.
                if (tag instanceof String) {
                    if (!TextUtils.equals((String) tag, pi.imagePath))
                        return;

                    imageView.setTag(createBitmapDrawable(context, pi.imagePath));

                } else if (tag instanceof Integer) {
                    if ((((Integer) tag).intValue() == pi.resourceId)) {
                        if (pi.context != null) {
                            try {

                                imageView.setTag(ContextCompat.getDrawable(pi.context, pi.resourceId));

                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Message 1 carries the view; ImageHandler applies the tag only if it is now a
                // Drawable, so a tag that stayed a String or Integer changes nothing.
                Message msg = mHandler.obtainMessage(1);
                msg.obj = imageView;
                mHandler.sendMessage(msg);

            }
        });

    }

    /**
     * Decodes the image file at the path and scales by setting the target density to the screen
     * dpi times the style scale, e.g. 480 dpi and scale 0.5 give 240; returns null after recycle.
     */
    Drawable createBitmapDrawable(Context context, String imagePath) {
        if (emojiSet == null) return null;

        Drawable bmpDraw = new BitmapDrawable(context.getResources(), imagePath);
        ((BitmapDrawable) bmpDraw).setTargetDensity((int) (context.getResources().getDisplayMetrics().densityDpi * emojiSet.getScale()));
        return bmpDraw;
    }

    /**
     * Neither change is visible until cells are bound again; this method does not notify the
     * adapter.
     */
    public void setColor(int color) {
        mColor = color;
        themeVersion++;
    }

    /**
     * If the style returns no categories, the previous categories and offsets are kept. Otherwise
     * offsets are running totals: sizes 3, 5 and 2 give 0, 3, 8 and totalCount 10.
     */
    void loadCategories() {
        emojiSet = host.dataSource;
        ArrayList<EmojiGroup> _categories = emojiSet.getCategories();
        if (_categories == null) return;
        categories = _categories;
        categoryOffsets = new int[categories.size()];
        totalCount = 0;
        for (int i = 0; i < categories.size(); i++) {
            categoryOffsets[i] = totalCount;
            totalCount += categories.get(i).list.size();
        }
    }

    public int getItemPadding() {
        return itemPadding;
    }

    /**
     * An index outside the offsets array yields 0.
     */
    public int getCategoryStart(int index) {
        if (index >= 0 && index < categoryOffsets.length)
            return categoryOffsets[index];
        else
            return 0;
    }

    /**
     * Inclusive last position: with offsets {0, 3, 8} and 10 items, index 1 gives 7 and index 2
     * gives 9.
     */
    public int getCategoryEnd(int index) {
        if (index < categoryOffsets.length - 1) {
            return categoryOffsets[index + 1] - 1;
        } else {
            return totalCount - 1;
        }
    }

    /**
     * Linear scan over the categories. With offsets {0, 3, 8}, position 4 lies in [3, 8) and gives
     * 1; a position past every range is clamped to the last category, and empty or mismatched
     * lists give -1.
     */
    public int getCategoryForPosition(int position) {

        if (categories.size() != categoryOffsets.length)
            return -1;

        if (categories.size() == 0 || categoryOffsets.length == 0) {
            return -1;
        }

        int category = 0;

        for (; category < categoryOffsets.length; category++) {
            int myCount = categories.get(category).list.size();

            if (position >= categoryOffsets[category] && position < categoryOffsets[category] + myCount)
                break;
        }

        if (category > categoryOffsets.length - 1) {
            category = categoryOffsets.length - 1;
        }
        return category;
    }

    public int[] getCategoryOffsets() {
        return categoryOffsets;
    }

    /**
     * Non-StateListDrawable input is returned as is. A list whose state changes under
     * STATE_PRESSED is kept. Otherwise a new list is built: when pressed, it shows the child
     * picked by pressedStates, or translucent white if that set changes nothing; otherwise it is
     * transparent.
     */
    public static Drawable withPressedState(Drawable drawable) {
        if (drawable instanceof StateListDrawable) {
            StateListDrawable stateList = (StateListDrawable) drawable;
            int[] pressedState = PrefUtils.STATE_PRESSED;
            if (!stateList.setState(pressedState)) {
                StateListDrawable newList = new StateListDrawable();
                if (stateList.setState(pressedStates)) {
                    newList.addState(PrefUtils.STATE_PRESSED, stateList.getCurrent());

                } else {
                    newList.addState(PrefUtils.STATE_PRESSED, new ColorDrawable(0x88ffffff));

                }
                newList.addState(PrefUtils.STATE_NONE, new ColorDrawable(0));
                stateList = newList;

            }
            drawable = stateList;
        }
        return drawable;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }


    public void bindEmojiHolder(EmojiViewHolder vh, int position) {
        vh.bindEmoji(position);
    }

    public EmojiViewHolder createEmojiHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_item, parent, false);
        return new EmojiViewHolder(view);
    }

    /**
     * After this, bindEmoji returns early, clicks and touches are ignored and queued image results
     * are dropped.
     */
    public void recycle() {
        host = null;
        categories = null;
        emojiSet = null;
    }

    /**
     * Rebinds every cell.
     */
    public void setCellSize(int cellSize) {
        this.cellSize = cellSize;
        if (this.cellSize <= 0)
            this.cellSize = 56;
        notifyDataSetChanged();
    }


    /**
     * Keeps the position, text and code of the last bind; the click listener reports those values.
     */
    class EmojiViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        String emojiText = null;
        private int position;
        private String emojiCode;

        public EmojiViewHolder(View itemView) {
            super(itemView);

            this.imageView = (ImageView) itemView.findViewById(R.id.image_emoji);
            this.textView = (TextView) itemView.findViewById(R.id.emoji_txt);

            // Cells bound with empty text are made invisible, so they fail the visibility check
            // and never report a tap.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (host == null) return;
                    if (v.getVisibility() != View.VISIBLE)
                        return;
                    if (TextUtils.isEmpty(emojiText))
                        return;
                    if (TextUtils.isEmpty(emojiCode))
                        return;

                    host.onEmojiTap(position, emojiText, emojiCode);

                }
            });
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (host == null) return false;
                    // Returning false leaves the event to normal handling, so the click listener
                    // still fires.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        host.dispatchScroll(-1, 0);
                    }

                    return false;
                }
            });

        }

        /**
         * Returns early, leaving the cell's previous content, when the host is gone or the style
         * is missing or not ready.
         */
        public void bindEmoji(int pos) {
            if (host == null) return;
            if (emojiSet == null) return;
            if (!emojiSet.isReady()) return;


            int firstEmojiPositionForParent;

            // Rebuilt only when the theme version changed since this itemView was last styled.
            if (themeVersion != itemView.getTag()) {
                try {
                    Drawable drawable = host.emojiTheme.getDrawableCaching("emoji_btn_kb_key", true);
                    itemView.setBackgroundDrawable(withPressedState(drawable));
                    itemView.setTag(themeVersion);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

            this.position = pos;

            int category = getCategoryForPosition(position);

            if (category < 0) return;
            firstEmojiPositionForParent = categoryOffsets[category];

            // A negative index means the position lies before the chosen category and the cell is
            // left as it was.
            int emojiIndexInCategory = position - firstEmojiPositionForParent;

            if (emojiIndexInCategory < 0)
                return;

            Emoji emoji = categories.get(category).list.get(emojiIndexInCategory);
            String tone = host.getToneSuffix();

            emojiText = emoji.text;
            emojiCode = emoji.code;

            //Apply tone
            if (emoji.hasSkin()) {
                if (!TextUtils.isEmpty(tone)) {
                    emoji.curTone = emoji.getToneByToneCode(tone);
                    if (emoji.curTone != null) {
                        emojiText = emoji.curTone.text;
                        emojiCode = emoji.curTone.code;
                    }

                } else
                    emoji.curTone = emoji;
            }

            // Image lookups below use the tone variant when one is set.
            if (emoji.curTone != null)
                emoji = emoji.curTone;


            if (TextUtils.isEmpty(emojiText)) {
                itemView.setVisibility(View.INVISIBLE);
                imageView.setImageDrawable(null);
            } else {
                itemView.setVisibility(View.VISIBLE);
                // Styles with skin tones render the emoji as colored text in their typeface
                // instead of an image.
                if (emojiSet.hasSkinTones()) {
                    imageView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(emojiText);
                    if (textView.getCurrentTextColor() != mColor)
                        textView.setTextColor(mColor);
                    if (textView.getTypeface() != emojiSet.getTypeface(host.getContext()))
                        textView.setTypeface(emojiSet.getTypeface(host.getContext()));
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    Context ctx;
                    // A non-zero tmp_icon_id on the emoji is loaded directly from the style's
                    // wrapped context; otherwise an IconSlot decides among file path, drawable and
                    // resource id.
                    if (emoji.tmp_icon_id == 0) {
                        IconSlot is = emojiSet.getIconSlot(host.getContext(), emoji);
                        if (is != null) {
                            if (!TextUtils.isEmpty(is.iconPath)) {
                                // Right after a scroll the file is decoded synchronously. The tag
                                // is set to null so any queued decode for this view is dropped
                                // when it finishes; otherwise the tag is set to the path and a
                                // finished PendingImage is reused when available.
                                if (host.isRecentlyScrolled()) {

                                    imageView.setTag(null);
                                    imageView.setImageDrawable(createBitmapDrawable(imageView.getContext(), is.iconPath));
                                } else {
                                    imageView.setTag(is.iconPath);
                                    PendingImage pi = imageQueue.pollFinished();
                                    if (pi == null)
                                        pi = new PendingImage();
                                    pi.imageView = imageView;
                                    pi.imagePath = is.iconPath;
                                    imageQueue.submit(pi);
                                }
                            } else if (is.iconDrawable != null) {
                                imageView.setTag(null);
                                imageView.setImageDrawable(is.iconDrawable);
                            } else if (is.tmp_icon_id > 1) {
                                imageView.setTag(null);
                                ctx = emojiSet.wrapContext(host.getContext());
                                if (ctx != null) {
                                    try {

                                        imageView.setImageDrawable(ContextCompat.getDrawable(ctx, is.tmp_icon_id));

                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            imageView.setImageDrawable(null);
                        }
                    } else {
                        ctx = emojiSet.wrapContext(host.getContext());
                        if (ctx != null && emoji.tmp_icon_id != 0) {
                            try {
                                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, emoji.tmp_icon_id));
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Doubles the left padding for the first rowCount positions of a category and the
            // right padding for the last rowCount. E.g. rowCount 4 with a category at 8..20
            // doubles the left side for 8–11 and the right side for 17–20.
            int hpadding = itemPadding;

            if (position < firstEmojiPositionForParent + rowCount) {
                hpadding *= 2;
            }
            int hpadding2 = itemPadding;
            if (position > getCategoryEnd(category) - rowCount) {
                hpadding2 *= 2;
            }

            itemView.setPadding(hpadding, 0, hpadding2, 0);

        }


    }

    /**
     * One queued decode request; bindEmoji sets the view and path, and pollFinished hands back
     * completed requests for reuse.
     */
    class PendingImage {
        private int resourceId;
        private Context context;
        ImageView imageView;
        String imagePath;
    }

    /**
     * Handles message 1 on the looper of the thread that built the adapter, setting the
     * ImageView's drawable from its tag once the decode callback has stored it there.
     */
    private static final class ImageHandler extends WeakRefHandler<EmojiGridAdapter> {
        ImageHandler(EmojiGridAdapter adapter) {
            super(adapter);
        }

        @Override public void dispatchMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.obj != null) {
                    if (msg.obj instanceof ImageView) {
                        ImageView target = (ImageView) msg.obj;
                        Object tag = target.getTag();
                        if (tag != null) {
                            if (tag instanceof Drawable)
                                target.setImageDrawable((Drawable) tag);
                        }
                    }
                }
            }

        }

    }

}
