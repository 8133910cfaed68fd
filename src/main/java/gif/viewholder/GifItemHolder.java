/*
 * Binds one GIF to a keyboard list row and turns taps into a GIF commit once the full file is on
 * disk. bind shows a spinner and loads the still image as a thumbnail under the animated GIF. When
 * the GIF is ready, a background task looks up its downloaded file and records the path on the
 * item. A tap marks the item selected in the GIF tab view. If the path is already known, the tap
 * goes to the item click listener; otherwise the load restarts at immediate priority, and the
 * background task commits the GIF if it finishes within ten seconds of the tap.
 */
package gif.viewholder;

import imageloader.ImageLoader;
import com.bumptech.glide.Priority;
import com.bumptech.glide.GifRequestBuilder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import gif.GifItem;

import com.android.inputmethod.latin.LatinIME;

import app.log.DebugLog;

import app.rate.AppComponents;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.fenvilin.keyboard.R;
import com.ixlefen.panel.views.tabs.gif.GifTabView;

import analytics.EventTracker;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class GifItemHolder extends BaseGifHolder implements View.OnClickListener {

    private Context mContext;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Holds the current selection; onClick and recycle call it without a null check, so it must be
     * non-null.
     */
    private GifTabView selectionCallback;

    private ImageView gifView;
    private ImageView loadingView;
    private TextView providerView;

    /**
     * Item from the latest bind; recycle clears it, and onClick passes it to setSelectedGif.
     */
    private GifItem gifItem;
    /**
     * Time of the tap that started a reload, or 0 when no commit is pending.
     */
    private long lastClickTime;

    /**
     * Read by adapter position in onClick; positions at or past its size are ignored.
     */
    private List<GifItem> gifList;

    /**
     * Listener for the still thumbnail: hides the spinner when the still is ready, or on failure
     * with a non-null exception; returning false lets Glide set the image itself.
     */
    private RequestListener<String, GifDrawable> stillListener = new RequestListener<String, GifDrawable>() {
        @Override
        public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
            if (e == null) {
                return false;
            }
            loadingView.setVisibility(View.GONE);
            return false;
        }

        @Override
        public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            loadingView.setVisibility(View.GONE);
            return false;
        }
    };

    /**
     * Listener for the full GIF: hides the spinner on any outcome and, once the GIF is ready,
     * schedules the cache-path lookup.
     */
    private RequestListener<String, GifDrawable> gifListener = new RequestListener<String, GifDrawable>() {
        @Override
        public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
            loadingView.setVisibility(View.GONE);
            if (e == null) {
                return false;
            }
            DebugLog.warn("Glide加载GIF失败--->" + e.getMessage() + " " + model);
            return false;
        }

        @Override
        public boolean onResourceReady(GifDrawable resource, final String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            loadingView.setVisibility(View.GONE);
            // Captures the item now, so a later rebind or recycle of this holder does not change
            // which item the task updates.
            final GifItem boundItem = gifItem;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    final Context context = mContext;
                    if (context == null) {
                        DebugLog.warnExecute();
                        return;
                    }
                    final GifItem item = boundItem;
                    if (item == null) {
                        DebugLog.warnExecute();
                        return;
                    }
                    final GifTabView callback = selectionCallback;
                    if (callback == null) {
                        DebugLog.warnExecute();
                        return;
                    }
                    // get() blocks until the download finishes, so this lookup has to stay inside
                    // the background task.
                    try {
                        // fetch the downloaded file to record its cache path
                        File file = ImageLoader.with(context)
                                .load(model)
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                .get();
                        String path = file.getPath();
                        item.setCachePath(path);
                        // Commits only when the item is still the selection and a tap armed the
                        // timer less than 10,000 ms earlier. For example, a tap at 1,000 and ready
                        // at 4,000 gives 3,000 < 10,000, so the GIF is committed. With
                        // lastClickTime at 0, the difference is the whole current time, so nothing
                        // is committed.
                        if (callback.getSelectedGif() == item) {
                            if (System.currentTimeMillis() - lastClickTime < 10 * 1000) {
                                // 只录制与当前选择的gifUrl一致的缓存
                                DebugLog.warn("获取到点击的gif的缓存--------->" + item.getUrl() + " " + path);
                                callback.commitGif(item);
                                // Disarms the timer so another ready callback does not commit the
                                // same tap again.
                                lastClickTime = 0;
                            }
                        }
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                        DebugLog.warn(e);
                    }
                }

            };
            // The task runs only when the context is a LatinIME; with any other context this
            // listener records no cache path.
            if (mContext instanceof LatinIME) {
                ((LatinIME) mContext).runInBackground(task);
            }
            return false;
        }
    };

    public GifItemHolder(View view, Context context, AdapterView.OnItemClickListener itemClickListener,
                         GifTabView callback, List<GifItem> list) {
        super(view);
        mContext = context;
        this.itemClickListener = itemClickListener;
        this.selectionCallback = callback;
        gifList = list;
        gifView = (ImageView) view.findViewById(R.id.gifIv);
        loadingView = (ImageView) view.findViewById(R.id.loadingIv);
        providerView = (TextView) view.findViewById(R.id.providerTv);
    }

    /**
     * Stores position, item and holder as tags on the row view, so the item click listener, which
     * receives a null parent, can read them from the view.
     */
    @Override
    public void bind(int position, final GifItem gifData) {
        gifItem = gifData;

        itemView.setTag(R.id.view_tag_position, position);
        itemView.setTag(R.id.view_tag_object, gifData);
        itemView.setTag(R.id.view_tag_holder, this);

        if (itemClickListener != null) {
            itemView.setOnClickListener(this);
        }

        // Without a context no image is loaded, and the spinner and provider label keep their
        // previous state.
        if (mContext == null) {
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        gifData.getSize();
        // provider 显示
        providerView.setText(R.string.giphy_com);
        providerView.setVisibility(View.VISIBLE);

        // The still request gets stillListener; the full GIF always reports to gifListener.
        loadImage(gifData, stillListener, null);
    }

    /**
     * Builds the still request as a thumbnail of the full GIF, so the still shows until the
     * animation is ready; both requests cache only source data on disk.
     */
    private void loadImage(GifItem gifItem, RequestListener<String, GifDrawable> listener, Priority priority) {
        String stillUrl = gifItem.getUrl_still();
        String gifUrl = gifItem.getUrl();
        String thumbUrl = gifItem.getUrl_small();
        GifRequestBuilder<String> thumbRequest = ImageLoader.with(mContext)
                .load(stillUrl)
                .asGif()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(listener)
                .placeholder(R.drawable.loading_error);

        long size = gifItem.getSize();
        long smallSize = gifItem.getSize_small();
        // Clearing the path first means a tap during this load takes the reload branch until the
        // new file path is recorded.
        gifItem.setCachePath(null);

        // For items over 5 * 1024 * 1024 = 5,242,880 bytes in the one editor package checked here,
        // the small rendition replaces the full GIF; a 6,000,000-byte GIF loads its small URL.
        if (size > 5 * 1024 * 1024 && TextUtils.equals(AppComponents.editorPackageName, "com.tencent.mm")) {
            DebugLog.warn("微信中，大于5M的动态图改为加载小图--->" + thumbUrl + " " + size + " " + smallSize);
            gifUrl = thumbUrl;
        }

        ImageLoader.with(mContext)
                .load(gifUrl)
                .asGif()
                .priority(priority)
                .thumbnail(thumbRequest)
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.loading_error)
                .listener(gifListener)
                .into(gifView);
    }


    /**
     * The tapped item always becomes the selection, even when the tap is then ignored.
     */
    @Override
    public void onClick(View v) {
        lastClickTime = 0;
        // 记录当前点击的gif
        selectionCallback.setSelectedGif(gifItem);
        // While the spinner shows, the tap only updates the selection; a load already in flight
        // commits nothing, because lastClickTime was just reset.
        if (loadingView.getVisibility() != View.GONE) {
            // loading中不响应点击事件
            DebugLog.warn("loading过程中不响应用户点击事件");
            return;
        }

        EventTracker.onEvent(mContext, "keyboard_emoji_gif_tap");
        int position = getAdapterPosition();
        // Drops taps while the holder has no adapter position or the position is past the list's
        // end.
        if (position != RecyclerView.NO_POSITION) {
            if (position < gifList.size()) {
                final GifItem gifItem = gifList.get(position);
                if (!TextUtils.isEmpty(gifItem.getCachePath())) {
                    // 图片已经缓存
                    itemClickListener.onItemClick(null, itemView, position, 0);
                } else {
                    // 显示loading界面
                    loadingView.setVisibility(View.VISIBLE);
                    lastClickTime = System.currentTimeMillis();
                    // No still listener is passed here, so the spinner shown just above is hidden
                    // only by gifListener.
                    loadImage(gifItem, null, Priority.IMMEDIATE);
                }
            }
        }
    }

    /**
     * Clears the selection only if it points at this holder's item, then cancels the holder's
     * image loads; an already scheduled lookup task keeps its own item reference.
     */
    @Override
    public void recycle() {
        if (selectionCallback.getSelectedGif() == gifItem) {
            selectionCallback.setSelectedGif(null);
        }
        gifItem = null;
        if (gifView != null) {
            ImageLoader.clear(gifView);
        }
    }
}
