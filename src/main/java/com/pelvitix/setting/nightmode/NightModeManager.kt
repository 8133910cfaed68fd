/*
 * Keeps a night-mode overlay for each created activity and shows or hides all of them from
 * preferences. register() hooks activity lifecycle events; init() caches the custom-time flag,
 * listens for preference changes and applies the schedule. With custom time enabled,
 * updateNightMode works out whether now falls inside the night window and flips the switcher
 * preference. That key is one onSharedPreferenceChanged watches, where it shows or hides every
 * overlay.
 */
package com.pelvitix.setting.nightmode

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.preference.PreferenceManager
import android.text.TextUtils
import app.resources.PrefUtils
import com.app.application.EmptyActivityLifecycleCallbacks
import com.app.application.MainApp
import com.pelvitix.setting.ShowKbActivity
import java.util.Calendar

object NightModeManager : SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Entries are added on activity creation and removed on destruction; only activities created
     * after register() are tracked.
     */
    private val activityOverlays = java.util.HashMap<Activity, NightModeOverlay>()
    /**
     * Cached copy of the custom-time preference, set in init() and kept current by the change
     * listener.
     */
    private var customTimeEnabled = false

    fun register(context: Application) {

        context.registerActivityLifecycleCallbacks(object : EmptyActivityLifecycleCallbacks() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // These activities get no overlay, so later map lookups for them find nothing.
                if (activity is ShowKbActivity) {
                    return;
                }
                val overlay = NightModeOverlay(activity)
                activityOverlays[activity] = overlay
                // A new overlay starts visible only when the switch is on and the effect-places
                // value is "0".
                if (isSwitchOn(context) && isEffectPlacesDefault(context)) {
                    overlay.show()
                }
            }

            override fun onActivityResumed(activity: Activity) {
                // Each resume re-runs the schedule check, so the switch catches up with the clock
                // when the user returns.
                updateNightMode()
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (activityOverlays.containsKey(activity)) {
                    activityOverlays[activity]?.hide()
                    activityOverlays.remove(activity)
                }
            }
        })
    }

    fun init(context: Context) {
        customTimeEnabled = PrefUtils.getBooleanPref("night_mode_key_custom_time", false);
        // Without this registration, preference changes would never update the overlays or the
        // cached flag.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this)
        NightModeFragment.refreshAlarms(context);
        updateNightMode();
    }

    fun updateNightMode() {
        // With custom time disabled nothing is recalculated and the switch keeps whatever value
        // the user set.
        if (customTimeEnabled) {
            // Each array is read as [hour, minute].
            val startTimes: IntArray = NightModeFragment.getTimeParts(MainApp.getContext(), 203)
            var startHour = startTimes[0]
            var startMinute = startTimes[1]
            val endTimes: IntArray = NightModeFragment.getTimeParts(MainApp.getContext(), 204)
            var endHour = endTimes[0]
            var endMinute = endTimes[1]
            val delayTill: Long = NightModeFragment.getSwitchTime(MainApp.getContext())
            // A stored switch time only adjusts the window once it has passed and falls on today's
            // date. If isInNightRange reports it inside the window, the window ends there;
            // otherwise it starts there. Example: a 06:00 to 08:00 window with a 14:00 switch time
            // today that reports outside becomes 14:00 to 08:00.
            if (delayTill > 0) {
                //当前时间是否在 delayTill 时间之后
                if (System.currentTimeMillis() > delayTill) {
                    val calendar = Calendar.getInstance()
                    val currentYear = calendar[Calendar.YEAR]
                    val currentDate = calendar[Calendar.DAY_OF_YEAR]
                    calendar.timeInMillis = delayTill
                    val cancelYear = calendar[Calendar.YEAR]
                    val cancelDate = calendar[Calendar.DAY_OF_YEAR]
                    if (currentYear == cancelYear && currentDate == cancelDate) {
                        if (NightModeFragment.isInNightRange(
                                delayTill,
                                startHour,
                                startMinute,
                                endHour,
                                endMinute
                            )
                        ) {
                            endHour = calendar[Calendar.HOUR_OF_DAY]
                            endMinute = calendar[Calendar.MINUTE]
                        } else {
                            startHour = calendar[Calendar.HOUR_OF_DAY]
                            startMinute = calendar[Calendar.MINUTE]
                        }
                    } else {
                        // A passed switch time from another day is discarded; a future one is kept
                        // but not applied.
                        NightModeFragment.clearSwitchTime(MainApp.getContext())
                    }
                }
            }
            val switcher: Boolean = PrefUtils.getBooleanPref("night_mode_key_switcher", false)!!
            // The preference is written only when it disagrees with the computed state, so no
            // change event fires when nothing changes.
            if (switcher != NightModeFragment.isInNightRange(
                    -1,
                    startHour,
                    startMinute,
                    endHour,
                    endMinute
                )
            ) {
                PrefUtils.setBooleanPref("night_mode_key_switcher", !switcher)
            }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        when (key) {
            "night_mode_key_switcher", "night_mode_key_effect_places" -> {
                val switchOn = isSwitchOn(MainApp.getContext())
                val effectPlacesDefault = isEffectPlacesDefault(MainApp.getContext())
                setOverlaysVisible(switchOn && effectPlacesDefault)
            }
            "night_mode_key_effect_degree" -> {
                // Changing the effect degree recolors existing overlays without changing whether
                // they are shown.
                updateEffectDegree()
            }
            "night_mode_key_custom_time" -> {
                // Only the cache is updated; the new schedule takes effect on the next
                // updateNightMode call, such as the next activity resume.
                customTimeEnabled = PrefUtils.getBooleanPref("night_mode_key_custom_time", false)!!;
            }
        }
    }

    private fun isSwitchOn(context: Context): Boolean {
        return PrefUtils.getBooleanPref("night_mode_key_switcher", false)!!
    }

    private fun isEffectPlacesDefault(context: Context): Boolean {
        // A missing value counts as "0"; any other stored string keeps overlays hidden.
        return TextUtils.equals("0", PrefUtils.getStringPref("night_mode_key_effect_places", "0"))
    }

    private fun setOverlaysVisible(visible: Boolean) {
        // Applies to every tracked activity, including ones that are paused or stopped.
        for (activity in activityOverlays.keys) {
            if (visible) {
                activityOverlays[activity]?.show()
            } else {
                activityOverlays[activity]?.hide()
            }
        }
    }

    private fun updateEffectDegree() {
        for (activity in activityOverlays.keys) {
            activityOverlays[activity]?.refreshColor()
        }
    }
}
