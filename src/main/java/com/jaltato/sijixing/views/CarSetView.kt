/*
 * Displays and edits one vehicle setting as a row. The carset_mode attribute picks which setting
 * it is. updateViews labels the row and fills its switch, radio group or seek bar from values held
 * on PhoneApplication and its bleCTools. refreshState later copies changed values back into the
 * widgets that are already set up, without relabelling them. Separate listener classes, the text
 * handler and the dialog listener receive this view and reach its private state through the
 * companion accessors. initLayout must run before updateViews, because it sets app and inflates
 * the children that findViewById looks up.
 */
package com.jaltato.sijixing.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import android.widget.ImageView
import androidx.annotation.RequiresApi
import com.jaltato.sijixing.PhoneApplication
import com.jaltato.sijixing.R
import com.jaltato.sijixing.activitys.BindingDeviceActivity
import com.jaltato.sijixing.log.LogUtils

/**
 * Turns off lint's API-level check for the whole class. updateViews sets SeekBar.min, which needs
 * API 26 and is marked with RequiresApi O.
 */
@SuppressLint("NewApi")
class CarSetView : LinearLayout, View.OnClickListener {
    /**
     * Holds the result of inflating carsetview_layout into this layout. Because the root passed is
     * this, the value is this view itself, not a separate child.
     */
    private var rootView: View? = null
    private var imageView: ImageView? = null
    /**
     * Assigned in initLayout from the application context. Every displayed setting is read from
     * it, and most reads use ?. so that a null app leaves the widgets unchanged or unchecked.
     */
    private var app: PhoneApplication? = null
    /**
     * Each dialog is built the first time it is shown and then kept. Later calls only refresh its
     * text and show it again.
     */
    private var connectDialog: CustomDialog? = null
    private var oneKeyDialog: CustomDialog? = null
    private var closeBtDialog: CustomDialog? = null
    /**
     * Starts at 0 and is replaced by the attribute value in the two- and three-argument
     * constructors. 0 matches no branch in updateViews or refreshState.
     */
    private var mode: Int? = 0
    /**
     * The code 0x01, handed out by getRefreshLabelMessage.
     */
    private val refreshLabelMessage = 0x01
    /**
     * Bound to the main looper, so anything it handles runs on the UI thread whichever thread
     * posts to it.
     */
    private val handler = CarSetTextHandler(this, Looper.getMainLooper())
    /**
     * The three listener objects are created with a reference to this row. They are attached in
     * updateViews after the widgets have their first values.
     */
    private var seekBarListener: SeekBar.OnSeekBarChangeListener = SeekBarListener(this)
    private var radioListener: RadioGroup.OnCheckedChangeListener = CarSetRadioListener(this)
    private var switchListener: CompoundButton.OnCheckedChangeListener = CarSetButtonListener(this)
    /**
     * Set only by the two- and three-argument constructors. initLayout and the dialogs take their
     * context from this field.
     */
    private var context: Context? = null
    private var inflater: LayoutInflater? = null

    /**
     * Only calls super, so no layout is inflated, app and context stay null, and mode stays 0.
     */
    constructor(context: Context) : super(context)


