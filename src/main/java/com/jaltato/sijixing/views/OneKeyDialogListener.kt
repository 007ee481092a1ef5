package com.jaltato.sijixing.views

/**
 * Buttons of CarSetView's 一键启动 dialog, shown when the switch is turned off on a car that cannot
 * do it. oneKeyStart keeps its value, so either button puts the switch back to what it says.
 */
internal class OneKeyDialogListener(private val carSetView: CarSetView) : CustomDialog.OnDialogActionClickListener {
    override fun onConfirmClick() {
        carSetView.refreshState()
    }

    override fun onCancelClick() {
        carSetView.refreshState()
    }

    override fun onTextTitleClick() {}
}
