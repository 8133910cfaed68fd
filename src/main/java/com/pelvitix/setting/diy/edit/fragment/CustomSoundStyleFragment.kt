/*
 * Lets the user choose the keypress sound and the sound volume of a custom theme. SoundAdapter
 * shows a fixed array of presets: position 0 turns sound off, position 1 is the default tick, and
 * the rest are named sounds. initSelection runs in onCreate; it reads the stored preferences to
 * set selectedPosition and reports the current sound key to customThemeViewModel. A tap writes the
 * "sound_on" preference, plays a preview, sends the key to the view model and moves the highlight.
 * The seek bar is tied to the music stream volume through VolumeChangeListener.
 */
package com.pelvitix.setting.diy.edit.fragment

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import app.resources.PrefUtils
import com.fenvilin.keyboard.R
import com.android.inputmethod.latin.settings.LatinSettings
import daltalin.DaltaLinPlayer

class CustomSoundStyleFragment : BaseCustomStyleFragment() {

    private val mAdjustLabel by lazy { getString(R.string.custom_style_volume) }

    override val adjustLabel: String
        get() = mAdjustLabel

    override val adapter: BaseStyleAdapter<*>
        get() = soundAdapter

    protected val soundAdapter: SoundAdapter = SoundAdapter()

    override val seekBarLayoutRes: Int
        get() = R.layout.view_custom_button_other_seek_bar

    override fun initViews() {
        super.initViews()
        // Needs the fragment to be attached and its view created, because the !! calls throw
        // otherwise.
        val audioManager = context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The bar spans 0 to the stream maximum and starts at the current volume, so each progress
        // step is one volume step. For example, a maximum of 15 and a current volume of 7 give max
        // 15 and progress 7.
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        val curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        view!!.findViewById<SeekBar>(R.id.custom_style_seek_bar).max = maxVolume
        view!!.findViewById<SeekBar>(R.id.custom_style_seek_bar).progress = curVolume
        view!!.findViewById<SeekBar>(R.id.custom_style_seek_bar).setOnSeekBarChangeListener(
                VolumeChangeListener(audioManager)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resolves the selection before any row binds, so the first draw highlights the stored
        // choice. It also pushes the current key into the view model.
        soundAdapter.initSelection()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            setLazyLoaded(true)
            // Redraws every row so that bindPreset re-applies the highlight from selectedPosition.
            soundAdapter.notifyDataSetChanged()
        }
    }

