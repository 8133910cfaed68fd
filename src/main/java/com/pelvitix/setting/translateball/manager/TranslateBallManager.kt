/*
 * Keeps the floating translate ball and its overlay windows as single shared instances, each made
 * on first show and then reused. start sets the running and active flags, loads languages,
 * prepares screen capture, registers a configuration-change receiver, adds the ball, shows the
 * language bar when the accessibility service is on, and fetches an OCR token when none is valid.
 * stop unregisters the receiver, releases capture and removes the ball, result, language-bar and
 * node windows. Most other methods forward to whichever window exists and do nothing while it is
 * null. Touch listeners on the overlays call back into the ball through onTouchUp.
 */
package com.pelvitix.setting.translateball.manager

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.view.MotionEvent
import android.view.View
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.pelvitix.setting.translateball.capture.ScreenCapture
import com.pelvitix.setting.translateball.receiver.RotateScreenReceiver
import app.command.LanguageSelectWindow
import app.command.LanguageTypeWindow
import app.command.MarkWindowView
import app.command.TranslateBallView
import app.command.TranslationWindowView
import viewnode.ViewNode
import org.jetbrains.anko.doAsync

object TranslateBallManager {
    /**
     * Set true by start and false by stop; it can only be changed here.
     */
    var running: Boolean = false
        private set

    /**
     * Set by start and updateActive. stop leaves it as it is, and onScreenRotated passes it to the
     * ball's layout reset.
     */
    var active = false
        private set

    @SuppressLint("StaticFieldLeak")
    var ballView: TranslateBallView? = null
        private set

    @SuppressLint("StaticFieldLeak")
    private var panelView: LanguageSelectWindow? = null

    @SuppressLint("StaticFieldLeak")
    private var translateView: LanguageTypeWindow? = null

    @SuppressLint("StaticFieldLeak")
    private var textOverlay: TranslationWindowView? = null

    var pending = false
    var suspended = false
    var completionCallback: (() -> Unit)? = null

    @SuppressLint("StaticFieldLeak")
    private var nodeOverlay: MarkWindowView? = null
    private var receiver: RotateScreenReceiver? = null


    fun start(context: Context) {
        active = true
        running = true
        // The language bar reads the chosen languages, so they are loaded before any window shows.
        TranslateManager.loadLanguages()
        // 初始化截屏的ImageReader
        ScreenCapture.initImageReader()
        // The receiver is registered on every call, and its reference replaces any earlier one.
        ReceiverRegistrar.registerReceiver(context)
        // 显示翻译悬浮球
        if (null == ballView) {
            ballView = TranslateBallView(context)
            ballView?.addToWindow()
        }
        if (SystemHelper.isAccessibilityServiceEnabled(context)) {
            if (SystemHelper.isAccessibilityServiceEnabled(context)) {
                showTranslatePanel(context)
            }
        }
        // Token caching is switched on before the saved token is read below.
        val instance = OCR.getInstance(context)
        instance.setAutoCacheToken(true)
        val ocr: OCR = OCR.getInstance(context)

        // 未保存token或token已过期时，需获取token
        val accessToken = ocr.accessToken
        // A token is fetched only when none is stored or the stored one has expired; on failure
        // nothing is set and the next start tries again.
        if (accessToken == null || accessToken.hasExpired()) {
            // Runs the token request off the calling thread.
            doAsync {
                OCR.getInstance(context).initAccessToken(object : OnResultListener<AccessToken> {
                    override fun onResult(result: AccessToken) {
                        val instance = OCR.getInstance(context)
                        instance.accessToken = result
                    }

                    override fun onError(error: OCRError) {
                        // 失败时
                    }
                }, context)
            }


        }
    }

    private object ReceiverRegistrar {
        // 注册当手机横竖屏的广播
        fun registerReceiver(context: Context) {
            // The receiver is kept in the shared field so ReceiverUnregistrar can remove the same
            // instance.
            receiver = RotateScreenReceiver()
            val intentFilter = IntentFilter()
            intentFilter.let {
                // This action fires on configuration changes, rotation among them.
                it.addAction("android.intent.action.CONFIGURATION_CHANGED")
                context.registerReceiver(receiver, it)
            }
        }
    }

