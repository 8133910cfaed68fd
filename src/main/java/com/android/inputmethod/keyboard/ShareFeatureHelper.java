/*
 * Adds a tappable prompt along the bottom of a given FrameLayout panel, at most one at a time.
 * Tapping it opens the system share chooser with a text message that includes the app's store
 * address, built from its package name. The tap also removes the prompt, so a later showShareView
 * call can add it again.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvilin.keyboard.R;

/**
 * The prompt at the bottom of a panel inviting the user to share the keyboard with friends. A tap
 * opens the share chooser with the app's store link and closes the prompt.
 */
public class ShareFeatureHelper {
    private final FrameLayout mPanel;
    private TextView mPrompt;

    ShareFeatureHelper(FrameLayout panel) {
        mPanel = panel;
    }

    public void showShareView() {
        // A prompt already on the panel is kept, so repeated calls add only one view.
        if (mPrompt != null) return;
        final Context context = mPanel.getContext();
        mPrompt = new TextView(context);
        mPrompt.setText(R.string.share_feature_prompt);
        mPrompt.setGravity(Gravity.CENTER);
        mPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_feature_text,
                        "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                Intent chooser = Intent.createChooser(send, context.getString(R.string.share_feature_prompt));
                // Starting an activity from a context that is not an activity needs this flag.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
                mPanel.removeView(mPrompt);
                // Clearing the field after removal lets the next showShareView build the prompt
                // anew.
                mPrompt = null;
            }
        });
        mPanel.addView(mPrompt, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
