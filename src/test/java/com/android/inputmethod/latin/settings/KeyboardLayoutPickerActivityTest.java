/*
 * Robolectric tests for KeyboardLayoutPickerActivity, which lists this keyboard's enabled subtypes
 * with their layouts and lets the user pick another layout. A shadow of InputMethodManager answers
 * the enabled-subtype query from the static list enabled, so each test fills that list and
 * registers an InputMethodInfo before starting the activity. The first test picks a layout in the
 * dialog, then checks the stored layout key, the row's label and the key LatinIME lays out. The
 * second reads the subtypes declared in the app's input method XML and checks every row shown.
 */
package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import java.util.List;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.SubtypeFactory;
import com.android.inputmethod.latin.utils.SubtypeUtils;
import com.fenvilin.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardLayoutPickerActivityTest.EnabledSubtypes.class)
public class KeyboardLayoutPickerActivityTest {
    /**
     * Read by the shadow below and public so SettingsActivityTest can set it as well; each test
     * must assign it before the activity starts.
     */
    public static List<InputMethodSubtype> enabled;

    /** The system's list of this keyboard's enabled subtypes. */
    @Implements(InputMethodManager.class)
    public static class EnabledSubtypes extends ShadowInputMethodManager {
        /**
         * Ignores both arguments, so every caller gets the same list whatever input method or
         * implicit flag it asks about.
         */
        @Implementation
        protected List<InputMethodSubtype> getEnabledInputMethodSubtypeList(InputMethodInfo imi, boolean implicit) {
            return enabled;
        }
    }

    @Test
    public void chosenLayoutKeyIsWrittenAndShown() {
        InputMethodSubtype english = SubtypeFactory.createSubtype("en_US", "qwerty");
        // A one-element list makes the picker show exactly one row, which is the one clicked
        // below.
        enabled = java.util.Collections.singletonList(english);
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(java.util.Collections.singletonList(
                new InputMethodInfo("com.fenvilin.keyboard", "com.android.inputmethod.latin.LatinIME", "Keyboard", null)));
        KeyboardLayoutPickerActivity activity = Robolectric.setupActivity(KeyboardLayoutPickerActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView_keyboard_layout);
        // RecyclerView creates no child views until it is measured and laid out, so getChildAt(0)
        // would be null without these two calls; 480 by 800 pixels leaves room for the rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        // Clicking the row opens the layout-choice dialog, which ShadowDialog returns as the
        // latest dialog shown.
        list.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // Position 1 is the second entry in the dialog's list, the one the trailing comment names.
        choices.performItemClick(null, 1, 1); // qwertz
        // Idling the main looper runs any work the click posted, so the layout key is written
        // before it is read back.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("qwertz", SubtypeUtils.getLayoutKey(english));
        // Laying out again rebinds the row, so its second line shows the newly chosen layout name.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("QWERTZ", ((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());

        // The keyboard lays out the chosen layout.
        shadowOf(imm).setCurrentInputMethodSubtype(english);
        // The current subtype is set before the service is built, so the keyboard it inflates uses
        // the en_US subtype and its newly stored layout.
        com.android.inputmethod.latin.LatinIME ime = Robolectric.buildService(com.android.inputmethod.latin.LatinIME.class).create().get();
        android.view.View input = ime.onCreateInputView();
        ime.onStartInputView(new android.view.inputmethod.EditorInfo(), false);
        com.android.inputmethod.keyboard.KeyboardView keys = input.findViewById(R.id.keyboard_view);
        // In QWERTZ the sixth letter of the top row is z where QWERTY has y, so this label shows
        // that the keyboard used the chosen layout.
        assertEquals("z", keys.getKeyboard().getKeys().get(5).getLabel());
    }

    @Test
    public void declaredLanguagesAreListedWithTheirLayouts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // GET_META_DATA makes the resolved service entry carry its metadata, which the
        // InputMethodInfo constructor needs in order to read the declared subtypes.
        android.content.pm.ResolveInfo service = app.getPackageManager().resolveService(
                new android.content.Intent("android.view.InputMethod").setPackage(app.getPackageName()),
                android.content.pm.PackageManager.GET_META_DATA);
        InputMethodInfo keyboard = new InputMethodInfo(app, service); // reads res/xml/method.xml
        enabled = new java.util.ArrayList<>();
        // Every declared subtype is treated as enabled, so the picker should show one row per
        // declared language.
        for (int i = 0; i < keyboard.getSubtypeCount(); i++) enabled.add(keyboard.getSubtypeAt(i));
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(java.util.Collections.singletonList(keyboard));
        KeyboardLayoutPickerActivity activity = Robolectric.setupActivity(KeyboardLayoutPickerActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView_keyboard_layout);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(android.R.id.text2)).getText());
        }
        // Rows are compared as an ordered list, so this checks both which languages appear and the
        // order they appear in.
        assertEquals(java.util.Arrays.asList("English (United States) QWERTY", "French (France) AZERTY",
                "German (Germany) QWERTZ", "Spanish (Spain) spanish"), rows);
    }
}