    fun stop(context: Context) {
        running = false

        // Runs before the windows go, so no rotation broadcast arrives while they are being
        // removed.
        ReceiverUnregistrar.unregisterReceiver(context)
        ScreenCapture.release(context)
        TranslateManager.onTerminate()

        // Each window is nulled after removal, so the next start or show call builds a fresh one.
        ballView?.removeFromWindow()
        ballView = null
        textOverlay?.detach()
        textOverlay = null
        translateView?.removeFromWindow()
        translateView = null
        nodeOverlay?.detach()
        nodeOverlay = null
    }

    private object ReceiverUnregistrar {
        fun unregisterReceiver(context: Context) {
            receiver?.let {
                context.unregisterReceiver(it)
                receiver = null
            }
        }
    }

    /**
     * Passes the new state to the ball so it can move or show at the screen edge to match.
     */
    fun updateActive(value: Boolean) {
        this.active = value
        ballView?.showAtEdge(value)
    }

    fun suspendBall() {
        ballView?.hideAll()
    }

    fun restoreBall() {
        ballView?.showCursorAndBall()
    }

    fun expandBall() {
        ballView?.startOcrRecognize()
    }

    fun collapseBall() {
        ballView?.finishOcrRecognize()
    }

    //弹出选择语言
    fun showPanel(context: Context, type: String) {
        if (null == panelView) {
            panelView = LanguageSelectWindow(context)
        }
        // The type is set on every call, so a reused window shows the type asked for now.
        panelView?.mType = type
        panelView?.show()
    }

    fun hidePanel() {
        panelView?.hide()
        // Dropping the instance makes the next showPanel build a new window.
        panelView = null
    }


    fun showTranslatePanel(context: Context) {
        // The language bar is only shown when it is created; later calls just refresh it, and
        // hideTranslatePanel keeps the instance.
        if (null == translateView) {
            translateView = LanguageTypeWindow(context)
            translateView?.show()
        }
        translateView?.refresh()
    }

    fun hideTranslatePanel() {
        translateView?.hide()
    }

    fun onScreenRotated(context: Context) {
        // 重置屏幕信息
        SystemHelper.clearScreenInfo()
        //移动到边缘
        ballView?.resetLayout(active)
        //重置截图的尺寸
        ScreenCapture.initImageReader()
    }


    /**
     * Reloading after the windows close picks up any language change made in them.
     */
    fun dismissAll(context: Context) {
        translateView?.hide()
        panelView?.hide()
        // 更新语言
        TranslateManager.loadLanguages()
    }

    //显示标签
    fun showNodeOverlay(context: Context, viewNode: ViewNode) {
        // Attached once; later calls only move it to the new node and set the listener again.
        if (null == nodeOverlay) {
            nodeOverlay = MarkWindowView(context)
            nodeOverlay?.attachToWindow()
        }
        nodeOverlay?.run {
            updatePosition(viewNode)
            setOnTouchListener(ActionDownTouchListener)
        }
    }

    //隐藏标签
    fun hideNodeOverlay() {
        nodeOverlay?.hide()
    }

    //显示翻译结果
    fun showTextOverlay(context: Context, srcString: String, anchorY: Int, inputMode: Boolean) {
        if (null == textOverlay) {
            textOverlay = TranslationWindowView(context)
            textOverlay?.setOnTouchListener(DismissTouchListener)
        }
        // The ball's unfinished touch is closed before the result window appears.
        ballView?.finishCancelledTouch()
        textOverlay?.showTranslation(srcString, anchorY, inputMode)
    }

    // 更新翻译的结果
    fun updateTextResult(srcString: String, resultString: String, inputMode: Boolean) {
        textOverlay?.updateResult(srcString, resultString, inputMode)
    }

    fun hideTextOverlay() {
        textOverlay?.hide()
    }


    fun setCurrentLanguage(language: String) {
        translateView?.setCurrentLanguage(language)
    }

    fun setTargetLanguage(language: String) {
        translateView?.setAimLanguage(language)
    }

    private object DismissTouchListener : View.OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            ballView?.onTouchUp()
            // Returning false lets the result window handle the touch after the ball is told.
            return false
        }
    }

    private object ActionDownTouchListener : View.OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            event?.run {
                // Only ACTION_DOWN is consumed and reported to the ball; every other action
                // returns false.
                if (action == MotionEvent.ACTION_DOWN) {
                    ballView?.onTouchUp()
                    return true
                }
            }
            return false
        }
    }


}
