/*
 * Shows one controller setting as a titled row; the carset_mode attribute picks which of seven
 * settings it is. updateStatus decodes a status frame into the row's text. It also caches three
 * values that later edits use: the system voltage, the 72V flag and the current-limit maximum. A
 * click opens a popup menu for modes 1–4, or an input dialog for modes 5–7. Either path sends a
 * set command through phoneApplication.bleCTools, remembers the text to show, and arms a 5-second
 * timeout message. handleResult then reacts to the controller's reply by clearing that timeout and
 * showing the remembered text. Until the first updateStatus call, the voltage dialogs reject every
 * value.
 */
package com.jaltato.sijixing.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.PopupMenu

import com.jaltato.sijixing.PhoneApplication
import com.jaltato.sijixing.R
import com.jaltato.sijixing.log.LogUtils
import com.jaltato.sijixing.utils.ToastUtils

/**
 * 经销商设置
 */
@SuppressLint("NewApi")
class CarSetView_JXS : LinearLayout, View.OnClickListener {
    /**
     * Assigned only by the two- and three-argument constructors. The one-argument constructor
     * leaves it null and also skips initViews and setupView.
     */
    private var context: Context? = null
    /**
     * Assigned only in the two-argument constructor, and the three-argument constructor leaves it
     * null. It is passed to CustomDialog and used by the timeout toast.
     */
    private var activity: Activity? = null
    private var inflater: LayoutInflater? = null
    private var inflatedView: View? = null
    private var phoneApplication: PhoneApplication? = null
    private var popupMenu: PopupMenu? = null
    /**
     * Values 1–4 are settings chosen from the popup menu, and 5–7 are numeric settings entered in
     * a dialog. Every when block in the class branches on this value.
     */
    private var mode: Int? = 0
    /**
     * Text to put in the row once the controller confirms the change. A menu click sets it to the
     * chosen item's title, and a dialog confirm sets it to the formatted input.
     */
    private var valueText: String? = null
    /**
     * Command number of the last menu send. In modes 1–4, handleResult shows valueText only when
     * the reply's command equals this value.
     */
    private var pendingCommand: Int? = null
    /**
     * Inclusive upper bound for the mode 5 current-limit input. It starts at 90 and is replaced by
     * status byte 10 only when that byte exceeds 10.
     */
    private var maxLimit: Int? = 90
    /**
     * The value stays -1 until the first updateStatus call, and the voltage dialogs refuse any
     * value before then.
     */
    private var voltage: Int = -1
    /**
     * Bit 7 of status byte 0. While it is 1, which is also its value before any status arrives,
     * the mode 2 menu offers 72V.
     */
    private var voltage72Flag: Int = 1
    /**
     * Holds the dialog built by the latest showSettingDialog call. handleResult dismisses it when
     * a reply arrives in modes 5–7.
     */
    private var dialog: CustomDialog? = null


    constructor(context: Context) : super(context)

    /**
     * mode must be read from the attributes before setupView runs, because setupView sets the
     * title by mode.
     */
    constructor(context: Context, attributeset: AttributeSet?) : super(context, attributeset) {
        this.context = context
        // The hosting context must be an Activity, or this cast throws a ClassCastException.
        activity = context as Activity
        inflater = LayoutInflater.from(context)
        val ta = context.obtainStyledAttributes(attributeset, R.styleable.CaerSetView)
        // The mode comes from the carset_mode attribute and defaults to -1, which matches no
        // branch, so the title stays unset and clicks do nothing.
        mode = ta?.getInt(R.styleable.CaerSetView_carset_mode, -1)
        // The TypedArray is recycled right after the single attribute is read; it is not used
        // after this point.
        ta?.recycle()
        initViews()
        setupView()
    }

