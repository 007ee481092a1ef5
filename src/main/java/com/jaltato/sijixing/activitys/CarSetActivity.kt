/*
 * Runs the vehicle settings screen over the BLE link in mApplication.bleCTools, and can also
 * upgrade the firmware. onCreate copies the card JSON saved in spHelper into application fields.
 * It then registers bleListener, asks the car for its status, and wires up the switches and rows.
 * Each header reply re-runs refreshSettingsUi, which re-syncs the switches and row visibility and
 * moves the two bind dialogs forward. A firmware upgrade runs as a chain: the OTA row click checks
 * for an update, the progress dialog's button triggers the download, the download result starts
 * OtaManager with otaCallback, and onStopOTA releases the manager and schedules a reconnect
 * through uiHandler. The password dialog and the OTA stop share uiHandler, which holds the
 * password timeout and that reconnect.
 */
package com.jaltato.sijixing.activitys

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat

import com.gyf.immersionbar.ImmersionBar
import com.jaltato.sijixing.R
import com.jaltato.sijixing.ble.BleCTools
import com.jaltato.sijixing.log.LogUtils
import com.jaltato.sijixing.update.OtaManager
import com.jaltato.sijixing.update.UpdateManage
import com.jaltato.sijixing.utils.ConnectTypePicker
import com.jaltato.sijixing.utils.ToastUtils
import com.jaltato.sijixing.views.CarSetView
import com.jaltato.sijixing.views.CustomBindDialog
import com.jaltato.sijixing.views.CustomDialog
import com.jaltato.sijixing.views.CustomPromissDialog
import com.jaltato.sijixing.views.DialogView
import com.jaltato.sijixing.views.HintDialog
import com.jaltato.sijixing.views.ProgressDialogView
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback
import com.jieli.jl_bt_ota.model.base.BaseError

import java.io.File

import org.json.JSONObject

/**
 * Every dialog and the popup are created lazily and kept in nullable fields, so repeated triggers
 * reuse one instance. passwordDialog is the exception and is rebuilt each time it opens. onDestroy
 * dismisses whichever dialogs exist.
 */
class CarSetActivity : BaseActivity() {
    /**
     * Built on the first showDistanceMenu call, anchored to txt_lock_distance, and reused after
     * that. The anchor and listener are fixed at creation.
     */
    private var distancePopup: PopupMenu? = null
    /**
     * Created on an OTA row click when null. onStopOTA releases it and sets it to null, so the
     * next upgrade gets a fresh instance. onDestroy releases it but leaves the reference in place.
     */
    private var otaManager: OtaManager? = null
    /**
     * Assigned once in onCreate. The upgrade click and progressClickListener dereference it with
     * !!, which holds because both only run from UI events after onCreate.
     */
    private var updateManage: UpdateManage? = null
    /**
     * One dialog covers checking, download and the OTA stages. ProgressDialogView.buttonMode is
     * written through the class name, so that mode is class-wide and applies to whichever instance
     * is showing.
     */
    private var progressDialog: ProgressDialogView? = null
    /**
     * Holds the last parsed sp_json_type value. onCreate and onResume overwrite it, and only their
     * parsing code reads it.
     */
    private var cardJson: JSONObject? = null
    private var passwordDialog: CustomDialog? = null
    private var loadingDialog: HintDialog? = null
    private var dialogView: DialogView? = null
    private var hidBindDialog: CustomBindDialog? = null
    private var sppBindDialog: CustomBindDialog? = null
    private var permissionDialog: CustomPromissDialog? = null
    /**
     * Starts true. A user call to showSppBindDialog with 1 sets it false, and later in that same
     * call the build branch sets it back to true. While it is false, the state-stepping branch is
     * skipped so the dialog is rebuilt instead.
     */
    private var sppUserRequestHandled = true

