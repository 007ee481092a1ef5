package com.jaltato.sijixing.activitys;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaltato.sijixing.R;

/**
 * 权限设置: the app's runtime permissions with their state. Tapping a row that is not granted
 * requests it, with request codes 32 蓝牙, 33 储存, 34 定位, 35 录音.
 */
public class PermissActivity extends BaseActivity {

    private static final int[] ROW_IDS = {R.id.permiss_bluetooth, R.id.permiss_storage, R.id.permiss_location, R.id.permiss_audio};
    private static final int[] STATE_IDS = {R.id.permiss_bluetooth_state, R.id.permiss_storage_state, R.id.permiss_location_state, R.id.permiss_audio_state};
    // The Bluetooth permissions are runtime permissions from API 31; below that they are granted
    // at install and the row has nothing to request.
    private static final String[][] PERMISSIONS = {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE}
                    : new String[0],
            {Manifest.permission.WRITE_EXTERNAL_STORAGE},
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
            {Manifest.permission.RECORD_AUDIO}};
    private static final int FIRST_REQUEST_CODE = 32;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permiss);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        for (int i = 0; i < ROW_IDS.length; i++) {
            final int index = i;
            findViewById(ROW_IDS[i]).setOnClickListener(v -> {
                if (!isGranted(index)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS[index], FIRST_REQUEST_CODE + index);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also refreshes after the user comes back from the system settings.
        refreshStates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        refreshStates();
    }

    private boolean isGranted(int index) {
        for (String permission : PERMISSIONS[index]) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void refreshStates() {
        for (int i = 0; i < STATE_IDS.length; i++) {
            ((TextView) findViewById(STATE_IDS[i])).setText(isGranted(i) ? "已授权" : "未授权");
        }
    }
}
