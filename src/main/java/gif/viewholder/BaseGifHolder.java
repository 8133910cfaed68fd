/*
 * Base view holder for GIF list rows; each subclass fills its row in bind and releases its images
 * in recycle.
 */
package gif.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import gif.GifItem;

public abstract class BaseGifHolder extends RecyclerView.ViewHolder {

    public BaseGifHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position, GifItem item);

    public abstract void recycle();
}
