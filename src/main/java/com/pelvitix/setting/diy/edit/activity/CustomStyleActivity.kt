/*
 * Hosts the DIY theme editor. It reads the original and cropped image URIs, stores their paths in
 * an activity-scoped CustomThemeViewModel and creates a working theme there, then shows four
 * editing pages under tabs in a ViewPager. A hidden EditText is focused so the soft keyboard opens
 * over the editor, and the floating button switches between the keyboard and the pages' adjust
 * panels. Saving requests a screenshot from the view model and opens CustomThemeSavedActivity. A
 * result for request 202 closes this editor, which reports to its own caller under request 201.
 */
package com.pelvitix.setting.diy.edit.activity

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import analytics.EventTracker
import com.fenvilin.keyboard.R
import com.app.activity.base.BaseToolbarActivity
import com.pelvitix.setting.diy.edit.fragment.CustomButtonStyleFragment
import com.pelvitix.setting.diy.edit.fragment.CustomFontStyleFragment
import com.pelvitix.setting.diy.edit.fragment.CustomSoundStyleFragment
import com.pelvitix.setting.diy.edit.fragment.CustomSwipeStyleFragment
import com.pelvitix.setting.diy.edit.model.CustomThemeViewModel
import com.pelvitix.setting.diy.edit.view.CustomStyleExitTipDialogFragment
import com.pelvitix.setting.diy.edit.view.CustomStyleTabLayout
import ui.ViewHelper

class CustomStyleActivity : BaseToolbarActivity() {
    private lateinit var mCustomThemeViewModel: CustomThemeViewModel
    /**
     * Built while the activity object is constructed; its fragments array holds the attached page
     * instances that toggleInputFocus walks through later.
     */
    private val pagerAdapter = FragmentAdapter(supportFragmentManager)
    companion object {
        // Shared by the whole process and exposed through isPaused: it is true before the first
        // onResume and again after every onPause.
        private var paused: Boolean = true
        fun isPaused():Boolean = paused
        // Opens the editor for a result with request code 201. uri may be null, and in that case
        // the original image is also used as the background.
        fun start(context: Activity, originalImageUil: Uri, uri: Uri?,
                  backgroundType : String) {
            val intent = Intent(context, CustomStyleActivity::class.java)
            intent.putExtra("original_image_uri", originalImageUil)
            intent.putExtra("cropped_image_uri", uri)
            intent.putExtra("background_type", backgroundType)
            context.startActivityForResult(intent, 201)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_style)

        // ViewModelProviders.of(this) scopes the view model to this activity, so the same instance
        // comes back after a configuration change.
        val viewModel = ViewModelProviders.of(this).get(CustomThemeViewModel::class.java)
        // The original image extra must be present, because its path is read directly and becomes
        // the swipe image path.
        viewModel.swipePath = intent.getParcelableExtra<Uri>("original_image_uri").path
        // The safe cast turns a missing cropped URI into a null path. The next check then falls
        // back, so when there is no crop the original image serves as both background and swipe
        // image.
        viewModel.bgPath = (intent.getParcelableExtra<Parcelable>("cropped_image_uri") as? Uri)?.path
        if (viewModel.bgPath == null) {
            viewModel.bgPath = viewModel.swipePath
        }
        viewModel.createCustomTheme()
        this.mCustomThemeViewModel = viewModel
        setupViews()
    }

