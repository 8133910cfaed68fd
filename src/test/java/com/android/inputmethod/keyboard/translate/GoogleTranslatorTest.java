/*
 * Points the translator at a local stub server and checks both request modes. The two calls differ
 * in their language pair and in the final boolean argument, and each must give the translated
 * sentence and the detected source language in the returned TranslateResult. The finally block
 * stops the stub and sets the base URL back to null even when an assertion fails, so later tests
 * are not sent to a stopped server.
 */
package com.android.inputmethod.keyboard.translate;

import static org.junit.Assert.assertEquals;
import org.junit.Test;
import translate.stub.TranslateStubServer;

@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner.class)
public class GoogleTranslatorTest {
    @Test
    public void bothEndpointsReadTheTranslationAndTheSourceLanguage() throws Exception {
        TranslateStubServer server = new TranslateStubServer(0).start();
        try {
            GoogleTranslator.setBaseUrl(server.getBaseUrl());
            TranslateResult r = new GoogleTranslator().translate("auto", "zh-CN", "hello world", true);
            assertEquals("你好世界", r.getSentences().get(0).getTrans());
            assertEquals("en", r.getLd_result().getSrclangs().get(0));
            TranslateResult r2 = new GoogleTranslator().translate("en", "fr", "good morning", false);
            assertEquals("bon matin", r2.getSentences().get(0).getTrans());
            assertEquals("en", r2.getLd_result().getSrclangs().get(0));
        } finally {
            server.stop();
            GoogleTranslator.setBaseUrl(null);
        }
    }
}
