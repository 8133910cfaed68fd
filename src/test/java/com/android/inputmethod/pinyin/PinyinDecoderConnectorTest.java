package com.android.inputmethod.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinyinDecoderConnectorTest {
    private PinyinDecoderConnector decoder;

    /** Binds the decoder service the way the keyboard does and starts pinyin input. */
    @Before
    public void connect() {
        Application app = RuntimeEnvironment.getApplication();
        PinyinDecoderService service = Robolectric.setupService(PinyinDecoderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PinyinDecoderService.class), service.onBind(new Intent()));
        decoder = new PinyinDecoderConnector();
        decoder.connect(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(decoder.isConnected());
        decoder.setState(PinyinDecoderConnector.InputState.STATE_INPUT);
    }

    private void type(String pinyin) {
        for (char c : pinyin.toCharArray()) {
            decoder.addChar(c, false);
        }
        decoder.updateCandidates();
    }

    @Test
    public void typedPinyinGivesCandidatesAndChoosingOneCommitsIt() {
        type("nihao");
        assertEquals("你好", decoder.getTopCandidate());
        assertTrue(decoder.candidates.contains("你"));

        decoder.chooseCandidate(0);

        assertTrue(decoder.isComplete());
        assertEquals("你好", decoder.committedText);
    }

    @Test
    public void choosingOneCharacterLeavesTheRestOfTheSpellingToDecode() {
        type("zhongguoren");
        decoder.chooseCandidate(decoder.candidates.indexOf("中"));

        assertFalse(decoder.isComplete());
        assertEquals("中guo'ren'", decoder.spellingText);
        assertEquals("国人", decoder.candidates.get(0));

        decoder.chooseCandidate(0);
        assertTrue(decoder.isComplete());
        assertEquals("中国人", decoder.committedText);
    }
}
