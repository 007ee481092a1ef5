package com.jaltato.sijixing.activitys;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.jaltato.sijixing.R;
import com.jaltato.sijixing.bean.BoundDevice;
import com.jaltato.sijixing.ble.BleCTools;
import com.jaltato.sijixing.db.AppDatabase;
import com.jaltato.sijixing.http.ApiClient;
import com.jaltato.sijixing.http.interfaces.HttpResultListener;
import com.jaltato.sijixing.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定车辆: binds a vehicle's box to the account. Its hint opens the binding help page.
 * The list holds the boxes BleCTools finds (its scan takes the first unbound box); a tap binds the
 * box under the typed name on the server, saves its device row (with the firmware version, IMEI and
 * ICCID the server's device list gives) as the selected device and loads it into the session.
 */
@SuppressLint("MissingPermission")
public class BindingDeviceActivity extends BaseActivity {

    /**
     * True while a bind is in progress; the car page and the vehicle settings run the "connect
     * the car's Bluetooth" step of the bind dialog while it is set.
     */
    public static boolean bindInProgress = false;
    /**
     * Set when the user is sent to the system Bluetooth settings to connect the car.
     */
    public static boolean jumpedToBtSettings = false;

    private BleCTools bleTools;
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final BleCTools.BleLissenner bleListener = new BleCTools.BleLissenner() {
        @Override
        public void onBleState(int code, int result) {
            if (code == 160 && result == 1) {
                runOnUiThread(() -> addDevice(bleTools.bluetoothDevice));
            }
        }

        @Override
        public void getdate(byte[] data, int type) {
        }

        @Override
        public void onBleHealderMsg() {
        }

        @Override
        public void onBleMsg(int type, String msg) {
        }

        @Override
        public void onBleCommonMsg(int code) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_device);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.binding_hint).setOnClickListener(v -> startActivity(new Intent(this, BindHiniActivity.class)));
        bindInProgress = true;
        bleTools = mApplication.getBleCTools();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.binding_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> bind(devices.get(position)));
        bleTools.addBleListener(bleListener, getLocalClassName());
        if (bleTools.isConnected()) {
            addDevice(bleTools.bluetoothDevice);
        } else {
            bleTools.startScan(true, null);
        }
    }

    private void addDevice(BluetoothDevice device) {
        if (device != null && !devices.contains(device)) {
            devices.add(device);
            adapter.add(device.getName() + "  " + device.getAddress());
        }
    }

    private void bind(BluetoothDevice device) {
        String name = ((EditText) findViewById(R.id.binding_name)).getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(this, "请输入车辆名称", Gravity.CENTER);
            return;
        }
        int loginId = Integer.parseInt(mApplication.getLoginId());
        ApiClient.getInstance(this).bindDevice(loginId, device.getName(), name, new HttpResultListener.HttpBindingDeviceListener() {
            @Override
            public void success() {
                // the server names the box's device number in the account's device list
                ApiClient.getInstance(BindingDeviceActivity.this).searchDevice(loginId, 0, new HttpResultListener.HttpSearchDeviceListener() {
                    @Override
                    public void success(List<BoundDevice> list) {
                        for (BoundDevice bound : list) {
                            if ((bound.getBleName().substring(8) + "-ble-sy").equals(device.getName())) {
                                saveBinding(bound, device, name);
                                return;
                            }
                        }
                        ToastUtils.showToast(BindingDeviceActivity.this, "绑定失败", Gravity.CENTER);
                    }

                    @Override
                    public void fail(String msg) {
                        ToastUtils.showToast(BindingDeviceActivity.this, msg, Gravity.CENTER);
                    }
                });
            }

            @Override
            public void fail(String msg) {
                ToastUtils.showToast(BindingDeviceActivity.this, msg, Gravity.CENTER);
            }
        });
    }

    private void saveBinding(BoundDevice bound, BluetoothDevice device, String name) {
        AppDatabase.getInstance(this).saveUserDevice(mApplication.session.userName, mApplication.session.loginId, null,
                device.getAddress(), null, bound.getImei(), false, 0, bound.getBleName(), 10000, null,
                bound.getVersion(), name, null, bound.getIccid(), "1");
        mApplication.session.isBound = false;
        mApplication.bindDeviceByLogin(mApplication.session.loginId);
        mApplication.session.deviceId = bound.getDeviceId();
        if (bleTools.isConnected()) {
            bleTools.sendBindState(mApplication.session.userName, 1);
        }
        ToastUtils.showToast(this, "绑定成功", Gravity.CENTER);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bindInProgress = false;
        bleTools.startScan(false, null);
        bleTools.removeBleListener(bleListener, getLocalClassName());
    }
}
