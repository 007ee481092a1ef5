/*
 * Builds a two-line list of this user's message records from the local database, but only when
 * started with the extra type 1. For any other value only the title bar with its back button is
 * shown. Each OperationLog row becomes a map of content and formatted time. SimpleAdapter binds
 * these to the list item's two text views.
 */
package com.jaltato.sijixing.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jaltato.sijixing.R;
import com.jaltato.sijixing.bean.OperationLog;
import com.jaltato.sijixing.db.AppDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 消息记录: with the extra "type" 1, this user's message records.
 */
public class LocusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locus);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // A missing extra reads as 0, so the list is not built.
        if (getIntent().getIntExtra("type", 0) == 1) {
            showMessages();
        }
    }

    /**
     * The logged-in user's OperationLog rows, newest first, each with its text and time. Without
     * rows (or without a login) the empty text shows.
     */
    private void showMessages() {
        // The pattern uses the default locale and time zone. The log time goes to new Date as
        // milliseconds, e.g. 0 shows the epoch in local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        List<Map<String, String>> rows = new ArrayList<>();
        String loginId = mApplication.getLoginId();
        // With no login id the database is not queried and rows stays empty.
        if (!TextUtils.isEmpty(loginId)) {
            for (OperationLog log : AppDatabase.getInstance(this).queryLogs(loginId)) {
                Map<String, String> row = new HashMap<>();
                // These keys must match the from array given to the SimpleAdapter below, which
                // puts content in text1 and time in text2.
                row.put("content", log.getContent());
                row.put("time", format.format(new Date(log.getTime())));
                rows.add(row);
            }
        }
        ListView listView = findViewById(R.id.locus_list);
        // With an empty rows list the ListView shows locus_empty in its place.
        listView.setEmptyView(findViewById(R.id.locus_empty));
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"content", "time"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
