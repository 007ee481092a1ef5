package com.jaltato.sijixing.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltato.sijixing.PhoneApplication;
import com.jaltato.sijixing.R;
import com.jaltato.sijixing.activitys.BindingDeviceActivity;
import com.jaltato.sijixing.ble.BleCTools;

/**
 * Guides the phone onto the car's Bluetooth for induction (sensing) control and handles its own
 * buttons. States:
 * 0 the setup prompt (texts from the caller); confirm starts the step for the bind type and goes
 *   to 1.
 * 1 waiting: for the phone to connect to the car's classic Bluetooth (bind type 0, audio) or for
 *   the car to report HID on (bind type 1). The caller moves it to 3 when the car reports it.
 * 3 connected; the caller runs the bind. Confirm closes.
 * 5 the "car Bluetooth not connected" prompt (texts from the caller): confirm connects by hand
 *   (as 0), cancel restarts the device.
 */
public class CustomBindDialog extends Dialog {

    private final PhoneApplication app;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView confirmView;
    private final TextView cancelView;
    private int state = 0;
    /** 0 audio (classic Bluetooth), 1 HID. */
    private int bindType = 0;

    public CustomBindDialog(Context context) {
        super(context, R.style.MyDialog);
        app = (PhoneApplication) context.getApplicationContext();
        setContentView(R.layout.dialog_bind);
        titleView = findViewById(R.id.bind_title);
        messageView = findViewById(R.id.bind_message);
        confirmView = findViewById(R.id.bind_confirm);
        cancelView = findViewById(R.id.bind_cancel);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
    }

    private void onConfirm() {
        if (state == 0 || state == 5) {
            if (bindType == 1) {
                startHidPairing();
            } else {
                openCarBluetoothSettings();
            }
            setState(1);
        } else if (state == 1) {
            // Back to the system list, e.g. when the user left it before connecting.
            getContext().startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } else if (state == 3) {
            dismiss();
        }
    }

    private void onCancel() {
        if (state == 5) {
            BleCTools tools = app.getBleCTools();
            if (tools.isConnected()) {
                // Command 26 with 0 resets the device.
                tools.sendCommand(26, 0);
            } else {
                Toast.makeText(getContext(), "蓝牙未连接", Toast.LENGTH_SHORT).show();
            }
        }
        // A cancelled flow does not go on when the car connects later.
        state = 0;
        dismiss();
    }

    /**
     * The car is asked to accept the phone (command 27, 1) and the user is sent to the system
     * Bluetooth list to connect to it, as the connect dialog of the settings rows does.
     */
    private void openCarBluetoothSettings() {
        app.getBleCTools().sendCommand(27, 1);
        BindingDeviceActivity.jumpedToBtSettings = true;
        getContext().startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    /**
     * Turns HID on in the car (setting 14, as the HID row does) and pairs the phone with the car's
     * device. hidCheckEnabled lets the settings screen follow the car's answer until this dialog
     * closes.
     */
    @SuppressLint("MissingPermission")
    private void startHidPairing() {
        BleCTools tools = app.getBleCTools();
        tools.hidCheckEnabled = true;
        tools.writeSetting(14, 1);
        BluetoothDevice device = tools.bluetoothDevice;
        if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
            device.createBond();
        }
    }

    @Override
    public void dismiss() {
        if (bindType == 1) {
            app.getBleCTools().hidCheckEnabled = false;
        }
        super.dismiss();
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public int getState() {
        return state;
    }

    /** States 1 and 3 bring their own texts; callers set the texts of 0 and 5 after this call. */
    public void setState(int state) {
        this.state = state;
        cancelView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
        if (state == 1) {
            if (bindType == 1) {
                setMessageText("请在手机弹出的蓝牙配对请求中确认配对,车辆开启HID感应后自动进入下一步");
            } else {
                setMessageText("请在手机蓝牙设置界面连接车辆蓝牙:" + app.getBleDisplayName() + ",连接成功后返回,自动进入下一步");
            }
            setConfirmText("蓝牙设置");
            setCancelText("取消");
        } else if (state == 3) {
            if (bindType == 1) {
                setMessageText("HID感应配对成功");
            } else {
                setMessageText("车辆蓝牙已连接");
            }
            setConfirmText("完成");
        }
    }
}
