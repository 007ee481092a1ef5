/*
 * Checks the password typed into a DialogView and, when it matches and Bluetooth is connected,
 * opens JinXiaoShangSetActivity from the given CarSetActivity.
 */
package com.jaltato.sijixing.activitys

import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import com.jaltato.sijixing.views.DialogView

internal class PasswordClickListener(private val activity: CarSetActivity) : DialogView.ClickListenerInterface {
    override fun onclik(which: Int, input: String?) {
        // Only button index 0 runs the check; any other index does nothing.
        if (which == 0) {
            var password = "123456"
            // When a device number is known, the password is read from preferences under set_psw_
            // plus that number. The default "0" has length 1, so an unset entry also falls back.
            // Example: a stored "ab" has length 2, so device XY12345678 gives 345678. Without a
            // device number, the hardcoded default applies.
            if (!TextUtils.isEmpty(activity.mApplication.session.deviceNumber)) {
                val savedPassword = activity.mApplication.getSpHelper().getString("set_psw_" + activity.mApplication.session.deviceNumber, "0")
                if (TextUtils.isEmpty(savedPassword) || savedPassword.length < 3) {
                    // Fall back to the last six characters of the device serial number
                    password = activity.mApplication.session.deviceNumber.substring(activity.mApplication.session.deviceNumber.length - 6)
                } else {
                    password = savedPassword
                }
            }
            // Matching ignores case, so typed abcdef equals a stored ABCDEF.
            if (!TextUtils.isEmpty(input) && input!!.equals(password, ignoreCase = true)) {
                // A correct password only opens the settings screen while the Bluetooth link is
                // up. Otherwise a toast asks the user to check the connection.
                if (activity.mApplication.bleCTools.isConnected()) {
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
