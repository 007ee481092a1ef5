// Stand-in for the JPush SDK (cn.jpush.android.ups.UPSUnRegisterCallBack): the callback of a JPushUPSManager call.
package cn.jpush.android.ups;

public interface UPSUnRegisterCallBack {
    void onResult(TokenResult tokenResult);
}
