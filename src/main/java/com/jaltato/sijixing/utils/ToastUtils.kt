package com.jaltato.sijixing.utils

import android.content.Context
import android.widget.Toast

/**
 * Short and long toasts at a Gravity position, such as Gravity.CENTER or Gravity.BOTTOM.
 */
object ToastUtils {

    @JvmStatic
    fun showToast(context: Context, text: String, gravity: Int) {
        show(context, text, gravity, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun showLong(context: Context, text: String, gravity: Int) {
        show(context, text, gravity, Toast.LENGTH_LONG)
    }

    private fun show(context: Context, text: String, gravity: Int, duration: Int) {
        val toast = Toast.makeText(context, text, duration)
        toast.setGravity(gravity, 0, 0)
        toast.show()
    }
}
