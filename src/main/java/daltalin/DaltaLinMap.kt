/*
 * Registers the keypress sound raw resources under their names. DaltaLinPlayer fills its
 * name-to-resource table with this once, on the first play or load.
 */
package daltalin

import android.support.v4.util.ArrayMap
import com.fenvilin.keyboard.R

class DaltaLinMap : SoundMapLoader {

    /**
     * put replaces any entry with the same key, so running this again re-registers the same
     * resources without duplicates.
     */
    override fun loadSounds(soundMap: ArrayMap<String, Int>) {
        soundMap.put("piano", R.raw.keypress_piano)
        soundMap.put("guitar", R.raw.keypress_guitar)
        soundMap.put("drum", R.raw.keypress_drum)
        soundMap.put("clickcandy", R.raw.keypress_clickcandy)
        soundMap.put("water", R.raw.keypress_water)
        soundMap.put("candyunbelievable", R.raw.keypress_candyunbelievavle)
        soundMap.put("cat", R.raw.keypress_cat)
        soundMap.put("cutebird", R.raw.keypress_cutebird)
        soundMap.put("sheep", R.raw.keypress_sheep)
        soundMap.put("crow", R.raw.keypress_crow)
        soundMap.put("bblaugh", R.raw.keypress_bblaugh)
        soundMap.put("gun", R.raw.keypress_gun)
        soundMap.put("bell", R.raw.keypress_bell)
        soundMap.put("windbell", R.raw.keypress_windbell)
    }

}
