/*
 * Stand-in for the loader of androidndkgif's native library, which is not served. The stand-in
 * GifDecoder/GifEncoder are pure Java, so there is no library to load.
 */
package nativelib;

public final class NativeLibLoader {
    private NativeLibLoader() {
    }

    public static void loadLibrary() {
    }
}
