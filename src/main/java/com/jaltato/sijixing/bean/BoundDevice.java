package com.jaltato.sijixing.bean;

/**
 * A device bound to the account on the server. bleName is the device number the box advertises;
 * deviceId is the server's id for the binding, which an unbind request names.
 */
public class BoundDevice {
    private String deviceId;
    private String bleName;

    public BoundDevice(String deviceId, String bleName) {
        this.deviceId = deviceId;
        this.bleName = bleName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBleName() {
        return bleName;
    }
}
