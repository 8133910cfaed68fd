/*
 * Handles messages for a PlusFragment held through a weak reference. It either shows a Drawable
 * already stored in an ImageView's tag or turns on change animations.
 */
package com.pelvitix.setting.fragments.template;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.widget.ImageView;

import com.android.inputmethod.latin.utils.WeakRefHandler;

public class PlusHandler extends WeakRefHandler<PlusFragment<?>> {

    PlusHandler(PlusFragment<?> fragment) {
        super(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        PlusFragment<?> fragment = getOwnerInstance();
        // Drops the message when the fragment is gone or has no context.
        if (fragment == null) return;
        Context context = fragment.getContext();
        if (context == null)
            return;

        switch (msg.what) {
            case 1: // 显示已加载的图标
                if (msg.obj instanceof ImageView) {
                    ImageView imageView = (ImageView) msg.obj;
                    Object drawable = imageView.getTag();
                    if (drawable instanceof Drawable) {
                        imageView.setImageDrawable((Drawable) drawable);
                        // Replacing the Drawable tag with arg1 makes a repeated message for the
                        // same view do nothing, since the tag is no longer a Drawable.
                        imageView.setTag(msg.arg1);
                    }
                }
                break;
            case 2: // 允许动画
                fragment.animateChanges = true;
                break;
        }
    }
}
