/*
 * Stand-in for the push SDK's entry point (the SDK is not served). Nothing in the app starts push;
 * stop() ends it when the application terminates.
 */
package push;

public final class PushSdk {
    private static volatile boolean running = true;

    private PushSdk() {
    }

    public static void stop() {
        running = false;
    }

    public static boolean isRunning() {
        return running;
    }
}
