/*
 * Runs one translation under Robolectric against TranslateStubServer, then drives the translate
 * ball through start, both panels, the node and text overlays, a result update, a rotation, a
 * touch release and stop. Only two things are asserted: that the translation callback delivered a
 * result, and that start produced a ball view. The later calls are checked only in that none of
 * them throws.
 */
package com.pelvitix.setting.translateball.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import viewnode.ViewNode;

@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner.class)
public class TranslateBallManagerTest {
    @Test
    public void ballTranslatesAndItsWindowsOpenAndClose() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.app.application.MainApp.Companion.setSContext(app);
        com.android.inputmethod.latin.LatinIME ime = org.robolectric.Robolectric.buildService(com.android.inputmethod.latin.LatinIME.class).create().get();
        new com.android.inputmethod.keyboard.translate.TranslateView(ime);
        translate.stub.TranslateStubServer server = new translate.stub.TranslateStubServer(0).start();
        com.android.inputmethod.keyboard.translate.GoogleTranslator.setBaseUrl(server.getBaseUrl());
        // A one-element array, because the lambda may capture only effectively final locals but
        // still has to hand the result back.
        final String[] result = new String[1];
        TranslateManager.INSTANCE.translate(app, "good morning", ViewNode.Companion.getEMPTY_NODE(), (n, s, r) -> { result[0] = r; return kotlin.Unit.INSTANCE; });
        // Polls at most 50 times with 100 ms sleeps, about five seconds in all. Each round idles
        // the main looper so callbacks posted there can run, and the loop ends early once the
        // result is set.
        for (int i = 0; i < 50 && result[0] == null; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
        // The server is stopped before the assertion, so it is shut down even when no translation
        // arrived.
        server.stop();
        assertNotNull(result[0]);
        TranslateBallManager m = TranslateBallManager.INSTANCE;
        m.start(app);
        // Runs the work that start posted to the main looper before the ball view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(m.getBallView());
        m.showTranslatePanel(app);
        m.showPanel(app, "sp_key_type_src_list");
        m.hidePanel();
        ViewNode node = new ViewNode(new Rect(10, 400, 300, 460), "hello", null, false);
        m.showNodeOverlay(app, node);
        m.showTextOverlay(app, "hello", 400, true);
        m.updateTextResult("hello", "你好", false);
        m.onScreenRotated(app);
        m.getBallView().onTouchUp();
        m.stop(app);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
