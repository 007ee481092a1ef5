// Stand-in for the JPush SDK (cn.jpush.android.ups.JPushUPSManager): token registration and the
// push switch, answered at once from the registration id and stopped flag JPushInterface keeps.
package cn.jpush.android.ups;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class JPushUPSManager {

    /**
     * Registers (creating or keeping the registration id) and answers with that id; without the
     * app's key (appId, the manifest's JPUSH_APPKEY) it refuses with code 1.
     */
    public static void registerToken(Context context, String appId, String appKey, String reserved,
                                     UPSRegisterCallBack callBack) {
        if (appId == null || appId.isEmpty()) {
            callBack.onResult(new TokenResult("", 1));
            return;
        }
        String id = JPushInterface.init(context);
        callBack.onResult(new TokenResult(id, 0));
    }

    /** Clears the stopped flag. */
    public static void turnOnPush(Context context, UPSTurnCallBack callBack) {
        JPushInterface.resumePush(context);
        callBack.onResult(new TokenResult(JPushInterface.getRegistrationID(context), 0));
    }

    /** Stops push for this device; the registration id (a device id) stays. */
    public static void unRegisterToken(Context context, UPSUnRegisterCallBack callBack) {
        JPushInterface.stopPush(context);
        callBack.onResult(new TokenResult(JPushInterface.getRegistrationID(context), 0));
    }
}
