/*
 * The views of layout float_window_translation, looked up by id (what the synthetic-view plugin
 * used to generate).
 */
package kotlinx.android.synthetic.main.float_window_translation

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenvilin.keyboard.R

val View.translate_src_tv: TextView get() = findViewById(R.id.translate_src_tv)
val View.translate_result_tv: TextView get() = findViewById(R.id.translate_result_tv)
val View.translate_copy_iv: ImageView get() = findViewById(R.id.translate_copy_iv)
val View.translate_switch_lang_iv: ImageView get() = findViewById(R.id.translate_switch_lang_iv)
val View.translate_close_iv: ImageView get() = findViewById(R.id.translate_close_iv)
