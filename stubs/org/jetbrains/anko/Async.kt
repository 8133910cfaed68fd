/*
 * Stand-in for anko-commons (org.jetbrains.anko), which is not served: doAsync/uiThread,
 * Context.runOnUiThread and ImageView.imageBitmap, the only parts the app uses.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private val executor: ExecutorService by lazy { Executors.newCachedThreadPool() }

/** Runs [f] on the UI thread with the receiver, unless it is gone or a finishing activity. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (ref is Activity && ref.isFinishing) return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(ref)
    } else {
        mainHandler.post { f(ref) }
    }
    return true
}

/** Runs [task] on a background thread; an exception goes to [exceptionHandler] if given. */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null,
                  task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            exceptionHandler?.invoke(t) ?: throw t
        }
    }
}

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() === Looper.myLooper()) f() else mainHandler.post { f() }
}

var ImageView.imageBitmap: Bitmap?
    @Deprecated("write-only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(v) = setImageBitmap(v)
