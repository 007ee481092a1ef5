package com.jaltato.sijixing.bean;

/**
 * A device bound to the account on the server. bleName is the device number the box advertises;
 * deviceId is the server's id for the binding, which an unbind request names. version is the box's
 * firmware version, which the app's version rules read once it is saved with the device row; imei
 * and iccid are the box's own and its SIM card's.
 */
public class BoundDevice {
    private String deviceId;
    private String bleName;
    private String version;
    private String imei;
    private String iccid;

    public BoundDevice(String deviceId, String bleName, String version, String imei, String iccid) {
        this.deviceId = deviceId;
        this.bleName = bleName;
        this.version = version;
        this.imei = imei;
        this.iccid = iccid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBleName() {
        return bleName;
    }

    public String getVersion() {
        return version;
    }

    public String getImei() {
        return imei;
    }

    public String getIccid() {
        return iccid;
    }
}
