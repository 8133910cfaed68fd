/*
 * Runs a floating translate ball over other apps. Local broadcasts carrying "down", "move" and
 * "up" actions drive it. On "down" it scans the active window's accessibility tree on a background
 * thread into ViewNode entries. On "move" it picks the entry under the point, shows its overlay
 * and queues a translation on a dedicated handler thread. The translation reads the node's text,
 * or captures and recognizes the screen when there is none, then sends the result to
 * TranslateBallManager. currentNode and nodeQueue are shared between these threads.
 * onServiceConnected must run before any broadcast arrives, because it creates the handler and
 * registers the receiver.
 */
package com.pelvitix.setting.translateball.manager

import android.accessibilityservice.AccessibilityService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import analytics.EventTracker
import com.fenvilin.keyboard.R
import com.pelvitix.setting.translateball.capture.RecognitionError
import com.pelvitix.setting.translateball.capture.ScreenCapture
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedQueue
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import viewnode.ViewNode

class TranslateBallAccessibilityService : AccessibilityService() {

    // 当前的节点，用来在延时操作时检测进入的是否为同一个节点
    private var currentNode: ViewNode = ViewNode.EMPTY_NODE

    // 扫描到的节点队列
    private var nodeQueue = ConcurrentLinkedQueue<ViewNode>()

    /**
     * Owns the delay thread and the broadcast receiver; set up in onServiceConnected and torn down
     * in onUnbind.
     */
    private val gestureController = GestureController()
    

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        when (event.eventType) {
        }
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        val serviceInfo = serviceInfo
        // The object returned by serviceInfo only takes effect once it is assigned back, which is
        // why the next line reassigns it after limiting packageNames.
        serviceInfo.packageNames = SystemHelper.getInstalledPackageNames(packageManager)
        this.serviceInfo = serviceInfo

        gestureController.init()

