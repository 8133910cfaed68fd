/*
 * Binds a topic row: the topic text over an animated GIF, with the still image as its thumbnail.
 * Taps are forwarded with the adapter position to the item click listener. It keeps no selection,
 * spinner or cache path.
 */
package gif.viewholder;

import imageloader.ImageLoader;
import com.bumptech.glide.GifRequestBuilder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.log.DebugLog;

import app.rate.AppComponents;

import gif.GifItem;

import analytics.EventTracker;

import com.fenvilin.keyboard.R;

public class TopicGifHolder extends BaseGifHolder implements View.OnClickListener {

    private Context mContext;
    private AdapterView.OnItemClickListener itemClickListener;

    public ImageView gifView;
    public TextView topicView;
    /**
     * URL actually loaded for the GIF, which may be the small rendition after the size check in
     * bind.
     */
    private String gifUrl;

    public TopicGifHolder(View view, Context context, AdapterView.OnItemClickListener itemClickListener) {
        super(view);
        mContext = context;
        this.itemClickListener = itemClickListener;
        gifView = (ImageView) view.findViewById(R.id.gifIv);
        topicView = (TextView) view.findViewById(R.id.topicTv);
    }

    @Override
    public void bind(int position, final GifItem categoryData) {
        String gifUrl = categoryData.getUrl();
        String thumbUrl = categoryData.getUrl_small();
        String stillUrl = categoryData.getUrl_still();
        String topic = categoryData.getTopic();

        this.gifUrl = gifUrl;
        // Tags let the item click listener find the position, item and holder from the row view,
        // since it receives a null parent.
        itemView.setTag(R.id.view_tag_position, position);
        itemView.setTag(R.id.view_tag_object, categoryData);
        itemView.setTag(R.id.view_tag_holder, this);

        if (itemClickListener != null) {
            itemView.setOnClickListener(this);
        }

        topicView.setVisibility(View.VISIBLE);
        topicView.setText(topic);
        // The still thumbnail caches all data, source and transformed, while the full GIF caches
        // only its source.
        GifRequestBuilder<String> thumbRequest = ImageLoader.with(mContext)
                .load(stillUrl)
                .asGif()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.loading_error);

        long size = categoryData.getSize();
        // Over 5,242,880 bytes in the checked editor package, the small URL is loaded instead of
        // the full GIF.
        if (size > 5 * 1024 * 1024 && TextUtils.equals(AppComponents.editorPackageName, "com.tencent.mm")) {
            DebugLog.warn("微信中，大于5M的动态图改为加载小图---》" + thumbUrl);
            this.gifUrl = thumbUrl;
        }

        ImageLoader.with(mContext)
                .load(this.gifUrl)
                .asGif()
                .thumbnail(thumbRequest)
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.loading_error)
                .into(gifView);
    }

    /**
     * Reached only when a listener was given, since bind registers this handler only then; taps at
     * NO_POSITION are dropped.
     */
    @Override
    public void onClick(View v) {
        EventTracker.onEvent(mContext, "keyboard_emoji_gif_tap");
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            itemClickListener.onItemClick(null, itemView, position, 0);
        }
    }

    /**
     * Cancels any pending load into the GIF view, so a reused row does not receive the old image.
     */
    @Override
    public void recycle() {
        if (gifView != null) {
            ImageLoader.clear(gifView);
        }
    }
}
