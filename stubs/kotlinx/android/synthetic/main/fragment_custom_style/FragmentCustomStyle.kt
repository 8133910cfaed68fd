/*
 * Stand-in for the kotlin-android-extensions synthetic views of layout fragment_custom_style
 * (the plugin is not available to Maven): the views BaseCustomStyleFragment uses, looked up by id.
 */
package kotlinx.android.synthetic.main.fragment_custom_style

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenvilin.keyboard.R
import kotlinx.android.synthetic.SyntheticLookup

val Fragment.custom_style_recycler
    get() = SyntheticLookup.find<RecyclerView>(this, R.id.custom_style_recycler)

val Fragment.custom_style_adjust_linear
    get() = SyntheticLookup.find<LinearLayout>(this, R.id.custom_style_adjust_linear)

val Fragment.custom_style_adjust_tv
    get() = SyntheticLookup.find<TextView>(this, R.id.custom_style_adjust_tv)

val Fragment.custom_style_adjust_iv
    get() = SyntheticLookup.find<ImageView>(this, R.id.custom_style_adjust_iv)

val Fragment.custom_style_seek_bar_container_fl
    get() = SyntheticLookup.find<FrameLayout>(this, R.id.custom_style_seek_bar_container_fl)