        // Set true here and false in onUnbind, so it follows the service's connected state.
        TranslateBallManager.pending = true
    }

    override fun onInterrupt() {}

    override fun onUnbind(intent: Intent?): Boolean {
        gestureController.release()

        TranslateBallManager.pending = false

        return super.onUnbind(intent)
    }

    private inner class GestureController {

        private var actionReceiver: ActionReceiver? = null
        /**
         * Bound to the "delay-task" thread's looper; every message posted to it uses what = 1, so
         * one removeMessages call cancels both the delayed show and the delayed translation.
         */
        private lateinit var delayHandler: Handler

        fun init() {
            val delayTask = HandlerThread("delay-task")
            delayTask.start()
            delayHandler = Handler(delayTask.looper)

            Log.i("jdoe-accessibility", "initInEveryProcess")

            actionReceiver = ActionReceiver()
            val localBroadcastManager = LocalBroadcastManager.getInstance(this@TranslateBallAccessibilityService)
            // Senders must use the "ACCESSIBILITY" action, with extras "action" and, for moves,
            // integer "x" and "y".
            localBroadcastManager.registerReceiver(actionReceiver!!, IntentFilter("ACCESSIBILITY"))
        }

        fun release() {
            // Quitting the looper discards any show or translate messages still waiting;
            // actionReceiver!! assumes init already ran.
            delayHandler.looper.quit()
            val localBroadcastManager = LocalBroadcastManager.getInstance(this@TranslateBallAccessibilityService)
            localBroadcastManager.unregisterReceiver(actionReceiver!!)
        }

        private inner class ActionReceiver : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // An unknown or missing action does nothing; missing coordinates default to 0.
                when (intent.getStringExtra("action")) {
                    "down" -> restartScan()
                    "move" -> handleMove(intent.getIntExtra("x", 0), intent.getIntExtra("y", 0))
                    "up" -> handleUp()
                }
            }
        }
        
        /**
         * Clears every overlay left by the previous gesture before the tree is scanned again.
         */
        private fun restartScan() {
            TranslateBallManager.hideTextOverlay()
            TranslateBallManager.hideTranslatePanel()
            TranslateBallManager.hideNodeOverlay()

            scanAccessibilityTree()
        }

        private fun handleMove(x: Int, y: Int) {
            stopBallCapture()

            // Acts only when a node is currently captured, so repeated moves over empty space cost
            // nothing.
            val switchNothing = {
                if (currentNode != ViewNode.EMPTY_NODE) {
                    cancelPending()
                    setCurrentNode(ViewNode.EMPTY_NODE)
                    resetBall()
                }
            }
            // Moving from one normal node to another cancels the old node's queued translation and
            // clears its visuals before showing the new one.
            val switchTargetNode: (ViewNode) -> Unit = {
                cancelPending()
                resetBall()
                setCurrentNode(it)
                showBallWindow()
                schedulePending()
            }
            val showTargetNode: (ViewNode) -> Unit = {
                setCurrentNode(it)
                showBallWindow()
                schedulePending()
            }
            // Runs on the delay thread after the one-second wait, so the overlay work is posted
            // back to the UI thread; if the finger reaches another node first, cancelPending
            // removes this message.
            val showBigTargetNode = {
                this@TranslateBallAccessibilityService.runOnUiThread {
                    showBallWindow()
                    schedulePending()
                }
            }
            // A big node becomes current at once, but its overlay appears only after 1000 ms;
            // moves within the same node change nothing, so the timer is not restarted.
            val handleBigNode: (ViewNode) -> Unit = {
                if (currentNode == ViewNode.EMPTY_NODE) {
                    setCurrentNode(it)
                    val showBigTargetNodeAsync = Runnable { showBigTargetNode() }
                    val oneSecondDelayMsg = Message.obtain(delayHandler, showBigTargetNodeAsync).apply { what = 1 }
                    delayHandler.sendMessageDelayed(oneSecondDelayMsg, 1000)
                } else if (currentNode != it) {
                    cancelPending()
                    resetBall()

                    setCurrentNode(it)
                    val showBigTargetNodeAsync = Runnable { showBigTargetNode() }
                    val oneSecondDelayMsg = Message.obtain(delayHandler, showBigTargetNodeAsync).apply { what = 1 }
                    delayHandler.sendMessageDelayed(oneSecondDelayMsg, 1000)
                }
            }
            // A normal node shows its overlay immediately and is translated 200 ms later unless
            // the finger leaves it first.
            val handleNormalNode: (ViewNode) -> Unit = {
                if (currentNode == ViewNode.EMPTY_NODE) {
                    showTargetNode(it)
                } else if (currentNode != it) {
                    switchTargetNode(it)
                }
            }
            val handleNodeTouch: (ViewNode) -> Unit = {
                if (it.isBigNode) {
                    handleBigNode(it)
                } else {
                    handleNormalNode(it)
                }
            }

            // The queue is empty when the scan found nothing or has not added anything yet.
            if (nodeQueue.isEmpty()) {
                // 并未有节点被扫描到：若上一个状态有捕捉节点，则取消上一个节点相关信号，进入到初始状态
                switchNothing()
                return
            }

            // 查找包含触点的节点
            var largestNode: ViewNode? = null
            // Among entries containing the point, a later entry replaces the held one unless it
            // contains it, so nested bounds keep the inner one. Example: A (0,0,100,100) then B
            // (10,10,50,50) at (20,20) picks B, and in the reverse order A contains B, so B is
            // kept.
            nodeQueue.forEach {
                if (isPointInside(x, y, it.bound)) {
                    if (largestNode == null) {
                        largestNode = it
                    } else {
                        if (!it.bound.contains(largestNode?.bound)) {
                            largestNode = it
                        }
                    }
                }
            }

            if (largestNode == null) {
                // whoops, 依旧没捕捉到，进入的是空白没扫描到的区域
                switchNothing()
            } else {
                // 捕捉到节点
                handleNodeTouch(largestNode!!)
            }
        }

        /**
         * Lifting the finger drops the current node first, so any callback still in flight sees a
         * mismatch and discards its result.
         */
        private fun handleUp() {
            setCurrentNode(ViewNode.EMPTY_NODE)

            cancelPending()
            stopTranslateBall()
        }

        private fun schedulePending() {
            val translateCurrentNodeAsync = Runnable { translateCurrentNode() }
            val translateDelayMsg = Message.obtain(delayHandler, translateCurrentNodeAsync).apply { what = 1 }
            // The 200 ms delay keeps a quick pass over a node from starting a translation.
            delayHandler.sendMessageDelayed(translateDelayMsg, 200)
        }

        private fun cancelPending() {
            delayHandler.removeMessages(1)
        }

    }

    private fun stopTranslateBall() {
        TranslateBallManager.hideNodeOverlay()
        TranslateBallManager.collapseBall()
        // Undoes the flag that requestTranslate sets to true.
        TranslateBallManager.suspended = false
    }

    private fun stopBallCapture() {
        TranslateBallManager.hideTranslatePanel()
    }

    private fun showBallWindow() {
        // Reads currentNode, so callers set the node before calling this.
        TranslateBallManager.showNodeOverlay(this@TranslateBallAccessibilityService, currentNode)
    }

    private fun resetBall() {
        TranslateBallManager.hideNodeOverlay()
        TranslateBallManager.hideTextOverlay()
        TranslateBallManager.collapseBall()
    }

    private fun setCurrentNode(target: ViewNode) {
        currentNode = target
    }

    /**
     * Edges are inclusive on all four sides, unlike Rect.contains(x, y). Example: (100, 50) counts
     * as inside (0,0,100,100).
     */
    private fun isPointInside(x: Int, y: Int, rect: Rect): Boolean {
        return (rect.left <= x && rect.right >= x) &&
               (rect.top <= y && rect.bottom >= y)
    }

    /**
     * Marks the ball suspended, then translates against the node current at call time. A null
     * translation shows the network error string with false; otherwise it shows the translation
     * with true.
     */
    private inner class TranslateRequest {
        fun requestTranslate(src: String) {
            TranslateBallManager.suspended = true

            TranslateManager.translate(
                this@TranslateBallAccessibilityService,
                src,
                currentNode
            ) { _, srcText, translation ->
                if (translation == null) {
                    EventTracker.onEvent(this@TranslateBallAccessibilityService, "translator_detect_fail")

                    // 翻译失败
                    val errorText = resources.getString(R.string.screen_translate_network_error)
                    TranslateBallManager.updateTextResult(srcText, errorText, false)
                } else {
                    EventTracker.onEvent(this@TranslateBallAccessibilityService, "translator_detect_success")

                    // 翻译成功
                    TranslateBallManager.updateTextResult(srcText, translation, true)
                }
            }
        }
    }

    /**
     * Called on the delay thread. The node is snapshotted so that text found later can be checked
     * against whatever is current by then.
     */
    private fun translateCurrentNode() {
        val translateRequest = TranslateRequest()
        val node = currentNode
        val text = node.content

        if (null == text) {
            // Below Lollipop a node without text is skipped, with nothing shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return
            }

            // The first two callbacks switch the ball between suspended and restored, and between
            // expanded and collapsed. The last two handle a recognition error or recognized text.
            ScreenCapture.captureAndRecognize(
                this@TranslateBallAccessibilityService,
                currentNode,
                { status ->
                    if (status) {
                        TranslateBallManager.suspendBall()
                    } else {
                        TranslateBallManager.restoreBall()
                    }
                },
                { status ->
                    if (status) {
                        TranslateBallManager.expandBall()
                    } else {
                        TranslateBallManager.collapseBall()
                    }
                },
                { originNode, errorCode ->
                    // OCR Error: 捕捉错误回调
                    EventTracker.onEvent(this@TranslateBallAccessibilityService, "translator_detect_fail")

                    // Errors for a node the finger has already left are counted but not shown.
                    if (originNode == currentNode) {
                        val errorText = when (errorCode) {
                            RecognitionError.ERROR_NETWORK -> resources.getString(R.string.screen_translator_ocr_network_error)
                            RecognitionError.ERROR_RECOGNITION -> resources.getString(R.string.screen_translator_ocr_error)
                        }

                        TranslateBallManager.showTextOverlay(this@TranslateBallAccessibilityService, errorText, currentNode.bound.top, false)
                    }
                },
                { originNode, text ->
                    // OCR Result: 捕捉结果
                    // 显示捕捉文字并调用翻译接口
                    if (originNode == currentNode) {
                        TranslateBallManager.showTextOverlay(this@TranslateBallAccessibilityService, text, originNode.bound.top, true)
                        // Recognized text is shown first, then sent for translation, which later
                        // replaces the result through updateTextResult.
                        translateRequest.requestTranslate(text)
                    } else {
                        EventTracker.onEvent(this@TranslateBallAccessibilityService, "translator_detect_fail")
                    }
                }
            )
        } else {
            // Blank text counts as a failed detection and shows nothing. Otherwise the work moves
            // to the UI thread and checks again that the node is still current, since it may
            // change during the hop.
            if (!text.isBlank()) {
                runOnUiThread {
                    if (node != currentNode) return@runOnUiThread
                    TranslateBallManager.showTextOverlay(applicationContext, text, currentNode.bound.top, true)
                    EventTracker.onEvent(this, "translator_detect")
                    translateRequest.requestTranslate(text)
                }
            } else {
                EventTracker.onEvent(this@TranslateBallAccessibilityService, "translator_detect_fail")
            }
        }
    }

    // 扫描无障碍树
    private fun scanAccessibilityTree() {
        // Clears cached capture state so recognition cannot reuse results from the previous
        // screen.
        ScreenCapture.resetCache()

        // 获取当前活动窗口的AccessibilityNodeInfo
        rootInActiveWindow ?: return  // 若为空直接返回

        // Cleared on the calling thread before the background pass refills it.
        nodeQueue.clear()

        // bigImageNodes keeps leaves whose bounds reach the left or top edge, for a second pass.
        // candidateNodes keeps the leaves collected normally, which that pass tests against.
        val bigImageNodes = ArrayList<AccessibilityNodeInfo>()
        val candidateNodes = LinkedList<AccessibilityNodeInfo>()

        // 收集节点
        val collectNode = { bound: Rect, nodeInfo: AccessibilityNodeInfo, isBigNode: Boolean ->
            val description = nodeInfo.contentDescription?.toString(); var content = nodeInfo.text?.toString()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && content == null) {
                content = nodeInfo.hintText?.toString()
            }

            nodeQueue.offer(ViewNode(bound, content, description, isBigNode))
        }

        fun nonInteractiveNodes(node: AccessibilityNodeInfo): Boolean {
            return node.className == "android.widget.RelativeLayout" ||
                node.className == "android.widget.FrameLayout" ||
                node.className == "android.widget.RelativeLayout" ||
                node.className == "android.widget.LinearLayout" ||
                node.className == "android.widget.ConstraintLayout" ||
                node.className == "android.widget.ViewGroup"
        }

        // Depth-first, children in index order, collecting leaves only, so nodeQueue holds leaves
        // in document order, which the overlap rule in handleMove depends on.
        fun processNode(nodeQueue: ConcurrentLinkedQueue<ViewNode>, node: AccessibilityNodeInfo?) {
            if (node == null ) {
                return
            }

            if (node.childCount == 0) {
                // 布局容器类节点不收集
                if (nonInteractiveNodes(node)) {
                    return
                }

                val bounds = Rect()
                node.getBoundsInScreen(bounds)
                // Example: a leaf at (0,200,1080,900) has left 0, so it goes to the big-image pass
                // instead of being collected now.
                if (bounds.left <= 0 || bounds.top <= 0) {
                    bigImageNodes.add(node)
                    return
                }

                collectNode(bounds, node, false)
                candidateNodes.add(node)
            } else {
                for (i in 0 until node.childCount) {
                    processNode(nodeQueue, node.getChild(i))
                }
            }
        }

        doAsync {
            // The root is read again on the background thread because the window may have changed
            // since the check above.
            val rootInActiveWindow = rootInActiveWindow ?: return@doAsync
            // 若为微信，需要特殊处理
            if (rootInActiveWindow.packageName == "com.tencent.mm") {
                val wxSpecializationTestResult = rootInActiveWindow.getChild(0)
                if (wxSpecializationTestResult.childCount == 2) {
                    val count = rootInActiveWindow.getChild(0).childCount
                    for (i in 0 until count) {
                        val targetInfo = rootInActiveWindow.getChild(0).getChild(i).getChild(0).getChild(0)
                        if (targetInfo.className == "android.widget.FrameLayout") {
                            processNode(nodeQueue, rootInActiveWindow.getChild(0).getChild(i))
                        }
                    }
                } else {
                    processNode(nodeQueue, rootInActiveWindow)
                }
            } else {
                // 从根节点开始递归扫描
                processNode(nodeQueue, rootInActiveWindow)
            }

            // 在遍历完所有节点之后再处理大图节点
            outer@ for (node in bigImageNodes) {
                val imageBound = Rect()
                node.getBoundsInScreen(imageBound)
                
                // Marked big only if it fully contains at least one collected text leaf. Continuing
                // the outer loop stops it being added more than once.
                for (candidate in candidateNodes) {
                    val bound = Rect()
                    candidate.getBoundsInScreen(bound)
                    // Example: image (0,100,1080,800) contains candidate (50,200,300,260), so the
                    // image is collected as big.
                    if (imageBound.contains(bound)) {
                        collectNode(imageBound, node, true)
                        continue@outer
                    }
                }
                // Reached only when no candidate fits inside the image, which then becomes a
                // normal entry.
                collectNode(imageBound, node, false)
            }
        }
    }

}