    /**
     * The type value picks one of three actions. Type 1 closes the dialog and finishes the
     * activity. Type 0 resets the dialog to an upgrade prompt with buttonMode 2. Any other value
     * starts the download and then the OTA. The listener is attached only when checkUpdate reports
     * state 1.
     */
    private val progressClickListener = object : ProgressDialogView.ClickListenerInterface {
        override fun onclik(type: Int, buttonText: String?) {
            if (type == 1) {
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
                finish()
                return
            }
            if (type == 0) {
                // Runs through runOnUiThread, so the dialog reset happens on the main thread even
                // if the click arrives elsewhere. Progress -2 is one of the sentinel values the
                // dialog receives; this screen never explains it.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        progressDialog!!.setTitleText("")
                        progressDialog!!.setProgress(-2, null)
                        ProgressDialogView.buttonMode = 2
                        progressDialog!!.setButtonText("\u5347\u7ea7")
                        if (!progressDialog!!.isShowing) {
                            progressDialog!!.show()
                        }
                    }
                })
                return
            }
            // prepareDownload is called before startUpdate, so the manager is ready before the
            // download path it will later flash is known.
            otaManager!!.prepareDownload()
            progressDialog!!.setTitleText("\u6b63\u5728\u4e0b\u8f7d\u66f4\u65b0\u8f6f\u4ef6")
            progressDialog!!.setProgress(-1, null)
            progressDialog!!.setButtonText(null)
            if (!progressDialog!!.isShowing) {
                progressDialog!!.show()
            }
            // Only states 1 and -1 are handled; any other state reported by startUpdate leaves the
            // dialog as it is.
            updateManage!!.startUpdate(object : UpdateManage.UPdateLissenner {
                override fun updateState(state: Int, msg: String?) {
                    when (state) {
                        // On success, msg is used as the firmware file path. The dialog update is
                        // posted first, so it can appear while this thread waits 1 s before
                        // startOTA begins, with otaCallback receiving the progress.
                        1 -> {
                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    progressDialog!!.setTitleText("\u4e0b\u8f7d\u6210\u529f,\u5f00\u59cb\u5347\u7ea7")
                                    progressDialog!!.setProgress(-1, null)
                                    progressDialog!!.setButtonText(null)
                                    if (!progressDialog!!.isShowing) {
                                        progressDialog!!.show()
                                    }
                                }
                            })
                            otaManager!!.getBluetoothOption().setFirmwareFilePath(msg)
                            Thread.sleep(1000L)
                            otaManager!!.startOTA(otaCallback)
                        }
                        -1 -> {
                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    progressDialog!!.setTitleText("\u4e0b\u8f7d\u5931\u8d25")
                                    progressDialog!!.setProgress(-1, null)
                                    progressDialog!!.setButtonText(null)
                                    if (progressDialog!!.isShowing) {
                                        progressDialog!!.dismiss()
                                    }
                                    mApplication?.let { ToastUtils.showToast(it, "\u4e0b\u8f7d\u5931\u8d25", Gravity.CENTER) }
                                }
                            })
                        }
                    }
                }
            }, 1)
        }
    }

    /**
     * what 0 reconnects to session.btMac and is posted 3 s after an OTA completes. what 1 is
     * the password timeout: it is posted 5 s after a password is sent and cancelled by a type-12
     * confirmation in bleListener.
     */
    private val uiHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // super.dispatchMessage runs first, so any normal handling of the message still happens.
        // The what switch then adds this screen's actions; other what codes get only the default
        // handling.
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            when (msg.what) {
                // session.btMac is read when the message fires, not when it is posted, so a
                // changed address is used. A null mApplication skips the reconnect.
                0 -> mApplication?.let { it.bleCTools.connect(it.session.btMac) }
                1 -> {
                    if (passwordDialog != null && passwordDialog!!.isShowing) {
                        passwordDialog!!.dismiss()
                    }
                    // Reached only if no type-12 reply removed message 1 within the 5 s set in
                    // showPasswordDialog. The dialog closes and a toast is shown.
                    ToastUtils.showToast(this@CarSetActivity, "\u8bbe\u7f6e\u5931\u8d25", Gravity.CENTER)
                }
            }
        }
    }

    /**
     * OTA callbacks may arrive off the main thread, so every dialog change is posted with
     * runOnUiThread. A missing progressDialog is rebuilt against this activity.
     */
    private val otaCallback = object : IUpgradeCallback {
        // Rebuilds the dialog if it is missing, so the first OTA callback can still show progress.
        override fun onStartOTA() {
            runOnUiThread(object : Runnable {
                override fun run() {
                    if (progressDialog == null) {
                        progressDialog = ProgressDialogView(this@CarSetActivity)
                    }
                    progressDialog!!.setTitleText("\u5f00\u59cb\u56fa\u4ef6\u66f4\u65b0")
                    progressDialog!!.setButtonText(null)
                    if (!progressDialog!!.isShowing) {
                        progressDialog!!.show()
                    }
                }
            })
        }

        // The dialog work is posted to the UI thread, but the firmware file lookup below runs
        // right away on the calling thread. The file may therefore be deleted before the dialog
        // shows completion.
        override fun onStopOTA() {
            runOnUiThread(object : Runnable {
                override fun run() {
                    if (progressDialog == null) {
                        progressDialog = ProgressDialogView(this@CarSetActivity)
                    }
                    progressDialog!!.setTitleText("\u66f4\u65b0\u5b8c\u6210")
                    // buttonMode 1 together with progress -3 puts the dialog into its finished
                    // state, and the button text changes to the return label.
                    ProgressDialogView.buttonMode = 1
                    progressDialog!!.setProgress(-3, null)
                    progressDialog!!.setButtonText("\u8fd4\u56de")
                    mApplication?.let { ToastUtils.showToast(it, "\u66f4\u65b0\u5b8c\u6210", Gravity.CENTER) }
                    // The manager is released and dropped so the next upgrade click builds a fresh
                    // OtaManager; a repeated stop finds it already dropped.
                    otaManager?.release()
                    otaManager = null
                    System.gc()
                    // Removing any pending message 0 first means repeated stop callbacks leave
                    // exactly one reconnect, 3 s after the last one.
                    uiHandler.removeMessages(0)
                    uiHandler.sendEmptyMessageDelayed(0, 3000)
                }
            })
            // The path is externalCacheDir's parent plus /Update/ plus ota_version. For example, a
            // parent of /a/b and version V2 give /a/b/Update/V2. Only a regular file at that path
            // is deleted. A missing updateInfo or an empty version skips the deletion.
            if (UpdateManage.getInstance(mApplication).updateInfo != null) {
                val version = UpdateManage.getInstance(mApplication).updateInfo.optString("ota_version")
                if (!TextUtils.isEmpty(version)) {
                    val filePath = StringBuilder().append(mApplication!!.externalCacheDir?.parent).append("/Update/").append(version).toString()
                    val file = File(filePath)
                    if (file.exists() && file.isFile) {
                        file.delete()
                    }
                }
            }
        }

        // Reconnect requests from the OTA library are ignored here. Reconnecting after a finished
        // upgrade is done through uiHandler message 0 instead.
        override fun onNeedReconnect(deviceAddress: String?, isUseLastReconnectInfo: Boolean) = Unit

        override fun onCancelOTA() = Unit

        // Type 0 is shown as the file-check stage; every other type is shown as the upgrade stage.
        // Both paths rebuild and show the dialog when needed.
        override fun onProgress(type: Int, progress: Float) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    if (progressDialog == null) {
                        progressDialog = ProgressDialogView(this@CarSetActivity)
                    }
                    if (type == 0) {
                        progressDialog!!.setTitleText("\u6587\u4ef6\u6821\u9a8c\u4e2d")
                        progressDialog!!.setButtonText(null)
                        // The float progress is truncated, not rounded, so 57.9 is shown as 57.
                        progressDialog!!.setProgress(progress.toInt(), null)
                        if (!progressDialog!!.isShowing) {
                            progressDialog!!.show()
                        }
                    } else {
                        progressDialog!!.setTitleText("\u56fa\u4ef6\u5347\u7ea7\u4e2d")
                        progressDialog!!.setButtonText(null)
                        progressDialog!!.setProgress(progress.toInt(), null)
                        if (!progressDialog!!.isShowing) {
                            progressDialog!!.show()
                        }
                    }
                }
            })
        }

        // Logs the error, then turns the progress dialog into a retry prompt. It sets buttonMode 2
        // and progress -4 with a long message. The dialog's click then goes to whichever listener
        // is attached, which is progressClickListener after a normal check.
        override fun onError(error: BaseError) {
            LogUtils.i(OtaManager.TAG, "---onError----$error")
            when (error.a()) {
                16385, 16387, 16388, 16389, 16391, 16393, 16396 -> {
                }
            }
            runOnUiThread(object : Runnable {
                override fun run() {
                    progressDialog!!.setTitleText("")
                    // buttonMode 2 is the same mode set by progressClickListener type 0, so
                    // retrying goes through the same upgrade button path.
                    ProgressDialogView.buttonMode = 2
                    progressDialog!!.setButtonText("\u91cd\u65b0\u5347\u7ea7")
                    progressDialog!!.setProgress(-4, "\u5347\u7ea7\u51fa\u9519\n\u8bf7\u4e0d\u8981\u89e3\u7ed1\u8f66\u8f86\uff0c\u91cd\u65b0\u5347\u7ea7\u3002\n\u82e5\u4e00\u76f4\u5347\u7ea7\u4e0d\u6210\u529f\uff0c\u8bf7\u65ad\u5f00\u7a7a\u5f00\u7535\u6e9030s\u540e\u91cd\u65b0\u5347\u7ea7\u6216\u8054\u7cfb\u5ba2\u670d")
                    if (!progressDialog!!.isShowing) {
                        progressDialog!!.show()
                    }
                    mApplication?.let { ToastUtils.showToast(it, "--${error.b()}", Gravity.BOTTOM) }
                }
            })
        }
    }

    /**
     * Each item shows the success toast and sends a fixed command: far 2, mid 1, near 0. The toast
     * appears before any reply, so it does not confirm that the car applied the setting. Returning
     * false leaves the click unconsumed.
     */
    private val distanceMenuListener = object : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_far -> {
                    ToastUtils.showToast(this@CarSetActivity, "\u8bbe\u7f6e\u6210\u529f", Gravity.CENTER)
                    mApplication.bleCTools.sendCommand(2)
                }
                R.id.menu_mid -> {
                    ToastUtils.showToast(this@CarSetActivity, "\u8bbe\u7f6e\u6210\u529f", Gravity.CENTER)
                    mApplication.bleCTools.sendCommand(1)
                }
                R.id.menu_near -> {
                    ToastUtils.showToast(this@CarSetActivity, "\u8bbe\u7f6e\u6210\u529f", Gravity.CENTER)
                    mApplication.bleCTools.sendCommand(0)
                }
            }
            return false
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy under localClassName. Only the
     * common-message and header callbacks do anything.
     */
    private val bleListener = object : BleCTools.BleLissenner {
        override fun getdate(data: ByteArray?, length: Int) = Unit

        override fun onBleState(oldState: Int, newState: Int) = Unit

        override fun onBleMsg(type: Int, message: String) = Unit

        override fun onBleCommonMsg(type: Int) {
            // Type 12 confirms that a password was accepted. It closes the password dialog and
            // cancels the uiHandler timeout, so the failure toast does not follow the success
            // toast.
            if (type == 12) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        if (passwordDialog != null && passwordDialog!!.isShowing) {
                            passwordDialog!!.dismiss()
                        }
                        uiHandler.removeMessages(1)
                        ToastUtils.showToast(this@CarSetActivity, "\u8bbe\u7f6e\u6210\u529f", Gravity.CENTER)
                    }
                })
            }
        }

        // Each header message from the car re-syncs the whole screen on the UI thread. This is
        // also how the loading dialog from onCreate gets dismissed.
        override fun onBleHealderMsg() {
            runOnUiThread(object : Runnable {
                override fun run() {
                    refreshSettingsUi()
                }
            })
        }
    }

    /**
     * Shows an information dialog whose single button only closes it. Nothing else happens when
     * the button is pressed.
     */
    private fun showUnauthorizedDialog() {
        AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle("\u8bbe\u5907\u672a\u6388\u6743")
            .setMessage("\u8f66\u8f86\u672a\u5f00\u901a\u9ad8\u7ea7\u529f\u80fd,\u5982\u9700\u4f7f\u7528\u9ad8\u7ea7\u529f\u80fd,\u8bf7\u8054\u7cfb\u7ecf\u9500\u5546\u5f00\u901a")
            .setNegativeButton("\u786e\u5b9a", { _, _ -> })
            .show()
    }

    /**
     * launchedByUser 0 is the automatic call from refreshSettingsUi. It returns when no dialog has
     * been built yet or when hidCheckEnabled is false, so automatic calls never open a new dialog.
     * A null bleCTools skips the hidCheckEnabled test. Value 1 comes from the long press and from
     * the picker.
     */
    private fun showHidBindDialog(launchedByUser: Int) {
        if (launchedByUser == 0) {
            if (hidBindDialog == null) {
                return
            }
            val tools = mApplication?.bleCTools
            if (tools != null && !tools.hidCheckEnabled) {
                return
            }
        }

        // While the dialog is open, a call only acts when hidSensing is 1. State 1 advances to 3,
        // and any other state resets to 0 and closes the dialog.
        if (hidBindDialog != null && hidBindDialog!!.isShowing) {
            if (mApplication.hidSensing == 1) {
                if (hidBindDialog!!.getState() == 1) {
                    hidBindDialog!!.setState(3)
                } else {
                    hidBindDialog!!.setState(0)
                    if (hidBindDialog!!.isShowing) {
                        hidBindDialog!!.dismiss()
                    }
                }
            }
            return
        }

        // The dialog is created once with bind type 1. Every new show resets the state to 0 and
        // rewrites the text, so an old state does not carry over.
        val deviceName = mApplication.bleDeviceName
        if (hidBindDialog == null) {
            hidBindDialog = CustomBindDialog(this)
            hidBindDialog!!.setBindType(1)
        }
        hidBindDialog!!.setTitleText("HID\u611f\u5e94\u8fde\u63a5")
        hidBindDialog!!.setCanceledOnTouchOutside(false)
        hidBindDialog!!.setState(0)
        hidBindDialog!!.setMessageText("\u662f\u5426\u914d\u5bf9HID\u611f\u5e94\u8f66\u8f86:$deviceName,\u914d\u5bf9\u540e\u89e3\u7ed1\u8f66\u8f86\u8bf7\u540c\u6b65\u6e05\u9664\u624b\u673a\u84dd\u7259\u7684\u914d\u5bf9")
        hidBindDialog!!.setConfirmText("\u4e0b\u4e00\u6b65")
        hidBindDialog!!.setCancelText("\u53d6\u6d88")
        // A failed show, for example while the window is closing, is only logged.
        try {
            if (!hidBindDialog!!.isShowing) {
                hidBindDialog!!.show()
            }
        } catch (exception: Exception) {
            LogUtils.i("mDialogHIDBT", "---bt showBtHIDdialog erorr---" + exception.message)
        }
    }

    /**
     * Three paths, traced: a user call with 1 clears the flag, skips the stepping branch, rebuilds
     * the dialog at state 0 and sets the flag back. An automatic call with 0, an existing dialog,
     * classicBtDisconnected 0 and the flag set steps the dialog from state 1 or 3. An automatic
     * call with no dialog and no binding in progress returns at once.
     */
    private fun showSppBindDialog(launchedByUser: Int?) {
        // An automatic call with no dialog and no binding in progress returns here. A null
        // argument passes this gate but does not clear sppUserRequestHandled.
        if (launchedByUser != 0 || sppBindDialog != null || BindingDeviceActivity.bindInProgress) {
            if (launchedByUser != null && launchedByUser == 1) {
                sppUserRequestHandled = false
            }
        } else {
            return
        }

        // This branch needs an existing dialog, classicBtDisconnected 0 and the flag still set. From state 1 it
        // starts the audio bind directly, or, while BindingDeviceActivity is binding, first checks
        // that the car's Bluetooth is connected. From state 3 outside binding it resets and
        // closes.
        if (sppBindDialog != null && mApplication.classicBtDisconnected == 0 && sppUserRequestHandled) {
            if (sppBindDialog!!.getState() == 1) {
                if (!BindingDeviceActivity.bindInProgress) {
                    sppBindDialog?.setState(3)
                    mApplication.bleCTools.startAudioBind()
                } else {
                    // During binding, state 3 and the audio bind are reached only through
                    // checkCarBtConnected, and only after a connected device's name matches
                    // bleDisplayName.
                    checkCarBtConnected()
                }
            } else if (!BindingDeviceActivity.bindInProgress && sppBindDialog != null && sppBindDialog!!.getState() == 3) {
                sppBindDialog?.setState(0)
                if (sppBindDialog?.isShowing == true) {
                    sppBindDialog?.dismiss()
                }
            }
            return
        }

        if (sppUserRequestHandled) {
            return
        }

        // Set back to true before the dialog is built. Later automatic calls can then step this
        // dialog's state.
        sppUserRequestHandled = true
        // The audio dialog uses bleDisplayName while the HID dialog uses bleDeviceName.
        // bleDisplayName is also the name that checkCarBtConnected compares against.
        val deviceName = mApplication?.bleDisplayName
        if (sppBindDialog == null) {
            sppBindDialog = CustomBindDialog(this)
        }
        sppBindDialog?.setTitleText("\u97f3\u9891\u611f\u5e94")
        sppBindDialog?.setCanceledOnTouchOutside(false)
        sppBindDialog?.setState(0)
        sppBindDialog?.setMessageText("\u5207\u6362\u97f3\u9891\u611f\u5e94\u9700\u8981\u8fde\u63a5\u8f66\u8f86\u84dd\u7259:$deviceName,\u53d6\u6d88HID\u914d\u5bf9,\u662f\u5426\u8fdb\u884c\u8bbe\u7f6e\uff1f")
        sppBindDialog?.setConfirmText("\u4e0b\u4e00\u6b65")
        sppBindDialog?.setCancelText("\u53d6\u6d88")
        try {
            if (sppBindDialog != null && sppBindDialog?.isShowing == false) {
                sppBindDialog?.show()
            }
        } catch (exception: Exception) {
            LogUtils.i(" mDialogBT_SPP?", "---bt showBtHinidialog erorr---" + exception.message)
        }
    }

    /**
     * Returns if a password dialog is already showing. Otherwise a new CustomDialog replaces the
     * reference, so no listener from an earlier instance is left behind. Example inputs: "12"
     * fails the length test, "000" is rejected as too simple, and "123" sends 123. "012" is
     * accepted and sent as 12.
     */
    private fun showPasswordDialog(activity: Activity) {
        if (passwordDialog != null && passwordDialog!!.isShowing) {
            return
        }
        passwordDialog = CustomDialog(activity)
        passwordDialog?.setDismissMode(1)
        passwordDialog?.setCanceledOnTouchOutside(true)
        passwordDialog?.setInputType(InputType.TYPE_CLASS_NUMBER)
        passwordDialog?.setInputVisibleWithHint(true, "\u8bf7\u8f93\u51653\u4f4d\u6570\u5bc6\u7801")
        passwordDialog?.setOnDialogActionClickListener(object : CustomDialog.OnDialogActionClickListener {
            override fun onTextTitleClick() = Unit

            override fun onCancelClick() {
                passwordDialog?.dismiss()
            }

            override fun onConfirmClick() {
                // Trimming comes before every check, so " 123 " is validated as "123". An empty or
                // whitespace-only input stops at the empty check.
                val text: String? = passwordDialog?.getInputText()?.trim()
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showToast(activity, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", Gravity.CENTER)
                    return
                }
                if (text!!.length != 3) {
                    ToastUtils.showToast(activity, "\u5bc6\u7801\u53ea\u652f\u63013\u4f4d\u6570", Gravity.CENTER)
                } else if (text.contains("000")) {
                    ToastUtils.showToast(activity, "\u5bc6\u7801\u592a\u8fc7\u4e8e\u7b80\u5355", Gravity.CENTER)
                } else {
                    // toInt throws on non-digit text that passes the length check. The catch then
                    // shows a format toast and does not send anything or arm the timeout.
                    try {
                        val password = text.toInt()
                        mApplication.bleCTools?.sendPassword(password)
                        passwordDialog?.setContentText("\u8bbe\u7f6e\u4e2d...")
                        // Clearing message 1 first means each new send restarts the 5 s window,
                        // and at most one timeout is pending.
                        uiHandler.removeMessages(1)
                        uiHandler.sendEmptyMessageDelayed(1, 5000)
                    } catch (exception: Exception) {
                        LogUtils.i("xhd", "---bt showCostomDialog_password erorr---" + exception.message)
                        ToastUtils.showToast(activity, "\u8bbe\u7f6e\u683c\u5f0f\u51fa\u9519${exception.message}", Gravity.CENTER)
                    }
                }
            }
        })
        passwordDialog?.setTitleText("\u4fee\u6539\u5bc6\u7801")
        passwordDialog?.setContentText("\u4fee\u6539\u5bc6\u7801\u540e,\u53ef\u4ee5\u901a\u8fc7\u4e00\u952e\u542f\u52a8\u8f93\u5165\u5bc6\u7801\u5f00\u673a")
        passwordDialog?.setConfirmText("\u786e\u5b9a")
        passwordDialog?.setCancelText("\u53d6\u6d88")
        try {
            if (passwordDialog != null && passwordDialog?.isShowing == false) {
                passwordDialog?.show()
            }
        } catch (exception: Exception) {
            LogUtils.i("costom_dialog", "---bt dialog erorr---" + exception.message)
        }
    }

    /**
     * Returns with a toast when BLE is not connected, so menu items only ever send commands while
     * connected.
     */
    private fun showDistanceMenu(anchor: View) {
        if (!mApplication.bleCTools.isConnected()) {
            ToastUtils.showToast(this, "蓝牙未连接", Gravity.CENTER)
            return
        }
        if (distancePopup == null) {
            distancePopup = PopupMenu(this, anchor)
            distancePopup!!.menuInflater.inflate(R.menu.distance_menu, distancePopup!!.menu)
            distancePopup!!.setOnMenuItemClickListener(distanceMenuListener)
        }
        distancePopup!!.show()
    }

    private fun openJinXiaoShang() {
        startActivity(Intent(this, JinXiaoShangSetActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * show 1 creates and shows the dialog. A null message keeps the previous hint text. show 0
     * dismisses the dialog if it is showing. Any other value does nothing.
     */
    private fun updateLoadingDialog(show: Int, activity: Activity, message: String?) {
        if (show == 1) {
            if (loadingDialog == null) {
                loadingDialog = HintDialog(activity)
            }
            if (message != null) {
                loadingDialog!!.setHintText(message)
            }
            loadingDialog!!.setCanceledOnTouchOutside(false)
            if (!loadingDialog!!.isShowing) {
                loadingDialog!!.show()
            }
        } else if (show == 0 && loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * The bind dialogs are stepped first. The loading dialog is then closed unless a password
     * dialog is open. Setting isChecked fires the listeners attached in initSettingsControls
     * whenever the value actually changes. A change picked up here therefore also sends that
     * switch's command back to the car.
     */
    private fun refreshSettingsUi() {
        showHidBindDialog(0)
        showSppBindDialog(0)
        if (passwordDialog == null || !passwordDialog!!.isShowing) {
            updateLoadingDialog(0, this, null)
        }
        findViewById<Switch>(R.id.switch_bt_voice).isChecked = mApplication.bleCTools.voiceState == 1
        findViewById<Switch>(R.id.switch_bt_voice_lock).isChecked = mApplication.bleCTools.muteState == 0
        findViewById<Switch>(R.id.switch_bt_auto_lock).isChecked = mApplication.bleCTools.autoLockState == 1
        findViewById<Switch>(R.id.switch_bt_tone).isChecked = mApplication.bleCTools.toneState == 1
        // Each CarSetView re-reads its own state, which is kept outside this screen.
        findViewById<CarSetView>(R.id.set_card_autoFlame).refreshState()
        findViewById<CarSetView>(R.id.set_card_carKeyStarType).refreshState()
        findViewById<CarSetView>(R.id.set_card_startType).refreshState()
        findViewById<CarSetView>(R.id.set_card_carFindType).refreshState()
        findViewById<CarSetView>(R.id.set_card_warnType).refreshState()
        findViewById<CarSetView>(R.id.set_card_carspeedWarnSwitch).refreshState()
        findViewById<CarSetView>(R.id.set_cardaymodeSwitch).refreshState()
        findViewById<CarSetView>(R.id.set_card_wugankongche).refreshState()
        findViewById<CarSetView>(R.id.set_card_autolock).refreshState()
        findViewById<CarSetView>(R.id.set_card_spk_box).refreshState()
        findViewById<CarSetView>(R.id.set_card_setvol).refreshState()
        findViewById<CarSetView>(R.id.set_card_btcall).refreshState()
        findViewById<CarSetView>(R.id.set_card_distance).refreshState()
        findViewById<CarSetView>(R.id.set_card_beep_Type).refreshState()
        // The card gates only open when the device versionNumber is at least card_jsonversion,
        // which is loaded into cardJsonVersion.
        if (mApplication.versionNumber >= mApplication.cardJsonVersion && mApplication.cardStartType == 1) {
            findViewById<CarSetView>(R.id.set_card_startType).visibility = View.VISIBLE
        }
        if (mApplication.versionNumber >= mApplication.cardJsonVersion && mApplication.cardCarFindType == 1) {
            findViewById<CarSetView>(R.id.set_card_carFindType).visibility = View.VISIBLE
        }
        if (mApplication.versionNumber >= mApplication.cardJsonVersion && mApplication.cardWarnType == 1) {
            findViewById<CarSetView>(R.id.set_card_warnType).visibility = View.VISIBLE
        }
        // These checks only move one way for each row: show-checks make a row VISIBLE on a 1, and
        // hide-checks make it GONE on a 0. A row set this way is never reversed by a later refresh
        // that reads the opposite bit. readFlagBit(10, 0) also records keyStartSupported as 1.
        if (mApplication?.readFlagBit(10, 0) == 1) {
            findViewById<CarSetView>(R.id.set_card_carKeyStarType).visibility = View.VISIBLE
            mApplication.keyStartSupported = 1
        }
        if (mApplication?.readFlagBit(10, 1) == 0) {
            findViewById<LinearLayout>(R.id.set_carnaviSwitch).visibility = View.GONE
        }
        if (mApplication?.readFlagBit(10, 2) == 0) {
            findViewById<LinearLayout>(R.id.set_cartimeSwitch).visibility = View.GONE
        }
        if (mApplication?.readFlagBit(10, 3) == 0) {
            findViewById<LinearLayout>(R.id.set_card_carspeedWarnSwitch).visibility = View.GONE
        }
        if (mApplication?.readFlagBit(10, 4) == 0) {
            findViewById<LinearLayout>(R.id.set_cardaymodeSwitch).visibility = View.GONE
        }
        if (mApplication?.readFlagBit(10, 6) == 1) {
            findViewById<LinearLayout>(R.id.set_card_spk_box).visibility = View.VISIBLE
        }
        if (mApplication?.readFlagBit(10, 7) == 1) {
            findViewById<LinearLayout>(R.id.set_card_nfc_433).visibility = View.VISIBLE
        }
        if (mApplication?.readFlagBit(11, 1) == 1) {
            findViewById<LinearLayout>(R.id.set_card_setvol).visibility = View.VISIBLE
        }
        if (mApplication?.readFlagBit(11, 2) == 1) {
            findViewById<LinearLayout>(R.id.set_card_btcall).visibility = View.VISIBLE
        }
        if (mApplication?.readFlagBit(11, 6) == 1) {
            findViewById<LinearLayout>(R.id.set_card_password).visibility = View.VISIBLE
        }
        if (mApplication?.readFlagBit(11, 7) == 1) {
            findViewById<LinearLayout>(R.id.set_card_beep_Type).visibility = View.VISIBLE
        }
        mApplication?.readFlagBit(13, 4)
        // Device types 1 and 2 drop the auto-lock, find-car and hint rows. The wugankongche row is
        // kept only for isSpecialVersion and HB-511, as in initMainViews.
        if (mApplication?.deviceType == 2 || mApplication?.deviceType == 1) {
            findViewById<LinearLayout>(R.id.set_card_autolock).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rela_updown_hini).visibility = View.GONE
            findViewById<LinearLayout>(R.id.set_card_carFindType).visibility = View.GONE
            if (!mApplication.isSpecialVersion && mApplication.getVersion() != "HB-511") {
                findViewById<LinearLayout>(R.id.set_card_wugankongche).visibility = View.GONE
            }
        }
    }

    /**
     * Asks for a Bluetooth profile proxy and scans the connected devices. On the first one whose
     * name equals bleDisplayName, it stores sp_location_carbt_bind as 1, moves the audio dialog to
     * state 3 and starts the audio bind. With no devices or no match, nothing changes.
     */
    private fun checkCarBtConnected() {
        mApplication?.bleCTools?.getProfileProxy(object : BluetoothProfile.ServiceListener {
            @SuppressLint("MissingPermission")
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                val devices = proxy.connectedDevices
                // A null or empty device list returns before the name loop runs.
                if (devices == null || devices.size <= 0) {
                    return
                }
                var matched = false
                for (device in devices) {
                    val name = device.name
                    if (!TextUtils.isEmpty(name) && name == mApplication.bleDisplayName) {
                        matched = true
                        break
                    }
                }
                if (matched) {
                    mApplication.spHelper.putInt("sp_location_carbt_bind", 1)
                    sppBindDialog?.setState(3)
                    mApplication.bleCTools.startAudioBind()
                }
            }

            override fun onServiceDisconnected(profile: Int) = Unit
        })
    }

    /**
     * Wires the main rows: the HID long press, the version-based row layout, the battery lock,
     * lock distance, Bluetooth power, and the OTA upgrade chain.
     */
    private fun initMainViews() {
        // Long-pressing text_jiange opens the HID dialog when flag bit 11,5 is 1. It is refused
        // when BLE is disconnected; a null bleCTools skips that check. Returning false leaves the
        // long click unconsumed.
        findViewById<TextView>(R.id.text_jiange).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                val tools = mApplication?.bleCTools
                if (tools != null && !tools.isConnected()) {
                    ToastUtils.showToast(mApplication, "\u8f66\u8f86\u84dd\u7259\u672a\u8fde\u63a5\uff0c\u8bf7\u5230\u8f66\u51b5\u754c\u9762\u5237\u65b0\u84dd\u7259\u8fde\u63a5", Gravity.CENTER)
                    return false
                }
                if (mApplication?.readFlagBit(11, 5) == 1) {
                    showHidBindDialog(1)
                } else {
                    ToastUtils.showToast(mApplication, "\u8be5\u7248\u672c\u4e0d\u652f\u6301\u6b64\u529f\u80fd", Gravity.CENTER)
                }
                return false
            }
        })
        // A nonzero version digit 9 swaps in the auto-lock row in place of the auto-flame and
        // voice-lock rows.
        if (mApplication!!.getVersionDigit(9) > 0) {
            findViewById<View>(R.id.lin_auto_flame).visibility = View.GONE
            findViewById<View>(R.id.lin_voice_lock).visibility = View.GONE
            findViewById<View>(R.id.lin_auto_lock).visibility = View.VISIBLE
        }
        val version = mApplication.getVersion()
        // This runs after the digit-9 check, so versions B2-001 to B2-005 get auto flame back with
        // a different label even if digit 9 hid it. Digit 8 equal to 1 is only checked for other
        // versions.
        if (version.contains("B2-001") || version.contains("B2-002") || version.contains("B2-003") || version.contains("B2-004") || version.contains("B2-005")) {
            findViewById<View>(R.id.lin_auto_flame).visibility = View.VISIBLE
            findViewById<TextView>(R.id.app_auto_switch_txt).text = "APP\u611f\u5e94\u5f00\u5173"
        } else if (mApplication!!.getVersionDigit(8) == 1) {
            findViewById<TextView>(R.id.app_auto_switch_txt).text = "\u65e0\u611f\u63a7\u8f66"
            findViewById<View>(R.id.app_autotxt_hini).visibility = View.GONE
            findViewById<View>(R.id.lin_auto_flame).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.imag_betery_lock).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mApplication?.bleCTools?.sendCommand(9)
            }
        })
        findViewById<RelativeLayout>(R.id.lin_lock_distance).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showDistanceMenu(findViewById<TextView>(R.id.txt_lock_distance))
            }
        })
        findViewById<LinearLayout>(R.id.lin_btpower).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(Intent(this@CarSetActivity, BtSetActivity::class.java))
            }
        })
        // When the version is not valid, the OTA row is hidden and gets no click listener.
        if (!mApplication!!.isVersionValid) {
            findViewById<View>(R.id.lin_btota).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.txt_ota_version).text = mApplication.getVersion()
            findViewById<View>(R.id.lin_btota).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // From Android M on, a missing storage grant opens the permission dialog and
                    // ends this click. The user must press the row again after granting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val storageResult = ContextCompat.checkSelfPermission(this@CarSetActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        if (storageResult != PackageManager.PERMISSION_GRANTED) {
                            requestStoragePermission()
                            return
                        }
                    }

                    // Requires a bound session and a live BLE link; otherwise a toast asks the
                    // user to check both.
                    if (mApplication!!.session.isBound && mApplication.bleCTools.isConnected()) {
                        // Upgrading is only allowed while the ignition is on
                        if (mApplication.bleCTools.accState != 1 && mApplication.bleCTools.headerMsgCount >= 1) {
                            mApplication?.let { ToastUtils.showToast(it, "\u5347\u7ea7\u8bf7\u5148\u5c06\u8f66\u8f86\u70b9\u706b\uff0c\u5728\u70b9\u706b\u72b6\u6001\u4e0b\u5347\u7ea7", Gravity.CENTER) }
                            return
                        }
                        if (otaManager == null) {
                            otaManager = OtaManager(this@CarSetActivity)
                        }
                        if (otaManager == null) {
                            mApplication?.let { ToastUtils.showToast(it, "\u5347\u7ea7\u5931\u8d25\uff0c\u8fde\u63a5\u5931\u8d25", Gravity.CENTER) }
                            return
                        }
                        updateManage!!.updateInfo = null
                        if (progressDialog == null) {
                            progressDialog = ProgressDialogView(this@CarSetActivity)
                        }
                        progressDialog!!.setTitleText("\u68c0\u6d4b\u4e2d")
                        progressDialog!!.setProgress(-1, null)
                        if (!progressDialog!!.isShowing) {
                            progressDialog!!.show()
                        }
                        // State 0 closes the dialog and shows a toast. State 1 shows the confirm
                        // button with buttonMode 0 and attaches progressClickListener. State 2
                        // keeps the checking view. Any other state closes the dialog and shows an
                        // error toast. Every branch posts to the UI thread.
                        updateManage!!.checkUpdate(object : UpdateManage.UPdateChekLissenner {
                            override fun updateChekResult(state: Int, msg: String?) {
                                when (state) {
                                    0 -> {
                                        runOnUiThread(object : Runnable {
                                            override fun run() {
                                                if (progressDialog!!.isShowing) {
                                                    progressDialog!!.dismiss()
                                                }
                                                mApplication?.let { ToastUtils.showToast(it, "\u65e0\u9700\u66f4\u65b0", Gravity.BOTTOM) }
                                            }
                                        })
                                    }
                                    1 -> {
                                        runOnUiThread(object : Runnable {
                                            override fun run() {
                                                progressDialog!!.setTitleText("\u68c0\u6d4b\u5230\u65b0\u7248\u672c\uff0c\u786e\u8ba4\u5347\u7ea7")
                                                progressDialog!!.setProgress(-1, null)
                                                progressDialog!!.setButtonText("\u786e\u8ba4")
                                                ProgressDialogView.buttonMode = 0
                                                progressDialog!!.setClickListener(progressClickListener)
                                                if (!progressDialog!!.isShowing) {
                                                    progressDialog!!.show()
                                                }
                                            }
                                        })
                                    }
                                    2 -> {
                                        runOnUiThread(object : Runnable {
                                            override fun run() {
                                                progressDialog!!.setTitleText("\u68c0\u6d4b\u4e2d")
                                                progressDialog!!.setProgress(-1, null)
                                                if (!progressDialog!!.isShowing) {
                                                    progressDialog!!.show()
                                                }
                                            }
                                        })
                                    }
                                    else -> {
                                        runOnUiThread(object : Runnable {
                                            override fun run() {
                                                if (progressDialog!!.isShowing) {
                                                    progressDialog!!.dismiss()
                                                }
                                                mApplication?.let { ToastUtils.showToast(it, "\u66f4\u65b0\u5f02\u5e38", Gravity.BOTTOM) }
                                            }
                                        })
                                    }
                                }
                            }
                        }, 1)
                    } else {
                        mApplication?.let { ToastUtils.showToast(it, "\u8bf7\u5148\u68c0\u67e5\u84dd\u7259\u8fde\u63a5\u6216\u8005\u8bbe\u5907\u662f\u5426\u7ed1\u5b9a\u6210\u529f", Gravity.CENTER) }
                    }
                }
            })
        }
    }

    /**
     * Builds or reuses the permission dialog with one storage entry. The code 33 given to
     * addPermission matches the 33 branch of onRequestPermissionsResult.
     */
    private fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val storageResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (storageResult != PackageManager.PERMISSION_GRANTED) {
                if (permissionDialog == null) {
                    permissionDialog = CustomPromissDialog(this)
                }
                permissionDialog!!.clearPermissions()
                permissionDialog!!.setTitleText("\u50a8\u5b58\u6743\u9650\u7533\u8bf7")
                permissionDialog!!.setCancelable(true)
                permissionDialog!!.setMode(1)
                permissionDialog!!.setMessageText(resources.getString(R.string.app_name) + "\u9700\u8981\u50a8\u5b58\u6743\u9650\u624d\u80fd\u4f7f\u7528\u76f8\u5173\u529f\u80fd")
                permissionDialog!!.addPermission("\u50a8\u5b58\u6743\u9650", "\u7528\u4e8e\u66f4\u65b0\u548c\u5347\u7ea7--\u59cb\u7ec8\u5141\u8bb8", Manifest.permission.WRITE_EXTERNAL_STORAGE, 33)
                permissionDialog!!.showDialog()
            }
        }
    }

    /**
     * Each switch gets its isChecked value before its listener is attached, so these initial
     * values send nothing. After that, each toggle sends a pair of commands: auto flame 4/3, voice
     * 5/6, voice lock 13/12, auto lock 10/11, tone 7/8.
     */
    private fun initSettingsControls() {
        findViewById<RelativeLayout>(R.id.black_title_bar_container).setBackgroundColor(resources.getColor(R.color.colorSettingPager))
        // Auto flame shows checked when autoFlameState is 0, so the switch reads the opposite of
        // the raw state value.
        findViewById<Switch>(R.id.switch_auto_flame).isChecked = mApplication.bleCTools.autoFlameState == 0
        findViewById<Switch>(R.id.switch_auto_flame).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                LogUtils.i("xhd", "isChecked = $isChecked")
                if (isChecked) {
                    mApplication?.bleCTools?.sendCommand(4)
                } else {
                    mApplication?.bleCTools?.sendCommand(3)
                }
            }
        })
        // The image uses the same flag bit, 11,5, as the text_jiange long press, so both entry
        // points to the HID flow appear together.
        val btSetItemImage: ImageView? = findViewById(R.id.bt_set_item_img)
        if (mApplication?.readFlagBit(11, 5) == 1) {
            btSetItemImage?.visibility = View.VISIBLE
        } else {
            btSetItemImage?.visibility = View.GONE
        }
        findViewById<ImageView>(R.id.bt_set_item_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Picking a radio button goes to the HID or the audio bind flow as a user call,
                // with value 1.
                ConnectTypePicker.getInstance().showPicker(this@CarSetActivity, object : RadioGroup.OnCheckedChangeListener {
                    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                        when (checkedId) {
                            R.id.car_set_radiobtn_hid -> showHidBindDialog(1)
                            R.id.car_set_radiobtn_spp -> showSppBindDialog(1)
                        }
                    }
                }, mApplication)
            }
        })
        findViewById<Switch>(R.id.switch_bt_voice).isChecked = mApplication.bleCTools.voiceState == 1
        findViewById<Switch>(R.id.switch_bt_voice).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                LogUtils.i("xhd", "isChecked = $isChecked")
                if (isChecked) {
                    mApplication?.bleCTools?.sendCommand(5)
                } else {
                    mApplication?.bleCTools?.sendCommand(6)
                }
            }
        })
        // This switch is inverted. It shows checked when muteState is 0, and unchecking sends
        // 12 while checking sends 13.
        findViewById<Switch>(R.id.switch_bt_voice_lock).isChecked = mApplication.bleCTools.muteState == 0
        findViewById<Switch>(R.id.switch_bt_voice_lock).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if (!isChecked) {
                    mApplication?.bleCTools?.sendCommand(12)
                } else {
                    mApplication?.bleCTools?.sendCommand(13)
                }
            }
        })
        findViewById<Switch>(R.id.switch_bt_auto_lock).isChecked = mApplication.bleCTools.autoLockState == 1
        findViewById<Switch>(R.id.switch_bt_auto_lock).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    mApplication?.bleCTools?.sendCommand(10)
                } else {
                    mApplication?.bleCTools?.sendCommand(11)
                }
            }
        })
        findViewById<Switch>(R.id.switch_bt_tone).isChecked = mApplication.bleCTools.toneState == 1
        findViewById<Switch>(R.id.switch_bt_tone).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    mApplication?.bleCTools?.sendCommand(7)
                } else {
                    mApplication?.bleCTools?.sendCommand(8)
                }
            }
        })
        findViewById<TextView>(R.id.title_black_bar).text = "\u8f66\u8f86\u8bbe\u7f6e"
        // A long press on the title asks for the dealer password (PasswordClickListener).
        findViewById<TextView>(R.id.title_black_bar).setOnLongClickListener {
            // The DialogView is built once, together with its PasswordClickListener, and shown
            // again on each later long press. Returning true consumes the long click.
            dialogView = dialogView ?: DialogView(this).apply { setClickListener(PasswordClickListener(this@CarSetActivity)) }
            dialogView!!.show()
            true
        }
        findViewById<ImageView>(R.id.black_title_bar_goback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        if (mApplication.versionNumber >= mApplication.cardJsonVersion) {
            val autoFlameCard = mApplication.cardAutoFlame
        }
        if (mApplication.versionNumber >= mApplication.cardJsonVersion) {
            val carBtConnectCard = mApplication.cardCarBtConnect
        }
        // These visibility rules repeat the ones in refreshSettingsUi, so the rows are correct
        // before the first header arrives.
        if (mApplication.versionNumber >= mApplication.cardJsonVersion && mApplication.cardStartType == 1) {
            findViewById<CarSetView>(R.id.set_card_startType).visibility = View.VISIBLE
        }
        if (mApplication.versionNumber >= mApplication.cardJsonVersion && mApplication.cardCarFindType == 1) {
            findViewById<CarSetView>(R.id.set_card_carFindType).visibility = View.VISIBLE
        }
        if (mApplication.versionNumber >= mApplication.cardJsonVersion && mApplication.cardWarnType == 1) {
            findViewById<CarSetView>(R.id.set_card_warnType).visibility = View.VISIBLE
        }
        if (mApplication?.readFlagBit(10, 0) == 1) {
            findViewById<CarSetView>(R.id.set_card_carKeyStarType).visibility = View.VISIBLE
            mApplication.keyStartSupported = 1
        }
        if (mApplication?.readFlagBit(10, 1) == 0) {
            findViewById<LinearLayout>(R.id.set_carnaviSwitch).visibility = View.GONE
        }
        if (mApplication?.readFlagBit(10, 2) == 0) {
            findViewById<LinearLayout>(R.id.set_cartimeSwitch).visibility = View.GONE
        }
        if (mApplication?.readFlagBit(10, 3) == 0) {
            findViewById<LinearLayout>(R.id.set_card_carspeedWarnSwitch).visibility = View.GONE
        }
        if (mApplication?.readFlagBit(10, 4) == 0) {
            findViewById<LinearLayout>(R.id.set_cardaymodeSwitch).visibility = View.GONE
        }
        if (mApplication?.readFlagBit(10, 6) == 1) {
            findViewById<LinearLayout>(R.id.set_card_spk_box).visibility = View.VISIBLE
        }
        if (mApplication?.readFlagBit(10, 7) == 1) {
            findViewById<LinearLayout>(R.id.set_card_nfc_433).visibility = View.VISIBLE
        }
        if (mApplication?.readFlagBit(11, 1) == 1) {
            findViewById<LinearLayout>(R.id.set_card_setvol).visibility = View.VISIBLE
        }
        if (mApplication?.readFlagBit(11, 2) == 1) {
            findViewById<LinearLayout>(R.id.set_card_btcall).visibility = View.VISIBLE
        }
        if (mApplication?.readFlagBit(11, 6) == 1) {
            findViewById<LinearLayout>(R.id.set_card_password).visibility = View.VISIBLE
        }
        if (mApplication?.readFlagBit(11, 7) == 1) {
            findViewById<LinearLayout>(R.id.set_card_beep_Type).visibility = View.VISIBLE
        }
        mApplication?.readFlagBit(13, 4)
        if (mApplication?.deviceType == 2 || mApplication?.deviceType == 1) {
            findViewById<LinearLayout>(R.id.set_card_autolock).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rela_updown_hini).visibility = View.GONE
            findViewById<LinearLayout>(R.id.set_card_carFindType).visibility = View.GONE
            // Matches the check in refreshSettingsUi: the wugankongche row stays only for
            // isSpecialVersion or version HB-511.
            if (!mApplication.isSpecialVersion) {
                val version = mApplication?.getVersion()
                if (!version.equals("HB-511")) {
                    findViewById<LinearLayout>(R.id.set_card_wugankongche).visibility = View.GONE
                }
            }
        }

        // The password card opens showPasswordDialog on a plain click. Whether the card is visible
        // depends on flag bit 11,6, set above.
        findViewById<CarSetView>(R.id.set_card_password).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showPasswordDialog(this@CarSetActivity)
            }
        })
    }

    /**
     * Order matters: the loading dialog, then the JSON load, then listener registration and the
     * status query, then building the controls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_set)
        ImmersionBar.with(this).statusBarColor(R.color.colorSettingPager).init()
        updateManage = UpdateManage.getInstance(applicationContext)

        // The loading dialog covers the wait between connecting and the first header.
        // refreshSettingsUi dismisses it when that header arrives.
        if (mApplication.bleCTools.headerMsgCount < 1 && mApplication.bleCTools.isConnected()) {
            updateLoadingDialog(1, this, "\u52a0\u8f7d\u4e2d")
        }

        // "default" is the missing-value sentinel, and the JSON is only parsed when something else
        // is stored. If parsing fails, the card fields keep their previous values, because only
        // the JSONObject constructor can throw here.
        val json = mApplication.spHelper.getString("sp_json_type", "default")
        if (json != "default") {
            try {
                cardJson = JSONObject(json)
                // Missing keys here default to 1 for auto flame, warn type, find-car type and
                // start type. onResume reloads the same JSON right after with defaults of 0.
                // cardCarFindType is set only here.
                mApplication.cardJsonVersion = cardJson!!.optInt("card_jsonversion", 0)
                mApplication.cardAutoFlame = cardJson!!.optInt("card_autoFlame", 1)
                mApplication.cardWarnType = cardJson!!.optInt("card_warnType", 1)
                mApplication.cardCarFindType = cardJson!!.optInt("card_carFindType", 1)
                mApplication.cardCarBtConnect = cardJson!!.optInt("card_carbtConnect", 0)
                mApplication.cardStartType = cardJson!!.optInt("card_startType", 1)
                LogUtils.o("CarSet", "-----mjsonUpdate---- $cardJson")
            } catch (exception: Exception) {
                LogUtils.i("CarSet", "-----mjsonUpdate----" + exception.message)
            }
        }

        // The listener is registered before the status query so the reply reaches it. Controls are
        // built after the JSON load because their visibility reads cardJsonVersion and the card values.
        mApplication.bleCTools.addBleListener(bleListener, localClassName)
        mApplication.bleCTools.queryCarStatus()
        initSettingsControls()
        initMainViews()
    }

    /**
     * Releases the OTA manager and unregisters the BLE listener, so no more header refreshes reach
     * this screen. Setting hidCheckEnabled to false makes automatic showHidBindDialog(0) calls
     * return early afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (otaManager != null) {
            otaManager!!.release()
        }
        mApplication.bleCTools.removeBleListener(bleListener, localClassName)
        // The password timeout and the open dialogs belong to this screen; the reconnect after an
        // OTA stop (message 0) still runs.
        uiHandler.removeMessages(1)
        // Each dialog that was created is dismissed; null entries are skipped.
        listOf<Dialog?>(progressDialog, passwordDialog, loadingDialog, dialogView, hidBindDialog, sppBindDialog, permissionDialog).forEach { it?.dismiss() }
        mApplication.bleCTools.hidCheckEnabled = false
    }

    /**
     * Codes 32 to 35 are passed to permissionDialog as 1 when granted and 0 otherwise. An empty
     * grantResults counts as 0. These branches read permissionDialog, which only
     * requestStoragePermission creates. Other codes go to the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            32 -> {
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionDialog!!.onPermissionResult(32, 1)
                } else {
                    permissionDialog!!.onPermissionResult(32, 0)
                }
            }
            35 -> {
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionDialog!!.onPermissionResult(35, 1)
                } else {
                    permissionDialog!!.onPermissionResult(35, 0)
                }
            }
            34 -> {
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionDialog!!.onPermissionResult(34, 1)
                } else {
                    permissionDialog!!.onPermissionResult(34, 0)
                }
            }
            33 -> {
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionDialog!!.onPermissionResult(33, 1)
                } else {
                    permissionDialog!!.onPermissionResult(33, 0)
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Parses the same JSON again on every resume. Example: with no card_warnType key, onCreate
     * sets cardWarnType to 1 and then this method sets it to 0 straight away. This method also
     * sets cardSpeedWarnSwitch and seatLockSupported, which onCreate does not.
     */
    override fun onResume() {
        super.onResume()
        val json = mApplication.spHelper.getString("sp_json_type", "default")
        if (json != "default") {
            try {
                cardJson = JSONObject(json)
                mApplication.cardJsonVersion = cardJson!!.optInt("card_jsonversion", 0)
                mApplication.cardAutoFlame = cardJson!!.optInt("card_autoFlame", 0)
                mApplication.cardWarnType = cardJson!!.optInt("card_warnType", 0)
                // seatLockSupported is taken from the JSON only while it is still 0, so a nonzero value
                // already set is kept.
                if (mApplication.seatLockSupported == 0) {
                    mApplication.seatLockSupported = cardJson!!.optInt("card_carBarrellock", 0)
                }
                mApplication.cardCarBtConnect = cardJson!!.optInt("card_carbtConnect", 0)
                mApplication.cardStartType = cardJson!!.optInt("card_startType", 0)
                mApplication.cardSpeedWarnSwitch = cardJson!!.optInt("card_carspeedWarnSwitch", 0)
                LogUtils.o("CarSet", "-----mjsonUpdate---- $cardJson")
            } catch (exception: Exception) {
                LogUtils.i("CarSet", "-----mjsonUpdate----" + exception.message)
            }
        }
        // Each resume refreshes the permission entries of an open permission dialog. A closed
        // dialog is left as it is.
        if (permissionDialog != null && permissionDialog!!.isShowing) {
            permissionDialog!!.refreshPermissions()
        }
    }
}
