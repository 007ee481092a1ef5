/*
 * Callback with success and failure pairs for two operations: searching bound devices, which
 * returns a list, and unbinding a device.
 */
package com.jaltato.sijixing.interfaces;

import com.jaltato.sijixing.bean.BoundDevice;

import java.util.List;

public interface IMineCallback {
    void searchDeviceSuccess(List<BoundDevice> list);
    void searchDeviceFail(String errMsg);
    void unBindingDeviceSuccess();
    void unBindingDeviceFail(String errMsg);
}
