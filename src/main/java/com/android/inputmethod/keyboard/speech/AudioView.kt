/*
 * Draws a voice-level meter on a SurfaceView kept on top with a translucent format, as a row of
 * thin vertical bars that jump open when soundLevel changes and shrink back a little on every
 * frame. surfaceChanged stops and joins any running AnimationThread, builds as many Node bars as
 * fit across the width, and starts a new thread. surfaceDestroyed stops and joins that thread. The
 * thread clears the canvas about every 20 ms, pulses bars around a random node when the level has
 * changed to a non-zero value, then draws and contracts every bar. soundLevel and running are
 * shared with the UI thread through volatile fields.
 */
package com.android.inputmethod.keyboard.speech

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import app.resources.PrefUtils
import java.util.Random
import kotlin.math.abs

class AudioView @JvmOverloads constructor(context: Context? = null, attrs: AttributeSet? = null) : SurfaceView(context, attrs), SurfaceHolder.Callback {


    /**
     * The setter clamps to 0..10, so 15 is stored as 10 and -3 as 0; the initial -1 bypasses the
     * setter.
     */
    @Volatile
    var soundLevel = -1
        set(value) {
            field = when {
                value < 0 ->
                    0
                value > 10 ->
                    10
                else ->
                    value
            }
        }

    private lateinit var nodes: Array<Node>
    @Volatile
    private var running = false
    private var animationThread: AnimationThread? = null
    private var nodeCount = -1
    private val strokeWidth = PrefUtils.dpToPxFloat(context, 2f)
    private val nodeSpacing = PrefUtils.dpToPxFloat(context, 4f)

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = this@AudioView.strokeWidth
        strokeCap = Paint.Cap.ROUND
    }

    init {
        holder.addCallback(this)
        this.setZOrderOnTop(true)
        this.holder.setFormat(PixelFormat.TRANSLUCENT)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // running must go false before join, or the old loop would never end; joining first also
        // keeps that thread from drawing while nodes is replaced.
        this.running = false
        this.animationThread?.join()
        // Each bar takes one stroke plus one gap after a leading gap: with a 400 px width, 8 px
        // gap and 4 px stroke, (400 - 8) / 12 = 32.6 gives 32 bars at x = 8, 20, 32, ….
        this.nodeCount = ((width - nodeSpacing) / (strokeWidth + nodeSpacing)).toInt()
        this.nodes = Array(nodeCount) {
            Node(x = nodeSpacing + it * (nodeSpacing + strokeWidth))
        }
        this.running = true
        this.animationThread = AnimationThread().also { it.start() }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The animation loop sees this and stops after its current frame, which is awaited here.
        this.running = false
        this.animationThread?.join()
        this.animationThread = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {}

    private inner class AnimationThread : Thread() {
        /**
         * Starting from the current level keeps the first frame from pulsing for a level that was
         * already set.
         */
        private var lastLevel = this@AudioView.soundLevel

        /** steps: count(0, 10) */
        private fun pulse(levelSteps: Int) =
            (Random().nextInt(this@AudioView.nodeCount - 4) % (this@AudioView.nodeCount - 7) + 4).also { cursor ->

                /** This method leads to a symmetric distribution(likes Gaussian-Distribution) */
                fun getSteps(): Int =
                    when {
                        // The pulse radius is 0 at level 0, 1 for levels 1..9 and 2 at level 10,
                        // so 1, 3 or 5 bars move.
                        levelSteps == 0 -> 0
                        1 <= levelSteps && 9 >= levelSteps -> 1
                        else -> 2
                    }

                /** return (0f, 1f) */
                fun getAmplitude(): Float =
                    when {
                        // Bars next to the cursor get this amplitude reduced by 0.4 per step of
                        // distance: at level 10 the five bars get 0.2, 0.6, 1.0, 0.6, 0.2 of
                        // maxTravel.
                        levelSteps == 0 ->
                            0f
                        1 <= levelSteps && 4 >= levelSteps ->
                            0.2f
                        levelSteps == 5 || levelSteps == 6 ->
                            0.4f
                        levelSteps == 7 || levelSteps == 8 ->
                            0.6f
                        levelSteps == 9 ->
                            0.8f
                        else ->
                            1f
                    }

                ((cursor - getSteps()).rangeTo(cursor + getSteps())).forEach {
                    // This keeps every index inside 0 until nodeCount.
                    if (it >= 0 && this@AudioView.nodeCount > it) {
                        this@AudioView.nodes[it]
                                .expand(getAmplitude() * (1f - abs(it - cursor) * 0.4f))
                    }
                }
            }

        /**
         * Any exception ends the loop, and with it the thread, after its stack trace is printed.
         */
        override fun run() = try {
            while (this@AudioView.running) {
                this@AudioView.holder.lockCanvas().let { canvas -> try {
                    canvas.drawColor(Color.WHITE)
                    // Mode SRC with color 0 replaces every pixel with full transparency,
                    // overwriting the white fill, so only the bars show.
                    canvas.drawColor(0, PorterDuff.Mode.SRC)

                    // A level that stays the same does not pulse again, so the bars shrink back.
                    // The cursor in pulse falls in 4..nodeCount-4, which needs nodeCount of at
                    // least 8. For example, with 32 bars nextInt(28) gives 0..27, and % 25 then +
                    // 4 gives 4..28.
                    if (this@AudioView.soundLevel != 0 && this@AudioView.soundLevel != this.lastLevel) {
                        pulse(this@AudioView.soundLevel)
                    }
                    this.lastLevel = this@AudioView.soundLevel

                    for (b in this@AudioView.nodes) {
                        canvas.drawLine(
                                b.getX(),
                                b.getTopY(),
                                b.getX(),
                                b.getBottomY(),
                                this@AudioView.mPaint)
                        // A bar contracts after it is drawn, so a pulse is seen at full size for
                        // one frame.
                        b.contract()
                    }
                } finally { canvas?.let { this@AudioView.holder.unlockCanvasAndPost(it) } } }
                sleep(20)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One bar at a fixed x. It rests as a stub of 1 dp centered vertically and can grow to
     * 10%..90% of the view height; its sizes are read from the height when the bar is built.
     */
    private inner class Node(private val x: Float) {
        private val strokeHalf = PrefUtils.dpToPxFloat(context, 0.5f)
        private val maxTravel = this@AudioView.height * 0.8f
        private val step = strokeHalf * 2

        private val restTop = this@AudioView.height / 2 - strokeHalf
        private val restBottom = this@AudioView.height / 2 + strokeHalf

        private val topLimit = this@AudioView.height * 0.1f
        private val bottomLimit = this@AudioView.height * 0.9f

        private var topY = this.restTop
        private var bottomY = this.restBottom

        fun getX() = this.x

        fun getTopY() = this.topY

        fun getBottomY() = this.bottomY

        fun expand(amplitude: Float) {
            // Each expand adds to the current span: at a height of 100 px and amplitude 1,
            // maxTravel is 80, so topY goes below 10 and is clamped to 10 and bottomY to 90.
            this.topY -= amplitude * this.maxTravel
            if (this.topY <= this.topLimit) {
                this.topY = this.topLimit
            }
            this.bottomY += amplitude * this.maxTravel
            if (this.bottomY >= this.bottomLimit) {
                this.bottomY = this.bottomLimit
            }
        }

        fun contract() {
            // Each end moves back by 1 dp per frame: at 2 px per dp, going from 10 back to about
            // 49.5 takes about 20 frames.
            this.topY += step
            if (this.topY >= this.restTop) {
                this.topY = this.restTop
            }
            this.bottomY -= step
            if (this.bottomY <= this.restBottom) {
                this.bottomY = this.restBottom
            }
        }
    }
}
