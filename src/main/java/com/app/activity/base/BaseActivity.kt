/*
 * Base activity that reports every resume and pause to the analytics agent. Subclasses that
 * override these methods must call super.
 */
package com.app.activity.base

import android.annotation.SuppressLint
import android.support.v7.app.AppCompatActivity
import com.umeng.analytics.MobclickAgent

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

}
