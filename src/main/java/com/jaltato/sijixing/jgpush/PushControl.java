/*
 * Wraps JPush unified-push calls. It registers a token using the app key read from manifest
 * meta-data, turns push on, resumes push when stopped, and unregisters. One instance is kept in a
 * static field, built from the first context passed to getInstance. Results returned by the SDK
 * are only logged or ignored.
 */
package com.jaltato.sijixing.jgpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.JPushUPSManager;
import cn.jpush.android.ups.TokenResult;
import cn.jpush.android.ups.UPSRegisterCallBack;
import cn.jpush.android.ups.UPSTurnCallBack;
import cn.jpush.android.ups.UPSUnRegisterCallBack;

import com.jaltato.sijixing.PhoneApplication;
import com.jaltato.sijixing.log.LogUtils;
import com.jaltato.sijixing.utils.PassWordUtils;

public class PushControl {
    private static final String TAG = "JGControl";
    /**
     * PushControl对象
     */
    private static PushControl instance = null;
    private Context context;
    private PhoneApplication app;

    private PushControl(Context context) {
        this.context = context;
        app = (PhoneApplication) context.getApplicationContext();
    }

    /**
     * Returns the single instance. Only the first context passed is kept, and later arguments are
     * ignored.
     */
    public static PushControl getInstance(Context context) {
        if (instance == null) {
            instance = new PushControl(context);
        }
        return instance;
    }

    /**
     * 注册
     *
     */
    public void register(String userName, String password) {
        String appId = null;
        // The key is HB plus user name plus password, passed through PassWordUtils.encrypt.
        // Example: user a and password b give encrypt("HBab").
        String key = "HB"+userName+password;
        key = PassWordUtils.encrypt(key);

        try {
            // Any exception, including a missing meta-data bundle, is logged and leaves appId
            // null. Registration below still runs with that value.
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            appId = bundle.getString("JPUSH_APPKEY");
            LogUtils.d(TAG, "appID="+appId);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(TAG, "appID --eorr---" + e.getMessage());
        }
        // Only a masked placeholder is logged in place of the key.
        LogUtils.d(TAG, "appKey=***");

        // turnOnPush is issued right after this call without waiting for its result. Both
        // callbacks only log the TokenResult.
        JPushUPSManager.registerToken(context, appId, key, null,
                new UPSRegisterCallBack() {
                    @Override
                    public void onResult(TokenResult tokenResult) {
                        LogUtils.d(TAG, "---registerToken---tokenResult="+tokenResult.toString());
                    }
                });

        JPushUPSManager.turnOnPush(context, new UPSTurnCallBack() {
            @Override
            public void onResult(TokenResult tokenResult) {
                LogUtils.d(TAG, "---turnOnPush----tokenResult="+tokenResult.toString());
            }
        });
    }

    public void reset() {
    }

    /**
     * 恢复接收推送
     */
    public void resumePush() {
        // Resumes only when the SDK reports push as stopped; otherwise the method does nothing.
        if(JPushInterface.isPushStopped(context)){
            JPushInterface.resumePush(context);
        }
    }

    /**
     * 取消通道关联
     */
    public void unregister() {
        // The unregister result is received but not acted on.
        JPushUPSManager.unRegisterToken(context, new UPSUnRegisterCallBack() {
            @Override
            public void onResult(TokenResult tokenResult) {

            }
        });
    }

}
