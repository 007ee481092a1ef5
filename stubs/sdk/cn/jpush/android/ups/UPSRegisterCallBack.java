// Stand-in for the JPush SDK (cn.jpush.android.ups.UPSRegisterCallBack): the callback of a JPushUPSManager call.
package cn.jpush.android.ups;

public interface UPSRegisterCallBack {
    void onResult(TokenResult tokenResult);
}
