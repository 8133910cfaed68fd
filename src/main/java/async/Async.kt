package async

import app.ime.AppSingletons

/** Runs [block] on the app's shared background executor. */
fun runAsync(block: () -> Unit) {
    AppSingletons.getExecutor().execute(block)
}
