/*
 * Handles the settings view's switches when the user toggles them. The view's current mode number
 * decides what a toggle means. Most modes set an app field to 0 or 1 and push it to the device
 * through bleCTools, either as one writeSetting(index, value) or as a full sendSettings(0). Some
 * modes show a dialog instead of writing, two also save the value through spHelper, and mode 12
 * also shows or hides the radio group.
 */
package com.jaltato.sijixing.views

import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import com.jaltato.sijixing.R

internal class CarSetButtonListener(private val carSetView: CarSetView) :
    CompoundButton.OnCheckedChangeListener {
    /**
     * A mode that is null or not listed falls through every branch, so the toggle changes nothing
     * in the app or on the device.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // A change made while the button is not pressed, such as setting the checked state from
        // code while the view loads values, returns here so it is not written back to the device.
        if (!buttonView.isPressed) {
            return
        }
        val mode = CarSetView.getMode(carSetView)
        if (mode != null && mode == 1) {
            if (isChecked) {
                // Only turning this on writes anything here: btAutoPairOff becomes 0 and all
                // settings are resent. Turning it off only opens the close dialog.
                CarSetView.getApp(carSetView)?.btAutoPairOff = 0
                CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
            } else {
                CarSetView.showCloseBtDialog(carSetView)
            }
        } else if (mode != null && mode == 7) {
            if (isChecked) {
                // The field is set first because the writeSetting call below reads its value back
                // from the same field.
                CarSetView.getApp(carSetView)?.overspeedWarning = 1
            } else {
                CarSetView.getApp(carSetView)?.overspeedWarning = 0
            }
            // Setting 2 gets the 0/1 heartbeat value just stored.
            CarSetView.getApp(carSetView)?.bleCTools?.writeSetting(2, CarSetView.getApp(carSetView)?.overspeedWarning!!)
        } else if (mode != null && mode == 3) {
            if (isChecked) {
                // With classicBtDisconnected 1, enabling only shows the connect dialog and writes nothing.
                if (CarSetView.getApp(carSetView) != null && CarSetView.getApp(carSetView)!!.classicBtDisconnected == 1) {
                    CarSetView.showConnectDialog(carSetView)
                } else {
                    // The field is stored before the write, and setting 6 is sent with that stored
                    // value.
                    CarSetView.getApp(carSetView)?.oneKeyStart = 1
                    CarSetView.getApp(carSetView)?.bleCTools?.writeSetting(6, CarSetView.getApp(carSetView)?.oneKeyStart!!)
                }
            } else {
                // When flag bit 10 reads 0, the dialog is shown and oneKeyStart is left as it was,
                // but setting 6 is still rewritten below with that current value.
                if (CarSetView.getApp(carSetView) != null && CarSetView.getApp(carSetView)!!
                        .readFlagBit(10, 0x00) == 0
                ) {
                    CarSetView.showOneKeyDialog(carSetView)
                } else {
                    CarSetView.getApp(carSetView)?.oneKeyStart = 0
                }
                CarSetView.getApp(carSetView)?.bleCTools?.writeSetting(6, CarSetView.getApp(carSetView)?.oneKeyStart!!)
            }
        } else if (mode != null && mode == 8) {
            if (isChecked) {
                CarSetView.getApp(carSetView)?.timeSync = 1
                // The choice is saved under "sp_time_yb_sync" in both branches, but syncTime runs
                // only when enabling. Setting 7 is then written for either state.
                CarSetView.getApp(carSetView)!!.spHelper.putInt("sp_time_yb_sync", 1)
                CarSetView.getApp(carSetView)?.bleCTools?.syncTime()
            } else {
                CarSetView.getApp(carSetView)?.timeSync = 0
                CarSetView.getApp(carSetView)!!.spHelper.putInt("sp_time_yb_sync", 0)
            }
            CarSetView.getApp(carSetView)?.bleCTools?.writeSetting(7, CarSetView.getApp(carSetView)?.timeSync!!)
        } else if (mode != null && mode == 9) {
            if (isChecked) {
                // Mode 9 only updates the field and the saved "sp_navi_yb_sync" value. This branch
                // sends nothing to the device.
                CarSetView.getApp(carSetView)?.naviSync = 1
                CarSetView.getApp(carSetView)!!.spHelper.putInt("sp_navi_yb_sync", 1)
            } else {
                CarSetView.getApp(carSetView)?.naviSync = 0
                CarSetView.getApp(carSetView)!!.spHelper.putInt("sp_navi_yb_sync", 0)
            }
        } else if (mode != null && mode == 10) {
            if (isChecked) {
                CarSetView.getApp(carSetView)?.dayNightMode = 1
            } else {
                CarSetView.getApp(carSetView)?.dayNightMode = 0
            }
            CarSetView.getApp(carSetView)?.bleCTools?.writeSetting(3, CarSetView.getApp(carSetView)?.dayNightMode!!)
        } else if (mode != null && mode == 11) {
            if (isChecked) {
                if (CarSetView.getApp(carSetView) != null && CarSetView.getApp(carSetView)!!.classicBtDisconnected == 1) {
                    CarSetView.showConnectDialog(carSetView)
                } else {
                    // inductionMode is set before sendMode. Enabling also forces autoOffMinutes to 3 and
                    // resends all settings; disabling sends mode 3 only.
                    CarSetView.getApp(carSetView)?.bleCTools?.inductionMode = 0
                    CarSetView.getApp(carSetView)?.bleCTools?.sendMode(4)
                    CarSetView.getApp(carSetView)?.autoOffMinutes = 3
                    CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
                }
            } else {
                CarSetView.getApp(carSetView)?.bleCTools?.inductionMode = 1
                CarSetView.getApp(carSetView)?.bleCTools?.sendMode(3)
            }
        } else if (mode != null && mode == 12) {
            if (isChecked) {
                CarSetView.getApp(carSetView)?.autoOffMinutes = 3
            } else {
                CarSetView.getApp(carSetView)?.autoOffMinutes = 0
            }
            // Enabling stores 3, which is the same value the radio listener's welcome button sets
            // for mode 12. The radio group that chooses 1, 3 or 5 minutes is visible only while
            // auto-off is on.
            CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
            if (isChecked) {
                carSetView.findViewById<RadioGroup>(R.id.car_set_radioGrop).visibility = View.VISIBLE
            } else {
                carSetView.findViewById<RadioGroup>(R.id.car_set_radioGrop).visibility = View.GONE
            }
        } else if (mode != null && mode == 13) {
            if (isChecked) {
                CarSetView.getApp(carSetView)?.externalSpeaker = 1
            } else {
                CarSetView.getApp(carSetView)?.externalSpeaker = 0
            }
            CarSetView.getApp(carSetView)?.bleCTools?.writeSetting(8, CarSetView.getApp(carSetView)?.externalSpeaker!!)
        } else if (mode != null && mode == 14) {
            if (isChecked) {
                // Mode 14 stores no app field and writes setting 9 directly, with 1 when checked
                // and 16 when unchecked.
                CarSetView.getApp(carSetView)?.bleCTools?.writeSetting(9, 1)
            } else {
                CarSetView.getApp(carSetView)?.bleCTools?.writeSetting(9, 16)
            }
        } else if (mode != null && mode == 18) {
            if (isChecked) {
                CarSetView.getApp(carSetView)?.bleCTools?.writeSetting(14, 1)
                // The calling thread pauses 300 ms between writing setting 14 and connecting to
                // the bleCTools bluetoothDevice.
                Thread.sleep(300)
                CarSetView.getApp(carSetView)?.bleCTools?.connect(CarSetView.getApp(carSetView)?.bleCTools?.bluetoothDevice)
            } else {
                // Unchecking only writes 0 to setting 14. No disconnect is issued here.
                CarSetView.getApp(carSetView)?.bleCTools?.writeSetting(14, 0)
            }
        }
    }
}
