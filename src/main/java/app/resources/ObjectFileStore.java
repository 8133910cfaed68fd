package app.resources;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Java-serialized objects in files under the app's files folder, one file per key
 * (getFilesDir()/key). Reads give null for a missing or unreadable file; failed writes are dropped.
 */
public class ObjectFileStore {

    public static Object load(String key, Context context) {
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
            close(fileIn);
        }
    }

    public static void save(String key, Context context, Object value) {
        File file = new File(context.getFilesDir(), key);
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            close(out);
            out = null;
            file.delete();
        } finally {
            close(out);
        }
    }

    public static Object readObject(String key, Context context) {
        return load(key, context);
    }

    public static void writeObject(String key, Context context, Object value) {
        save(key, context, value);
    }

    public static Object readCache(String key, Context context) {
        return load(key, context);
    }

    public static void writeCache(String key, Context context, Object value) {
        save(key, context, value);
    }

    /** Text kept in the file named key, or null when there is none. */
    public static String readPref(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * A cheap key for a file's content: its length, or 0 when it cannot be read. Files with
     * different keys differ; equal keys need a closer check.
     */
    public static long getFileKey(Context context, String path) {
        File file = new File(path);
        return file.exists() ? file.length() : 0;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
