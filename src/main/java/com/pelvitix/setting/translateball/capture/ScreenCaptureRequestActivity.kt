/*
 * Acts as a go-between that asks the user for screen-capture consent through
 * MediaProjectionManager and passes the outcome to a listener. start() stores the listener in a
 * static field and launches the activity. onResume sends the consent request once, and
 * onActivityResult forwards the result and finishes. A static resumed flag makes start() do
 * nothing while an instance is in the foreground, so consent dialogs do not stack.
 */
package com.pelvitix.setting.translateball.capture

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class ScreenCaptureRequestActivity : AppCompatActivity() {

    /**
     * Captured at construction, so onDestroy clears the static listener only if no later start()
     * call has replaced it.
     */
    private val ownListener = pendingListener

    private var requested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored from saved state so that a recreated activity does not show the consent dialog
        // a second time.
        requested = savedInstanceState?.getBoolean(STATE_REQUESTED) ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_REQUESTED, requested)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        if (!requested) {
            requested = true
            requestScreenCapture()
        }
    }

    override fun onStop() {
        super.onStop()
        if (!isFinishing) {
            finish()
        }
        resumed = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_SCREEN_CAPTURE) {
            // Only RESULT_OK together with a non-null Intent counts as granted; any other result,
            // including a denied dialog, goes to onCaptureCancelled.
            if (resultCode == Activity.RESULT_OK && data != null) {
                pendingListener?.onCaptureResult(resultCode, data)
            } else {
                pendingListener?.onCaptureCancelled()
            }
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (pendingListener === ownListener) {
            pendingListener = null
        }
    }

    private fun requestScreenCapture() {
        val projectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE)
    }

    interface ScreenCaptureListener {
        fun onCaptureResult(resultCode: Int, data: Intent)

        fun onCaptureCancelled()
    }

    companion object {
        private var pendingListener: ScreenCaptureListener? = null

        private var resumed = false

        fun start(context: Context, listener: ScreenCaptureListener) {
            if (!resumed) {
                pendingListener = listener
                val intent = Intent(context, ScreenCaptureRequestActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                context.startActivity(intent)
            }
        }
    }
}

private const val REQUEST_CODE_SCREEN_CAPTURE = 0xB

private const val STATE_REQUESTED = "requested"
