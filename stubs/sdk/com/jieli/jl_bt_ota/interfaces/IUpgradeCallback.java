// Stand-in for the JieLi Bluetooth OTA SDK (com.jieli.jl_bt_ota.interfaces.IUpgradeCallback): the
// callbacks of one firmware upgrade.
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

public interface IUpgradeCallback {
    void onStartOTA();

    void onNeedReconnect(String deviceAddress, boolean isUseLastReconnectInfo);

    /** type 0: checking the firmware file; otherwise: upgrading. progress runs 0..100. */
    void onProgress(int type, float progress);

    void onStopOTA();

    void onCancelOTA();

    void onError(BaseError error);
}
