/*
 * Reports whether this app's package is the current default input method or an enabled one, and
 * finds any installed input method by package name, all through system settings and
 * InputMethodManager.
 */
package app.ime

import android.content.Context
import android.provider.Settings
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager

object InputMethodUtils {
    @JvmStatic
    fun isDefaultInputMethod(context: Context): Boolean {
        val defaultIME = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.DEFAULT_INPUT_METHOD
        )
        // The setting holds a "package/class" component string, and the trailing slash keeps
        // "com.a" from matching "com.ab/…"; a null setting gives false.
        return defaultIME?.startsWith("${context.packageName}/") ?: false
    }

    @JvmStatic
    fun isInputMethodEnabled(context: Context): Boolean {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val enabledInputMethodList = imm.enabledInputMethodList
        return enabledInputMethodList?.any { it.packageName == context.packageName } ?: false
    }

    @JvmStatic
    fun findInputMethodInfo(context: Context, packageName: String): InputMethodInfo? {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Returns the first case-insensitive match, or null.
        return imm.inputMethodList.find { it.packageName.equals(packageName, ignoreCase = true) }
    }
}
