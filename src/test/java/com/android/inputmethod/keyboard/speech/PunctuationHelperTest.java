/*
 * Checks the end mark that PunctuationHelper.appendPunctuation adds to unpunctuated speech text.
 * English text ending in a question word gets "?" and other text gets ".", and Mandarin language
 * tags get the full-width forms of these marks. Each rule is tried with two tags that differ in
 * region or script.
 */
package com.android.inputmethod.keyboard.speech;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PunctuationHelperTest {

    private static String punctuate(String text, String language) {
        return PunctuationHelper.INSTANCE.appendPunctuation(text, language);
    }

    @Test
    public void englishQuestionWordAtTheEndGetsAQuestionMark() {
        assertEquals("can you tell me why?", punctuate("can you tell me why", "en-US"));
        // "this" ends in the letters of "is" but is not that word
        assertEquals("I like this.", punctuate("I like this", "en-GB"));
    }

    @Test
    public void mandarinUsesFullWidthMarks() {
        assertEquals("你去哪里？", punctuate("你去哪里", "cmn-Hans-CN"));
        assertEquals("我很好。", punctuate("我很好", "cmn-Hant-TW"));
    }
}
