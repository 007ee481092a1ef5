package com.jaltato.sijixing.activitys;

import android.os.Bundle;

import com.jaltato.sijixing.R;

/**
 * 经销商设置: the dealer's controller settings, opened after the dealer password.
 */
public class JinXiaoShangSetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jxs_set);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // TODO(Vehicle over Bluetooth)
    }
}