    private fun setupViews() {
        setupToolbar()
        //下面是tabLayout用来切换按键、字体、滑动图案和音效
        val tabLayout = findViewById<CustomStyleTabLayout>(R.id.custom_style_tab_layout)
        val pager = findViewById<ViewPager>(R.id.custom_style_view_pager)
        pager.offscreenPageLimit = 4 //设置viewPager的缓存长度，总共就4个tab，所以缓存四个
        pager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(pager)

        //获取焦点的editText
        val focusEditText = findViewById<EditText>(R.id.custom_style_focus_et)
        // Deferred through ViewHelper.post instead of running directly in onCreate, so focus and
        // the keyboard are requested once the view can take them.
        ViewHelper.post(focusEditText, Runnable {
            focusEditText.requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(findViewById(R.id.custom_style_focus_et), 0)
        })

        findViewById<FloatingActionButton>(R.id.custom_style_fab).setOnClickListener {

            toggleInputFocus()
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    /**
     * Flips every page's adjust panel, then treats the FAB's visibility as the current mode. A
     * shown FAB means the keyboard was hidden, so the keyboard is brought back and the FAB hidden;
     * otherwise the keyboard is hidden and the FAB shown. Nothing else records the mode, so the
     * fragments and the FAB have to change together.
     */
    fun toggleInputFocus() {
        val fragments = pagerAdapter.fragments
        for(fragment in fragments){
            fragment.toggleAdjustPanel()
        }
        val fab = findViewById<FloatingActionButton>(R.id.custom_style_fab)
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (fab.isShown) {
            findViewById<EditText>(R.id.custom_style_focus_et).requestFocus()
            imm.showSoftInput(findViewById(R.id.custom_style_focus_et), 0)
            fab.visibility = View.GONE
        } else {
            imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.custom_style_focus_et).getWindowToken(), 0)
            fab.visibility = View.VISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // When menu is null, nothing is inflated and only super decides the result.
        menu?.run {
            menuInflater.inflate(R.menu.menu_kbadjust_toolbar, this)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The work happens in the screenshot callback, so the saved screen opens only after
            // the view model returns the finished theme.
            R.id.action_done -> {
                //这里保存皮肤，传递到另一个类
                mCustomThemeViewModel.requestScreenshot({ customTheme ->
                    val bgType = intent.getStringExtra("background_type")
                    EventTracker.onEvent(this,"theme_DIY_create_save",bgType)
                    CustomThemeSavedActivity.start(this@CustomStyleActivity, customTheme)
                    CustomThemeSavedActivity.setDirty(true)
                })
            }
            android.R.id.home -> {
                showExitTipDialog()
                EventTracker.onEvent(this,"store_theme_DIY_back")
            }

        }
        // Returns true for every item, including unhandled ones, so the home button shows the exit
        // dialog instead of navigating up.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // An OK result is passed on to this editor's caller. The editor finishes for any
            // result code, so leaving the saved screen also closes the editor.
            202 -> {
                if (resultCode == RESULT_OK) {
                    setResult(Activity.RESULT_OK)
                }
                finish()
            }
        }
    }
    private fun showExitTipDialog() {//点击返回按钮之后弹出确认的dailog
        // Only the positive button acts: it sets a cancelled result, restores the theme that was
        // active before editing, and closes the editor. Other buttons do nothing here.
        val dialog = CustomStyleExitTipDialogFragment().apply {
            setListener(DialogInterface.OnClickListener { dialog, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss()
                    setResult(Activity.RESULT_CANCELED)
                    mCustomThemeViewModel.restoreBeforeTheme()
                    finish()
                }
            })
        }
        dialog.show(supportFragmentManager, "CustomStyleExitTipDialogFragment")
    }
    /**
     * A fixed four-page adapter. Position indexes both mTitles and fragments, so the two arrays
     * must keep the same order and length.
     */
    private inner class FragmentAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int) = fragments[position] as Fragment
        override fun getPageTitle(position: Int): CharSequence = mTitles[position]
        override fun getCount() = fragments.size

        // After recreation the fragment manager returns the restored page, so keep that instance.
        @Suppress("UNCHECKED_CAST")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = super.instantiateItem(container, position)
            (fragments as Array<Any>)[position] = item
            return item
        }

        /**
         * Lazy, so getString first runs when the tab layout asks for a title after onCreate, not
         * while the adapter is built during activity construction.
         */
        private val mTitles by lazy {
            arrayOf(getString(R.string.custom_theme_button),//按钮
                    getString(R.string.custom_theme_font),//字体
                    getString(R.string.custom_theme_swipe),//滑动
                    getString(R.string.custom_theme_sound)//音效
            )
        }
        //从工厂设计模式获取
        val fragments = arrayOf(
                CustomButtonStyleFragment.create(),
                CustomFontStyleFragment.createFragment(),
                CustomSwipeStyleFragment.newInstance(),
                CustomSoundStyleFragment.createFragment()
                )

    }
}
