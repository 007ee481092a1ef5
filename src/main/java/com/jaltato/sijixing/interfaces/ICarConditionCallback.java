/*
 * Callback receiving either a list of device statuses or a failure message.
 */
package com.jaltato.sijixing.interfaces;

import com.jaltato.sijixing.bean.DeviceStatus;

import java.util.List;

public interface ICarConditionCallback {
    void getDeviceStatusSuccess(List<DeviceStatus> deviceStatusList);
    void getDeviceStatusFailed(String errMsg);
}
