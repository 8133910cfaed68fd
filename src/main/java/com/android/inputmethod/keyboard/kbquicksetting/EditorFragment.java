/*
 * Shows a dialog with one text field for editing a clipboard entry in ThemeDatabase, filled with
 * the stored text when id names an existing entry. Save updates that entry, or deletes it when the
 * field is empty. For an id of 0 or -1, Save instead inserts a new timestamped entry if text was
 * typed. Both buttons report an analytics event. The host must call setId and setActivity before
 * the dialog is created, and any dismissal, including one caused by pausing, finishes that host.
 */
package com.android.inputmethod.keyboard.kbquicksetting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvilin.keyboard.R;
import com.pelvitix.setting.db.ThemeDatabase;
import com.umeng.analytics.MobclickAgent;
import app.log.DebugLog;

public class EditorFragment extends android.support.v7.app.AppCompatDialogFragment {

    private EditText contentEditText;
    /**
     * Database id of the entry being edited, where 0 or -1 marks a new entry.
     */
    private long id;
    /**
     * Set and cleared by the host around onStart and onStop. While it is null, a dismissal
     * finishes nothing.
     */
    private ClipItemDataEditorActivity activity;

    public void setId(long id) {
        this.id = id;
    }

    public void setActivity(ClipItemDataEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String text = null;

        // an id of 0 or -1 means there is no stored item to edit
        if (id != 0 && id != -1) {

            ThemeDatabase db = ThemeDatabase.getInstance();
            // May return null if the entry is gone, which leaves the field empty as for a new
            // entry.
            ClipItemData clipItemData = db.getClipItem(id);
            if (clipItemData != null) {
                text = clipItemData.getText();
            }
        }

        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.clipdata_editor_layout, null, false);
        contentEditText = (EditText) view.findViewById(R.id.contentEt);
        if (!TextUtils.isEmpty(text)) {
            contentEditText.setText(text);
            // Places the caret after the last character, for example at 5 for "hello".
            contentEditText.setSelection(text.length());
        }

        return new AlertDialog.Builder(getContext()).setTitle("Edit:")
                .setView(view)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MobclickAgent.onEvent(getContext(),
                                "clipboard_module_editor_button_click", "cancel");
                    }
                })
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        MobclickAgent.onEvent(getContext(),
                                "clipboard_module_editor_button_click", "save");

                        // Stays null if the field is missing, and the empty checks below treat
                        // null like blank text.
                        String content = null;

                        if (contentEditText != null && contentEditText.getText() != null) {
                            content = contentEditText.getText().toString();
                        }

                        ThemeDatabase db = ThemeDatabase.getInstance();

                        // The entry is fetched again here, so the edit applies to its current
                        // stored state. If it has vanished, Save does nothing.
                        if (id != 0 && id != -1) {
                            ClipItemData clipItemData = db.getClipItem(id);

                            if (clipItemData != null) {

                                // Clearing all the text of an existing entry deletes that entry
                                // instead of storing an empty clip.
                                if (TextUtils.isEmpty(content)) {
                                    db.deleteClipItem(clipItemData);
                                } else {
                                    clipItemData.setText(content);
                                    db.updateClipItem(clipItemData);
                                }

                            }
                        } else {

                            // For a new entry, blank text is dropped silently, and only a real
                            // insert shows the toast.
                            if (!TextUtils.isEmpty(content)) {
                                ClipItemData clipItemData = new ClipItemData();
                                clipItemData.setText(content);
                                clipItemData.setTime(System.currentTimeMillis());
                                db.insertClipItem(clipItemData, false);

                                Toast.makeText(getContext().getApplicationContext(),
                                        R.string.the_text_is_saved_in_clip_board,
                                        Toast.LENGTH_SHORT)
                                        .show();

                            }
                        }

                    }
                }).create();

    }

    @Override
    public void onResume() {
        super.onResume();

        final Context context = getContext();

        // Runs 500 ms after resume. toggleSoftInput shows the keyboard if it is hidden and would
        // hide it if it is already shown. The context is captured now for use in the delayed run.
        contentEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the dialog without saving, and onDismiss then finishes the
        // activity. Allowing state loss keeps the dismissal from failing if state has already been
        // saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void show(FragmentManager fragmentManager, String s) {
        // Any exception from showing, such as a commit after the host saved its state, is caught
        // and logged so the host keeps running. In that case the dialog is not shown.
        try {
            super.show(fragmentManager, s);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.warn("dialog崩溃了。。。。。");
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Finishes the host once and drops the reference, so a later dismissal cannot finish it
        // again.
        if (this.activity != null) {
            this.activity.finish();
            this.activity = null;
        }

    }
}
