/*
 * Decides whether privacy consent must be asked for, and asks for it. checkConsent first takes the
 * decision from the in-memory consentState or the stored preference, and reports it with triggered
 * false. If nothing is stored and the locale's country is in the list, it asks the user. It uses
 * this dialog for an Activity context and AuthEuPrivacyActivity for any other context. If the
 * country is not in the list, it records acceptance without asking. consentState is shared with
 * AuthEuPrivacyActivity as a cache of the value stored under consentKey, and every decision path
 * writes both.
 */
package com.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.ads.R;

public class PrivacyDialog extends AppCompatDialog {
    /**
     * These are the values stored under consentKey. SHOW_DIALOG is 0, which is also the default
     * when nothing is stored, so it means no decision yet.
     */
    public static final int SHOW_DIALOG = 0;
    public static final int ACCEPTED_PRIVATE_INFO = 1;
    public static final int SORRY_FOR_DISAGREE = 2;
    public static String consentKey = "KEY_ACCEPT_USER_PRIVATE_INFO_GDPR";
    /**
     * Starts undecided, so the first checkConsent in a process reads the stored value.
     */
    public static int consentState = SHOW_DIALOG;
    private static boolean dialogShown = false;
    /**
     * The listener for this dialog only. It is set to null after the first result.
     */
    private ResultListener listener;

    public interface ResultListener {
        /**
         *
         * @param triggered  是否是弹出的弹窗触发回调，如果false，则认为不需要弹窗
         * @param explicit  是否是勾选后直接确认(true)，经过不同意弹窗再选择的为false
         * @param accept  是否是接受隐私协议
         */
        void onResult(boolean triggered, boolean explicit, boolean accept);
    }

    /**
     * Reads only the in-memory state. Until checkConsent or markAccepted runs in this process, it
     * returns false even when acceptance is stored.
     */
    public static boolean isAccepted() {
        return consentState == ACCEPTED_PRIVATE_INFO;
    }