    /**
     * Used when the row is inflated from XML. It reads the mode first, then runs initLayout and
     * updateViews in that order, because updateViews needs both the mode and the inflated
     * children.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.context = context
        inflater = LayoutInflater.from(context)
        // The carset_mode attribute of CaerSetView selects which setting this row shows.
        // When it is absent mode becomes -1, which matches no branch in updateViews or
        // refreshState, so the row keeps its layout defaults.
        val ta: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.CaerSetView)
        mode = ta?.getInt(R.styleable.CaerSetView_carset_mode, -1)
        // The TypedArray is recycled as soon as the one attribute has been read.
        ta?.recycle()
        initLayout()
        updateViews()
    }

    /**
     * Does the same as the two-argument constructor, also passing the default style attribute to
     * super.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.context = context
        inflater = LayoutInflater.from(context)
        val ta: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.CaerSetView)
        mode = ta?.getInt(R.styleable.CaerSetView_carset_mode, -1)
        ta?.recycle()
        initLayout()
        updateViews()
    }

    /**
     * 关闭蓝牙弹出框
     */
    private fun showCloseBtDialog() {
        // The first call builds the dialog and its confirm handler. Later calls reuse it and only
        // set the content text again.
        if (closeBtDialog == null) {
            closeBtDialog = CustomDialog(context)
            closeBtDialog?.setTitleText("关闭蓝牙")
            closeBtDialog?.setContentText("关闭蓝牙连接，将会导致无感,一键启动功能失效，APP功能正常,确认关闭？")
            closeBtDialog?.setConfirmText("关闭")
            closeBtDialog?.setCancelText("取消")
            closeBtDialog?.setOnDialogActionClickListener(object : CustomDialog.OnDialogActionClickListener {
                override fun onConfirmClick() {
                    // btAutoPairOff 1 is the value that makes the mode 1 switch show off.
                    // refreshState applies it to the switch before the settings are sent to the
                    // device.
                    app?.btAutoPairOff = 1
                    refreshState()
                    // Sends the settings to the device with argument 0x00 after the local value
                    // and the switch have been updated. Mode 11 of refreshState makes the same
                    // call.
                    app?.bleCTools?.sendSettings(0X00)
                }

                override fun onCancelClick() {}
                override fun onTextTitleClick() {}
            })
        } else {
            closeBtDialog?.setContentText("关闭蓝牙连接，将会导致无感,一键启动功能失效，APP功能正常,确认关闭？")
        }
        // The isShowing check stops a second show on an open dialog. An exception from show is
        // logged and swallowed, so it never reaches the caller.
        try {
            if (closeBtDialog != null && !closeBtDialog!!.isShowing) {
                closeBtDialog!!.show()
            }
        } catch (e: Exception) {
            LogUtils.i("dialog", "---bt showBtHinidialog erorr---" + e.message)
        }
    }

    /**
     * 连接蓝牙提示框
     */
    private fun showConnectDialog() {
        // Read again on every call. With a null app or name, toString gives the text "null", which
        // then appears in the message.
        val name = app?.bleDisplayName.toString()
        if (connectDialog == null) {
            connectDialog = CustomDialog(context)
            connectDialog?.setTitleText("提示")
            // On the first call the message names the Bluetooth device and asks for the vehicle
            // ignition to be on. On reuse, the else branch below replaces it with a shorter
            // wording that also carries the current name.
            connectDialog?.setContentText("该功能需要连接手机蓝牙\n请到手机蓝牙设置界面连接蓝牙名称为:" + name + "的蓝牙,需要车辆点火连接")
            connectDialog?.setConfirmText("连接")
            connectDialog?.setCancelText("取消")
            connectDialog?.setOnDialogActionClickListener(object : CustomDialog.OnDialogActionClickListener {
                override fun onConfirmClick() {
                    // On confirm, the row first sends command 27 with value 0x01 to the device. It
                    // then sets the static flag on BindingDeviceActivity and only after that opens
                    // the system Bluetooth settings.
                    app?.bleCTools?.sendCommand(27, 0x01)
                    BindingDeviceActivity.jumpedToBtSettings = true
                    val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS).apply {
                        // NEW_TASK is needed because the activity is started from the application
                        // context, not from an activity.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    app?.startActivity(intent)
                }
                override fun onCancelClick() {}
                override fun onTextTitleClick() {}
            })
        } else {
            connectDialog?.setContentText("该功能需要连接手机蓝牙\n请到手机蓝牙设置界面连接蓝牙名称为:" + name + "的车辆")
        }
        try {
            if (connectDialog != null && !connectDialog!!.isShowing) {
                connectDialog!!.show()
            }
        } catch (e: Exception) {
            LogUtils.i("dialog", "---bt showBtHinidialog erorr---" + e.message)
        }
    }

    /**
     * 一键启动弹出框
     */
    private fun showOneKeyDialog() {
        // Unlike the other two dialogs, button handling goes to the OneKeyDialogListener class,
        // which gets this row. Title, buttons and text are fixed.
        if (oneKeyDialog == null) {
            oneKeyDialog = CustomDialog(context)
            oneKeyDialog?.setTitleText("提示")
            oneKeyDialog?.setContentText("车辆不支持此操作")
            oneKeyDialog?.setConfirmText("确认")
            oneKeyDialog?.setCancelText("取消")
            oneKeyDialog?.setOnDialogActionClickListener(OneKeyDialogListener(this))
        } else {
            oneKeyDialog?.setContentText("车辆不支持此操作")
        }
        try {
            if (oneKeyDialog != null && !oneKeyDialog!!.isShowing) {
                oneKeyDialog!!.show()
            }
        } catch (e: Exception) {
            LogUtils.i("dialog", "---bt mDialogOneKey erorr---" + e.message)
        }
    }


