/*
 * Shows a fixed loading animation as a list row. The row view itself is the ImageView, sized 120
 * dp wide and full parent height with 25 dp padding on each side. bind ignores its position and
 * item, and recycle drops the drawable.
 */
package gif.viewholder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.resources.PrefUtils;

import gif.GifItem;

import com.fenvilin.keyboard.R;

public class LoadingHolder extends BaseGifHolder {


    private ImageView loadingView;
    private Context mContext;

    public LoadingHolder(View itemView, Context context) {
        super(itemView);
        // The row view is cast directly, so the view passed in must be an ImageView.
        loadingView = (ImageView) itemView;
        mContext = context;
    }

    @Override
    public void bind(int position, GifItem gifData) {
        loadingView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gif_loading));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(PrefUtils.dpToPx(mContext, 120), ViewGroup.LayoutParams.MATCH_PARENT);
        loadingView.setLayoutParams(layoutParams);
        loadingView.setPadding(PrefUtils.dpToPx(mContext, 25), PrefUtils.dpToPx(mContext, 25),
                PrefUtils.dpToPx(mContext, 25), PrefUtils.dpToPx(mContext, 25));
    }

    @Override
    public void recycle() {
        loadingView.setImageDrawable(null);
    }
}
