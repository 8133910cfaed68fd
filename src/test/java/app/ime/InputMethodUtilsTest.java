/*
 * Checks the two queries of InputMethodUtils against Robolectric's system settings and input
 * method manager: whether the secure default-input-method setting names this keyboard, and whether
 * the system's enabled list includes it. Each test first asserts false with nothing set, then sets
 * the system value and asserts the new result.
 */
package app.ime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InputMethodUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultKeyboardMatchesOurPackageOnly() {
        // With no default stored in the secure settings, the answer is false.
        assertFalse(InputMethodUtils.INSTANCE.isDefaultInputMethod(context));
        // This package only begins with the app's package and adds a letter; expecting false means
        // the whole package before the slash has to match, not just a prefix.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.fenvilin.keyboardx/.Other");
        assertFalse(InputMethodUtils.INSTANCE.isDefaultInputMethod(context));
        // The full component form, package, slash, then service class, is what turns the answer
        // true.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.fenvilin.keyboard/com.android.inputmethod.latin.LatinIME");
        assertTrue(InputMethodUtils.INSTANCE.isDefaultInputMethod(context));
    }

    @Test
    public void enabledWhenListedByTheSystem() {
        // The shadow manager starts with an empty enabled list.
        assertFalse(InputMethodUtils.INSTANCE.isInputMethodEnabled(context));
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The entry carries this keyboard's package and service class; the fourth argument, the
        // settings activity, is null.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                "com.fenvilin.keyboard", "com.android.inputmethod.latin.LatinIME", "Keyboard", null)));
        assertTrue(InputMethodUtils.INSTANCE.isInputMethodEnabled(context));
    }
}
