/*
 * Applies each seek bar progress value directly as the music stream volume, with FLAG_PLAY_SOUND,
 * whether or not the user made the change; touch start and stop do nothing.
 */
package com.pelvitix.setting.diy.edit.fragment

import android.media.AudioManager
import android.widget.SeekBar

class VolumeChangeListener(private val audioManager: AudioManager): SeekBar.OnSeekBarChangeListener{
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress, AudioManager.FLAG_PLAY_SOUND)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

}
