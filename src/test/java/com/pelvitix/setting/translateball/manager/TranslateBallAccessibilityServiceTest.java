/*
 * End-to-end tests of the floating translate ball. The tests move the ball by sending local
 * "ACCESSIBILITY" broadcasts that carry an action and x and y. The accessibility service,
 * connected over a fake root window, finds the node under the ball, marks it and shows its
 * translation, taken from a local stub server or from OCR of a captured frame. The windows are
 * found through Robolectric's window manager shadow. TranslateBallManager and SystemHelper keep
 * state across tests, so stopBall resets both after each one. Shadows of MediaProjectionManager,
 * MediaProjection and ImageReader stand in for screen capture in the test that needs it.
 */
package com.pelvitix.setting.translateball.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;
import com.pelvitix.setting.translateball.capture.ScreenCapture;
import com.pelvitix.setting.translateball.capture.ScreenCaptureRequestActivity;
import java.nio.ByteBuffer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageReader;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;
import app.command.LanguageSelectWindow;
import app.command.LanguageTypeWindow;
import app.command.MarkWindowView;
import app.command.TranslationWindowView;
import com.android.inputmethod.keyboard.translate.GoogleTranslator;
import com.android.inputmethod.latin.LatinIME;
import com.app.application.MainApp;
import com.fenvilin.keyboard.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import translate.stub.TranslateStubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TranslateBallAccessibilityServiceTest.ConnectedService.class)
public class TranslateBallAccessibilityServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The system hands a connected service its info; Robolectric has no connection to ask. */
    @Implements(AccessibilityService.class)
    public static class ConnectedService extends ShadowAccessibilityService {
        /**
         * Returns a new, empty info on every call, so anything set on one returned object does not
         * carry over to the next call.
         */
        @Implementation
        protected AccessibilityServiceInfo getServiceInfo() {
            return new AccessibilityServiceInfo();
        }
    }

    /**
     * Returns the first window of the given type added through the application's window manager,
     * or null if there is none; the tests use null to assert that a window has been removed.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T window(Class<T> type) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(v)) return (T) v;
        }
        return null;
    }

    /**
     * Sends one ball event and lets it settle. Fake time is advanced 300 ms so delayed posts run,
     * work on other threads gets 100 ms of real time, and a final idle runs whatever that work
     * posted back to the main looper.
     */
    private void ball(String action, int x, int y) throws InterruptedException {
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("ACCESSIBILITY").putExtra("action", action).putExtra("x", x).putExtra("y", y));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the ball's accessibility service on and connects it over a screen holding the given node. */
    private void connectServiceOver(AccessibilityNodeInfo node) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // ENABLED_ACCESSIBILITY_SERVICES takes the "package/class" form, which marks this service
        // as switched on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + TranslateBallAccessibilityService.class.getName());
        TranslateBallAccessibilityService service = Robolectric.setupService(TranslateBallAccessibilityService.class);
        // onServiceConnected is protected in AccessibilityService, so it is called through
        // reflection.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName("com.example.news");
        // The node spans x 10 to 300 and y 400 to 460; the tests move the ball to (100, 430),
        // which lies inside it.
        node.setBoundsInScreen(new Rect(10, 400, 300, 460));
        // The given node becomes the root's only child, and the root becomes the active window's
        // root.
        shadowOf(root).addChild(node);
        ((ShadowAccessibilityService) Shadow.extract(service)).setRootInActiveWindow(root);
    }

    /**
     * Clicks each row whose radioButton text equals the language; only rows laid out as children
     * of the RecyclerView are searched, so the language must be among those on screen.
     */
    private void pick(RecyclerView list, String language) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.radioButton);
            if (language.equals(row.getText().toString())) row.performClick();
        }
    }

    /**
     * With the service on, the ball shows the language bar; a target is picked from the list. The
     * ball dragged over a text marks its node and translates it; the result is copied, the switch
     * button brings the language bar back, and the close buttons hide the bar and the result.
     */
    @Test
    public void textUnderTheBallIsMarkedAndTranslated() throws Exception {
        MainApp.Companion.setSContext(app);
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        ime.onCreateInputView().findViewById(R.id.strip_translate).performClick();
        // Port 0 lets the system choose a free port, and the translator's base URL is pointed at
        // the stub server so requests stay local.
        TranslateStubServer server = new TranslateStubServer(0).start();
        GoogleTranslator.setBaseUrl(server.getBaseUrl());
        AccessibilityNodeInfo text = AccessibilityNodeInfo.obtain();
        text.setText("hello");
        connectServiceOver(text);

        TranslateBallManager.INSTANCE.start(app);
        shadowOf(Looper.getMainLooper()).idle();
        LanguageTypeWindow bar = window(LanguageTypeWindow.class);
        bar.findViewById(R.id.aimsLanguage_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick((RecyclerView) window(LanguageSelectWindow.class).findViewById(R.id.language_rv), "French");
        assertEquals("French", ((TextView) bar.findViewById(R.id.aimsLanguage_tv)).getText().toString());
        // Choosing a language removes the list window, so window() finds nothing.
        assertEquals(null, window(LanguageSelectWindow.class));

        ball("down", 0, 0);
        ball("move", 100, 430);
        // The mark window's layout params must equal the node's screen bounds: x 10, y 400, width
        // 290 and height 60 give Rect(10, 400, 300, 460).
        WindowManager.LayoutParams mark = (WindowManager.LayoutParams) window(MarkWindowView.class).getLayoutParams();
        assertEquals(new Rect(10, 400, 300, 460), new Rect(mark.x, mark.y, mark.x + mark.width, mark.y + mark.height));
        TranslationWindowView result = null;
        // Polls up to 50 times, each poll taking about 100 ms of real time and 300 ms of fake
        // time, until the result window shows "bonjour"; if that never happens, the assertions
        // below fail.
        for (int i = 0; i < 50 && (result == null || !"bonjour".equals(
                ((TextView) result.findViewById(R.id.translate_result_tv)).getText().toString())); i++) {
            ball("none", 0, 0);
            result = window(TranslationWindowView.class);
        }
        // Stopped once the reply has arrived, since the copy and visibility checks after this need
        // no server.
        server.stop();
        assertEquals("hello", ((TextView) result.findViewById(R.id.translate_src_tv)).getText().toString());
        result.findViewById(R.id.translate_copy_iv).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("bonjour", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The switch button hides the result window and shows the language bar again.
        result.findViewById(R.id.translate_switch_lang_iv).performClick();
        assertEquals(View.GONE, result.getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.close_iv).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        // Off the text and back: the result shows again, and its close button hides it.
        ball("move", 5, 5);
        ball("move", 100, 430);
        ball("none", 0, 0);
        assertEquals(View.VISIBLE, result.getVisibility());
        result.findViewById(R.id.translate_close_iv).performClick();
        assertEquals(View.GONE, result.getVisibility());
        // Releasing the ball leaves the mark window present but INVISIBLE.
        ball("up", 0, 0);
        assertEquals(View.INVISIBLE, window(MarkWindowView.class).getVisibility());
    }

    /**
     * Delivers one touch event straight to the ball view, with equal down and event times, no meta
     * state, and x and y taken as given.
     */
    private void drag(View ball, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
        ball.dispatchTouchEvent(e);
    }

    /** A turned screen puts the ball back at its edge; a long press shows the exit target, and a drop there ends the ball. */
    @Test
    public void rotationKeepsTheBallAtTheEdgeAndLongPressExits() {
        MainApp.Companion.setSContext(app);
        TranslateBallManager.INSTANCE.start(app);
        shadowOf(Looper.getMainLooper()).idle();
        app.command.TranslateBallView ball = TranslateBallManager.INSTANCE.getBallView();
        // "+land" switches the qualifiers to landscape, and the broadcast below tells the ball's
        // receiver that the configuration changed.
        RuntimeEnvironment.setQualifiers("+land");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ball.getLayoutParams();
        // After the turn, the ball's x must equal the screen width minus the ball's width, which
        // places the ball at the right edge.
        assertEquals(SystemHelper.getScreenInfo().getWidth() - ball.getWidth(), at.x);
        assertEquals(app.getString(R.string.translate_ball_exit), longPressAndDropOn(ball, R.id.translate_long_press_close));
        assertEquals(false, TranslateBallManager.INSTANCE.getRunning());
        // The exit target ends the ball, so the manager reports it stopped and its window is gone.
        assertEquals(null, window(app.command.TranslateBallView.class));
    }

    /** Long-presses the ball, drags it onto a target of the long-press window and drops it; gives the label the window showed there. */
    private String longPressAndDropOn(app.command.TranslateBallView ball, int targetId) {
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ball.getLayoutParams();
        // Each move differs from the down point by the target's screen position minus the ball's,
        // so the ball's top-left follows that offset; for a ball at (1000, 500) and a target at
        // (200, 800), the first move goes to (-790, 310).
        int dx = -at.x, dy = -at.y;
        drag(ball, android.view.MotionEvent.ACTION_DOWN, 10, 10);
        // Fake time is advanced 50 ms past the long-press timeout so the long-press callback runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 50));
        app.command.TranslateLongPressWindow targets = window(app.command.TranslateLongPressWindow.class);
        assertEquals(View.VISIBLE, targets.getVisibility());
        int[] target = new int[2];
        targets.findViewById(targetId).getLocationOnScreen(target);
        // Two steps: the ball's window moves over the target, then the next step hit-tests it.
        drag(ball, android.view.MotionEvent.ACTION_MOVE, 10 + target[0] + dx, 10 + target[1] + dy);
        shadowOf(Looper.getMainLooper()).idle();
        drag(ball, android.view.MotionEvent.ACTION_MOVE, 30 + target[0] + dx, 30 + target[1] + dy);
        // The label is read before ACTION_UP, while the long-press window still shows the target
        // under the ball.
        String label = ((TextView) targets.findViewById(R.id.translate_long_press_current_tv)).getText().toString();
        drag(ball, android.view.MotionEvent.ACTION_UP, 30 + target[0] + dx, 30 + target[1] + dy);
        return label;
    }

    /** Dropped on "open translator", the ball brings up the keyboard with its translate box. */
    @Test
    public void longPressOpenShowsTheKeyboardsTranslateBox() {
        MainApp.Companion.setSContext(app);
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        // The input view is created before the ball starts, so the translate box has a keyboard
        // panel to open in.
        View inputView = ime.onCreateInputView();
        TranslateBallManager.INSTANCE.start(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.translate_ball_open_translator),
                longPressAndDropOn(TranslateBallManager.INSTANCE.getBallView(), R.id.translate_long_press_open));
        ViewGroup above = inputView.findViewById(R.id.top_panel_container);
        // The translate box must be the first child of the panel above the keyboard.
        assertTrue(above.getChildAt(0) instanceof com.android.inputmethod.keyboard.translate.TranslateView);
        ime.onDestroy();
    }

    /** The device's screen compositor, which Robolectric does not host: a granted consent gives a projection. */
    @Implements(MediaProjectionManager.class)
    public static class Compositor {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // A projection comes back only for RESULT_OK and null otherwise; newInstanceOf makes a
            // MediaProjection without running its constructor.
            return resultCode == Activity.RESULT_OK ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    @Implements(MediaProjection.class)
    public static class Projection {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int w, int h, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            // No virtual display is made; the frames the capture reads come from the Frames
            // shadow.
            return null;
        }

        @Implementation
        protected void stop() {}
    }

    /** A mirrored frame: the windows on screen drawn on a bitmap of the reader's size, in one RGBA plane. */
    @Implements(ImageReader.class)
    public static class Frames extends ShadowImageReader {
        @RealObject ImageReader reader;

        /**
         * Each call draws every window in the window manager onto a new bitmap of the reader's
         * size, with each window at its layout x and y.
         */
        @Implementation
        protected Image acquireLatestImage() {
            int w = reader.getWidth(), h = reader.getHeight();
            Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
            for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
                WindowManager.LayoutParams at = (WindowManager.LayoutParams) v.getLayoutParams();
                // Saving and restoring around each translate keeps one window's offset from adding
                // onto the next window's.
                canvas.save();
                canvas.translate(at.x, at.y);
                v.draw(canvas);
                canvas.restore();
            }
            // Four bytes per pixel; for example, a frame 1080 wide by 1920 high takes 8,294,400
            // bytes.
            ByteBuffer pixels = ByteBuffer.allocate(4 * w * h);
            screen.copyPixelsToBuffer(pixels);
            // copyPixelsToBuffer leaves the position at the end of the buffer, so it is rewound
            // for readers to start at the first byte.
            pixels.rewind();
            Image.Plane plane = new Image.Plane() {
                // A row stride of exactly 4 × width means the rows carry no padding.
                @Override public int getRowStride() { return 4 * w; }
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return pixels; }
            };
            return new Image() {
                @Override public int getFormat() { return PixelFormat.RGBA_8888; }
                @Override public int getWidth() { return w; }
                @Override public int getHeight() { return h; }
                @Override public long getTimestamp() { return 0; }
                @Override public int getTransform() { return 0; }
                @Override public int getScalingMode() { return 0; }
                @Override public Image.Plane[] getPlanes() { return new Image.Plane[] {plane}; }
                @Override public void close() {}
            };
        }
    }

    /**
     * The ball resting on a node without text asks for the screen-capture consent; once granted, a
     * frame of the screen is captured and the node recognised. The OCR licence is refused, so the
     * translation window shows the recognition's network error.
     */
    @Test
    @Config(shadows = {Compositor.class, Projection.class, Frames.class})
    public void textlessNodeUnderTheBallIsCapturedAndItsRecognitionErrorShown() throws Exception {
        MainApp.Companion.setSContext(app);
        // The node is obtained without any text, so the service cannot read a string from it and
        // takes the capture path.
        connectServiceOver(AccessibilityNodeInfo.obtain());
        TranslateBallManager.INSTANCE.start(app);
        shadowOf(Looper.getMainLooper()).idle();
        ball("down", 0, 0);
        ball("move", 100, 430);
        Intent consentScreen = null;
        // Polls up to 20 times until some activity start has been recorded, expected to be the
        // consent screen.
        for (int i = 0; i < 20 && consentScreen == null; i++) {
            ball("none", 0, 0);
            consentScreen = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(ScreenCaptureRequestActivity.class.getName(), consentScreen.getComponent().getClassName());
        ActivityController<ScreenCaptureRequestActivity> request =
                Robolectric.buildActivity(ScreenCaptureRequestActivity.class, consentScreen).setup();
        ShadowActivity shadow = shadowOf(request.get());
        // RESULT_OK is what makes Compositor hand out a projection.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent("consent"));
        // Runs the rest of the consent activity's life cycle to its end.
        request.pause().stop().destroy();

        // The OCR network error is expected in the result window's source text view, not in its
        // result view.
        String error = app.getString(R.string.screen_translator_ocr_network_error);
        TranslationWindowView result = null;
        for (int i = 0; i < 50 && (result == null || !error.equals(
                ((TextView) result.findViewById(R.id.translate_src_tv)).getText().toString())); i++) {
            ball("none", 0, 0);
            result = window(TranslationWindowView.class);
        }
        assertEquals(error, ((TextView) result.findViewById(R.id.translate_src_tv)).getText().toString());
        // The captured frame is read from ScreenCapture's static result cache; its size must equal
        // the screen's, which shows the reader was sized to the screen.
        Bitmap frame = ((ScreenCapture.ResultCache) ReflectionHelpers.getStaticField(ScreenCapture.class, "resultCache")).getBitmap();
        assertEquals(SystemHelper.getScreenInfo().getWidth(), frame.getWidth());
        assertEquals(SystemHelper.getScreenInfo().getHeight(), frame.getHeight());
    }

    @After
    public void stopBall() {
        // Stopping the ball removes the single manager's ball and windows so the next test starts
        // without them.
        TranslateBallManager.INSTANCE.stop(app);
        SystemHelper.INSTANCE.clearScreenInfo(); // a turned screen's size is kept until the next turn
    }
}
