/*
 * Handles push events from the JPush SDK. Notification content is written to the local log
 * database under the logged-in user, and tapping a notification starts MainActivity. Registration
 * id changes are stored under key sp_jg_registerid through getSpHelper and followed by a fresh
 * ApiClient login call. The static arrivedMessages set links the arrival and open handlers, so
 * content saved on arrival is not saved again on open. Each handler reads the session from
 * PhoneApplication and calls restoreLoginSession when it needs a user. The remaining callbacks
 * only log or defer to the base class.
 */
package com.jaltato.sijixing.jgpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageService;

import com.jaltato.sijixing.PhoneApplication;
import com.jaltato.sijixing.activitys.MainActivity;
import com.jaltato.sijixing.bean.OperationLog;
import com.jaltato.sijixing.db.AppDatabase;
import com.jaltato.sijixing.http.ApiClient;
import com.jaltato.sijixing.http.interfaces.HttpResultListener;
import com.jaltato.sijixing.log.LogUtils;

public class JGReceiver extends JPushMessageService {

    private final static String TAG = "JGReceiver";

    /**
     * The ids of the notifications whose content the arrival handler saved; opening or dismissing
     * a notification removes its own id.
     */
    private static final Set<String> arrivedMessages = Collections.synchronizedSet(new HashSet<String>());//消息到达

