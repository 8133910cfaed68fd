/*
 * Hosts the clipboard editor dialog for the item id passed in the intent, and keeps the fragment's
 * back-reference current so that closing the dialog ends the activity.
 */
package com.android.inputmethod.keyboard.kbquicksetting;

import android.os.Bundle;

import com.app.activity.base.BaseActivity;

public class ClipItemDataEditorActivity extends BaseActivity {

    private EditorFragment editorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to -1 when the extra is absent, which the editor treats as a new entry.
        long id = this.getIntent().getLongExtra("extra_long_id", -1);

        editorFragment = (EditorFragment) getSupportFragmentManager()
                .findFragmentByTag(EditorFragment.class.getSimpleName());
        // After recreation the tagged fragment is found again, and reusing it avoids showing a
        // second dialog.
        boolean restored = editorFragment != null;
        if (!restored) {
            editorFragment = new EditorFragment();
        }
        editorFragment.setActivity(this);
        editorFragment.setId(id);
        if (!restored) {
            editorFragment.show(getSupportFragmentManager(), EditorFragment.class.getSimpleName());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        editorFragment.setActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The fragment holds this activity only while it is started, so a dismissal while stopped
        // does not call finish.
        editorFragment.setActivity(null);
    }
}
