/*
 * Copies six fields of the bound device from the application session into the page's text views
 * once, when it is created: nickname, device number, Bluetooth MAC, firmware version, IMEI and
 * ICCID.
 */
package com.jaltato.sijixing.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.jaltato.sijixing.R;
import com.jaltato.sijixing.common.UserInfo;

/**
 * 设备信息: the bound device's fields as the session holds them.
 */
public class DeviceMsgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_msg);
        findViewById(R.id.back).setOnClickListener(v -> finish());

        // The values are read only here, so a session change made while the page is open shows
        // only after it is reopened. A null field leaves its TextView empty.
        UserInfo session = mApplication.session;
        ((TextView) findViewById(R.id.device_msg_nickname)).setText(session.deviceNickname);
        ((TextView) findViewById(R.id.device_msg_number)).setText(session.deviceNumber);
        ((TextView) findViewById(R.id.device_msg_mac)).setText(session.btMac);
        ((TextView) findViewById(R.id.device_msg_version)).setText(session.deviceVersion);
        ((TextView) findViewById(R.id.device_msg_imei)).setText(session.deviceImei);
        ((TextView) findViewById(R.id.device_msg_iccid)).setText(session.deviceIccid);
    }
}
