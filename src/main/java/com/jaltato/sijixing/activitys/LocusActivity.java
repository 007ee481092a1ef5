package com.jaltato.sijixing.activitys;

import android.os.Bundle;

import com.jaltato.sijixing.R;

/**
 * 消息记录: with the extra "type" 1, this user's message records.
 */
public class LocusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locus);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // TODO(Push messages)
    }
}
