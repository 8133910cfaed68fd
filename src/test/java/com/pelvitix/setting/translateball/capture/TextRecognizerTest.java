package com.pelvitix.setting.translateball.capture;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import viewnode.ViewNode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextRecognizerTest {

    /** The OCR service has no licence here: its token request is refused, which is reported as a network error. */
    @Test
    public void refusedOcrLicenceIsReportedAsANetworkError() {
        Application app = RuntimeEnvironment.getApplication();
        ViewNode node = new ViewNode(new Rect(0, 0, 40, 20), null, null, false);
        final List<Object> reported = new ArrayList<>();
        TextRecognizerKt.recognize(app, node, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888),
                (n, error) -> { reported.add(error); return Unit.INSTANCE; },
                (n, text) -> { reported.add(text); return Unit.INSTANCE; },
                n -> { reported.add(n); return Unit.INSTANCE; });
        // The failure is handed on first, then the task is marked finished for this node.
        assertEquals(Arrays.asList(RecognitionError.ERROR_NETWORK, node), reported);
    }
}
