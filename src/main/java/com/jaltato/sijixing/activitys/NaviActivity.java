package com.jaltato.sijixing.activitys;

import android.os.Bundle;

import com.jaltato.sijixing.R;

/**
 * 导航: navigation to the place ShowMarkActivity passes, as extras "mode" (1) and "bund" (a Bundle
 * holding the AMap Tip under "tip").
 */
public class NaviActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // TODO(Map and navigation)
    }
}
