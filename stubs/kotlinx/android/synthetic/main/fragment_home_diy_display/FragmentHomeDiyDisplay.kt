/*
 * Stand-in for the kotlin-android-extensions synthetic views of layout fragment_home_diy_display
 * (the plugin is not available to Maven): the views DiyFragment uses, looked up by id.
 */
package kotlinx.android.synthetic.main.fragment_home_diy_display

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import com.fenvilin.keyboard.R

val Fragment.diy_display_recycler: RecyclerView
    get() = view!!.findViewById(R.id.diy_display_recycler)
