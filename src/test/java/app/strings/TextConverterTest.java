/*
 * Checks that simplified Chinese characters become traditional while ASCII text and emoji stay
 * unchanged.
 */
package app.strings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextConverterTest {

    @Test
    public void simplifiedCharactersBecomeTraditionalAndOthersStay() {
        assertEquals("漢字發, ok 😀", TextConverter.INSTANCE.convert("汉字发, ok 😀"));
    }
}
