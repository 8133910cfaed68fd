/*
 * Lets a source fill a name-to-raw-resource map of keypress sounds.
 */
package daltalin

import android.support.v4.util.ArrayMap

interface SoundMapLoader {
    fun loadSounds(soundMap: ArrayMap<String, Int>)
}
