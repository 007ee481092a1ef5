package com.jaltato.sijixing.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.jaltato.sijixing.R;

/**
 * 绑定车辆: binds a vehicle's box to the account. Its hint opens the binding help page.
 */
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_device);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.binding_hint).setOnClickListener(v -> startActivity(new Intent(this, BindHiniActivity.class)));
        // TODO(Account, binding and the server)
    }
}
