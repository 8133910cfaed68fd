/*
 * Runs voice input for the keyboard. startRecognition builds a platform SpeechRecognizer that is
 * bound to a fixed recognition service. Its listener streams partial transcripts into the editor,
 * each one replacing the one before, and then commits the final result with punctuation added. A
 * three-value state field gates the flow: a start only proceeds from AWAIT, the ready callback
 * moves to RECORDING, stopRecognition moves to RECOGNIZING, and results, errors or
 * cancelRecognition return to AWAIT. previousText and language are shared between the partial and
 * final callbacks and are reset when a session ends.
 */
package com.android.inputmethod.keyboard.speech

import analytics.EventTracker
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.View
import android.view.WindowManager
import com.fenvilin.keyboard.R
import com.android.inputmethod.keyboard.FontTextView
import com.android.inputmethod.latin.LatinIME
import org.greenrobot.eventbus.EventBus
import app.share.ToastHelper

class VoiceInputController {

    companion object {
        /**
         * The getter builds a new ComponentName on each read, and that name is the service passed
         * to createSpeechRecognizer.
         */
        val serviceComponent: ComponentName
            get() = ComponentName("com.google.android.googlequicksearchbox",
                "com.google.android.voicesearch.serviceapi.GoogleRecognitionService")

    }

    enum class RecognitionState {
        AWAIT,
        RECORDING,
        RECOGNIZING
    }

    /**
     * Assigning a view also makes it visible, while assigning null leaves the old view's
     * visibility as it was.
     */
    var stateView: SpeechInputStateView? = null
        set(value) {
            field = value
            value?.visibility = View.VISIBLE
        }

    var statusText: FontTextView? = null

    private var speechRecognizer: SpeechRecognizer? = null
    private var speechPopup: SpeechTipPopup? = null
    /**
     * Gate for startRecognition: any value other than AWAIT makes a new start call return at once.
     */
    var state = RecognitionState.AWAIT
    val bus: EventBus = EventBus.getDefault()
    /**
     * Text inserted by the latest partial result. Its length is how many characters commitText
     * deletes before inserting, so it must be cleared whenever a session ends, or the next session
     * would delete text the user already has.
     */
    private var previousText: String = ""
    /**
     * Language reported by the last partial result. It is passed to PunctuationHelper for the
     * final text and cleared after a successful result.
     */
    private var language: String = ""

