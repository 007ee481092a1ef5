// Stand-in for the JieLi Bluetooth OTA SDK (com.jieli.jl_bt_ota.impl.BluetoothOTAManager): the
// base of an OTA manager. startOTA reads the configured firmware file on its own thread and reports
// start, the file check (progress type 0) and the upgrade in blocks (type 1), each 0..100, then
// stop; a missing or empty file ends in onError. No firmware is sent to a device.
package com.jieli.jl_bt_ota.impl;

import android.content.Context;

import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BluetoothOTAManager {
    /** SDK sub-error codes used here. */
    private static final int SUB_ERR_OTA_FAILED = 16385;
    private static final int SUB_ERR_CHECK_UPGRADE_FILE = 16387;
    private static final int BLOCK_SIZE = 512;

    private final BluetoothOTAConfigure bluetoothOption = new BluetoothOTAConfigure();
    private volatile boolean released;

    public BluetoothOTAManager(Context context) {
    }

    public BluetoothOTAConfigure getBluetoothOption() {
        return bluetoothOption;
    }

    public void startOTA(final IUpgradeCallback callback) {
        released = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                upgrade(callback);
            }
        }, "BluetoothOTA").start();
    }

    /** Stops a running upgrade; no further callbacks come. */
    public void release() {
        released = true;
    }

    private void upgrade(IUpgradeCallback callback) {
        String path = bluetoothOption.getFirmwareFilePath();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || file.length() == 0) {
            callback.onError(new BaseError(SUB_ERR_CHECK_UPGRADE_FILE, "升级文件不存在: " + path));
            return;
        }
        callback.onStartOTA();
        byte[] firmware = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < firmware.length) {
                int n = in.read(firmware, read, Math.min(BLOCK_SIZE, firmware.length - read));
                if (n < 0) {
                    break;
                }
                read += n;
                if (released) {
                    return;
                }
                callback.onProgress(0, read * 100f / firmware.length);
            }
            if (read < firmware.length) {
                callback.onError(new BaseError(SUB_ERR_CHECK_UPGRADE_FILE, "升级文件不完整: " + path));
                return;
            }
        } catch (IOException e) {
            callback.onError(new BaseError(SUB_ERR_OTA_FAILED, "读取升级文件失败: " + e.getMessage()));
            return;
        }
        for (int sent = 0; sent < firmware.length; ) {
            sent = Math.min(sent + BLOCK_SIZE, firmware.length);
            if (released) {
                return;
            }
            callback.onProgress(1, sent * 100f / firmware.length);
        }
        callback.onStopOTA();
    }
}
