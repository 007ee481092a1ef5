package com.jaltato.sijixing.views

import android.widget.SeekBar

/**
 * Seek bar of CarSetView rows. Mode 2 (定时自动熄火) keeps the minutes in autoOffMinutes and lets
 * CarSetTextHandler relabel the row while the bar moves, then resends all settings when the touch
 * ends. Mode 15 (提示音音量调节) writes the volume, settingData[12], as setting 12 when the touch ends.
 */
internal class SeekBarListener(private val carSetView: CarSetView) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (CarSetView.getMode(carSetView) == 2) {
            CarSetView.getApp(carSetView)?.autoOffMinutes = progress
            CarSetView.getTextHandler(carSetView).sendEmptyMessage(CarSetView.getRefreshLabelMessage(carSetView))
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (CarSetView.getMode(carSetView) == 2) {
            CarSetView.getApp(carSetView)?.bleCTools?.sendSettings(0)
        } else if (CarSetView.getMode(carSetView) == 15) {
            CarSetView.getApp(carSetView)?.bleCTools?.writeSetting(12, seekBar.progress)
        }
    }
}
