/*
 * Shows a Bluetooth controller's settings screen and keeps its widgets in step with the
 * controller's configuration buffers. onCreate builds the views in setupViews, registers
 * bleCallback and asks for a configuration read, and each reply in ble_rcv_BEA2 refills the
 * voltage fields, the controller-type radio group and the mileage ratio. Taps on switches, the
 * battery popup, the speed-tuning buttons and the confirm button of the shared CustomDialog turn
 * into sendCommand, setBattery, setSpeedLimit, sendSpeedControl or writeConfig calls on bleCTools.
 * The fields fullVoltage, underVoltage and mileageRatio hold values in tenths and are shared by
 * the read callback, the input checks and the bytes written back.
 */
package com.jaltato.sijixing.activitys

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.jaltato.sijixing.R
import com.jaltato.sijixing.interfaces.IBleDateCallback
import com.jaltato.sijixing.log.LogUtils
import com.jaltato.sijixing.utils.ToastUtils
import com.jaltato.sijixing.views.BtSetBrterryWindow
import com.jaltato.sijixing.views.CarSetView
import com.jaltato.sijixing.views.CustomDialog
import java.math.BigDecimal

class BtSetActivity : BaseActivity() {
    /**
     * True while a speed-tuning session is open. It sets the tuning button's label, and onDestroy
     * sends sendSpeedControl(2) if it is still true.
     */
    private var isSpeedTuning = false
    private var isShowSpeech = false
    private var batteryWindow: BtSetBrterryWindow? = null
    /**
     * Controller type picked in the radio group, 0 or 1. Every command-12 code sent below is
     * chosen from it; any other value makes those branches send nothing.
     */
    private var carSetMode = 0
    private var showMode: Int? = 0

    /**
     * Runs when a configuration read returns. It takes byte 1 of readBuffer on the calling thread,
     * then posts two runnables to the UI thread to refill the widgets.
     */
    private var bleCallback = object : IBleDateCallback {
        override fun ble_rcv_BEA2(data: ByteArray?) {
            // Byte 1 is kept as a mode, and the voltage switch reads it again to choose its hint
            // text.
            voltageEleMode = mApplication?.bleCTools?.readBuffer!![1].toInt()
            runOnUiThread {
                // The voltages are kept in tenths and shown divided by 10, so 546.0 from
                // getVoltage(0) shows as 54.6.
                fullVoltage = mApplication?.bleCTools?.getVoltage(0)!!
                underVoltage = mApplication?.bleCTools?.getVoltage(1)!!
                findViewById<EditText>(R.id.edi_voltage_ele_under).setText((underVoltage / 10).toString())
                findViewById<EditText>(R.id.edi_voltage_ele_full).setText((fullVoltage / 10).toString())
                if (mApplication?.readFlagBit(11, 3) == 1) {
                    findViewById<RadioGroup>(R.id.car_set_radioGrop).visibility = View.VISIBLE
                } else {
                    findViewById<RadioGroup>(R.id.car_set_radioGrop).visibility = View.GONE
                }
                // check() fires carSetListener once it is attached, and that listener only writes
                // back the same carSetMode, so the refresh changes no state.
                if (carSetMode == 0) {
                    findViewById<RadioGroup>(R.id.car_set_radioGrop)
                        .check(R.id.car_set_radiobtn_common)
                } else if (carSetMode == 1) {
                    findViewById<RadioGroup>(R.id.car_set_radioGrop)
                        .check(R.id.car_set_radiobtn_maichong)

                }
            }
            runOnUiThread {
                // Byte 8 is masked to 0 to 255 and shown as a ratio in tenths, so a byte of 25
                // shows "1:2.5".
                mileageRatio = (mApplication?.bleCTools?.readBuffer!![8].toInt() and 0xFF).toDouble()
                findViewById<TextView>(R.id.txt_mili)?.text = "1:" + mileageRatio / 10
            }
        }
    }

    //电压和里程比列显示的mode
    private var voltageEleMode = 0

    //电压显示，满点
    private var fullVoltage = 0.0

    //电压显示，欠压
    private var underVoltage = 0.0

    //里程的比列
    private var mileageRatio = 0.0

