/*
 * A shared dialog button listener that ignores every click; reuse instance rather than creating
 * new ones.
 */
package com.jaltato.sijixing.activitys

import android.content.DialogInterface

internal class NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {}

    companion object {
        val instance: NoOpClickListener = NoOpClickListener()
    }
}
