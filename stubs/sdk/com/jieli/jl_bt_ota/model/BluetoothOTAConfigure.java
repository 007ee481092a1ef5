// Stand-in for the JieLi Bluetooth OTA SDK (com.jieli.jl_bt_ota.model.BluetoothOTAConfigure): the
// upgrade options; here only the path of the firmware file.
package com.jieli.jl_bt_ota.model;

public class BluetoothOTAConfigure {
    private String firmwareFilePath;

    public String getFirmwareFilePath() {
        return firmwareFilePath;
    }

    public BluetoothOTAConfigure setFirmwareFilePath(String firmwareFilePath) {
        this.firmwareFilePath = firmwareFilePath;
        return this;
    }
}
