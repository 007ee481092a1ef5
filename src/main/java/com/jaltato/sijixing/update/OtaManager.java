package com.jaltato.sijixing.update;

import android.content.Context;

import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;

/**
 * The box's firmware upgrade over the JieLi OTA manager: the caller sets the downloaded firmware
 * file on getBluetoothOption(), then startOTA(callback); release() when done.
 */
public class OtaManager extends BluetoothOTAManager {

    public static final String TAG = "OtaManager";

    public OtaManager(Context context) {
        super(context);
    }

    /** Called before the firmware download starts: forgets the file of an earlier upgrade. */
    public void prepareDownload() {
        getBluetoothOption().setFirmwareFilePath(null);
    }
}
