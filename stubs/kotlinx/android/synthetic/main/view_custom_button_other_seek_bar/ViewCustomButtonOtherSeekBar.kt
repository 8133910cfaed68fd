/*
 * Stand-in for the kotlin-android-extensions synthetic views of layout
 * view_custom_button_other_seek_bar (the plugin is not available to Maven): the seek bar
 * CustomButtonStyleFragment uses, looked up by id in the fragment's view.
 */
package kotlinx.android.synthetic.main.view_custom_button_other_seek_bar

import android.support.v4.app.Fragment
import android.widget.SeekBar
import com.fenvilin.keyboard.R
import kotlinx.android.synthetic.SyntheticLookup

val Fragment.custom_style_seek_bar
    get() = SyntheticLookup.find<SeekBar>(this, R.id.custom_style_seek_bar)
