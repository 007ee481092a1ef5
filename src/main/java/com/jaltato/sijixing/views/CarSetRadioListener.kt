/*
 * Handles the settings view's three-option radio group. The checked button id picks the option,
 * and the view's mode picks which app field receives the value for that option. Most modes then
 * resend every setting with sendSettings(0), while mode 20 writes only setting 15. Unlike the
 * switch listener, there is no pressed check, so every checked change is acted on.
 */
package com.jaltato.sijixing.views

import android.widget.RadioGroup
import com.jaltato.sijixing.R

internal class CarSetRadioListener(private val carSetView: CarSetView) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // An id matching none of the three buttons, such as -1 after the group is cleared, does
        // nothing.
        when (checkedId) {
            R.id.car_set_radiobtn_welcome -> {
                // The mode is read separately in each branch. A null or unlisted mode leaves every
                // field as it was.
                val mode = CarSetView.getMode(carSetView)
                // startSoundType maps left 0, middle 1, right 2.
                if (mode != null && mode == 4) {
                    CarSetView.getApp(carSetView)?.startSoundType = 1
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                } else if (mode != null && mode == 5) {
                    CarSetView.getApp(carSetView)?.findCarSoundType = 1
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                } else if (mode != null && mode == 6) {
                    // Anti-theft sensitivity uses a different order from the sound types: middle
                    // 0, left 1, right 2.
                    CarSetView.getApp(carSetView)?.antiTheftSensitivity = 0
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                } else if (mode != null && mode == 17) {
                    // Modes 17 and 11 both write sensingDistance with the same values: middle 2,
                    // left 1, right 3.
                    CarSetView.getApp(carSetView)?.sensingDistance = 2
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                } else if (mode != null && mode == 11) {
                    CarSetView.getApp(carSetView)?.sensingDistance = 2
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                } else if (mode != null && mode == 12) {
                    // Auto-off minutes are middle 3, left 1, right 5. For example, right stores 5,
                    // and CarSetTextHandler then shows "5分钟".
                    CarSetView.getApp(carSetView)?.autoOffMinutes = 3
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                } else if (mode != null && mode == 20) {
                    // hornSoundType maps left 0, middle 1, right 2.
                    CarSetView.getApp(carSetView)?.hornSoundType = 1
                    // Only setting 15 is written here, with the stored value, rather than a full
                    // resend.
                    CarSetView.getApp(carSetView)?.bleCTools?.writeSetting(15, CarSetView.getApp(carSetView)?.hornSoundType!!)
                }
            }
            // This branch mirrors the welcome branch for the left-hand option, using the left
            // values of each mapping.
            R.id.car_set_radiobtn_def -> {
                val mode = CarSetView.getMode(carSetView)
                if (mode != null && mode == 4) {
                    CarSetView.getApp(carSetView)?.startSoundType = 0
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                } else if (mode != null && mode == 5) {
                    CarSetView.getApp(carSetView)?.findCarSoundType = 0
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                } else if (mode != null && mode == 6) {
                    CarSetView.getApp(carSetView)?.antiTheftSensitivity = 1
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                } else if (mode != null && mode == 17) {
                    CarSetView.getApp(carSetView)?.sensingDistance = 1
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                } else if (mode != null && mode == 11) {
                    CarSetView.getApp(carSetView)?.sensingDistance = 1
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                } else if (mode != null && mode == 12) {
                    CarSetView.getApp(carSetView)?.autoOffMinutes = 1
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                } else if (mode != null && mode == 20) {
                    CarSetView.getApp(carSetView)?.hornSoundType = 0
                    CarSetView.getApp(carSetView)?.bleCTools?.writeSetting(15, CarSetView.getApp(carSetView)?.hornSoundType!!)
                }
            }
            // Mode 5 has no right-hand branch, so choosing right there leaves findCarSoundType
            // unchanged.
            R.id.car_set_radiobtn_carvol -> {
                // This branch handles the right-hand option for modes 4, 6, 17, 11, 12 and 20.
                val mode = CarSetView.getMode(carSetView)
                if (mode != null && mode == 4) {
                    CarSetView.getApp(carSetView)?.startSoundType = 2
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                } else if (mode != null && mode == 6) {
                    CarSetView.getApp(carSetView)?.antiTheftSensitivity = 2
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                } else if (mode != null && mode == 17) {
                    CarSetView.getApp(carSetView)?.sensingDistance = 3
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                } else if (mode != null && mode == 11) {
                    CarSetView.getApp(carSetView)?.sensingDistance = 3
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                } else if (mode != null && mode == 12) {
                    CarSetView.getApp(carSetView)?.autoOffMinutes = 5
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                } else if (mode != null && mode == 20) {
                    CarSetView.getApp(carSetView)?.hornSoundType = 2
                    CarSetView.getApp(carSetView)?.bleCTools?.writeSetting(15, CarSetView.getApp(carSetView)?.hornSoundType!!)
                }
            }
        }
    }
}
