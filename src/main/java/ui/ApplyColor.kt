package ui

import android.widget.TextView

/** Sets the text colour (ARGB). */
fun TextView.applyColor(color: Int) = setTextColor(color)
