/*
 * Shows at most one of three status indicators (a selected image, a network image or a download
 * progress bar) inside an inflated layout, and records which of four states is current in mState.
 * Each show method sets the visibility of all three children, so the indicator left by any earlier
 * state is hidden whatever order the calls come in. LOCAL hides all three. Before the first show
 * call, what is visible comes from the layout, not from mState.
 */
package com.pelvitix.setting.diy.edit.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.fenvilin.keyboard.R

class StyleStateView
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0): FrameLayout(context, attrs, defStyleAttr){

    companion object {}

    enum class State{
        LOCAL,
        REMOTE,
        SELETED,
        DOWNLOAD
    }
    
    // Written only by the four show methods below; it starts as LOCAL.
    var mState: State = State.LOCAL

    init {
        // Attaches the children to this frame; the findViewById calls below depend on them being
        // here.
        LayoutInflater.from(context).inflate(R.layout.view_style_state, this, true)
    }

    fun select(){
        findViewById<ImageView>(R.id.custom_style_item_selected_iv).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.custom_style_item_net_iv).visibility = View.GONE
        findViewById<DownloadProcessBar>(R.id.custom_style_item_process_bar).visibility = View.GONE
        mState = State.SELETED
    }

    fun showLocal(){
        findViewById<ImageView>(R.id.custom_style_item_selected_iv).visibility = View.GONE
        findViewById<ImageView>(R.id.custom_style_item_net_iv).visibility = View.GONE
        findViewById<DownloadProcessBar>(R.id.custom_style_item_process_bar).visibility = View.GONE
        mState = State.LOCAL
    }

    fun showRemote(){
        findViewById<ImageView>(R.id.custom_style_item_selected_iv).visibility = View.GONE
        findViewById<ImageView>(R.id.custom_style_item_net_iv).visibility = View.VISIBLE
        findViewById<DownloadProcessBar>(R.id.custom_style_item_process_bar).visibility = View.GONE
        mState = State.REMOTE
    }

    // The progress value goes to the bar unchecked. Calling this again with a higher value only
    // moves the bar, and the state stays DOWNLOAD.
    fun showDownload(progress: Int){
        findViewById<ImageView>(R.id.custom_style_item_selected_iv).visibility = View.GONE
        findViewById<ImageView>(R.id.custom_style_item_net_iv).visibility = View.GONE
        findViewById<DownloadProcessBar>(R.id.custom_style_item_process_bar).visibility = View.VISIBLE
        findViewById<DownloadProcessBar>(R.id.custom_style_item_process_bar).mProgress = progress
        mState = State.DOWNLOAD
    }

}
