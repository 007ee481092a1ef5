package com.jaltato.sijixing.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.jaltato.sijixing.R;
import com.jaltato.sijixing.views.HBChongZhiDialaog;

/**
 * 续费: renewal of the current device's SIM card. It opens the recharge dialog at once, and its
 * button opens it again.
 */
public class XufeiActivity extends BaseActivity {

    private HBChongZhiDialaog rechargeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xufei);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.xufei_device_number)).setText(mApplication.session.deviceNumber);

        rechargeDialog = new HBChongZhiDialaog(this);
        findViewById(R.id.xufei_btn).setOnClickListener(v -> rechargeDialog.show());
        rechargeDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rechargeDialog.dismiss();
    }
}
