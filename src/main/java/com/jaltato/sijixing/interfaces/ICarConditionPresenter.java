/*
 * Presenter contract requesting statuses for several device ids of one device type.
 */
package com.jaltato.sijixing.interfaces;

public interface ICarConditionPresenter {
    void getDeviceStatus(String[] deviceIds, int deviceType);
}
