/*
 * Robolectric test that walks from the system's entry point into every settings screen. It builds
 * the InputMethodInfo from the app's manifest and starts the settings activity that this info
 * names. It clicks each entry of that activity's preference list in turn, checks the started class
 * and starts that screen too. Enabled subtypes come from the static list in
 * KeyboardLayoutPickerActivityTest through its shadow. Last, it taps the first dictionary row and
 * checks that an en_us download was recorded.
 */
package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.android.inputmethod.dictionarypack.DictionarySettingsActivity;
import com.android.inputmethod.latin.utils.SubtypeFactory;
import com.ixlefen.network.DictDownloadObserver;
import com.pelvitix.setting.nightmode.NightModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardLayoutPickerActivityTest.EnabledSubtypes.class)
public class SettingsActivityTest {

    @Test
    public void keyboardListOpensEachSettingsScreen() throws Exception {
        // Must be set before any screen starts, because the layout picker asks the shadowed
        // manager for enabled subtypes while it is created.
        KeyboardLayoutPickerActivityTest.enabled = Collections.singletonList(SubtypeFactory.createSubtype("en_US", "qwerty"));
        Context app = RuntimeEnvironment.getApplication();
        // The system's list of keyboards opens the settings activity that method.xml names.
        InputMethodInfo keyboard = new InputMethodInfo(app, app.getPackageManager().resolveService(
                new Intent("android.view.InputMethod").setPackage(app.getPackageName()), PackageManager.GET_META_DATA));
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setInputMethodInfoList(Collections.singletonList(keyboard));
        // The class comes from the name method.xml declares; asSubclass throws ClassCastException
        // if that class is not an Activity, and the intent names the same component.
        Activity settings = Robolectric.buildActivity(Class.forName(keyboard.getSettingsActivity()).asSubclass(Activity.class),
                new Intent(Intent.ACTION_MAIN).setClassName(keyboard.getPackageName(), keyboard.getSettingsActivity())).setup().get();
        ListView entries = ((PreferenceFragment) settings.getFragmentManager().getFragments().get(0)).getListView();

        // Array order must match list order: entry i is expected to start screens[i].
        Class<?>[] screens = {SettingHeightFontSizeActivity.class, KeyboardLayoutPickerActivity.class,
                DictionarySettingsActivity.class, NightModeActivity.class, DebugSettingsActivity.class};
        Activity dictionaries = null;
        for (int i = 0; i < screens.length; i++) {
            entries.performItemClick(null, i, i);
            // getNextStartedActivity consumes started intents in order, so each pass sees only the
            // intent its own click started.
            Intent started = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each screen is also set up from the exact intent it was started with, so a screen
            // that cannot open from that intent fails here.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            if (screen instanceof DictionarySettingsActivity) dictionaries = screen;
        }
        ((ListView) ((ViewGroup) dictionaries.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        // The en_US subtype shows up in the recorded download as the lowercase locale en_us.
        assertEquals("en_us", DictDownloadObserver.getAllDownloads(dictionaries).get(0).getLocal());
    }
}