    /**
     * A chain of branches on mode. Each branch sets the title and hint and chooses which widgets
     * are visible, then sets their state from app. Modes with no branch keep the layout defaults.
     * The switch, text and radio group listeners are attached only after the branch, so on the
     * first call the initial isChecked assignments do not reach them. Later calls run with the
     * listeners already attached.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public fun updateViews() {
        val title = findViewById<TextView>(R.id.carset_title)
        val switch = findViewById<Switch>(R.id.carset_switch)
        // Returning false leaves the long click unconsumed, so the title's normal touch handling
        // goes on.
        title.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                return false
            }
        })
        // The mode 1 switch is on for any btAutoPairOff other than 1, including null when app is
        // null.
        if (mode != null && mode == 1) {
            title.text = "蓝牙自动配对"
            findViewById<TextView>(R.id.carset_txt_hini).setText("关闭后不会自动连接车辆蓝牙,蓝牙音乐,无感,一键启动功能会失效")
            switch.visibility = View.VISIBLE
            // On unless btAutoPairOff is 1, the value the close dialog writes.
            switch.isChecked = !(app?.btAutoPairOff == 1)
        } else if (mode != null && mode == 3) {
            // In mode 3 the hint is hidden and only the switch is shown. refreshState branch 3
            // applies the same rule.
            title.text = "一键启动"
            findViewById<TextView>(R.id.carset_txt_hini).visibility = View.GONE
            switch.visibility = View.VISIBLE
            // On legacy models with flag bit (10, 0) clear the switch always shows on, whatever
            // oneKeyStart holds.
            if (app?.readFlagBit(10, 0) == 0 && app?.isLegacyModel() == true) {
                switch.isChecked = true
            } else {
                switch.isChecked = app?.oneKeyStart == 1
            }
        } else if (mode != null && mode == 6) {
            // Mode 6 offers two or three levels. The message text is hidden and the radio group is
            // shown.
            findViewById<TextView>(R.id.carset_txt_msg).visibility = View.GONE
            title.text = "防盗灵敏度设置"
            findViewById<RadioGroup>(R.id.car_set_radioGrop).visibility = View.VISIBLE
            findViewById<TextView>(R.id.carset_txt_hini).setText("可设置震动灵敏度，越高越灵敏,设置最高可能会出现误触发，建议中等")
            findViewById<RadioButton>(R.id.car_set_radiobtn_def).setText("低")
            findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).setText("中")



            // With flag bit (10, 5) set, the third button appears as 高 and the group reads 低/中/高.
            // Otherwise the second button is relabelled 高 and the group reads 低/高.
            if (app?.readFlagBit(10, 5) == 1) {
                findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).visibility = View.VISIBLE
                findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).setText("高")
            }else {
                findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).setText("高")
            }
            // The value-to-button order is not the label order. 0 checks the second button and 1
            // checks the first. For example, flag bit clear and sensitivity 0 checks the button
            // labelled 高. Any other value checks nothing.
            when (app?.antiTheftSensitivity) {
                0x00 -> {
                    findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).isChecked = true
                }
                0x01 -> {
                    findViewById<RadioButton>(R.id.car_set_radiobtn_def).isChecked = true
                }
                0x02 -> {
                    findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).isChecked = true
                }
            }

        } else if (mode != null && mode == 14) {
            // Mode 14 reads no value from app. Its switch always starts unchecked, and
            // refreshState has no branch for it.
            findViewById<TextView>(R.id.carset_title).text = "添加遥控钥匙"
            findViewById<TextView>(R.id.carset_txt_hini).visibility = View.GONE
            findViewById<Switch>(R.id.carset_switch).visibility = View.VISIBLE
            findViewById<Switch>(R.id.carset_switch).isChecked = false
        } else if (mode != null && mode == 11) {
            findViewById<TextView>(R.id.carset_title).text = "无感控车"
            findViewById<TextView>(R.id.carset_txt_hini).visibility = View.GONE
            findViewById<Switch>(R.id.carset_switch).visibility = View.VISIBLE
            // The switch shows on when inductionMode is 0x00, not 1.
            findViewById<Switch>(R.id.carset_switch).isChecked = app?.bleCTools?.inductionMode == 0x00
            // The radio group is hidden in mode 11 even though its buttons are relabelled. Only
            // the switch is visible.
            findViewById<RadioGroup>(R.id.car_set_radioGrop).visibility = View.GONE
            findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.car_set_radiobtn_def).setText("近")
            findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).setText("中")
            findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).setText("远")

            // sensingDistance 1, 2 and 3 select 近, 中 and 远. Any other value checks nothing.
            if (app?.sensingDistance == 1) findViewById<RadioButton>(R.id.car_set_radiobtn_def).isChecked =
                true else if (app?.sensingDistance == 2) findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).isChecked =
                true else if (app?.sensingDistance == 3) findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).isChecked =
                true

        } else if (mode != null && mode == 5) {
            // Mode 5 has two choices. A findCarSoundType of 1 checks the second button, and any
            // other value, including a null app, checks the first.
            findViewById<TextView>(R.id.carset_title).text = "寻车音效选择"
            findViewById<TextView>(R.id.carset_txt_hini).visibility = View.GONE
            findViewById<RadioGroup>(R.id.car_set_radioGrop).visibility = View.VISIBLE
            if (app?.findCarSoundType == 0x01) {
                findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).isChecked = true
            } else {
                findViewById<RadioButton>(R.id.car_set_radiobtn_def).isChecked = true
            }
        } else if (mode != null && mode == 4) {
            findViewById<TextView>(R.id.carset_title).text = "启动音效选择"
            findViewById<TextView>(R.id.carset_txt_hini).visibility = View.GONE
            findViewById<RadioGroup>(R.id.car_set_radioGrop).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).visibility = View.VISIBLE
            // startSoundType 1 selects the second button and 2 the third. Anything else, including a
            // null app, selects the first.
            if (app?.startSoundType == 0x01) {
                findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).isChecked = true
            } else if (app?.startSoundType == 0x02) {
                findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).isChecked = true
            } else {
                findViewById<RadioButton>(R.id.car_set_radiobtn_def).isChecked = true
            }
        } else if (mode != null && mode == 16) {
            // Mode 16 reads flag bit (9, 1) instead of a stored setting field. The switch is on
            // only when that bit reads 1.
            findViewById<TextView>(R.id.carset_title).text = "来电播报"
            findViewById<TextView>(R.id.carset_txt_hini).visibility = View.GONE
            findViewById<Switch>(R.id.carset_switch).visibility = View.VISIBLE
            findViewById<Switch>(R.id.carset_switch).isChecked = app?.readFlagBit(9, 1) == 0x01
        } else if (mode != null && mode == 2) {
            // Mode 2 shows the seek bar and the minutes label, which is tapped through onClick.
            findViewById<SeekBar>(R.id.car_set_seekbar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.carset_txt_msg).visibility = View.VISIBLE
            findViewById<TextView>(R.id.carset_title).text = "定时自动熄火"
            findViewById<TextView>(R.id.carset_txt_hini).setText("车辆停止后，达到指定时间自动熄火")
            // 0 means off: the label reads 关闭 and progress is left unchanged. For other values
            // autoOffMinutes!! throws if app is null.
            if (app?.autoOffMinutes == 0) {
                findViewById<TextView>(R.id.carset_txt_msg).text = "关闭"
            } else {
                findViewById<TextView>(R.id.carset_txt_msg).text = app?.autoOffMinutes.toString() + "分钟"
                findViewById<SeekBar>(R.id.car_set_seekbar).progress = app?.autoOffMinutes!!
            }
            // Max is set after progress. Setting max clamps any larger progress, so autoOffMinutes
            // 25 shows the label 25分钟 with the bar at 20.
            findViewById<SeekBar>(R.id.car_set_seekbar).max = 20
            // Attached only after progress and max are set, so filling in the bar on the first
            // call does not reach seekBarListener.
            findViewById<SeekBar>(R.id.car_set_seekbar).setOnSeekBarChangeListener(seekBarListener)
        } else if (mode != null && mode == 7) {
            findViewById<TextView>(R.id.carset_title).text = "超速报警音"
            findViewById<RadioGroup>(R.id.car_set_radioGrop).visibility = View.GONE
            findViewById<TextView>(R.id.carset_txt_hini).setText("开启后,车辆限速时,超过15码会播报超速提示音")
            findViewById<Switch>(R.id.carset_switch).visibility = View.VISIBLE
            // Modes 7, 8, 9, 10 and 13 are plain switches that are on only when their app field
            // equals 1.
            findViewById<Switch>(R.id.carset_switch).isChecked = app?.overspeedWarning == 1
        } else if (mode != null && mode == 10) {
            findViewById<TextView>(R.id.carset_title).text = "白天夜晚模式"
            findViewById<TextView>(R.id.carset_txt_hini).setText("开启后打开大灯仪表会变暗")
            findViewById<TextView>(R.id.carset_txt_hini).visibility = View.VISIBLE
            findViewById<Switch>(R.id.carset_switch).visibility = View.VISIBLE
            findViewById<Switch>(R.id.carset_switch).isChecked = app?.dayNightMode == 1
        } else if (mode != null && mode == 9) {
            findViewById<TextView>(R.id.carset_title).text = "导航同步"
            findViewById<TextView>(R.id.carset_txt_hini).setText("开启后将APP导航同步到仪表显示")
            findViewById<TextView>(R.id.carset_txt_hini).visibility = View.VISIBLE
            findViewById<Switch>(R.id.carset_switch).visibility = View.VISIBLE
            findViewById<Switch>(R.id.carset_switch).isChecked = app?.naviSync == 1
        } else if (mode != null && mode == 8) {
            findViewById<TextView>(R.id.carset_title).text = "时间同步"
            findViewById<TextView>(R.id.carset_txt_hini).setText("开启后将手机时间同步到仪表显示")
            findViewById<TextView>(R.id.carset_txt_hini).visibility = View.VISIBLE
            findViewById<Switch>(R.id.carset_switch).visibility = View.VISIBLE
            findViewById<Switch>(R.id.carset_switch).isChecked = app?.timeSync==1
        } else if (mode != null && mode == 18) {
            findViewById<TextView>(R.id.carset_title).text = "HID感应"
            findViewById<TextView>(R.id.carset_txt_hini).visibility = View.GONE
            findViewById<Switch>(R.id.carset_switch).visibility = View.VISIBLE
            // Mode 18 is on only when hidSensing is 0x01. refreshState branch 18 uses the same
            // test.
            findViewById<Switch>(R.id.carset_switch).isChecked = app?.hidSensing == 0X01
        } else if (mode != null && mode == 13) {
            findViewById<TextView>(R.id.carset_title).text = "外置高级音响"
            findViewById<Switch>(R.id.carset_switch).visibility = View.VISIBLE
            findViewById<TextView>(R.id.carset_txt_hini).text = "需要外接指定规格高级音响"
            findViewById<Switch>(R.id.carset_switch).visibility = View.VISIBLE
            findViewById<Switch>(R.id.carset_switch).isChecked = app?.externalSpeaker == 1
        } else if (mode != null && mode == 15) {
            // Mode 15 uses the seek bar with max 30. The minutes label is hidden.
            findViewById<SeekBar>(R.id.car_set_seekbar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.carset_txt_msg).visibility = View.GONE
            findViewById<TextView>(R.id.carset_title).text = "提示音音量调节"
            findViewById<SeekBar>(R.id.car_set_seekbar).max = 30
            when {
                // Min is chosen by device type. Types 1 and 2 get 4, lowered to 2 as described
                // below. Every other type gets 0.
                app?.getDeviceType() == 0x02 || app?.getDeviceType() == 0x01 -> {
                    findViewById<SeekBar>(R.id.car_set_seekbar).min = 4
                    // Device types 1 and 2 start with min 4. min drops to 2 when characters 3 to 5
                    // of version contain "513", or when externalSpeaker is 1. The length check guards
                    // substring(3, 6); version!! throws if app or version is null.
                    if (app?.version?.length!! >= 6 && app?.version?.substring(3, 6)
                            ?.contains("513") == true
                    ) findViewById<SeekBar>(
                        R.id.car_set_seekbar
                    ).min = 2
                    else if (app?.externalSpeaker == 1) {
                        findViewById<SeekBar>(R.id.car_set_seekbar).min = 2
                    }
                }
                else -> {
                    findViewById<SeekBar>(R.id.car_set_seekbar).min = 0
                }
            }
            // Progress is taken from element 12 of settingData after min and max are set. The bar
            // clamps it into [min, 30], so with min 4 a stored 2 shows as 4. The !! throws if app,
            // bleCTools or settingData is null.
            findViewById<SeekBar>(R.id.car_set_seekbar).progress = app?.bleCTools?.settingData!![12].toInt()
            findViewById<SeekBar>(R.id.car_set_seekbar).setOnSeekBarChangeListener(seekBarListener)
        } else if (mode != null && mode == 19) {
            // Mode 19 has no switch or radio choice. It ends up showing carset_item_img, and
            // refreshState has no branch for it.
            findViewById<TextView>(R.id.carset_title).text = "修改开机密码"
            findViewById<Switch>(R.id.carset_switch).visibility = View.VISIBLE
            findViewById<TextView>(R.id.carset_txt_hini).text = "蓝牙断开的情况，可通过密码开机"
            findViewById<Switch>(R.id.carset_switch).visibility = View.GONE
            findViewById<ImageView>(R.id.carset_item_img).visibility = View.VISIBLE
        } else if (mode != null && mode == 12) {
            // Mode 12 stores its state in autoOffMinutes, the same field mode 2 uses, so the two
            // rows show the same value in different ways.
            findViewById<TextView>(R.id.carset_title).text = "自动锁车"
            findViewById<TextView>(R.id.carset_txt_hini).visibility = View.VISIBLE
            findViewById<TextView>(R.id.carset_txt_hini).text = "无感控车开启远离熄火,停车三分钟自动熄火"
            findViewById<Switch>(R.id.carset_switch).visibility = View.VISIBLE
            // autoOffMinutes 0 means off. Any other value turns the switch on.
            findViewById<Switch>(R.id.carset_switch).isChecked = app?.autoOffMinutes != 0
            // The radio group's visibility follows the switch state computed just above. It is
            // decided only here: refreshState branch 12 changes the checks but not the visibility.
            if (findViewById<Switch>(R.id.carset_switch).isChecked) {
                findViewById<RadioGroup>(R.id.car_set_radioGrop).visibility = View.VISIBLE
            } else {
                findViewById<RadioGroup>(R.id.car_set_radioGrop).visibility = View.GONE
            }
            findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.car_set_radiobtn_def).setText("1分钟")
            findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).setText("3分钟")
            findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).setText("5分钟")
            // Each value maps to the first option at or above it: 1 gives 1分钟, 2–3 give 3分钟 and
            // 4–5 give 5分钟. Above 5 nothing is checked. autoOffMinutes!! throws when app is null.
            if (app?.autoOffMinutes!! > 0) {
                if (app?.autoOffMinutes!! <= 1) {
                    findViewById<RadioButton>(R.id.car_set_radiobtn_def).isChecked = true
                } else if (app?.autoOffMinutes!! <= 3) {
                    findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).isChecked = true
                } else if (app?.autoOffMinutes!! <= 5) {
                    findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).isChecked = true
                }
            }
        } else if (mode != null && mode == 17) {
            findViewById<Switch>(R.id.carset_switch).visibility = View.VISIBLE
            findViewById<Switch>(R.id.carset_switch).visibility = View.GONE
            // The title is 一键启动 only when flag bit (10, 0) is clear and the model is legacy. This
            // is the same condition that forces the mode 3 switch on. Every other case shows 感应距离.
            if (app?.readFlagBit(10, 0) == 1) {
                findViewById<TextView>(R.id.carset_title).text = "感应距离"
            } else if (app?.isLegacyModel() == true) {
                findViewById<TextView>(R.id.carset_title).text = "一键启动"
            } else {
                findViewById<TextView>(R.id.carset_title).text = "感应距离"
            }
            findViewById<TextView>(R.id.carset_txt_hini).visibility = View.GONE
            findViewById<RadioGroup>(R.id.car_set_radioGrop).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.car_set_radiobtn_def).setText("近")
            findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).setText("中")
            findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).setText("远")
            // sensingDistance 1, 2 and 3 check 近, 中 and 远, as in mode 11. Any other value checks
            // nothing.
            if (app?.sensingDistance == 1) {
                findViewById<RadioButton>(R.id.car_set_radiobtn_def).isChecked = true
            } else if (app?.sensingDistance == 2) {
                findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).isChecked = true
            } else if (app?.sensingDistance == 3) {
                findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).isChecked = true
            }
        } else if (mode != null && mode == 20) {
            findViewById<Switch>(R.id.carset_switch).visibility = View.VISIBLE
            findViewById<Switch>(R.id.carset_switch).visibility = View.GONE
            findViewById<TextView>(R.id.carset_title).text = "鸣笛音效"
            findViewById<TextView>(R.id.carset_txt_hini).visibility = View.GONE
            findViewById<RadioGroup>(R.id.car_set_radioGrop).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.car_set_radiobtn_def).setText("默认")
            findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).setText("大小姐")
            findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).setText("喇叭")
            // hornSoundType 0, 1 and 2 select 默认, 大小姐 and 喇叭 in order. Any other value leaves all
            // three unchecked.
            if (app?.hornSoundType == 0) {
                findViewById<RadioButton>(R.id.car_set_radiobtn_def).isChecked = true
            } else if (app?.hornSoundType == 1) {
                findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).isChecked = true
            } else if (app?.hornSoundType == 2) {
                findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).isChecked = true
            }
        }

        // Attached for every mode, including modes that hide the switch or the group. The seek bar
        // listener is attached only inside the mode 2 and mode 15 branches.
        findViewById<Switch>(R.id.carset_switch).setOnCheckedChangeListener(switchListener)
        findViewById<TextView>(R.id.carset_txt_msg).setOnClickListener(this)
        findViewById<RadioGroup>(R.id.car_set_radioGrop)
            .setOnCheckedChangeListener(radioListener)

    }

    /**
     * Must run before updateViews. It resolves app and inflates the row's children into this
     * LinearLayout. If the application context is not a PhoneApplication, the cast throws. If
     * context is null, app stays null.
     */
    fun initLayout() {
        app = context?.applicationContext as PhoneApplication?
        rootView = inflater?.inflate(R.layout.carsetview_layout, this)
    }

