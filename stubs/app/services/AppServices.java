/*
 * Stand-in for the video proxy cache library (not served). getProxyUrl gives a cached copy's
 * file:// URL once a download of the video has finished, and otherwise the network URL while it
 * starts that download in the background.
 */
package app.services;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class AppServices {
    private final File cacheDir;
    private final Set<String> loading = new HashSet<>();

    public AppServices(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
    }

    public String getProxyUrl(String url) {
        final File cached = new File(cacheDir, Integer.toHexString(url.hashCode()));
        if (cached.exists()) {
            return Uri.fromFile(cached).toString();
        }
        synchronized (loading) {
            if (!loading.add(url)) {
                return url;
            }
        }
        new Thread(() -> {
            File part = new File(cached.getPath() + ".part");
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                part.delete();
            }
            part.renameTo(cached);
            synchronized (loading) {
                loading.remove(url);
            }
        }).start();
        return url;
    }
}
