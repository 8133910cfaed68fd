/*
 * Tests the keyboard's clipboard panel end to end. Before each test the service starts on an
 * EditText, the input view is shown in an activity, and the database singleton is reset so earlier
 * tests leave no clips. Clips are stored straight into the database, the panel is opened from the
 * bar, and rows are reached by adapter position. The tests cover pasting by tap, pinning plus
 * multi-delete with a confirmation when a pinned clip is selected, and editing through a separate
 * activity whose dialog saves the new text back to the list.
 */
package com.android.inputmethod.keyboard.kbquicksetting;

import com.android.inputmethod.latin.LatinIMETest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;
import com.android.inputmethod.latin.LatinIME;
import com.app.application.MainApp;
import com.fenvilin.keyboard.R;
import com.pelvitix.setting.db.ThemeDatabase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClipboardQuickSettingViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private View inputView;
    private EditText editor;

    /** Starts the keyboard on an editor, shown in an activity window, with a fresh database. */
    @Before
    public void startKeyboard() {
        // Sets the static app context before the service is built.
        MainApp.Companion.setSContext(app);
        // A fresh database for this app, not the one an earlier test opened.
        ReflectionHelpers.setStaticField(ThemeDatabase.class, "instance", null);
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        inputView = ime.onCreateInputView();
        editor = new EditText(app);
        EditorInfo info = new EditorInfo();
        InputConnection ic = editor.onCreateInputConnection(info);
        LatinIMETest.startInput(ime, ic, info);
        // Called after startInput so the input view is set up for this editor.
        ime.onStartInputView(info, false);
        // Gives the input view a window by placing it in a set-up activity.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(inputView);
    }

    /**
     * Returns the stored object; the pin test reads its item id after the insert.
     */
    private static ClipItemData store(String text, long time) {
        ClipItemData clip = new ClipItemData();
        clip.setText(text);
        clip.setTime(time);
        ThemeDatabase.getInstance().insertClipItem(clip, false);
        return clip;
    }

    /** Opens the clipboard panel from the bar and returns its list. */
    private RecyclerView openPanel() {
        inputView.findViewById(R.id.strip_clipboard).performClick();
        // Idling lets the adapter bind its rows before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return inputView.findViewById(R.id.recyclerView);
    }

    private View row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, so this
        // throws if that row has not been bound.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A stored clip shows in the keyboard's clipboard panel; tapping it pastes it into the editor. */
    @Test
    public void storedClipIsListedAndTapPastesIt() {
        store("copied earlier", 1);
        RecyclerView list = openPanel();
        assertEquals(1, list.getAdapter().getItemCount());
        // The editor must hold exactly the clip text after the tap.
        row(list, 0, R.id.fgView).performClick();

        assertEquals("copied earlier", editor.getText().toString());
    }

    /** A pinned clip is saved pinned; deleting a selection holding it asks first, then deletes all. */
    @Test
    public void multiDeleteOfAPinnedClipAsksFirst() {
        ClipItemData first = store("first", 1);
        // The test expects the clip stored first, time 1, at row 0 and this one, time 2, at row 1.
        store("second", 2);
        RecyclerView list = openPanel();
        row(list, 0, R.id.pinTv).performClick();
        // Pinning is checked in the database, not only in the row's appearance.
        assertTrue(ThemeDatabase.getInstance().getClipItem(first.getItemId()).isLocked());

        inputView.findViewById(R.id.deleteTv).performClick();
        // Idling lets the list switch to selection before a row is picked.
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting just the unpinned row at position 1 is enough to enable deletion, which then
        // removes it without a dialog.
        row(list, 1, R.id.fgView).performClick();
        assertTrue(inputView.findViewById(R.id.multiItemDeleteTv).isEnabled());
        inputView.findViewById(R.id.multiItemDeleteTv).performClick();
        assertEquals(1, ThemeDatabase.getInstance().getAllClipItems().size());

        // Second round: select every row, which now includes the pinned clip.
        inputView.findViewById(R.id.deleteTv).performClick();
        inputView.findViewById(R.id.multiItemSelectTv).performClick();
        inputView.findViewById(R.id.multiItemDeleteTv).performClick();
        // With a pinned clip selected, deletion opens a confirmation instead, so the list still
        // holds 1 item until it is accepted.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, list.getAdapter().getItemCount());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting removes everything from the database, and the empty hint shows once the looper
        // runs.
        assertEquals(0, ThemeDatabase.getInstance().getAllClipItems().size());
        assertEquals(View.VISIBLE, inputView.findViewById(R.id.emptyHintTv).getVisibility());
    }

    /** A long press opens the clip in the editor dialog; the saved text shows in the list. */
    @Test
    public void longPressEditsTheClip() {
        store("old text", 1);
        RecyclerView list = openPanel();
        row(list, 0, R.id.fgView).performLongClick();
        // The long press is expected to start an activity; its intent is taken from the
        // application's started list and used to build that activity.
        Intent edit = shadowOf(app).getNextStartedActivity();
        ClipItemDataEditorActivity editorScreen =
                Robolectric.buildActivity(ClipItemDataEditorActivity.class, edit).setup().get();
        // The dialog the editor activity opens on setup is the latest one, prefilled with the
        // clip's text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText content = dialog.findViewById(R.id.contentEt);
        assertEquals("old text", content.getText().toString());
        content.setText("new text");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving closes the editor activity as well as the dialog.
        assertTrue(editorScreen.isFinishing());

        // The bar button is pressed here and again inside openPanel, two presses in all, before
        // the list is read.
        inputView.findViewById(R.id.strip_clipboard).performClick();
        list = openPanel();
        // The first row shows the edited text, so the save reached the stored clip.
        assertEquals("new text", ((TextView) row(list, 0, R.id.clipContentTv)).getText().toString());
    }
}
