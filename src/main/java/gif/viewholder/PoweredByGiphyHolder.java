/*
 * Shows a branding logo as a list row; the row view itself is the ImageView. bind gives it a white
 * background, the logo drawable and 15 dp padding on each side, ignoring the position and item.
 */
package gif.viewholder;

import imageloader.ImageLoader;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import app.resources.PrefUtils;

import gif.GifItem;

import com.fenvilin.keyboard.R;

public class PoweredByGiphyHolder extends BaseGifHolder {

    private Context mContext;
    private ImageView logoView;


    public PoweredByGiphyHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
        logoView = (ImageView) itemView;
    }

    @Override
    public void bind(int position, GifItem gifData) {
        logoView.setBackgroundColor(Color.WHITE);
        logoView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.powered_by_giphy_white_bg_36));
        logoView.setPadding(PrefUtils.dpToPx(mContext, 15), PrefUtils.dpToPx(mContext, 15),
                PrefUtils.dpToPx(mContext, 15), PrefUtils.dpToPx(mContext, 15));
    }

    /**
     * Drops the drawable, then cancels any image request bound to the view through the image
     * loader.
     */
    @Override
    public void recycle() {
        logoView.setImageDrawable(null);
        if (logoView != null) {
            ImageLoader.clear(logoView);
        }
    }
}