    /**
     * Same sequence as the two-argument constructor, except that activity is not assigned here.
     */
    constructor(context: Context, attributeset: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeset,
        defStyleAttr
    ) {
        this.context = context
        inflater = LayoutInflater.from(context)

        val ta = context.obtainStyledAttributes(attributeset, R.styleable.CaerSetView)
        mode = ta?.getInt(R.styleable.CaerSetView_carset_mode, -1)
        ta?.recycle()
        initViews()
        setupView()
    }


    private fun initViews() {

        // Nullable cast, so phoneApplication is null only when context is null. Every send goes
        // through phoneApplication?, so a null here means nothing is sent.
        phoneApplication = context?.applicationContext as PhoneApplication?

        inflatedView = inflater?.inflate(R.layout.carsetview_layout_jxs, this)
    }

    /**
     * Reads bytes 0, 1 and 5 to 10 of the frame. The frame must be non-null and at least 11 bytes
     * long, or the !! or the indexing throws.
     */
    fun updateStatus(one: Int, two: Int, byteArray: ByteArray?) {

        // Masking with 0xFF reads the byte as unsigned, so 0x78 gives 120, not a negative number.
        // Values from 0 to 10 keep the previous limit.
        if (byteArray!![10].toInt() and 0xFF > 10) {
            maxLimit = byteArray[10].toInt() and 0xFF
        }

        // toInt sign-extends, but the shift plus the mask 1 still isolates bit 7. For example,
        // 0x80 becomes -128, shifts to an odd number, and yields 1.
        voltage72Flag = (byteArray[0].toInt() ushr 7) and 1
        // Bits 0–1 of byte 1 map 1→48, 2→60 and 3→72, and 0 falls back to 48. After any status
        // frame, voltage is therefore never -1.
        when ((byteArray[1].toInt() and 0x03)) {
            1 -> {
                voltage = 48
            }
            2 -> {
                voltage = 60
            }
            3 -> {
                voltage = 72
            }
            else -> {
                voltage = 48
            }
        }
        when (mode) {
            1 -> {
                // Bit 1 of byte 0 gives the speed-mode state, and a set bit shows "关".
                val speedModeBit = (byteArray[0].toInt() ushr 1) and 1

                if (speedModeBit == 1) { //1代表极速模式关
                    findViewById<TextView>(R.id.carset_txt_msg).text = "关"
                } else {
                    findViewById<TextView>(R.id.carset_txt_msg).text = "开"
                }
            }

            2 -> when ((byteArray[1].toInt() and 0x03)) { //bit0,bit1
                1 -> {
                    findViewById<TextView>(R.id.carset_txt_msg).text = "48V"
                }
                2 -> {
                    findViewById<TextView>(R.id.carset_txt_msg).text = "60V"
                }
                3 -> {
                    findViewById<TextView>(R.id.carset_txt_msg).text = "72V"
                }
                else -> {
                    findViewById<TextView>(R.id.carset_txt_msg).text = "48V"
                }
            }
            // Bits 4–5 of byte 1 give the level. A value of 0 matches no branch and leaves the
            // previous text.
            3 -> when ((byteArray[1].toInt() ushr 4) and 0x03) {  //bit4,bit5
                1 -> {
                    findViewById<TextView>(R.id.carset_txt_msg).text = "节能模式"
                }
                2 -> {
                    findViewById<TextView>(R.id.carset_txt_msg).text = "常规模式"
                }
                3 -> {
                    findViewById<TextView>(R.id.carset_txt_msg).text = "运动模式"
                }
            }

            4 -> {
                // Bit 4 of byte 0 gives the start mode.
                val startModeBit = (byteArray[0].toInt() ushr 4) and 1
                if (startModeBit == 1) { //1代表硬启动
                    findViewById<TextView>(R.id.carset_txt_msg).text =
                        "硬启动"
                } else {
                    findViewById<TextView>(R.id.carset_txt_msg).text =
                        "软启动"
                }
            }

            5 -> {
                // Byte 5 is the current in whole amps, read unsigned. For example, 0x3C shows
                // "60A".
                findViewById<TextView>(R.id.carset_txt_msg).text =
                    (byteArray[5].toInt() and 0xFF).toString() + "A"
            }

            6 -> {
                // Bytes 6 (high) and 7 (low) form a big-endian count of tenths of a volt. For
                // example, 0x02 and 0x6C give 620, shown as "62.0V".
                val value = (byteArray[6].toInt() and 0xFF) shl 8 or (byteArray[7].toInt() and 0xFF)
                findViewById<TextView>(R.id.carset_txt_msg).text =
                    ((value.toFloat() / 10).toString() + "V")
            }

            7 -> {
                // Bytes 8 and 9 hold the undervoltage value in the same tenths-of-a-volt,
                // high-byte-first encoding.
                val value = (byteArray[8].toInt() and 0xFF) shl 8 or (byteArray[9].toInt() and 0xFF)
                findViewById<TextView>(R.id.carset_txt_msg).text =
                    ((value.toFloat() / 10).toString() + "V")
            }
        }

    }

