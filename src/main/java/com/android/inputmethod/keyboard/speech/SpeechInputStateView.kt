/*
 * Shows speech input status in an inflated layout holding a tip TextView and an AudioView, driven
 * by a small state machine. Each show method acts only when the current state allows that move: it
 * toggles which of the two views is visible, sets the tip text and stores the new state, and calls
 * from any other state are ignored. The usual path runs AWAIT, RECORD_START, RECORDING,
 * RECOGNIZING, while the error methods and showAwait lead back to AWAIT. setSoundLevel reaches the
 * AudioView only while RECORDING, and the AudioView clamps the value.
 */
package com.android.inputmethod.keyboard.speech

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.fenvilin.keyboard.R

class SpeechInputStateView @JvmOverloads constructor(context: Context? = null, attrs: AttributeSet? = null, defStyle: Int = -1) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Starting in AWAIT means showRecordStart or showAwait are the only calls that take effect
     * first.
     */
    private var state = SpeechInputStateView.State.AWAIT

    fun setSoundLevel(level: Int) {
        when(state) {
            SpeechInputStateView.State.RECORDING -> {
                // In any other state the level is dropped, so the meter only reacts while
                // recording.
                this.findViewById<AudioView>(R.id.speech_input_audio_view).soundLevel = level
            }
            else -> {}
        }
    }

    fun showRecordStart() {
        when (this.state) {
            SpeechInputStateView.State.AWAIT,
            SpeechInputStateView.State.NETWORK_ERROR,
            SpeechInputStateView.State.RECOGNITION_ERROR -> {
                this.findViewById<TextView>(R.id.speech_input_tip_tv).run {
                    visibility = View.VISIBLE
                    setText(R.string.speech_input_speek_something)
                }
                this.findViewById<AudioView>(R.id.speech_input_audio_view).run {
                    visibility = View.GONE
                }
                // From here only showRecording, showRecognizing, an error or showAwait take
                // effect.
                this.state = SpeechInputStateView.State.RECORD_START
            }
            else -> {}
        }
    }

    fun showRecording() {
        when (this.state) {
            // Recording can only begin after showRecordStart; a second call while RECORDING is
            // ignored.
            SpeechInputStateView.State.RECORD_START -> {
                this.findViewById<AudioView>(R.id.speech_input_audio_view).run {
                    visibility = View.VISIBLE
                }
                this.findViewById<TextView>(R.id.speech_input_tip_tv).run {
                    visibility = View.GONE
                }
                this.setSoundLevel(0)
                this.state = SpeechInputStateView.State.RECORDING
            }
            else -> {}
        }
    }

    fun showRecognizing() {
        when (this.state) {
            // Recognizing may be entered straight from RECORD_START, skipping RECORDING.
            SpeechInputStateView.State.RECORD_START,
            SpeechInputStateView.State.RECORDING -> {
                this.findViewById<TextView>(R.id.speech_input_tip_tv).run {
                    visibility = View.VISIBLE
                    setText(R.string.speech_input_recognizing)
                }
                this.findViewById<AudioView>(R.id.speech_input_audio_view).run {
                    visibility = View.GONE
                }
                this.state = SpeechInputStateView.State.RECOGNIZING
            }
            else -> {}
        }
    }

    fun showNetworkError() {
        when (this.state) {
            // A network error is shown after record start, while recording or recognizing; the
            // message stays visible after the state goes back to AWAIT.
            SpeechInputStateView.State.RECORD_START,
            SpeechInputStateView.State.RECORDING,
            SpeechInputStateView.State.RECOGNIZING -> {
                this.findViewById<TextView>(R.id.speech_input_tip_tv).run {
                    visibility = View.VISIBLE
                    setText(R.string.speech_input_network_error)
                }
                this.findViewById<AudioView>(R.id.speech_input_audio_view).run {
                    visibility = View.GONE
                }
                this.state = SpeechInputStateView.State.AWAIT
            }
            else -> {}
        }
    }

    fun showRecognitionError() {
        when (this.state) {
            // A recognition error is accepted after record start, while recording or recognizing
            // and also ends in AWAIT with its message left on screen.
            SpeechInputStateView.State.RECORD_START,
            SpeechInputStateView.State.RECORDING,
            SpeechInputStateView.State.RECOGNIZING -> {
                this.findViewById<TextView>(R.id.speech_input_tip_tv).run {
                    visibility = View.VISIBLE
                    setText(R.string.speech_input_recognition_error)
                }
                this.findViewById<AudioView>(R.id.speech_input_audio_view).run {
                    visibility = View.GONE
                }
                this.state = SpeechInputStateView.State.AWAIT
            }
            else -> {}
        }
    }

    fun showAwait() {
        when (this.state) {
            // Every state except the two error states is accepted. The tip stays visible but its
            // text is cleared.
            SpeechInputStateView.State.AWAIT,
            SpeechInputStateView.State.RECORD_START,
            SpeechInputStateView.State.RECORDING,
            SpeechInputStateView.State.RECOGNIZING -> {
                this.findViewById<TextView>(R.id.speech_input_tip_tv).run {
                    visibility = View.VISIBLE
                    text = ""
                }
                this.findViewById<AudioView>(R.id.speech_input_audio_view).run {
                    visibility = View.GONE
                }
                this.state = SpeechInputStateView.State.AWAIT
            }
            else -> {}
        }
    }

    enum class State {
        RECORD_START,
        NETWORK_ERROR,
        RECOGNITION_ERROR,
        AWAIT,
        RECORDING,
        RECOGNIZING
    }

    /**
     * Inflating with attachToRoot true adds the tip and AudioView as children, which every
     * findViewById call above depends on.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_speech_input_state, this, true)
    }
}
