/*
 * Each instance builds its own overlay window configuration and also holds the system window
 * manager from the application context.
 */
package app.command

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.WindowManager
import com.app.application.MainApp

class WindowParams {
    val mWindowManager = MainApp.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val windowManager: WindowManager get() = mWindowManager
    val layoutParams = WindowManager.LayoutParams().apply {
        type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        format = PixelFormat.RGBA_8888
        // Touches outside the window pass to the windows behind it, and the window never takes key
        // focus, so key input stays with the window beneath; top-left gravity makes x and y pixel
        // offsets from the screen's top-left corner.
        flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        gravity = Gravity.LEFT or Gravity.TOP
        x = 0
        y = 0
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
    }
}