    override fun onClick(v: View?) {
        when (mode) {
            3 -> {
            }
        }
    }

    /**
     * Re-reads the current values into widgets that updateViews has already set up. It does not
     * change labels, visibility, min or max. The listeners are attached by then, so any checked
     * state or progress that changes here is passed on to switchListener, radioListener or
     * seekBarListener. Modes with no branch, such as 14 and 19, do nothing.
     */
    fun refreshState() {
        // Together with the else below, this sends mode 1 to the else branch and every other mode,
        // including null, to the when.
        if (mode == null || mode != 1) {
            when(mode){
                2 ->{
                    if (app?.autoOffMinutes == 0) {
                        findViewById<TextView>(R.id.carset_txt_msg).text = "关闭"
                    } else {
                        findViewById<TextView>(R.id.carset_txt_msg).text = app?.autoOffMinutes.toString() + "分钟"
                    }
                    // Unlike updateViews, progress is also set when autoOffMinutes is 0, moving the
                    // bar back to its start.
                    findViewById<SeekBar>(R.id.car_set_seekbar).progress = app?.autoOffMinutes!!
                }
                3 ->{
                    // Same rule as the mode 3 branch of updateViews, so the forced on-state
                    // survives a refresh.
                    if (app?.readFlagBit(10, 0) == 0 && app?.isLegacyModel() == true) {
                        findViewById<Switch>(R.id.carset_switch).isChecked = true
                    } else {
                        findViewById<Switch>(R.id.carset_switch).isChecked = app?.oneKeyStart == 1
                    }
                }
                4 ->{
                    if (app?.startSoundType == 0x01) {
                        findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).isChecked = true
                    } else if (app?.startSoundType == 0x02) {
                        findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).isChecked = true
                    } else {
                        findViewById<RadioButton>(R.id.car_set_radiobtn_def).isChecked = true
                    }

                }
                5 ->{
                    if (app?.findCarSoundType == 0x01) {
                        findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).isChecked = true
                    } else {
                        findViewById<RadioButton>(R.id.car_set_radiobtn_def).isChecked = true
                    }
                }
                6 ->{
                    // Same mapping as updateViews: 0 checks the second button, 1 the first and 2
                    // the third.
                    when (app?.antiTheftSensitivity) {
                        0x00 -> {
                            findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).isChecked = true
                        }
                        0x01 -> {
                            findViewById<RadioButton>(R.id.car_set_radiobtn_def).isChecked = true
                        }
                        0x02 -> {
                            findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).isChecked = true
                        }
                    }
                }
                7 ->{
                    findViewById<Switch>(R.id.carset_switch).isChecked = app?.overspeedWarning == 0x01
                }
                8 ->{
                    findViewById<Switch>(R.id.carset_switch).isChecked = app?.timeSync == 0x01
                }
                9 ->{
                    findViewById<Switch>(R.id.carset_switch).isChecked = app?.naviSync == 0x01
                }
                10 ->{
                    findViewById<Switch>(R.id.carset_switch).isChecked = app?.dayNightMode == 0x01
                }
                11 ->{
                    // Unlike the other branches this one can write. It changes autoOffMinutes and
                    // sends the settings to the device, but only for device types 1 and 2, so
                    // calling refreshState may send a settings packet.
                    findViewById<Switch>(R.id.carset_switch).isChecked = app?.bleCTools?.inductionMode == 0x00
                    // 无感控车开启且未设置熄火时间时，默认设为3分钟
                    if (app?.autoOffMinutes == 0 && app?.bleCTools?.inductionMode == 0x00&& (app?.getDeviceType() == 0x02|| app?.getDeviceType() == 0x01)) {
                        // Example: autoOffMinutes 0, inductionMode 0x00 and device type 2 give
                        // autoOffMinutes 3 and one settings packet. A later call sees 3 and sends
                        // nothing.
                        app?.autoOffMinutes = 3;
                        app?.bleCTools?.sendSettings(0X00)
                    }
                }
                12 ->{
                    // Uses the same 1/3/5 threshold mapping as updateViews. autoOffMinutes above 5
                    // leaves whichever button was checked before still checked.
                    findViewById<Switch>(R.id.carset_switch).isChecked = app?.autoOffMinutes != 0
                    if (app?.autoOffMinutes!! > 0) {
                        if (app?.autoOffMinutes!! <= 1) {
                            findViewById<RadioButton>(R.id.car_set_radiobtn_def).isChecked = true
                        } else if (app?.autoOffMinutes!! <= 3) {
                            findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).isChecked = true
                        } else if (app?.autoOffMinutes!! <= 5) {
                            findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).isChecked = true
                        }
                    }
                }
                13 ->{
                    findViewById<Switch>(R.id.carset_switch).isChecked = app?.externalSpeaker == 0x01
                }
                15 ->{
                    // Only progress is updated. The min of 2, 4 or 0 chosen in updateViews still
                    // clamps the new value.
                    findViewById<SeekBar>(R.id.car_set_seekbar).progress = app?.bleCTools?.settingData!![12].toInt()
                }
                16 ->{
                    findViewById<Switch>(R.id.carset_switch).isChecked = app?.readFlagBit(9, 1) == 0x01
                }
                17 ->{
                    if (app?.sensingDistance == 0x01) {
                        findViewById<RadioButton>(R.id.car_set_radiobtn_def).isChecked = true
                    } else if (app?.sensingDistance == 0x02) {
                        findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).isChecked = true
                    } else if (app?.sensingDistance == 0x03) {
                        findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).isChecked = true
                    }
                }
                18 ->{
                    findViewById<Switch>(R.id.carset_switch).isChecked = app?.hidSensing == 0X01
                }
                20 ->{
                    if (app?.hornSoundType == 0) {
                        findViewById<RadioButton>(R.id.car_set_radiobtn_def).isChecked = true
                    } else if (app?.hornSoundType == 1) {
                        findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).isChecked = true
                    } else if (app?.hornSoundType == 2) {
                        findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).isChecked = true
                    }
                }

            }

        }else{
            // Same rule as updateViews for mode 1: on unless btAutoPairOff is 1.
            findViewById<Switch>(R.id.carset_switch).isChecked = app?.btAutoPairOff != 1
        }
    }

    // Lets the listener classes and the text handler reach this row's private state and dialogs.
    companion object {
        /**
         * Each accessor takes the row explicitly and returns or acts on that row's private member,
         * so callers never need a field of their own.
         */
        @JvmStatic fun getApp(v: CarSetView): PhoneApplication? = v.app
        @JvmStatic fun getMode(v: CarSetView): Int? = v.mode
        @JvmStatic fun getRefreshLabelMessage(v: CarSetView): Int = v.refreshLabelMessage
        @JvmStatic fun getTextHandler(v: CarSetView): CarSetTextHandler = v.handler
        /**
         * The three dialog entry points give the listener classes a way to open this row's
         * dialogs.
         */
        @JvmStatic fun showCloseBtDialog(v: CarSetView) = v.showCloseBtDialog()
        @JvmStatic fun showConnectDialog(v: CarSetView) = v.showConnectDialog()
        @JvmStatic fun showOneKeyDialog(v: CarSetView) = v.showOneKeyDialog()
    }
}
