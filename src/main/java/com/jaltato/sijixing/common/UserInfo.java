package com.jaltato.sijixing.common;

import android.bluetooth.BluetoothDevice;

import com.jaltato.sijixing.bean.CarPosition;

import org.json.JSONObject;

/**
 * The session: who is logged in, which device is bound and what is known of the vehicle.
 * PhoneApplication keeps one instance; screens read and assign the fields directly. Strings are
 * null until set, numbers 0, flags false.
 */
public class UserInfo {
    // Login
    public String userName;
    public String loginId;
    public String token;
    public String password;
    public long loginTime;
    public boolean isLoggedIn;
    /** 1 for a sub-user (子用户), 0 for the owner. */
    public int userType;

    // Bound device
    public boolean isBound;
    public String deviceNumber;
    public String deviceId;
    public String deviceNickname;
    public String bindName;
    public String btImei;
    public String btMac;
    public String deviceImei;
    public String deviceIccid;
    public int iccidType;
    public int deviceMode;
    public int deviceType;
    public String deviceVersion;
    public String deviceModel;
    public String deviceKey;
    public String deviceState;
    public int deviceFlag;
    public JSONObject deviceConfig;

    // Vehicle
    /** -1 unknown, 1 running, 2 armed, 3 disarmed, 4 running and armed. */
    public int carState;
    public String onlineStatus;
    public CarPosition lastPosition;
    public long lastPositionTime;
    public String mileage;

    // Device scan
    public int scanMode;
    public BluetoothDevice scanDevice;
    public boolean enabled;

    /**
     * Logout: every field goes back to its initial value, so the next login starts from an empty
     * session and unbound.
     */
    public void clear() {
        userName = null;
        loginId = null;
        token = null;
        password = null;
        loginTime = 0L;
        isLoggedIn = false;
        userType = 0;

        isBound = false;
        deviceNumber = null;
        deviceId = null;
        deviceNickname = null;
        bindName = null;
        btImei = null;
        btMac = null;
        deviceImei = null;
        deviceIccid = null;
        iccidType = 0;
        deviceMode = 0;
        deviceType = 0;
        deviceVersion = null;
        deviceModel = null;
        deviceKey = null;
        deviceState = null;
        deviceFlag = 0;
        deviceConfig = null;

        carState = 0;
        onlineStatus = null;
        lastPosition = null;
        lastPositionTime = 0L;
        mileage = null;

        scanMode = 0;
        scanDevice = null;
        enabled = false;
    }
}
