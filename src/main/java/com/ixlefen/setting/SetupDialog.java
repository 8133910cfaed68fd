/*
 * Shows a two-step dialog that guides the user to enable this keyboard in system settings and then
 * pick it as the current input method. Step one opens the input method settings and starts a 100
 * ms polling loop on a handler that holds the dialog weakly. Once the keyboard is enabled, the
 * loop either dismisses the dialog or brings the host activity back to the front. The host
 * forwards window focus changes so button states refresh when it returns. On dismiss, the owner is
 * notified through DismissListener. The owner calls recycle when done.
 */
package com.ixlefen.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import app.ime.InputMethodUtils;
import com.android.inputmethod.latin.utils.WeakRefHandler;
import com.fenvilin.keyboard.R;

public class SetupDialog {
	/**
	 * The only message code handled by UpdateHandler; recycle removes pending messages of this
	 * code.
	 */
	private static final int MSG_SET_IME_ENABLED = 0;

    private Handler mHandler = new UpdateHandler(this);
    /**
     * The host activity, used for starting settings screens, querying input method state and
     * relaunching itself.
     */
    private Activity activity;
    private AlertDialog dialog;
    private Button stepOneButton;
    private Button stepTwoButton;
    private DismissListener dismissListener;

    public interface DismissListener {
    	public void handleDismiss();
    }

    public static String formatWithKbName(Context context, int strResId) {
    	// Fills the string resource's format argument with the keyboard name from
    	// R.string.kb_name.
    	return context.getString(strResId, context.getString(R.string.kb_name));
    }

    public SetupDialog(final Activity activity, DismissListener dismissListener) {
    	this.activity = activity;
    	this.dismissListener = dismissListener;
    	ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.AppThemeDialog);
        final View view = LayoutInflater.from(wrapper)
                .inflate(R.layout.enable_ime_dialog, null);

        stepOneButton = (Button) view.findViewById(R.id.btn_step1);
        stepOneButton.setText(formatWithKbName(this.activity, R.string.enable_ime_step1));
        // Step one stays clickable only while the keyboard is not yet enabled.
        stepOneButton.setEnabled(!InputMethodUtils.isInputMethodEnabled(this.activity));
        stepOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try {
                    activity.startActivity((new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)).addCategory(Intent.CATEGORY_DEFAULT));
                    // Polling starts only after the settings screen was launched without error.
                    scheduleUpdate();
            	} catch(ActivityNotFoundException e) {
            		// Shown when no activity handles the input method settings intent.
            		Toast.makeText(SetupDialog.this.activity, formatWithKbName(SetupDialog.this.activity, R.string.kb_not_found), Toast.LENGTH_SHORT).show();
            	}
            }
        });
        stepTwoButton = (Button) view.findViewById(R.id.btn_tep2);
        stepTwoButton.setText(formatWithKbName(this.activity, R.string.enable_ime_step2));
        stepTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Dismissing first runs handleDismiss before the system picker appears.
            	dialog.dismiss();
            	((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
            }
        });

        // The Close button has an empty handler; the dialog still closes and the dismiss listener
        // still runs.
        dialog = new AlertDialog.Builder(wrapper)
        .setTitle(formatWithKbName(activity, R.string.setting_enable_ime))
        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Do nothing
			}
        }).create();
        dialog.setView(view);
        // Touches outside the dialog do not close it, so it closes only through a button, a back
        // press or the code below.
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown only when the host activity is not finishing.
        if(!activity.isFinishing()) dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				handleDismiss();
			}
        });
    }

    private void handleDismiss() {
    	// The owner is notified first; the listener and dialog reference are cleared afterwards,
    	// so later code sees dialog as null.
    	dismissListener.handleDismiss();
    	dialog.setOnDismissListener(null);
    	dialog = null;
    }

    public void onWindowFocusChanged(boolean hasFocus) {

    	// Called when the host regains focus, for instance after returning from system settings.
    	// Both buttons are refreshed, and the dialog closes once this keyboard is the default.
    	if(hasFocus) {

	    	stepOneButton.setEnabled(!InputMethodUtils.isInputMethodEnabled(activity));
	    	stepTwoButton.setEnabled(!InputMethodUtils.isDefaultInputMethod(activity));
	    	if(dialog != null && InputMethodUtils.isDefaultInputMethod(activity)) dialog.dismiss();
    	}
    }

    public void recycle() {
        // Drops any pending poll before the handler is cleared; scheduleUpdate must not be called
        // afterwards, since mHandler is then null.
        mHandler.removeMessages(MSG_SET_IME_ENABLED);
        mHandler = null;
		if(dialog != null) dialog.cancel();
    }

    private final static class UpdateHandler extends WeakRefHandler<SetupDialog> {

        UpdateHandler(SetupDialog owner) {
            super(owner);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Returns early when getOwnerInstance yields no owner, which ends the polling loop.
            final SetupDialog setupDialog = getOwnerInstance();
            if (setupDialog == null) return;

            switch (msg.what)
            {
                case MSG_SET_IME_ENABLED:
                    // Poll until the input method has been enabled in the system settings
                    if (InputMethodUtils.isInputMethodEnabled(setupDialog.activity))
                    {
                    	setupDialog.stepOneButton.setEnabled(!InputMethodUtils.isInputMethodEnabled(setupDialog.activity));
                    	setupDialog.stepTwoButton.setEnabled(!InputMethodUtils.isDefaultInputMethod(setupDialog.activity));
                		// A disabled step two means the keyboard is already default, so the dialog
                		// closes; otherwise the host activity is restarted.
                		if(!setupDialog.stepTwoButton.isEnabled())
                		{
                			setupDialog.dialog.dismiss();
                		}
                        else
                        {
							final Intent intent = new Intent();
							intent.setClass(setupDialog.activity, setupDialog.activity.getClass());
							// SINGLE_TOP with CLEAR_TOP reuses the existing host instance on top
							// of its task instead of stacking a new copy.
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							setupDialog.activity.startActivity(intent);
                        }
                    }
                    else
                    {
                        // Not enabled yet, so another check is queued; the loop continues until
                        // the keyboard is enabled or the owner is gone.
                        setupDialog.scheduleUpdate();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void scheduleUpdate() {
        // Posts one MSG_SET_IME_ENABLED message 100 ms ahead; each handled message queues at most
        // one more.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_IME_ENABLED), 100);
    }
}
