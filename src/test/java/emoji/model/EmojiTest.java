/*
 * Checks how Emoji holds its skin-tone variants and reports its first element. Codes are lowercase
 * hex code points joined by commas.
 */
package emoji.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmojiTest {

    @Test
    public void skinTonesHangOffTheBaseEmoji() {
        Emoji wave = new Emoji("\uD83D\uDC4B", "1f44b");
        assertFalse(wave.hasSkin());
        Emoji light = new Emoji("\uD83D\uDC4B\uD83C\uDFFB", "1f44b,1f3fb");
        Emoji dark = new Emoji("\uD83D\uDC4B\uD83C\uDFFF", "1f44b,1f3ff");
        wave.addSkin(light);
        wave.addSkin(dark);

        assertTrue(wave.hasSkin());
        // After both variants are added, curTone still points at the base emoji: adding a tone
        // does not select it.
        assertSame(wave, wave.curTone);
        assertSame(dark, wave.getToneByToneCode("1f3ff"));
        // 1f3fd was never added, so the lookup gives null.
        assertNull(wave.getToneByToneCode("1f3fd"));
    }

    @Test
    public void zwjSequenceIsKeyedByItsFirstElement() {
        Emoji flag = new Emoji("\uD83C\uDFF3\uFE0F\u200D\uD83C\uDF08", "1f3f3,fe0f,200d,1f308");
        flag.firstZwjJoin = 6;
        // Even with firstZwjJoin set, the first element is the code before the first comma, 1f3f3.
        // A single-code emoji gives back its whole code.
        assertEquals("1f3f3", flag.getFirstElementCode());
        assertEquals("1f600", new Emoji("\uD83D\uDE00", "1f600").getFirstElementCode());
    }
}
