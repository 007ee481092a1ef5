package com.jaltato.sijixing.http;

import android.content.Context;

import com.jaltato.sijixing.http.interfaces.HttpResultListener;

import org.json.JSONObject;

/**
 * The app's requests to the server. Callbacks arrive on the main thread; a null listener means the
 * result is ignored.
 */
public class ApiClient {

    private static ApiClient instance;

    private final Context context;

    private ApiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public void login(String userName, String password, HttpResultListener.HttpLoginListener listener) {
        // TODO(Account, binding and the server)
    }

    public void querySimInfo(String carId, HttpResultListener.HttpSimInfoListener listener) {
        // TODO(Account, binding and the server)
    }

    public void queryRechargeInfo(String appKey, String iccid, HttpResultListener.HttpSimInfoListener listener) {
        // TODO(Account, binding and the server)
    }

    public void updateSimInfo(JSONObject simRecord, HttpResultListener.HttpSimInfoListener listener) {
        // TODO(Account, binding and the server)
    }

    public void searchDevice(int loginId, int type, HttpResultListener.HttpSearchDeviceListener listener) {
        // TODO(Account, binding and the server)
    }

    public void queryCarLastPosition(String[] deviceIds, HttpResultListener.HttpQueryCarLastPosition listener) {
        // TODO(Account, binding and the server)
    }

    public void remoteControl(String deviceNumber, String controlType, String msgType, int operType, int timeout,
                              HttpResultListener.HttpRemoteControlListener listener) {
        // TODO(Account, binding and the server)
    }

    public void sendPassThrough(String[] deviceNumbers, int type, String hexPayload,
                                HttpResultListener.HttpRemoteControlListener listener) {
        // TODO(Account, binding and the server)
    }

    public void fxftLogin(String account, String password, HttpResultListener.HttpLoginListener listener) {
        // TODO(Account, binding and the server)
    }

    public void fxftBind(int fxftUserId, String deviceNumber, String name, HttpResultListener.HttpBindingDeviceListener listener) {
        // TODO(Account, binding and the server)
    }

    public void fxftSync(int fxftUserId, int type, HttpResultListener.HttpRemoteControlListener listener) {
        // TODO(Account, binding and the server)
    }

    public void unbindDevice(int fxftUserId, String fxftDeviceId, HttpResultListener.HttpUnBindingDeviceListener listener) {
        // TODO(Account, binding and the server)
    }
}
