/*
 * Base fragment that inflates its layout once and reports visibility changes from
 * setUserVisibleHint, as ViewPager pages receive them. hasBeenVisible records a first visible
 * hint; once the view exists, later hints go to onVisibilityChanged unless lazyLoaded is set, in
 * which case the next hint only reports hidden and resets the record.
 */
package com.pelvitix.widget.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseLazyFragment : Fragment() {

    private var rootView: View? = null

    /**
     * fragment 是否经历过可见，不可见
     */
    private var hasBeenVisible: Boolean = false
    /**
     * 自定义Lazy Load标志位，如果为True，则表示由自己手动控制Lazy Load
     * 否则无论Fragment在父Activity或是ViewPager中，Lazy Load都会与Fragment的显隐一致
     */
    private var lazyLoaded = false

    fun setLazyLoaded(lazyLoaded:Boolean){
        this.lazyLoaded = lazyLoaded
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // 已创建过则复用根视图
        if (rootView == null) {
            // Inflated with attachToRoot false because the fragment manager adds the returned view
            // to container itself.
            rootView = inflater.inflate(getLayoutResource(), container, false)
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Covers a visible hint that arrived before the view existed, when setUserVisibleHint
        // returned early.
        if (hasBeenVisible && !lazyLoaded) {
            onVisibilityChanged(true)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            hasBeenVisible = true
        }
        if (rootView == null) return
        if (!lazyLoaded){
            if (hasBeenVisible){
                onVisibilityChanged(isVisibleToUser)
            }
        } else {
            if (hasBeenVisible) {
                onVisibilityChanged(false)
                hasBeenVisible = false
            }
        }
    }

    open fun onVisibilityChanged(isVisible: Boolean) {

    }

    protected abstract fun getLayoutResource(): Int
    protected abstract fun initViews()
}
