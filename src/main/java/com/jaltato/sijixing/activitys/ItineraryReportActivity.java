/*
 * Asks the server once, when the screen opens, for the trips of the session's device number. The
 * result listener sets the view. A list becomes one text row per trip. A failure shows the empty
 * view and the server's message. An empty result shows only the empty view. The back button only
 * finishes the screen.
 */
package com.jaltato.sijixing.activitys;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaltato.sijixing.R;
import com.jaltato.sijixing.bean.TripTrack;
import com.jaltato.sijixing.http.ApiClient;
import com.jaltato.sijixing.http.interfaces.HttpResultListener;
import com.jaltato.sijixing.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的行程: the bound device's trips from the server.
 */
public class ItineraryReportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itinerary_report);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        ListView tripList = findViewById(R.id.trip_list);
        View emptyView = findViewById(R.id.trip_empty);
        ApiClient.getInstance(this).searchTrips(mApplication.session.deviceNumber, new HttpResultListener.HttpSearchTripTrackListener() {
            @Override
            public void success(List<TripTrack> list) {
                List<String> rows = new ArrayList<>();
                for (TripTrack trip : list) {
                    // Each row joins the getters as they come, e.g. start "A", end "B" and mileage
                    // 12.5 give "A 至 B  12.5km".
                    rows.add(trip.getStartTime() + " 至 " + trip.getEndTime() + "  " + trip.getMileage() + "km");
                }
                // A new adapter is built over the finished rows list, rather than adding rows to
                // an existing one.
                tripList.setAdapter(new ArrayAdapter<>(ItineraryReportActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void fail(String msg) {
                // A failed request ends in the same empty state as a device with no trips, plus
                // the toast.
                emptyView.setVisibility(View.VISIBLE);
                ToastUtils.showToast(ItineraryReportActivity.this, msg, Gravity.CENTER);
            }

            @Override
            public void emptyData() {
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }
}
