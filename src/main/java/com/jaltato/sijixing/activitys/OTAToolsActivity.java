package com.jaltato.sijixing.activitys;

import android.os.Bundle;

import com.jaltato.sijixing.R;

/**
 * OTA升级 tools. Its row in the settings is hidden, so this screen is only a title bar; the
 * firmware update runs from the vehicle settings.
 */
public class OTAToolsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_tools);
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }
}