    /**
     * finishCallback receives true only when onResults commits non-empty text, and false for
     * errors or empty results. The listener is built on every call but attached only when a new
     * recognizer is created. A reused recognizer therefore keeps the listener, with its captured
     * ime and finishCallback, from the call that created it.
     */
    fun startRecognition(ime: LatinIME?, finishCallback: (Boolean) -> Unit) {
        ime ?: return

        if (state != RecognitionState.AWAIT) return

        // Replaces the previously committed partial result with the new text.
        fun commitText(text: String) {
            if (text == previousText) return
            ime.prepareTextEdit()
            ime.syncInputState()
            // For example, with previousText "hel" and new text "hello", this deletes the 3
            // characters before the cursor, and "hello" is then inserted in their place.
            ime.currentInputConnection?.deleteSurroundingText(
                previousText.length, 0
            )
            ime.insertText(text)
            ime.syncInputState()
            previousText = text
        }

        val listener = object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {
                stateView?.showRecordStart()
                statusText?.setText(R.string.ic_voice_end)
                state = RecognitionState.RECORDING
            }

            override fun onRmsChanged(rmsdB: Float) {
                if (state == RecognitionState.RECORDING) {
                    // Non-positive levels clamp to 0 and others truncate, so 3.7 becomes 3. Any
                    // non-zero level switches the view to its recording appearance.
                    val db = if (rmsdB <= 0) 0 else rmsdB.toInt()
                    if (db != 0)
                        stateView?.showRecording()
                    if (state == RecognitionState.RECORDING)
                        stateView?.setSoundLevel(db)

                }

            }

            override fun onBufferReceived(buffer: ByteArray?) {
            }

            override fun onBeginningOfSpeech() {
            }

            override fun onEndOfSpeech() {
                stateView?.showRecognizing()
            }

            override fun onError(error: Int) {
                when (error) {
                    SpeechRecognizer.ERROR_AUDIO -> {
                        Log.w("jdoe", "recognizer audio error")
                    }
                    SpeechRecognizer.ERROR_CLIENT -> {
                        Log.w("jdoe", "recognizer client error")
                    }
                    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> {
                        Log.w("jdoe", "recognizer insufficient permissions")
                    }
                    SpeechRecognizer.ERROR_NETWORK -> {
                        Log.w("jdoe", "recognizer network error")
                    }
                    SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> {
                        Log.w("jdoe", "recognizer network timeout")
                    }
                    SpeechRecognizer.ERROR_NO_MATCH -> {
                        Log.w("jdoe", "recognizer no match")
                    }
                    SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> {
                        Log.w("jdoe", "recognizer busy")
                    }
                    SpeechRecognizer.ERROR_SERVER -> {
                        Log.w("jdoe", "recognizer server error")
                    }
                    SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> {
                        Log.w("jdoe", "recognizer speech timeout")
                    }
                    else -> {
                        Log.d("jdoe", "recognizer other error")
                    }
                }
                // The second pass maps the error to the UI. Server errors show a toast and the
                // idle view. Network errors and timeouts are tracked and shown as network errors.
                // Every other code is shown as a recognition error.
                when (error) {
                    SpeechRecognizer.ERROR_SERVER -> {
                        ToastHelper.showToastResId(ime, R.string.speech_need_offline_resource)
                        stateView?.showAwait()
                    }
                    SpeechRecognizer.ERROR_NETWORK,
                    SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> {
                        EventTracker.onEvent(ime, "keyboard_voiceinput_networkerror")
                        stateView?.showNetworkError()
                    }
                    else -> {
                        EventTracker.onEvent(ime, "keyboard_voiceinput_incognitionerror")
                        stateView?.showRecognitionError()
                    }
                }

                // Every error ends the session here: the callback gets false, and state returns to
                // AWAIT so a new start is accepted. previousText is cleared, so partial text
                // already inserted stays in the editor.
                statusText?.setText(R.string.ic_voice_retry)
                finishCallback(false)
                state = RecognitionState.AWAIT
                previousText = ""

            }

            override fun onResults(results: Bundle?) {

                var success = false
                results?.let {
                    val text = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    Log.i("jdoe-speech", "onResult $results")
                    if (text.isNullOrEmpty()) {
                        stateView?.showRecognitionError()
                        statusText?.setText(R.string.ic_voice_retry)
                    } else {
                        // Only the first candidate is used. commitText swaps the last partial text
                        // for it, so a partial "hello world" becomes the final text with
                        // punctuation added.
                        commitText(PunctuationHelper.appendPunctuation(text.first(), language))

                        // Cleared right after the commit so the final text stays in the editor.
                        previousText = ""

                        language = ""
                        stateView?.showAwait()

                        statusText?.setText(R.string.ic_voice)
                        success = true
                    }
                }
                // This also runs when the bundle is null, which reports false.
                finishCallback(success)
                state = RecognitionState.AWAIT
                previousText = ""
            }

            override fun onPartialResults(partialResults: Bundle) {
                val partialUnStable: ArrayList<String>? = partialResults
                    .getStringArrayList("android.speech.extra.UNSTABLE_TEXT")
                // Joins the stable first hypothesis with the first unstable suffix, so "how are"
                // plus " you" gives "how are you". When the unstable list is missing or empty,
                // nothing is appended.
                val partialResultsText =
                    partialResults.getStringArrayList("results_recognition").let {
                        if (it.isNotEmpty()) it[0] else ""
                    } + if (partialUnStable.isNullOrEmpty()) "" else partialUnStable[0]
                // Keeps the latest reported language for the punctuation step at the end.
                language = partialResults.getString("results_language") ?: ""
                commitText(partialResultsText)
                Log.i("jdoe-speech", "onPartialResults $partialResults")
            }

            override fun onEvent(eventType: Int, params: Bundle?) {
            }

        }

        EventTracker.onEvent(ime, "keyboard_voiceinput_tap")

        // The recognizer is created once and reused until cancelRecognition destroys it. If
        // creation yields null, startListening below is skipped and no callback ever fires.
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(
                    ime,
                    serviceComponent
            )?.apply {
                setRecognitionListener(listener)
            }
        }

        // The locale's underscore form becomes a hyphenated tag, so en_US becomes en-US. Partial
        // results are requested so that onPartialResults can update the editor live.
        val recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.fenvilin.keyboard")
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "")
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, ime.currentInputLocale.toString().replace("_", "-", false))
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)

        speechRecognizer?.startListening(recognizerIntent)
    }

    /**
     * Returns early when no recognizer exists. Otherwise it cancels and destroys the recognizer,
     * so the next start creates a fresh one with a new listener. finishCallback is not invoked on
     * this path.
     */
    fun cancelRecognition() {
        val recognizer = speechRecognizer ?: return
        stateView?.showAwait()
        statusText?.setText(R.string.ic_voice_retry)
        recognizer.cancel()
        recognizer.destroy()
        speechRecognizer = null
        state = RecognitionState.AWAIT
        previousText = ""
    }

    /**
     * Ends audio capture but keeps the recognizer, so a result or an error still arrives through
     * the listener. Until then, RECOGNIZING blocks new starts.
     */
    fun stopRecognition() {
        val recognizer = speechRecognizer ?: return
        state = RecognitionState.RECOGNIZING
        stateView?.showRecognizing()
        recognizer.stopListening()
    }

    /**
     * Only one popup is held at a time, so a second call returns early. The popup is shown 500 ms
     * later on the IME handler. If hidePopup runs before then, the delayed block reads a null
     * field and shows nothing.
     */
    fun showPopup(ime: LatinIME?, anchor: View) {
        ime ?: return
        if (speechPopup != null) return
        speechPopup = SpeechTipPopup(ime)
        try {
            ime.handler.postDelayed({
                speechPopup?.showAtAnchor(anchor)
            }, 500)
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        }
    }

    /**
     * Dismisses the popup and drops the reference so that showPopup can create a new one.
     */
    fun hidePopup() {
        speechPopup?.let {
            it.dismiss()
            speechPopup = null
        }
    }

}