    /**
     * A state of 1 means the controller accepted the command, and any other state counts as
     * failure. This is the reply path for commands sent from the menu or from the dialog.
     */
    fun handleResult(command: Int, state: Int) {

        when (mode) {
            1, 2, 3, 4 -> {
                if (state == 1) {
                    // When valueText is null, nothing is shown and no success toast appears. The
                    // timeout is still cleared below.
                    valueText?.let {

                        if (pendingCommand != null && command == pendingCommand) {

                            findViewById<TextView>(R.id.carset_txt_msg).text =
                                valueText
                            ToastUtils.showToast(context!!, "设置成功", Gravity.CENTER)
                        }
                    }
                } else {
                    // A failure state is reported without checking which command it belongs to.
                    ToastUtils.showToast(context!!, "设置失败", Gravity.CENTER)
                }
                // Cancels the pending 5-second failure toast after any reply in modes 1–4, even
                // one whose command did not match.
                messageHandler.removeMessages(1)
            }

            // Replies are acted on only while the dialog is open, and the command number is not
            // compared here. With no dialog, the timeout is left running.
            5, 6, 7 -> dialog?.let {

                if (state == 1) {
                    if (it.isShowing) {
                        dialog?.dismiss()
                        ToastUtils.showToast(context!!, "设置成功", Gravity.CENTER)
                        messageHandler.removeMessages(1)
                        valueText?.let {
                            findViewById<TextView>(R.id.carset_txt_msg).text =
                                valueText
                        }
                    }
                } else {
                    // A failed reply closes the open dialog, so the user has to reopen it to try
                    // again.
                    if (it.isShowing) {
                        dialog?.dismiss()
                        ToastUtils.showToast(context!!, "设置失败", Gravity.CENTER)
                        messageHandler.removeMessages(1)
                    }
                }
            }
        }

    }

    /**
     * The menu anchors to the message text view, not to the view that was clicked.
     */
    private fun showPopupMenu(view: View) {

        // The menu is built once and reused. Item visibility is worked out on each show, using
        // the voltage72Flag value at that moment.
        if (popupMenu == null) {
            popupMenu = PopupMenu(context!!, findViewById<TextView>(R.id.carset_txt_msg))
            popupMenu?.menuInflater?.inflate(R.menu.jingxiaoshang_mode_menu, popupMenu?.menu)
            popupMenu?.setOnMenuItemClickListener(menuItemListener)
        }
        updateMenuVisibility()
        popupMenu?.show()
    }

    private val menuItemListener = MenuItemClickListener()

