/*
 * Displays the Bitmap passed in the "bitmap" extra in a full-screen ImageView. The extra must be
 * present and must be a Bitmap; otherwise onCreate throws on the extras access or on the cast.
 */
package com.pelvitix.setting.translateball.capture

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import org.jetbrains.anko.imageBitmap

class BitmapActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = ImageView(this)
        val bitmap = intent.extras.getParcelable<Parcelable>("bitmap") as Bitmap
        view.imageBitmap = bitmap
        setContentView(view)
    }

    companion object {
    }
}
