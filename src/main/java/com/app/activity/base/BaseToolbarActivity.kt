/*
 * Adds a helper that makes the layout's R.id.toolbar the action bar with an up arrow. Call it
 * after setContentView.
 */
package com.app.activity.base

import android.annotation.SuppressLint
import android.support.v7.widget.Toolbar
import com.fenvilin.keyboard.R

@SuppressLint("Registered")
open class BaseToolbarActivity : BaseActivity() {

    protected fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

}