    /**
     * Custom messages are only logged here; nothing is stored or shown.
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        LogUtils.d(TAG, "[onMessage] " + customMessage.toString());
    }

    /**
     * Example: the session is empty, restore fills userName and loginId, and the content is
     * non-empty, so one OperationLog row stamped with the current time is inserted and msgId is
     * recorded. If restore leaves either field empty, nothing is saved here and the open handler
     * may save it instead.
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {

        PhoneApplication phoneApplication = (PhoneApplication) context.getApplicationContext();
        String notificationContent = message.notificationContent;

        // The session is restored only when a field is missing, so a session that is already
        // filled is used as is.
        if(TextUtils.isEmpty(phoneApplication.session.userName) || TextUtils.isEmpty(phoneApplication.session.loginId)) {
            phoneApplication.restoreLoginSession();
        }
        String userName = phoneApplication.session.userName;
        String loginId = phoneApplication.session.loginId;

        LogUtils.d(TAG, "[onNotifyMessageArrived] " + message.toString() + ",my_userName = " + userName + ",my_loginId = " + loginId);

        //保存通知消息
        if(!TextUtils.isEmpty(notificationContent) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(loginId)) {
            // All three strings must be non-empty. Otherwise no row is written and no id is
            // recorded, so the open handler treats this notification as unsaved.
            OperationLog operationLog = new OperationLog(userName, loginId, message.notificationContent, System.currentTimeMillis());
            AppDatabase.getInstance(phoneApplication).insertLog(operationLog, 1);

            // The id is added only after insertLog returns, pairing each recorded id with a row
            // written for it.
            arrivedMessages.add(message.msgId);
        }
    }

    /**
     * Example: arrival saved the content and recorded msgId while logged in, so
     * notInsertOperationLog is true and no second row is written. If arrival ran with no user, the
     * id is absent, and a row is written here when restoreLoginSession succeeds.
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        PhoneApplication phoneApplication = (PhoneApplication) context.getApplicationContext();

        //已登录且通知到达时已保存过，不再重复保存通知消息
        boolean notInsertOperationLog = !TextUtils.isEmpty(phoneApplication.session.userName) && !TextUtils.isEmpty(phoneApplication.session.loginId) && arrivedMessages.contains(message.msgId);

        // restoreLoginSession is called here for the log text, and again in the condition below.
        LogUtils.d(TAG, "[onNotifyMessageOpened] " + phoneApplication.restoreLoginSession()+","+message.toString());

        // MainActivity opens only when a session can be restored; otherwise the tap does nothing
        // beyond clearing the id.
        if(phoneApplication.restoreLoginSession()) {
            //保存通知消息
            if (!notInsertOperationLog && !TextUtils.isEmpty(message.notificationContent) &&
                    !TextUtils.isEmpty(phoneApplication.session.userName) && !TextUtils.isEmpty(phoneApplication.session.loginId)) {
                OperationLog operationLog = new OperationLog(phoneApplication.session.userName, phoneApplication.session.loginId, message.notificationContent, System.currentTimeMillis());
                AppDatabase.getInstance(phoneApplication).insertLog(operationLog, 1);
            }

            Intent intent = new Intent(context, MainActivity.class);
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extra index is always 1, whatever the notification carried.
            intent.putExtra("index", 1);
            context.startActivity(intent);
        }

        // Cleared on every open, whatever the outcome.
        arrivedMessages.remove(message.msgId);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        // Reads the button's action extra and only logs which of the three known values it
        // matched, if any. A missing extra ends handling after a log line, and no action is
        // performed either way.
        LogUtils.d(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

//开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            LogUtils.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        if (nActionExtra.equals("my_extra1")) {
            LogUtils.d(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            LogUtils.d(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            LogUtils.d(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            LogUtils.d(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        LogUtils.d(TAG, "[onNotifyMessageDismiss] " + message);
        // Dropping the id on dismiss keeps the set from growing with notifications that are never
        // opened.
        arrivedMessages.remove(message.msgId);
    }

    @Override
    public void onNotifyMessageUnShow(Context context, NotificationMessage message) {
        LogUtils.d(TAG, "[onNotifyMessageOpened] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        // Example: the stored value is the default -1 and the SDK reports a non-empty id, so the
        // ids differ. If a session is restored, the id is stored and login is called. A failed
        // login writes -1 back, so the next onRegister or onConnected sees a difference and tries
        // again.
        LogUtils.d(TAG, "[onRegister] " + registrationId);

        if(!TextUtils.isEmpty(registrationId)) {
            PhoneApplication phoneApplication = (PhoneApplication) context.getApplicationContext();
            String regId = phoneApplication.getSpHelper().getString("sp_jg_registerid", "-1");
            //注册ID有变化时保存
            if(!TextUtils.isEmpty(registrationId) && !registrationId.equals(regId)) {
                // The id is stored only when a session is restored. Without a user the stored
                // value stays unchanged, so a later callback sees the change again.
                if(phoneApplication.restoreLoginSession()) {
                    phoneApplication.getSpHelper().putString("sp_jg_registerid", registrationId);
                    ApiClient.getInstance(phoneApplication).login(phoneApplication.session.userName, phoneApplication.session.password, new HttpResultListener.HttpLoginListener() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void fail(String msg) {
                            phoneApplication.getSpHelper().putString("sp_jg_registerid", "-1");
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onConnected(Context context, boolean connected) {
        // On each connect, compares the SDK's current registration id with the stored one and acts
        // only when they differ and the SDK id is non-empty.
        LogUtils.d(TAG, "[onConnected] " + connected);
        if(connected) {
            PhoneApplication phoneApplication = (PhoneApplication) context.getApplicationContext();

            String regId = phoneApplication.getSpHelper().getString("sp_jg_registerid", "-1");
            //注册ID有变化时保存
            if(!TextUtils.isEmpty(JPushInterface.getRegistrationID(phoneApplication)) && !regId.equals(JPushInterface.getRegistrationID(phoneApplication))) {
                // The id is stored before the session check. With no session, the new id is kept
                // and this path sends no login for it.
                phoneApplication.getSpHelper().putString("sp_jg_registerid", JPushInterface.getRegistrationID(phoneApplication));
                if(phoneApplication.restoreLoginSession()) {
                    ApiClient.getInstance(phoneApplication).login(phoneApplication.session.userName, phoneApplication.session.password, new HttpResultListener.HttpLoginListener() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void fail(String msg) {
                            // Writing -1 back makes the next connect or register callback see a
                            // mismatch and retry.
                            phoneApplication.getSpHelper().putString("sp_jg_registerid", "-1");
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        LogUtils.d(TAG, "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // Tag, tag-check, alias and mobile-number results all go straight to the base class.
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        LogUtils.d(TAG, "[onNotificationSettingsCheck] isOn:" + isOn +",source:"+source);
    }
}
