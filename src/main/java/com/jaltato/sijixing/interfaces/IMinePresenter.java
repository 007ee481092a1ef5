/*
 * Presenter contract for paged bound-device search and for unbinding a device by type and id.
 */
package com.jaltato.sijixing.interfaces;

public interface IMinePresenter {
    void searchDevice(int pageNum, int pageSize);
    void unBindingDevice(int deviceType, String deviceId);
}
