/*
 * Shows the privacy policy in a full-screen activity, for consent requests made from a context
 * that is not an Activity. PrivacyDialog.checkConsent stores the caller's listener in
 * pendingListener and then starts this activity. If the box is ticked when OK is pressed, the user
 * agrees at once. If it is not ticked, a second dialog asks the user to agree or disagree. Each
 * outcome finishes the screen, saves the choice under PrivacyDialog.consentKey, mirrors it in
 * PrivacyDialog.consentState, reports it once, and clears the listener.
 */
package com.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.ads.R;

public class AuthEuPrivacyActivity extends Activity {
    /**
     * Static so the listener can be handed across the Intent that starts this activity. It is set
     * to null after one result, so it fires at most once.
     */
    public static PrivacyDialog.ResultListener pendingListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_dialog);

        final CheckBox acceptCheckBox = (CheckBox) findViewById(R.id.accept_cb);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/privacy_policy.html");
        // Returning true after loading the URL into the same view keeps links from the policy page
        // inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unticked box is not yet a refusal. The follow-up dialog decides, and
                // whichever button the user picks there is reported with explicit false.
                if (!acceptCheckBox.isChecked()) {
                    final AlertDialog disagreeDialog = new AlertDialog.Builder(AuthEuPrivacyActivity.this)
                            .setView(R.layout.auth_dialog_disagree)
                            .setCancelable(false)
                            .show();
                    disagreeDialog.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            disagreeDialog.dismiss();
                            // finish() only schedules the lifecycle change, so onPause has not yet
                            // cleared pendingListener when onAgree reads it right after.
                            finish();

                            onAgree(false);
                        }
                    });

                    disagreeDialog.findViewById(R.id.disagree).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            disagreeDialog.dismiss();
                            finish();

                            onDisagree(false);
                        }
                    });

                } else {
                    finish();
                    onAgree(true);
                }
            }
        });
    }

    private void onDisagree(boolean explicit) {
        // Both the stored preference and the in-memory copy are updated, so a later checkConsent
        // reports this refusal without showing any UI.
        PrivacyDialog.saveInt(this, PrivacyDialog.consentKey, PrivacyDialog.SORRY_FOR_DISAGREE);
        PrivacyDialog.consentState = PrivacyDialog.SORRY_FOR_DISAGREE;
        if (pendingListener != null) {
            pendingListener.onResult(true, explicit, false);
        }
        pendingListener = null;
    }

    /**
     * Records acceptance without any UI. It also serves as the shared path for onAgree.
     */
    public static void markAccepted(Context context) {
        PrivacyDialog.saveInt(context, PrivacyDialog.consentKey, PrivacyDialog.ACCEPTED_PRIVATE_INFO);
        PrivacyDialog.consentState = PrivacyDialog.ACCEPTED_PRIVATE_INFO;
    }

    private void onAgree(boolean explicit) {
        markAccepted(this);
        if (pendingListener != null) {
            pendingListener.onResult(true, explicit, true);
        }
        pendingListener = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen drops the listener, so a choice made after returning saves the state
        // but reports nothing. A rotation keeps it for the recreated screen.
        if (pendingListener != null && !isChangingConfigurations()) {
            pendingListener = null;
        }
    }
}