    /**
     * One dialog is built the first time it is needed and reused for every later prompt;
     * dialogMode records which prompt is showing.
     */
    private var dialog: CustomDialog? = null
    private var dialogMode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bt_set)

        // "isShow" decides whether the speed-tuning and mileage buttons are wired up, and a
        // "show_mode" of 0 hides the mileage and power rows.
        isShowSpeech = intent.getBooleanExtra("isShow", true);
        showMode = intent.getIntExtra("show_mode", 0)
        setupViews()

        // The callback is attached before readConfig so it is in place when the reply to this
        // first read arrives.
        mApplication?.bleCTools?.setBleDateCallback(bleCallback)
        mApplication?.bleCTools?.readConfig()

    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
        // A tuning session left open is saved with code 2 before release(), because after
        // release() no further command is sent from this screen.
        if (isSpeedTuning) {
            mApplication?.bleCTools?.sendSpeedControl(2)
        }
        mApplication?.bleCTools?.release()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground finishes the activity, so the onDestroy cleanup runs every time
        // the screen is left.
        finish()
    }

    //控制器类型：0，标准；1：麦冲
    private val carSetListener =
        RadioGroup.OnCheckedChangeListener { group, checkItemId ->
            when (checkItemId) {
                // The chosen item only updates carSetMode; the device gets the new type with the
                // next battery or speed-limit command.
                R.id.car_set_radiobtn_common -> {
                    carSetMode = 0
                }

                R.id.car_set_radiobtn_maichong -> {
                    carSetMode = 1
                }

            }

        }

    //电池型号配置
    private val batteryPopListener = object : BtSetBrterryWindow.PopWindowClikeLisenner {
        // When flag bit 3 of byte 11 is set, command 12 is also sent, with 2, 3 or 4 for 48, 60 or
        // 72 V in type 0, or the same plus 16 in type 1. For example, batteryType 4 with
        // carSetMode 1 sends setBattery(1, 60) and then sendCommand(12, 19).
        override fun onWindowClike(type: Int) {

            // The choice is read from bleCTools.batteryType, not from type. Types 0-2 are lead-acid
            // (setBattery first argument 0) and 3-5 are lithium (1).
            if (mApplication?.bleCTools?.batteryType == 0) {

                findViewById<TextView>(R.id.txt_power_beterry).text = "铅酸48V"
                mApplication?.bleCTools?.setBattery(0, 48);
                if (mApplication?.readFlagBit(11, 3) == 1) {
                    if (carSetMode == 0) {
                        mApplication?.bleCTools?.sendCommand(12, 2);
                    } else if (carSetMode == 1) {
                        mApplication?.bleCTools?.sendCommand(12, 18);
                    }
                }

            } else if (mApplication?.bleCTools?.batteryType == 1) {
                findViewById<TextView>(R.id.txt_power_beterry).text = "铅酸60V"
                mApplication?.bleCTools?.setBattery(0, 60);
                if (mApplication?.readFlagBit(11, 3) == 1) {
                    if (carSetMode == 0) {
                        mApplication?.bleCTools?.sendCommand(12, 3);
                    } else if (carSetMode == 1) {
                        mApplication?.bleCTools?.sendCommand(12, 19);
                    }
                }
            } else if (mApplication?.bleCTools?.batteryType == 2) {
                findViewById<TextView>(R.id.txt_power_beterry).text = "铅酸72V"
                mApplication?.bleCTools?.setBattery(0, 72);
                if (mApplication?.readFlagBit(11, 3) == 1) {
                    if (carSetMode == 0) {
                        mApplication?.bleCTools?.sendCommand(12, 4);
                    } else if (carSetMode == 1) {
                        mApplication?.bleCTools?.sendCommand(12, 20);
                    }
                }
            } else if (mApplication?.bleCTools?.batteryType == 3) {
                findViewById<TextView>(R.id.txt_power_beterry).text = "锂电池48V"
                mApplication?.bleCTools?.setBattery(1, 48);
                if (mApplication?.readFlagBit(11, 3) == 1) {
                    if (carSetMode == 0) {
                        mApplication?.bleCTools?.sendCommand(12, 2);
                    } else if (carSetMode == 1) {
                        mApplication?.bleCTools?.sendCommand(12, 18);
                    }
                }
            } else if (mApplication?.bleCTools?.batteryType == 4) {
                findViewById<TextView>(R.id.txt_power_beterry).text = "锂电池60V"
                mApplication?.bleCTools?.setBattery(1, 60);
                if (mApplication?.readFlagBit(11, 3) == 1) {
                    if (carSetMode == 0) {
                        mApplication?.bleCTools?.sendCommand(12, 3);
                    } else if (carSetMode == 1) {
                        mApplication?.bleCTools?.sendCommand(12, 19);
                    }
                }
            } else if (mApplication?.bleCTools?.batteryType == 5) {
                findViewById<TextView>(R.id.txt_power_beterry).text = "锂电池72V"
                mApplication?.bleCTools?.setBattery(1, 72);
                if (mApplication?.readFlagBit(11, 3) == 1) {
                    if (carSetMode == 0) {
                        mApplication?.bleCTools?.sendCommand(12, 4);
                    } else if (carSetMode == 1) {
                        mApplication?.bleCTools?.sendCommand(12, 20);
                    }
                }
            }
        }
    }

    //初始化各设置项的显示和点击事件
    private fun setupViews() {
        // Mode 0 hides the mileage-ratio and power-configuration rows, and a null mode hides
        // nothing.
        if (showMode != null && showMode == 0) {
            findViewById<RelativeLayout>(R.id.rel_militer).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.power_config).visibility = View.GONE
        }

        // With flag bit 4 of byte 13 set, the speech-tuning controls and the battery row are
        // hidden.
        if (mApplication?.readFlagBit(13, 4) == 1) {
            //禁用仪表界面语音的配置
            findViewById<Button>(R.id.refresh_speech).visibility = View.GONE
            findViewById<TextView>(R.id.refresh_speech_hini).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lin_speech).visibility = View.GONE
            //禁用电池参数设置
            findViewById<RelativeLayout>(R.id.lin_power_beterry).visibility = View.GONE

            findViewById<RelativeLayout>(R.id.layout_bg_padding_cort).visibility = View.GONE
        }
        // The card is only shown for device types 1 and 2 outside the special version. The !!
        // throws if mApplication is null.
        if (mApplication?.deviceType == 2 || mApplication?.deviceType == 1) {
            if (!mApplication?.isSpecialVersion!!) {
                findViewById<CarSetView>(R.id.set_card_wugankongche).visibility = View.VISIBLE
            }
        }

        //设置开关的状态
        findViewById<Switch>(R.id.limit_speech).isChecked =
            mApplication?.bleCTools?.readBuffer!![13].toInt() and 0x0f <= 0
        // The initial state set above is checked when the low four bits of readBuffer byte 13 are
        // zero, so 0x30 checks it and 0x12 does not. setupViews runs before onCreate's readConfig,
        // so this state comes from whatever readBuffer already holds.
        findViewById<Switch>(R.id.limit_speech).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Only a change the user makes by touch goes on, so setting isChecked in code
                // sends nothing to the device.
                if (!findViewById<Switch>(R.id.limit_speech).isPressed) {
                    return;
                }
                // With flag bit 3 of byte 11 set, the limit goes out as command 12: on sends 0 and
                // off sends 1 in type 0, or 16 and 17 in type 1. Without that flag it goes through
                // setSpeedLimit.
                if (mApplication?.readFlagBit(11, 3) == 1) {
                    if (isChecked) {
                        if (carSetMode == 0) {
                            mApplication?.bleCTools?.sendCommand(12, 0);
                        } else if (carSetMode == 1) {
                            mApplication?.bleCTools?.sendCommand(12, 16);
                        }
                    } else {
                        if (carSetMode == 0) {
                            mApplication?.bleCTools?.sendCommand(12, 1);
                        } else if (carSetMode == 1) {
                            mApplication?.bleCTools?.sendCommand(12, 17);
                        }

                    }
                } else {
                    // On maps to limit 2 and off to limit 0.
                    if (isChecked) {
                        mApplication?.bleCTools?.setSpeedLimit(2);
                    } else {
                        mApplication?.bleCTools?.setSpeedLimit(0);
                    }
                }

            }
        })

        // The same visibility and check logic runs again in ble_rcv_BEA2 once fresh data has
        // arrived.
        if (mApplication?.readFlagBit(11, 3) == 1) {
            findViewById<RadioGroup>(R.id.car_set_radioGrop).visibility = View.VISIBLE
        } else {
            findViewById<RadioGroup>(R.id.car_set_radioGrop).visibility = View.GONE
        }
        if (carSetMode == 0) {
            findViewById<RadioGroup>(R.id.car_set_radioGrop)
                .check(R.id.car_set_radiobtn_common)
        } else if (carSetMode == 1) {
            findViewById<RadioGroup>(R.id.car_set_radioGrop)
                .check(R.id.car_set_radiobtn_maichong)
        }


        // The listener is attached after the initial check, so that first check does not run it.
        findViewById<RadioGroup>(R.id.car_set_radioGrop).setOnCheckedChangeListener(carSetListener)


        // The warning dialog opens every time the screen starts, and its confirm button has no
        // action for mode 255.
        showHintDialog(255);
        findViewById<RelativeLayout>(R.id.rel_reset_factry)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // readConfig is called again on each tap. A result of 2 blocks the factory reset
                // with an "update needed" message; any other result asks for confirmation.
                if (mApplication?.bleCTools?.readConfig() == 2) {
                    ToastUtils.showToast(
                        this@BtSetActivity,
                        "当前版本不支持，请更新到最新版本",
                        Gravity.CENTER
                    )
                } else {
                    showHintDialog(2);
                }
            }
        })

        findViewById<RelativeLayout>(R.id.rel_militer)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (mApplication?.bleCTools?.readConfig() == 2) {
                    ToastUtils.showToast(
                        this@BtSetActivity,
                        "当前版本不支持，请更新到最新版本",
                        Gravity.CENTER
                    )
                } else {
                    showHintDialog(3)
                }

            }
        })


        // Turning the switch on shows the voltage panel. The OK button appears only if readConfig
        // does not return 2.
        findViewById<Switch>(R.id.voltage_ele_switch).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    findViewById<LinearLayout>(R.id.lin_voltage_ele)?.setVisibility(View.VISIBLE)
                    if (mApplication?.bleCTools?.readConfig() == 2) {
                        findViewById<Button>(R.id.btn_voltage_ele_ok)?.setVisibility(View.GONE)
                        ToastUtils.showToast(
                            this@BtSetActivity,
                            "当前版本不支持，请更新到最新版本",
                            Gravity.CENTER
                        )
                    } else {
                        findViewById<Button>(R.id.btn_voltage_ele_ok)?.setVisibility(View.VISIBLE)
                    }

                    // A nonzero byte 1 adds a "current voltage" suffix to the hint text.
                    voltageEleMode = mApplication?.bleCTools?.readBuffer!![1].toInt()
                    if (voltageEleMode != 0) {
                        findViewById<TextView>(R.id.txt_voltage_ele_hini)?.text =
                            "配置电压显示格数，满电电压>欠压;当前电压："
                    } else {
                        findViewById<TextView>(R.id.txt_voltage_ele_hini)?.text =
                            "配置电压显示格数，满电电压>欠压"
                    }
                } else {
                    findViewById<LinearLayout>(R.id.lin_voltage_ele)?.setVisibility(View.GONE)
                    findViewById<Button>(R.id.btn_voltage_ele_ok)?.setVisibility(View.GONE)
                    findViewById<TextView>(R.id.txt_voltage_ele_hini)?.text =
                        "配置电压显示格数，满电电压>欠压"
                }
            }
        })

        //按计量器V参数
        findViewById<Button>(R.id.btn_voltage_ele_ok)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // A non-numeric field makes BigDecimal throw. The catch then drops the whole press
                // with a message and no write.
                try {
                    // An empty field leaves fullVoltage or underVoltage at the last value read
                    // from the device, so a single field can be changed on its own. Input is
                    // stored times 10, so 54.6 becomes 546.0.
                    if (!TextUtils.isEmpty(findViewById<EditText>(R.id.edi_voltage_ele_full).getText())) {
                        val input = findViewById<EditText>(R.id.edi_voltage_ele_full)?.getText().toString();
                        val newBigDecimal = BigDecimal(input);
                        fullVoltage = newBigDecimal.toDouble() * 10

                    }
                    if (!TextUtils.isEmpty(findViewById<EditText>(R.id.edi_voltage_ele_under).getText())) {
                        val input = findViewById<EditText>(R.id.edi_voltage_ele_under)?.getText()
                            .toString();

                        val newBigDecimal = BigDecimal(input);
                        underVoltage = newBigDecimal.toDouble() * 10
                    }

                    // The checks run in order: either value 2000 or more (200 V) is refused first,
                    // then either value 20 or less (2 V). Full must then exceed under by more than
                    // 20 (2 V). For example, full 546 and under 420 differ by 126 and open the
                    // confirm dialog, while a gap of exactly 20 is refused.
                    if (fullVoltage >= 2000 || underVoltage >= 2000) {
                        ToastUtils.showToast(application, "电压设置过大，不能超过200V", Gravity.CENTER);
                    } else if ((fullVoltage <= 20) || (underVoltage <= 20)) {
                        ToastUtils.showToast(application, "电压设置过小", Gravity.CENTER);
                    } else if ((fullVoltage - underVoltage) > 20) {
                        showHintDialog(1)
                    } else {
                        ToastUtils.showToast(application, "满电必须大于欠压2V以上", Gravity.CENTER);
                    }

                } catch (e: Exception) {
                    ToastUtils.showToast(application, "输入不正确", Gravity.CENTER);
                }

            }
        })

        //电池设置
        val powerBeteryPop = BtSetBrterryWindow(this@BtSetActivity)
        // The popup is kept in batteryWindow so the click listener below can open it; its
        // selection arrives through batteryPopListener.
        this.batteryWindow = powerBeteryPop
        powerBeteryPop.setOnWindowClickListener(batteryPopListener)
        //初始显示的类型
        if (mApplication?.bleCTools?.batteryType == 0) {
            // The label shows the battery type bleCTools currently holds, one of 0 to 5, and stays
            // unchanged for any other value.
            findViewById<TextView>(R.id.txt_power_beterry).text = "铅酸48V"
        } else if (mApplication?.bleCTools?.batteryType == 1) {
            findViewById<TextView>(R.id.txt_power_beterry).text = "铅酸60V"
        } else if (mApplication?.bleCTools?.batteryType == 2) {
            findViewById<TextView>(R.id.txt_power_beterry).text = "铅酸72V"
        } else if (mApplication?.bleCTools?.batteryType == 3) {
            findViewById<TextView>(R.id.txt_power_beterry).text = "锂电池48V"
        } else if (mApplication?.bleCTools?.batteryType == 4) {
            findViewById<TextView>(R.id.txt_power_beterry).text = "锂电池60V"
        } else if (mApplication?.bleCTools?.batteryType == 5) {
            findViewById<TextView>(R.id.txt_power_beterry).text = "锂电池72V"
        }

        findViewById<TextView>(R.id.txt_power_beterry).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The !! holds because batteryWindow is set above before this listener can run.
                batteryWindow!!.showAsDropDown(findViewById<TextView>(R.id.txt_power_beterry));
            }

        })

        // isSpeedTuning is still false here, so the screen opens with the "start tuning" label and
        // the tuning panel hidden.
        if (isShowSpeech) {
            if (isSpeedTuning) {
                findViewById<Button>(R.id.refresh_speech)?.text = "保存调速"
                findViewById<LinearLayout>(R.id.lin_speech).visibility = View.VISIBLE
            } else {
                findViewById<Button>(R.id.refresh_speech)?.text = "开始调速"
                findViewById<LinearLayout>(R.id.lin_speech).visibility = View.GONE
            }
            // One button toggles the session: code 1 starts tuning and shows the plus and minus
            // panel, and code 2 saves and hides it.
            findViewById<Button>(R.id.refresh_speech).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (isSpeedTuning) {
                        isSpeedTuning = false
                        findViewById<Button>(R.id.refresh_speech)?.text = "开始调速"
                        findViewById<LinearLayout>(R.id.lin_speech).visibility = View.GONE
                        mApplication?.bleCTools?.sendSpeedControl(2)
                        Toast.makeText(this@BtSetActivity, "保存调速", Toast.LENGTH_SHORT).show()
                    } else {
                        isSpeedTuning = true
                        findViewById<Button>(R.id.refresh_speech)?.text = "保存调速"
                        findViewById<LinearLayout>(R.id.lin_speech).visibility = View.VISIBLE
                        mApplication?.bleCTools?.sendSpeedControl(1)
                        Toast.makeText(this@BtSetActivity, "开始调速", Toast.LENGTH_SHORT).show()
                    }
                }
            })

            // Plus sends code 3 and minus sends code 4, and each press sends one step.
            findViewById<ImageView>(R.id.add).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mApplication?.bleCTools?.sendSpeedControl(3)
                    Toast.makeText(this@BtSetActivity, "调速加", Toast.LENGTH_SHORT).show()
                }
            })

            findViewById<ImageView>(R.id.sub).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mApplication?.bleCTools?.sendSpeedControl(4)
                    Toast.makeText(this@BtSetActivity, "调速减", Toast.LENGTH_SHORT).show()
                }
            })
            // The mileage reset uses code 0 of the same sendSpeedControl call.
            findViewById<Button>(R.id.refresh_mileage)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    Toast.makeText(this@BtSetActivity, "里程清零", Toast.LENGTH_SHORT).show()
                    mApplication?.bleCTools?.sendSpeedControl(0)
                }
            })
        } else {
            // Without "isShow", the tuning and mileage buttons are hidden and get no listeners.
            findViewById<LinearLayout>(R.id.lin_speech).visibility = View.GONE
            findViewById<Button>(R.id.refresh_speech).visibility = View.GONE
            findViewById<Button>(R.id.refresh_mileage).visibility = View.GONE
        }
    }


    //弹出输入对话框
    private fun showHintDialog(dialogMode: Int) {
        // The mode is stored in the field before the dialog is built or reused, because the
        // confirm listener reads the field, not this parameter.
        this.dialogMode = dialogMode;
        // Title, buttons and listener are set only on creation, and the content text is rebuilt on
        // each call from the current fields.
        if (dialog == null) {
            dialog = CustomDialog(this)

            dialog?.setTitleText("提示")

            // The voltage text divides the tenths by 10, so 546 and 420 show as 54.6 and 42.0.
            if (dialogMode == 1) {
                dialog?.setInputVisibleWithHint(false, null)
                dialog?.setContentText("确定将电压配置为-满电:" + (fullVoltage / 10) + "-欠压:" + (underVoltage / 10))
            } else if (dialogMode == 2) {
                dialog?.setInputVisibleWithHint(false, null)
                dialog?.setContentText("确定恢复出厂")
            } else if (dialogMode == 3) {
                //开启数字键盘，并设置提示
                dialog?.setInputVisibleWithHint(true, "里程比例")

                dialog?.setContentText("请输入里程比例")

            } else if (dialogMode == 255) {
                dialog?.setInputVisibleWithHint(false, null)
                dialog?.setContentText("高级设置模式请谨慎操作，如设置不成功，请更新到最新版本")
            }

            dialog?.setConfirmText("确定")

            dialog?.setCancelText("取消")

            dialog?.setOnDialogActionClickListener(object : CustomDialog.OnDialogActionClickListener {
                override fun onConfirmClick() {
                    //弹出数字键盘时，在确认按钮回调中获取输入的文本
                    if (this@BtSetActivity.dialogMode == 1) {
                        // A voltage write marks byte 1 with 0xFF and stores each value as a
                        // little-endian 16-bit number in tenths. For full 546 (0x222), byte 2 is
                        // 0x22 and byte 3 is 0x02.
                        mApplication?.bleCTools?.writeBuffer!![1] = 0xFF.toByte();
                        mApplication?.bleCTools?.writeBuffer!![2] = fullVoltage.toInt().toByte();
                        mApplication?.bleCTools?.writeBuffer!![3] = (fullVoltage.toInt() shr 8).toByte();


                        // Bytes 6 and 7 hold the under-voltage plus 10 (1 V). For under 420 that
                        // is 430 (0x1AE), so byte 6 is 0xAE and byte 7 is 0x01.
                        mApplication?.bleCTools?.writeBuffer!![6] =
                            ((underVoltage + 10).toInt() and 0xFF).toByte();
                        mApplication?.bleCTools?.writeBuffer!![7] =
                            (((underVoltage + 10).toInt() shr 8) and 0xFF).toByte();


                        mApplication?.bleCTools?.writeBuffer!![4] = (underVoltage.toInt() and 0xFF).toByte();
                        mApplication?.bleCTools?.writeBuffer!![5] = ((underVoltage.toInt() shr 8) and 0xFF).toByte();
                        mApplication?.bleCTools?.writeBuffer!![8] = 0;

                        // A result of 1 counts as success; anything else shows a failure message,
                        // and the buffer keeps the bytes set above.
                        if (mApplication?.bleCTools?.writeConfig(mApplication?.bleCTools?.writeBuffer) == 1) {
                            ToastUtils.showToast(getApplication(), "操作成功", Gravity.CENTER);
                            // After a 100 ms pause the configuration is read again, so
                            // ble_rcv_BEA2 refills the fields from the device.
                            Thread.sleep(100);
                            mApplication?.bleCTools?.readConfig()
                        } else {
                            ToastUtils.showToast(getApplication(), "操作失败", Gravity.CENTER);
                        }


                    } else if (this@BtSetActivity.dialogMode == 2) {
                        // The factory reset goes out as command 28 with argument 0, and success is
                        // shown without checking a result.
                        mApplication?.bleCTools?.sendCommand(28, 0);
                        ToastUtils.showToast(getApplication(), "操作成功", Gravity.CENTER);
                    } else if (this@BtSetActivity.dialogMode == 3) {
                        try {
                            // Non-numeric input makes BigDecimal throw. The catch below says so,
                            // and nothing is written.
                            val input = dialog?.getInputText()
                            // Empty input is refused before parsing, so mileageRatio keeps its
                            // previous value.
                            if (TextUtils.isEmpty(input)) {
                                ToastUtils.showToast(getApplication(), "输入不正确", Gravity.CENTER);
                                return
                            } else if (input != null) {
                                val newBigDecimal = BigDecimal(input);
                                // The ratio is kept in tenths, and toInt() below drops any
                                // fraction, so "2.55" becomes 25.5 and then the byte 25.
                                mileageRatio = newBigDecimal.toDouble() * 10;
                            }

                            // mileageRatio is already overwritten when these checks refuse it. For
                            // example, "20.5" gives 205 and is refused, and it stays in the field
                            // until the next read.
                            if (mileageRatio > 200) {
                                ToastUtils.showToast(getApplication(), "里程比列不能超过20倍", Gravity.CENTER);
                                return
                            } else if (mileageRatio <= 0) {
                                ToastUtils.showToast(getApplication(), "里程比列不能小于等于0", Gravity.CENTER);
                                return
                            }

                            // Byte 1 is 0x00 here, against 0xFF for a voltage write, and byte 8
                            // carries the ratio.
                            mApplication?.bleCTools?.writeBuffer!![1] = 0x00.toByte();
                            mApplication?.bleCTools?.writeBuffer!![8] = mileageRatio.toInt().toByte();
                            if (mApplication?.bleCTools?.writeConfig(mApplication?.bleCTools?.writeBuffer) == 1) {
                                ToastUtils.showToast(getApplication(), "操作成功", Gravity.CENTER);
                                Thread.sleep(100);
                                mApplication?.bleCTools?.readConfig()
                            } else {
                                ToastUtils.showToast(getApplication(), "操作失败", Gravity.CENTER);
                            }
                        } catch (e: Exception) {
                            ToastUtils.showToast(getApplication(), "输入不正确", Gravity.CENTER);
                        }
                    }
                }

                override fun onCancelClick() {

                }

                override fun onTextTitleClick() {

                }

            })
        } else {
            // The reused dialog gets new text for modes 1 to 3 only, and a mode-255 call keeps
            // whatever text it last had.
            if (dialogMode == 1) {
                dialog?.setInputVisibleWithHint(false, null)
                dialog?.setContentText("确定将电压配置为-满电:" + (fullVoltage / 10) + "-欠压:" + (underVoltage / 10))
            } else if (dialogMode == 2) {
                dialog?.setInputVisibleWithHint(false, null)
                dialog?.setContentText("确定恢复出厂")
            } else if (dialogMode == 3) {
                //开启数字键盘，并设置提示
                dialog?.setInputVisibleWithHint(true, "里程比例")

                dialog?.setContentText("请输入里程比例")

            }
        }

        try {
            // Showing an already visible dialog is skipped, and any exception from show() is only
            // logged.
            if (dialog != null && !dialog!!.isShowing()) {
                dialog?.show()
            }
        } catch (e: Exception) {
            LogUtils.i("dialog", "---bt showBtHinidialog erorr---" + e.message)
        }
    }

}