    /**
     * With a null context nothing is written. commit() writes synchronously before returning.
     */
    public static void saveInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static int loadInt(Context context, String key, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void checkConsent(Context context, ResultListener listener) {
        // Storage is consulted only while undecided. After that, the cached value wins.
        if (consentState == SHOW_DIALOG) {
            consentState = loadInt(context, consentKey, SHOW_DIALOG);
        }
        // A known decision is reported with triggered false and explicit true. Any stored value
        // other than ACCEPTED_PRIVATE_INFO, not just SORRY_FOR_DISAGREE, is reported as a refusal.
        if (consentState != SHOW_DIALOG) {
            if (consentState == ACCEPTED_PRIVATE_INFO) {
                if (listener != null) {
                    listener.onResult(false, true, true);
                }
            } else {
                if (listener != null) {
                    listener.onResult(false, true, false);
                }
            }
            return;
        }

        // The comparison is exact and case-sensitive. A locale country of "FR" is in the list and
        // leads to the consent UI, while "US" takes the silent-accept branch.
        String[] countries = new String[]{"BE", "BG", "CZ", "DK", "DE", "EE",
                "IE", "GR", "ES", "FR", "HR", "IT", "CY", "LV", "LT", "LU", "HU",
                "MT", "NL", "AT", "PL", "PT", "RO", "SI", "SK", "FI", "SE", "UK", "GB"};
        // Unlike loadInt and saveInt, this line needs a non-null context.
        String myCountryCode = context.getResources().getConfiguration().locale.getCountry();
        boolean inDangerZone = false;
        for (String country : countries) {
            if (TextUtils.equals(country, myCountryCode)) {
                inDangerZone = true;
                break;
            }
        }

        if (inDangerZone) {
            // A dialog needs an Activity window. Other contexts start the activity instead, which
            // needs FLAG_ACTIVITY_NEW_TASK when started from outside an activity, and the listener
            // is passed through the static field set before the start.
            if (context instanceof Activity) {
                new PrivacyDialog(context, listener).show();
            } else {
                Intent intent = new Intent(context, AuthEuPrivacyActivity.class);
                AuthEuPrivacyActivity.pendingListener = listener;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            // Outside the listed countries, acceptance is saved and reported without asking, so
            // triggered is false.
            consentState = ACCEPTED_PRIVATE_INFO;
            PrivacyDialog.saveInt(context, PrivacyDialog.consentKey, PrivacyDialog.ACCEPTED_PRIVATE_INFO);
            if (listener != null) {
                listener.onResult(false, true, true);
            }
        }
    }

    public PrivacyDialog(Context context, ResultListener listener) {
        super(context, R.style.auth_theme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // Back presses and outside touches are ignored, so only the OK button can close the
        // dialog.
        setCancelable(false);

        View view = getLayoutInflater().inflate(R.layout.auth_dialog, null);
        final CheckBox acceptCheckBox = (CheckBox) view.findViewById(R.id.accept_cb);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/privacy_policy.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        setContentView(view);
        // For a portrait 1080x1920 screen, the dialog is 1080 * 0.95 = 1026 wide and 1920 * 0.8 =
        // 1536 high.
        int dw = (int) (getDialogWidth(getContext()) * 0.95f);
        int dh = (int) (getDialogHeight(getContext()) * 0.8f);
        // The size is applied after setContentView so that it overrides the layout's own window
        // size.
        if (getWindow() != null) {
            getWindow().setLayout(dw, dh);
        }
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The policy dialog closes before the choice is handled. The follow-up dialog is
                // then built on the same context.
                dismiss();

                if (!acceptCheckBox.isChecked()) {
                    final AlertDialog disagreeDialog = new AlertDialog.Builder(getContext())
                            .setView(R.layout.auth_dialog_disagree)
                            .setCancelable(false)
                            .show();
                    disagreeDialog.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            disagreeDialog.dismiss();

                            // Agreeing in the follow-up dialog counts as non-explicit acceptance,
                            // while a ticked box gives explicit true.
                            onAgree(false);
                        }
                    });

                    disagreeDialog.findViewById(R.id.disagree).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            disagreeDialog.dismiss();

                            onDisagree(false);
                        }
                    });

                } else {
                    onAgree(true);
                }
            }
        });
    }

    private void onDisagree(boolean explicit) {
        PrivacyDialog.saveInt(getContext(), PrivacyDialog.consentKey, PrivacyDialog.SORRY_FOR_DISAGREE);
        consentState = PrivacyDialog.SORRY_FOR_DISAGREE;
        if (listener != null) {
            listener.onResult(true, explicit, false);
        }
        listener = null;
    }

    public static void markAccepted(Context context) {
        PrivacyDialog.saveInt(context, PrivacyDialog.consentKey, PrivacyDialog.ACCEPTED_PRIVATE_INFO);
        consentState = PrivacyDialog.ACCEPTED_PRIVATE_INFO;
    }

    private void onAgree(boolean explicit) {
        markAccepted(getContext());
        if (listener != null) {
            listener.onResult(true, explicit, true);
        }
        listener = null;
    }

    /**
     * Returns the shorter side in portrait and the longer side in landscape, so the result matches
     * the reported orientation whatever the metrics say. For landscape 1920x1080 it returns 1920.
     * An undefined orientation gives the raw widthPixels.
     */
    public static int getDialogWidth(final Context context) {
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        if (Configuration.ORIENTATION_PORTRAIT == resources.getConfiguration().orientation) {
            return metrics.heightPixels > metrics.widthPixels ? metrics.widthPixels : metrics.heightPixels;
        } else if (Configuration.ORIENTATION_LANDSCAPE == resources.getConfiguration().orientation) {
            return metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        } else {
            return metrics.widthPixels;
        }
    }

    /**
     * The counterpart of getDialogWidth: the longer side in portrait and the shorter in landscape.
     * For landscape 1920x1080 it returns 1080, which gives a dialog height of 864.
     */
    public static int getDialogHeight(final Context context) {
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        if (Configuration.ORIENTATION_PORTRAIT == resources.getConfiguration().orientation) {
            return metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;
        } else if (Configuration.ORIENTATION_LANDSCAPE == resources.getConfiguration().orientation) {
            return metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;
        } else {
            return metrics.heightPixels;
        }
    }
}
