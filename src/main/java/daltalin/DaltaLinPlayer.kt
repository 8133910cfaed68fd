package daltalin

import android.media.AudioManager
import android.media.SoundPool
import android.support.v4.util.ArrayMap
import com.android.inputmethod.latin.settings.LatinSettings
import com.app.application.MainApp

object DaltaLinPlayer {
    /**
     * At most five streams play at once.
     */
    private val soundPool = SoundPool(5, AudioManager.STREAM_MUSIC, 0)
    /**
     * Caches the SoundPool sample id per name, so each resource is loaded only once.
     */
    private val loadedSounds = ArrayMap<String?, Int>()
    private val soundResIds: ArrayMap<String, Int> = ArrayMap()
    private var initialized = false

    init {
        // play a sound as soon as it has finished loading for the first time
        soundPool.setOnLoadCompleteListener { soundPool, sampleId, status ->
            if (status == 0) {
                val volume = LatinSettings.getInstance().current.mDaltaLinVolume
                soundPool.play(sampleId, volume, volume, 1, 0, 1f)
            }
        }
    }

    fun play(soundName: String?, loop: Boolean = false) {
        // The name map is filled lazily on the first call.
        init()
        val soundId = getSoundId(soundName)
        if (soundId != null) {
            val volume = LatinSettings.getInstance().current.mDaltaLinVolume
            // SoundPool treats this as a repeat count, so loop plays the sound twice, not
            // endlessly.
            soundPool.play(soundId, volume, volume, 1, if (loop) 1 else 0, 1f)
        }
    }

    /**
     * Loads the named sound ahead of its first key press; a sound loaded for the first time plays
     * once it is ready, like play.
     */
    fun load(soundName: String?) {
        init()
        getSoundId(soundName)
    }

    private fun init() {
        if (!initialized) {
            loadSoundMap(DaltaLinMap())
            initialized = true
        }
    }

    private fun loadSoundMap(loader: SoundMapLoader) {
        loader.loadSounds(soundResIds)
    }

    private fun getSoundId(soundName: String?): Int? {
        var soundId = loadedSounds[soundName]
        if (soundId == null) {
            // A name with no resource, including null, returns null and nothing plays.
            val resId = soundResIds[soundName]
            if (resId != null) {
                soundId = soundPool.load(MainApp.getContext(), resId, 1)
                loadedSounds.put(soundName, soundId)
            }
        }
        return soundId
    }
}
