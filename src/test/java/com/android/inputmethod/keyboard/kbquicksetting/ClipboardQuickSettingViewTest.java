package com.android.inputmethod.keyboard.kbquicksetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import com.android.inputmethod.keyboard.KeyboardSettings;
import com.android.inputmethod.latin.LatinIME;
import com.app.application.MainApp;
import com.fenvilin.keyboard.R;
import com.pelvitix.setting.db.ThemeDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ClipboardQuickSettingViewTest {

    /** A stored clip shows in the keyboard's clipboard panel; tapping it pastes it into the editor. */
    @Test
    public void storedClipIsListedAndTapPastesIt() {
        Application app = RuntimeEnvironment.getApplication();
        MainApp.Companion.setSContext(app);
        // A fresh database for this app, not the one an earlier test opened.
        ReflectionHelpers.setStaticField(ThemeDatabase.class, "instance", null);
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        View inputView = ime.onCreateInputView();
        EditText editor = new EditText(app);
        EditorInfo info = new EditorInfo();
        InputConnection ic = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(ime, "doStartInput",
                ClassParameter.from(InputConnection.class, ic),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.onStartInputView(info, false);

        ClipItemData clip = new ClipItemData();
        clip.setText("copied earlier");
        clip.setTime(System.currentTimeMillis());
        ThemeDatabase.getInstance().insertClipItem(clip, false);

        KeyboardSettings host = KeyboardSettings.getInstance();
        ClipboardQuickSettingView panel = new ClipboardQuickSettingView(ime, host);
        host.showPanel(panel);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(inputView);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = panel.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fgView).performClick();

        assertEquals("copied earlier", editor.getText().toString());
    }
}
