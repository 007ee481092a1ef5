package com.jaltato.sijixing.activitys;

import android.os.Bundle;

import com.jaltato.sijixing.R;

/**
 * 我的行程: the bound device's trips from the server.
 */
public class ItineraryReportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itinerary_report);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // TODO(Account, binding and the server)
    }
}
