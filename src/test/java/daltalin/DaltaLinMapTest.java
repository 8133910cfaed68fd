/*
 * Checks that one key press on the keyboard service plays the piano keypress sound and not the
 * bell one. It reads Robolectric's shadow record of the SoundPool held in DaltaLinPlayer's
 * soundPool field.
 */
package daltalin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.SoundPool;
import android.view.inputmethod.EditorInfo;

import app.resources.PrefUtils;
import com.android.inputmethod.latin.LatinIME;
import com.app.application.MainApp;
import com.fenvilin.keyboard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaltaLinMapTest {

    /** A key press on the keyboard plays the sound of the chosen sound pack. */
    @Test
    public void keyPressPlaysTheChosenSoundPack() {
        Application app = RuntimeEnvironment.getApplication();
        MainApp.Companion.setSContext(app);
        // Nulls PrefUtils' static preferences first, so the KEY_SOUND value written next does not
        // go to a preferences object left over from another test.
        ReflectionHelpers.setStaticField(PrefUtils.class, "preferences", null);
        PrefUtils.setStringPref("KEY_SOUND", "piano");
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        // Creates the input view and starts an input, as a real keyboard session would, before any
        // key is typed.
        ime.onCreateInputView();
        ime.onStartInputView(new EditorInfo(), false);
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(DaltaLinPlayer.INSTANCE, "soundPool"));
        // Clears sounds played during setup, so the assertions see only the key press.
        pool.clearPlayed();

        // 'a' is passed as its character code, 97.
        ime.onCodeInput('a');

        assertTrue(pool.wasResourcePlayed(R.raw.keypress_piano));
        assertFalse(pool.wasResourcePlayed(R.raw.keypress_bell));
    }
}