    protected inner class SoundAdapter: BaseStyleAdapter<SoundAdapter.SoundViewHolder>() {

        // Position 0 means sound off, position 1 the default keypress sound
        private fun resolveSelectedIndex(): Int {
            // A disabled sound takes priority over any stored key. An empty key returns before the
            // name search, which would otherwise match the off entry at index 0. For example, with
            // sound on and KEY_SOUND "cat", the result is index 8.
            val sound = PrefUtils.getStringPref("KEY_SOUND", "")
            val soundOpen = PrefUtils.getBooleanPref("sound_on", true)

            if (!soundOpen) {
                customThemeViewModel.setSoundKey(null)
                return 0
            }

            if (sound.isNullOrEmpty()) {
                customThemeViewModel.setSoundKey("")
                return 1
            }

            return presets.indexOfFirst { it.name == sound }.let {
                if (it != -1) {
                    customThemeViewModel.setSoundKey(sound)
                    it
                } else {
                    customThemeViewModel.setSoundKey(sound)
                    -1
                }
            }
        }

        fun initSelection() {
            selectedPosition = resolveSelectedIndex()
        }

        /**
         * Order matters: positions 0 and 1 are special-cased by index in resolveSelectedIndex and
         * onClick, and because both have an empty name, only their position tells them apart.
         */
        private val presets = arrayOf(
                SoundAndPreviewBean("", R.drawable.keypress_turnoff),
                SoundAndPreviewBean("", R.drawable.keypress_default),
                SoundAndPreviewBean("piano", R.drawable.keypress_piano),
                SoundAndPreviewBean("guitar", R.drawable.keypress_guitar),
                SoundAndPreviewBean("drum", R.drawable.keypress_drum),
                SoundAndPreviewBean("clickcandy", R.drawable.keypress_clickcandy),
                SoundAndPreviewBean("water", R.drawable.keypress_water),
                SoundAndPreviewBean("candyunbelievable", R.drawable.keypress_candyunbelievable),
                SoundAndPreviewBean("cat", R.drawable.keypress_cat),
                SoundAndPreviewBean("cutebird", R.drawable.keypress_cutebird),
                SoundAndPreviewBean("sheep", R.drawable.keypress_sheep),
                SoundAndPreviewBean("crow", R.drawable.keypress_crow),
                SoundAndPreviewBean("bblaugh", R.drawable.keypress_bblaugh),
                SoundAndPreviewBean("gun", R.drawable.keypress_gun),
                SoundAndPreviewBean("bell", R.drawable.keypress_bell),
                SoundAndPreviewBean("windbell", R.drawable.keypress_windbell)
        )

        override fun getItemCount(): Int {
            return presets.size
        }

        override fun onBindViewHolder(holder: SoundViewHolder, position: Int) {
            holder.bindPreset(presets[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SoundViewHolder {
            return SoundViewHolder(parent)
        }

        /**
         * Same payload handling as the font list: a non-empty payload only toggles the highlight,
         * without rebinding the image.
         */
        override fun onBindViewHolder(holder: SoundViewHolder, position: Int, payloads: MutableList<Any>) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else if (holder.adapterPosition == selectedPosition) {
                holder.stateView.select()
            } else {
                holder.stateView.showLocal()
            }
        }

        inner class SoundViewHolder(parent: ViewGroup) : BaseStyleViewHolder<SoundAndPreviewBean>(parent) {

            override fun onClick(v: View) {
                // Branches on position rather than name, because the first two presets share the
                // empty name.
                when (adapterPosition) {
                    0 -> {
                        setSoundEnabled(false)
                        customThemeViewModel.setSoundKey(null)
                    }
                    1 -> {
                        // tick sound
                        playTickSound()

                        // Choosing any sound turns sound on if it is currently off.
                        if (!PrefUtils.getBooleanPref("sound_on", false)) {
                            setSoundEnabled(true)
                        }
                        customThemeViewModel.setSoundKey("")
                    }
                    else -> {
                        if (!PrefUtils.getBooleanPref("sound_on", false)) {
                            setSoundEnabled(true)
                        }
                        // Plays a preview of the named preset, then records its name as the key.
                        DaltaLinPlayer.play(mItem.name)
                        customThemeViewModel.setSoundKey(mItem.name)
                    }
                }
                // The preview and the view model update happen even when the selected row is
                // tapped again; only the highlight change is skipped.
                if (adapterPosition == selectedPosition) {
                    return
                }
                // Repaints the previously selected row through the payload path, so it shows its
                // unselected state.
                notifyItemChanged(selectedPosition, false)

                selectedPosition =  adapterPosition
                stateView.select()
            }

            override fun bindItem(item: SoundAndPreviewBean) {
                bindPreset(item)
            }

            fun bindPreset(sound: SoundAndPreviewBean) {
                super.bindItem(sound)
                centerImage.setImageResource(sound.previewRes)
                // The highlight comes only from selectedPosition; the sound presets carry no
                // selection flag of their own.
                if (adapterPosition == selectedPosition) {
                    stateView.select()
                } else {
                    stateView.showLocal()
                }
            }

            private fun playTickSound() {
                val audio = activity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val settings = LatinSettings.getInstance()
                // Plays the standard keypress effect at the keyboard's configured volume from
                // LatinSettings, not at the seek bar value.
                val volume = settings.current.mDaltaLinVolume
                audio.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, volume)
            }

            private fun setSoundEnabled(enabled: Boolean) {
                // Only persists the flag; the view model is updated separately by the caller.
                PrefUtils.setBooleanPref("sound_on", enabled)
            }
        }
    }

    /**
     * name is the stored sound key, and previewRes is the drawable shown in the row.
     */
    data class SoundAndPreviewBean(val name: String, val previewRes: Int)

    companion object Factory {
        fun createFragment(): CustomSoundStyleFragment {
            return CustomSoundStyleFragment()
        }
    }
}
