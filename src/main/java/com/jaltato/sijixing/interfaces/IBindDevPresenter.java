/*
 * Presenter contract for binding a device by type, id and custom name.
 */
package com.jaltato.sijixing.interfaces;

public interface IBindDevPresenter {
    void bindingDevice(int deviceType, String deviceId, String customName);
}
