package com.jaltato.sijixing.controller;

import com.jaltato.sijixing.PhoneApplication;
import com.jaltato.sijixing.interfaces.IMineCallback;
import com.jaltato.sijixing.interfaces.IMinePresenter;

/**
 * The "mine" page's bound-device list and unbind, through the server; results go to the
 * IMineCallback on the main thread.
 */
public class DeviceController implements IMinePresenter {

    private final PhoneApplication app;
    private final IMineCallback callback;

    public DeviceController(PhoneApplication app, IMineCallback callback) {
        this.app = app;
        this.callback = callback;
    }

    @Override
    public void searchDevice(int loginId, int type) {
        // TODO(Account, binding and the server)
    }

    @Override
    public void unBindingDevice(int loginId, String deviceId) {
        // TODO(Account, binding and the server)
    }
}
