// Stand-in for the JPush SDK (cn.jpush.android.ups.UPSTurnCallBack): the callback of a JPushUPSManager call.
package cn.jpush.android.ups;

public interface UPSTurnCallBack {
    void onResult(TokenResult tokenResult);
}
