package com.jaltato.sijixing.activitys;

import android.os.Bundle;

import com.jaltato.sijixing.R;
import com.jaltato.sijixing.ble.BleCTools;
import com.jaltato.sijixing.views.CarSetView_JXS;

/**
 * 经销商设置: the dealer's controller settings, opened after the dealer password. The seven rows
 * (modes 1..7) show the box's dealer status and each row hears the acknowledgement of its own
 * command (dealer command = mode + 1).
 */
public class JinXiaoShangSetActivity extends BaseActivity {

    private static final int[] ROWS = {R.id.jxs_speed_mode, R.id.jxs_voltage, R.id.jxs_gear, R.id.jxs_start,
            R.id.jxs_current_limit, R.id.jxs_over_voltage, R.id.jxs_under_voltage};

    private final BleCTools.BleLissenner bleListener = new BleCTools.BleLissenner() {
        @Override
        public void onBleState(int code, int result) {
        }

        @Override
        public void getdate(byte[] data, int type) {
            if (type == BleCTools.R_DEALER) {
                runOnUiThread(() -> {
                    for (int id : ROWS) {
                        ((CarSetView_JXS) findViewById(id)).updateStatus(0, 0, mApplication.getBleCTools().dealerStatus);
                    }
                });
            } else if (type == BleCTools.R_ACK && data[0] == BleCTools.T_DEALER) {
                runOnUiThread(() -> ((CarSetView_JXS) findViewById(ROWS[data[1] - 2])).handleResult(data[1], data[2]));
            }
        }

        @Override
        public void onBleHealderMsg() {
        }

        @Override
        public void onBleMsg(int type, String msg) {
        }

        @Override
        public void onBleCommonMsg(int code) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jxs_set);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        mApplication.getBleCTools().addBleListener(bleListener, getLocalClassName());
        // The box answers with its status and its dealer status.
        mApplication.getBleCTools().queryCarStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApplication.getBleCTools().removeBleListener(bleListener, getLocalClassName());
    }
}
