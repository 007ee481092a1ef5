package com.jaltato.sijixing.views

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.TextView
import com.jaltato.sijixing.R

/**
 * Refreshes the minute label only for messages whose what equals the view's refresh-label code;
 * other messages get just the base dispatch.
 */
class CarSetTextHandler internal constructor(private val carSetView: CarSetView, looper: Looper) :
    Handler(looper) {
    override fun dispatchMessage(msg: Message) {
        super.dispatchMessage(msg)
        if (msg.what == CarSetView.getRefreshLabelMessage(carSetView)) {
            // Show the minute value, or "关闭" when it is 0
            if (CarSetView.getApp(carSetView) != null && CarSetView.getApp(carSetView)!!.autoOffMinutes == 0) {
                carSetView.findViewById<TextView>(R.id.carset_txt_msg).text = "关闭"
            } else if (CarSetView.getApp(carSetView) != null) {
                val textView = carSetView.findViewById<TextView>(R.id.carset_txt_msg)
                // For example, an autoOffMinutes of 3 shows "3分钟".
                textView.text = (CarSetView.getApp(carSetView)?.autoOffMinutes.toString() + "分钟")
            }
        }
    }
}
