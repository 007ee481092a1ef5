// Stand-in for the JieLi Bluetooth OTA SDK (com.jieli.jl_bt_ota.model.base.BaseError): an upgrade
// error; a() is the SDK's sub-error code (e.g. 16387 = the upgrade file is wrong), b() its message
// (the SDK's minified getter names, as the app calls them).
package com.jieli.jl_bt_ota.model.base;

public class BaseError {
    private final int subCode;
    private final String message;

    public BaseError(int subCode, String message) {
        this.subCode = subCode;
        this.message = message;
    }

    public int a() {
        return subCode;
    }

    public String b() {
        return message;
    }

    @Override
    public String toString() {
        return "BaseError{subCode=" + subCode + ", message='" + message + "'}";
    }
}
