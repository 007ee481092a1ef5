package com.jaltato.sijixing.activitys;

import android.os.Bundle;
import android.widget.Toast;

import com.jaltato.sijixing.R;
import com.jaltato.sijixing.fragments.LampFragment;

/**
 * 氛围灯: hosts LampFragment, which sends its colour and effect commands through sendCommand.
 */
public class LampActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lamp);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.lamp_container, LampFragment.Companion.newInstance())
                .commit();
    }

    /**
     * Sends command cmd with the first len bytes of data to the vehicle (209 colour, 3 bytes RGB;
     * 210 light effect, 1 byte).
     */
    public void sendCommand(int cmd, byte[] data, int len) {
        if (!mApplication.getBleCTools().isConnected()) {
            Toast.makeText(this, "蓝牙未连接", Toast.LENGTH_SHORT).show();
            return;
        }
        mApplication.getBleCTools().sendCommand(cmd, data, len);
    }
}
