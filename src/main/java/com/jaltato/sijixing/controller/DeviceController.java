/*
 * Passes the mine page's device-list and unbind requests to ApiClient with the given login id, and
 * hands each result or failure message straight to the IMineCallback, which ApiClient calls on the
 * main thread.
 */
package com.jaltato.sijixing.controller;

import com.jaltato.sijixing.PhoneApplication;
import com.jaltato.sijixing.bean.BoundDevice;
import com.jaltato.sijixing.http.ApiClient;
import com.jaltato.sijixing.http.interfaces.HttpResultListener;
import com.jaltato.sijixing.interfaces.IMineCallback;
import com.jaltato.sijixing.interfaces.IMinePresenter;

import java.util.List;

/**
 * The "mine" page's bound-device list and unbind, through the server; results go to the
 * IMineCallback on the main thread.
 */
public class DeviceController implements IMinePresenter {

    /**
     * Used only to get the shared ApiClient instance.
     */
    private final PhoneApplication app;
    private final IMineCallback callback;

    public DeviceController(PhoneApplication app, IMineCallback callback) {
        this.app = app;
        this.callback = callback;
    }

    @Override
    public void searchDevice(int loginId, int type) {
        // type goes to the server unchanged; the list holds what the server returned.
        ApiClient.getInstance(app).searchDevice(loginId, type, new HttpResultListener.HttpSearchDeviceListener() {
            @Override
            public void success(List<BoundDevice> list) {
                callback.searchDeviceSuccess(list);
            }

            @Override
            public void fail(String msg) {
                callback.searchDeviceFail(msg);
            }
        });
    }

    @Override
    public void unBindingDevice(int loginId, String deviceId) {
        // Removes the binding on the server only; nothing here changes the local device rows in
        // AppDatabase.
        ApiClient.getInstance(app).unBindingDevice(loginId, deviceId, new HttpResultListener.HttpUnBindingDeviceListener() {
            @Override
            public void success() {
                callback.unBindingDeviceSuccess();
            }

            @Override
            public void fail(String msg) {
                // msg is the server's own message, or ApiClient's network or parse error text.
                callback.unBindingDeviceFail(msg);
            }
        });
    }
}