    /**
     * Records the chosen item's title and sends the matching set command. It then remembers the
     * command number and restarts the timeout.
     */
    inner class MenuItemClickListener : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(menuItem: MenuItem): Boolean {

            // Captured before the send, so the row can later show exactly the menu's wording.
            valueText = popupMenu?.menu?.findItem(menuItem.itemId)?.title.toString()

            // Each argument matches the status code that updateStatus decodes. Command 2 sends 0
            // or 1, command 3 sends 48, 60 or 72, command 4 sends 1–3, and command 5 sends 0 or 1.
            when (menuItem.itemId) {
                R.id.jxs_start_sw -> {
                    phoneApplication?.bleCTools?.sendSetCommand(5, 0, 0, 0, 0, 0)
                    pendingCommand = 5
                }

                R.id.jxs_start_hw -> {
                    phoneApplication?.bleCTools?.sendSetCommand(5, 1, 0, 0, 0, 0)
                    pendingCommand = 5
                }

                R.id.jxs_jiechuxiansu -> {
                    phoneApplication?.bleCTools?.sendSetCommand(2, 0, 0, 0, 0, 0)
                    pendingCommand = 2
                }

                R.id.jxs_xiansu -> {
                    phoneApplication?.bleCTools?.sendSetCommand(2, 1, 0, 0, 0, 0)
                    pendingCommand = 2
                }

                R.id.jxs_voltage_48 -> {
                    phoneApplication?.bleCTools?.sendSetCommand(3, 48, 0, 0, 0, 0)
                    pendingCommand = 3
                }
                R.id.jxs_voltage_60 -> {
                    phoneApplication?.bleCTools?.sendSetCommand(3, 60, 0, 0, 0, 0)
                    pendingCommand = 3
                }
                R.id.jxs_voltage_72 -> {
                    phoneApplication?.bleCTools?.sendSetCommand(3, 72, 0, 0, 0, 0)
                    pendingCommand = 3
                }
                R.id.jxs_gear_mode_e -> {
                    phoneApplication?.bleCTools?.sendSetCommand(4, 1, 0, 0, 0, 0)
                    pendingCommand = 4
                }
                R.id.jxs_gear_mode_changgui -> {
                    phoneApplication?.bleCTools?.sendSetCommand(4, 2, 0, 0, 0, 0)
                    pendingCommand = 4
                }
                R.id.jxs_gear_mode_s -> {
                    phoneApplication?.bleCTools?.sendSetCommand(4, 3, 0, 0, 0, 0)
                    pendingCommand = 4
                }
            }

            // Removing before sending keeps at most one timeout queued. If handleResult does not
            // remove it within 5000 ms, messageHandler shows the failure toast. An unlisted item
            // sends nothing but still arms the timeout.
            messageHandler.removeMessages(1)
            messageHandler.sendEmptyMessageDelayed(1, 5000)

            // Returning false reports the click as not consumed.
            return false
        }
    }

    /**
     * Hides every item first, so items shown for an earlier state do not carry over. It then
     * reveals only the items for this mode.
     */
    private fun updateMenuVisibility() {

        popupMenu?.let {

            it.menu?.findItem(R.id.jxs_jiechuxiansu)?.isVisible = false
            it.menu?.findItem(R.id.jxs_xiansu)?.isVisible = false
            it.menu?.findItem(R.id.jxs_gear_mode_e)?.isVisible = false
            it.menu?.findItem(R.id.jxs_gear_mode_s)?.isVisible = false
            it.menu?.findItem(R.id.jxs_start_hw)?.isVisible = false
            it.menu?.findItem(R.id.jxs_start_sw)?.isVisible = false
            it.menu?.findItem(R.id.jxs_voltage_48)?.isVisible = false
            it.menu?.findItem(R.id.jxs_voltage_60)?.isVisible = false
            it.menu?.findItem(R.id.jxs_voltage_72)?.isVisible = false
            it.menu?.findItem(R.id.jxs_gear_mode_changgui)?.isVisible = false
        }

        // Any mode outside 1–4 leaves the menu with no visible items.
        when (mode) {

            1 -> {
                popupMenu?.menu?.findItem(R.id.jxs_jiechuxiansu)?.isVisible = true
                popupMenu?.menu?.findItem(R.id.jxs_xiansu)?.isVisible = true
            }

            2 -> {
                // When voltage72Flag is 1, all three voltages are offered; otherwise only 48V and
                // 60V are offered.
                if (voltage72Flag == 1) {
                    popupMenu?.menu?.findItem(R.id.jxs_voltage_48)?.isVisible = true
                    popupMenu?.menu?.findItem(R.id.jxs_voltage_60)?.isVisible = true
                    popupMenu?.menu?.findItem(R.id.jxs_voltage_72)?.isVisible = true
                } else {
                    popupMenu?.menu?.findItem(R.id.jxs_voltage_48)?.isVisible = true
                    popupMenu?.menu?.findItem(R.id.jxs_voltage_60)?.isVisible = true
                }
            }

            3 -> {
                popupMenu?.menu?.findItem(R.id.jxs_gear_mode_e)?.isVisible = true
                popupMenu?.menu?.findItem(R.id.jxs_gear_mode_s)?.isVisible = true
                popupMenu?.menu?.findItem(R.id.jxs_gear_mode_changgui)?.isVisible = true
            }

            4 -> {
                popupMenu?.menu?.findItem(R.id.jxs_start_hw)?.isVisible = true
                popupMenu?.menu?.findItem(R.id.jxs_start_sw)?.isVisible = true
            }
        }
    }

    /**
     * The popup modes require a non-null view because of the !!, while modes 5–7 ignore the view.
     */
    override fun onClick(view: View?) {

        when (mode) {
            1, 2, 3 -> {
                showPopupMenu(view!!)
            }

            4 -> {
                showPopupMenu(view!!)
            }

            5 -> {
                showSettingDialog("设置限流", "数值不得超过控制器实际范围", "请输入限流值")
            }

            6 -> {
                showSettingDialog("设置过压", "数值不得超过控制器实际范围", "请输入过压值")
            }

            7 -> {
                showSettingDialog("设置欠压", "数值不得超过控制器实际范围", "请输入欠压值")
            }
        }
    }

    /**
     * A new dialog is built on each call and replaces the dialog field, so handleResult only ever
     * acts on the newest one.
     */
    private fun showSettingDialog(title: String, message: String, hint: String) {

        try {

            dialog = CustomDialog(activity).apply {
                setOnDialogActionClickListener(object : CustomDialog.OnDialogActionClickListener {
                    override fun onTextTitleClick() {

                    }

                    override fun onCancelClick() {

                        // The dialog field is read when the button is pressed, by which time it
                        // has been assigned. It is not read while the dialog is being built inside
                        // apply.
                        dialog!!.dismiss()
                    }

                    override fun onConfirmClick() {

                        // Empty input is rejected first. The remaining text must then parse as a
                        // float, such as "62.5"; anything else gives "输入不正确".
                        val input = dialog!!.getInputText()
                        if (TextUtils.isEmpty(input)) {
                            ToastUtils.showToast(this@CarSetView_JXS.context!!, "数据不能为空", Gravity.CENTER)
                            return
                        }

                        val value = input.toFloatOrNull()
                        if (value == null) {
                            ToastUtils.showToast(this@CarSetView_JXS.context!!, "输入不正确", Gravity.CENTER)
                            return
                        }

                        // Each mode applies its own range check and then sends its own command
                        // number. An out-of-range value returns early, leaving the dialog open and
                        // sending nothing.
                        when (mode) {

                            5 -> {

                                // The range is inclusive, 20 to maxLimit. The value is sent, and
                                // shown, as whole amps by truncation.
                                if (value > maxLimit!! || value < 20) {

                                    ToastUtils.showToast(
                                        this@CarSetView_JXS.context!!,
                                        "设置失败,最大限流为:" + maxLimit + ",最小限流为:20",
                                        Gravity.CENTER
                                    )
                                    return
                                }

                                valueText = "${value.toInt()}A"

                                // Command 6 carries the truncated whole-amp value as its single
                                // argument.
                                phoneApplication?.bleCTools?.sendSetCommand(6, value.toInt(), 0, 0, 0, 0)

                            }

                            6 -> {

                                // The allowed range depends on the system voltage cached by
                                // updateStatus, so the same input can pass or fail depending on
                                // the last status frame.
                                when (voltage) {
                                    48 -> {

                                        if (value > 63.3 || value < 59.0) {
                                            ToastUtils.showToast(
                                                this@CarSetView_JXS.context!!,
                                                "设置失败,最大值为:63.3,最小值为:59.0",
                                                Gravity.CENTER
                                            )
                                            return
                                        }

                                    }
                                    60 -> {

                                        if (value > 79.2 || value < 73.7) {
                                            ToastUtils.showToast(
                                                this@CarSetView_JXS.context!!,
                                                "设置失败,最大值为:79.2,最小值为:73.7",
                                                Gravity.CENTER
                                            )
                                            return
                                        }

                                    }
                                    72 -> {

                                        if (value > 95 || value < 88.5) {
                                            ToastUtils.showToast(
                                                this@CarSetView_JXS.context!!, "设置失败,最大值为:95,最小值为:88.5",
                                                Gravity.CENTER
                                            )
                                            return
                                        }

                                    }
                                    // No status frame yet: the system voltage, and so the range, is unknown
                                    else -> {
                                        ToastUtils.showToast(this@CarSetView_JXS.context!!, "设置失败", Gravity.CENTER)
                                        return
                                    }
                                }

                                value.apply {

                                    // The value is split into tenths, then high and low bytes. For
                                    // example, 62.5 gives 625, so the high byte is 0x02 and the
                                    // low byte is 0x71. The fraction beyond one decimal place is
                                    // truncated.
                                    val tenths: Int = (this * 10).toInt()
                                    val valueLow: Int = tenths and 0xFF
                                    val valueHigh: Int = (tenths ushr 8) and 0xFF

                                    // Uses the float's own string form, so an input of "62.5" is
                                    // later shown as "62.5V".
                                    valueText = "${value}V"
                                    // Command 7 sends the high byte before the low byte, the same
                                    // order updateStatus reads from bytes 6–7.
                                    phoneApplication?.bleCTools?.sendSetCommand(
                                        7,
                                        valueHigh,
                                        valueLow,
                                        0,
                                        0,
                                        0
                                    )
                                }
                            }

                            7 -> {

                                when (voltage) {
                                    48 -> {

                                        if (value > 42 || value < 38.4) {
                                            ToastUtils.showToast(
                                                this@CarSetView_JXS.context!!,
                                                "设置失败,最大值为:42,最小值为:38.4",
                                                Gravity.CENTER
                                            )
                                            return
                                        }

                                    }
                                    60 -> {

                                        if (value > 52.5 || value < 48) {
                                            ToastUtils.showToast(
                                                this@CarSetView_JXS.context!!,
                                                "设置失败,最大值为:52.5,最小值为:48",
                                                Gravity.CENTER
                                            )
                                            return
                                        }

                                    }
                                    72 -> {

                                        if (value > 63 || value < 57.6) {
                                            ToastUtils.showToast(
                                                this@CarSetView_JXS.context!!, "设置失败,最大值为:63,最小值为:57.6",
                                                Gravity.CENTER
                                            )
                                            return
                                        }

                                    }
                                    // No status frame yet: the system voltage, and so the range, is unknown
                                    else -> {
                                        ToastUtils.showToast(this@CarSetView_JXS.context!!, "设置失败", Gravity.CENTER)
                                        return
                                    }
                                }

                                // Same tenths encoding as overvoltage. For example, 40.5 gives
                                // 405, so the high byte is 0x01 and the low byte is 0x95.
                                value.apply {
                                    val tenths: Int = (this * 10).toInt()
                                    val valueLow: Int = tenths and 0xFF
                                    val valueHigh: Int = (tenths ushr 8) and 0xFF

                                    valueText = "${value}V"

                                    // Command 8 uses the order of status bytes 8–9, high byte then
                                    // low byte.
                                    phoneApplication?.bleCTools?.sendSetCommand(
                                        8,
                                        valueHigh,
                                        valueLow,
                                        0,
                                        0,
                                        0
                                    )
                                }
                            }
                        }

                        // The dialog stays open and shows "设置中..." while waiting. Only
                        // handleResult closes it; the timeout toast does not.
                        dialog!!.setContentText("设置中...")
                        messageHandler.removeMessages(1)
                        messageHandler.sendEmptyMessageDelayed(1, 5000)
                    }
                })
                setTitleColorAndMode(0, 1)
                setTitleText(title)
                setContentText(message)
                setConfirmText("确定")
                setCancelText("取消")
                setInputVisibleWithHint(true, hint)
            }

            // The show call is skipped if the newly built dialog is already showing.
            if (!dialog!!.isShowing) {
                dialog!!.show()
            }
        } catch (e: Exception) {

            LogUtils.i("showCostomDialog", "---bt dialog erorr---" + e.message)
        }
    }

    /**
     * Runs on the main looper. Message 1 is the timeout armed after each send, and it is removed
     * when a reply arrives.
     */
    private val messageHandler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        // super.dispatchMessage runs first, and then message 1 shows the failure toast.
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            when (msg.what) {
                // Uses the activity field, so it depends on the two-argument constructor having
                // been used.
                1 -> ToastUtils.showToast(activity!!, "设置失败", Gravity.CENTER)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun setupView() {
        // A mode outside 1–7 leaves the title as the layout defines it.
        when (mode) {
            1 -> findViewById<TextView>(R.id.carset_title).text = "极速模式"

            2 -> findViewById<TextView>(R.id.carset_title).text = "控制器电压"

            3 -> findViewById<TextView>(R.id.carset_title).text = "速度等级"

            4 -> findViewById<TextView>(R.id.carset_title).text = "设置软硬启动"

            5 -> findViewById<TextView>(R.id.carset_title).text = "设置限流"

            6 -> findViewById<TextView>(R.id.carset_title).text = "设置过压"

            7 -> findViewById<TextView>(R.id.carset_title).text = "设置欠压"
        }
        findViewById<Switch>(R.id.carset_switch).setOnCheckedChangeListener(switchListener)
        // The whole row handles clicks, which is how onClick reaches the menu or the dialog.
        this.setOnClickListener(this)
        findViewById<RadioGroup>(R.id.car_set_radioGrop).setOnCheckedChangeListener(
            radioListener
        )
    }


    private var radioListener: RadioGroup.OnCheckedChangeListener = RadioGroupListener()

    inner class RadioGroupListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

            when (checkedId) {

                R.id.car_modle_settingsView_radiomodle_b -> {

                    when (mode) {

                        4 -> {

                        }

                        5 -> {

                        }
                    }
                }

                R.id.car_modle_settingsView_radiomodle_c -> {

                    when (mode) {

                        4 -> {

                        }

                        5 -> {

                        }
                    }
                }

                R.id.car_modle_settingsView_radiomodle_d -> {

                    when (mode) {

                        4 -> {

                        }

                        5 -> {

                        }
                    }
                }
            }
        }
    }

    private var switchListener: CompoundButton.OnCheckedChangeListener =
        SwitchCheckedListener()

    inner class SwitchCheckedListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(switchView: CompoundButton, isChecked: Boolean) {

            // isPressed separates a user's touch from a programmatic setChecked call, so only user
            // toggles enter the mode branches.
            if (switchView.isPressed) {

                when (mode) {

                    0 -> {}

                    4 -> {}

                    5 -> {}

                    6 -> {}

                    7 -> {}

                    else -> {}
                }
            }
        }
    }

    private var seekBarListener: SeekBar.OnSeekBarChangeListener = EmptySeekBarListener()

    class EmptySeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}

        override fun onStopTrackingTouch(seekBar: SeekBar?) {}

    }
}
