package com.jaltato.sijixing.activitys

import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import com.jaltato.sijixing.views.DialogView

internal class PasswordClickListener(private val activity: CarSetActivity) : DialogView.ClickListenerInterface {
    override fun onclik(which: Int, input: String?) {
        if (which == 0) {
            var str = "123456"
            if (!TextUtils.isEmpty(activity.mApplication.session.deviceNumber)) {
                val app = activity.mApplication
                val preference = app.getSpHelper().getString("set_psw_" + activity.mApplication.session.deviceNumber, "0")
                if (TextUtils.isEmpty(preference) || preference.length < 3) {
                    // Fall back to the last six characters of the device serial number
                    str = activity.mApplication.session.deviceNumber.substring(activity.mApplication.session.deviceNumber.length - 6)
                } else {
                    str = preference
                }
            }
            if (!TextUtils.isEmpty(input) && input!!.equals(str, ignoreCase = true)) {
                val app = activity.mApplication
                if (app.bleCTools.isConnected()) {
                    val intent = Intent(activity, JinXiaoShangSetActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(intent)
                } else {
                    Toast.makeText(activity.mApplication, "蓝牙未连接，请检查蓝牙连接", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(activity.mApplication, "密码不对", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
