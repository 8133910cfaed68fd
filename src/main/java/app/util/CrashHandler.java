/*
 * Installs itself as the default uncaught-exception handler and remembers the handler it replaces.
 * Each crash is appended to the log under a timestamp and the thread name, and then passed on.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/** Writes an uncaught exception to files/crash.log, then hands it to the previous handler. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private File logFile;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        logFile = new File(context.getFilesDir(), "crash.log");
        // The check stops a second init from storing this handler as previous, which would make
        // uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // The true flag appends, so earlier crashes stay in the file. A failed write is only
        // logged, and the crash is still passed on.
        try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
            out.println(System.currentTimeMillis() + " " + thread.getName());
            e.printStackTrace(out);
        } catch (Exception writeError) {
            Log.e("CrashHandler", "could not save the crash", writeError);
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
