package com.jaltato.sijixing.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.jaltato.sijixing.R;

/**
 * 充值: the recharge page for the SIM card whose ICCID arrives in the extra "iccid".
 */
public class ChongzhiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chongzhi);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.chongzhi_iccid)).setText(getIntent().getStringExtra("iccid"));
    }
}
