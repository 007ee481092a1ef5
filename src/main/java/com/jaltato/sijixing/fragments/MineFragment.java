/*
 * Drives the account page of the phone app: it shows login and bound-device state, opens device,
 * setting and web pages, runs the app update check and download, clears the cache, unlocks logging
 * after rapid taps, and unbinds the vehicle device. onAttach must run first, because it fetches
 * the shared application, preferences helper and Bluetooth tools that every later step reads.
 * Unbinding starts from the confirm dialog or from a Bluetooth state message that reaches the
 * main-thread handler. It then either searches the account's devices or unbinds by id through
 * DeviceController, whose results come back to deviceCallback. All device and login state lives in
 * the application's shared session, so the lifecycle methods re-read it to pick which layouts are
 * visible.
 */
package com.jaltato.sijixing.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaltato.sijixing.PhoneApplication;
import com.jaltato.sijixing.R;
import com.jaltato.sijixing.activitys.BaseActivity;
import com.jaltato.sijixing.activitys.BindingDeviceActivity;
import com.jaltato.sijixing.activitys.CarSetActivity;
import com.jaltato.sijixing.activitys.DeviceMsgActivity;
import com.jaltato.sijixing.activitys.ItineraryReportActivity;
import com.jaltato.sijixing.activitys.PermissActivity;
import com.jaltato.sijixing.activitys.RegisterActivity;
import com.jaltato.sijixing.activitys.SettingActivity;
import com.jaltato.sijixing.activitys.WebViewActivity;
import com.jaltato.sijixing.activitys.XufeiActivity;
import com.jaltato.sijixing.bean.BoundDevice;
import com.jaltato.sijixing.bean.OperationLog;
import com.jaltato.sijixing.ble.BleCTools;
import com.jaltato.sijixing.controller.DeviceController;
import com.jaltato.sijixing.db.AppDatabase;
import com.jaltato.sijixing.ftp.FTPContants;
import com.jaltato.sijixing.http.HttpLink;
import com.jaltato.sijixing.http.ApiClient;
import com.jaltato.sijixing.interfaces.IMineCallback;
import com.jaltato.sijixing.log.LogUtils;
import com.jaltato.sijixing.update.UpdateManage;
import com.jaltato.sijixing.utils.CacheUtils;
import com.jaltato.sijixing.utils.ImageUtils;
import com.jaltato.sijixing.utils.SpHelper;
import com.jaltato.sijixing.utils.ToastUtils;
import com.jaltato.sijixing.views.CustomDialog;
import com.jaltato.sijixing.views.ListDialogFragment;
import com.jaltato.sijixing.views.LoadingView;
import com.jaltato.sijixing.views.ProgressDialogView;
import com.jaltato.sijixing.views.UpdateDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的界面
 */
public class MineFragment extends Fragment implements View.OnClickListener  , CustomDialog.OnDialogActionClickListener ,
        UpdateDialog.onUpdateListener{
    //蓝牙状态消息
    private static final int MSG_STATE = 1;
    private static final String TAG = "MineFragment";
    /**
     * Kept across view re-creation: onCreateView inflates only while this is null, so later calls
     * reuse the same view tree and run the view setup on it again.
     */
    private View rootView=null;

    /**
     * These three, and app, are filled in onAttach and used without null checks afterwards, so
     * none of them may be touched before the fragment is attached.
     */
    private SpHelper spHelper=null;
    private Context context;

    private PhoneApplication app;
    private DeviceController deviceController;
    private BleCTools bleTools;
    /**
     * Obtained in onCreateView; the online-update row uses it to check for a new version, and
     * onConfirm uses it to start the download.
     */
    private UpdateManage updateManager = null;
    /**
     * Holds the parsed vehicle configuration read from the "sp_json_type" preference; it stays
     * null when nothing is stored or parsing fails.
     */
    private JSONObject jsonConfig=null;

    /**
     * Created once per fragment instance in initSettingsViews; this fragment is its listener, so
     * its buttons land in onConfirm and onCancel.
     */
    private UpdateDialog updateDialog;
    private ListDialogFragment listDialog;
    /**
     * Created lazily on the first download-progress report (state 3) in onConfirm and reused for
     * later reports.
     */
    private ProgressDialogView progressDialog;

    /**
     * These views are assigned in initMainViews, and deviceCallback, onResume and onStart switch
     * their visibility to follow session.isBound and session.userType.
     */
    private TextView deviceStateText;
    private RelativeLayout carBindLayout;
    private LinearLayout deviceMsgContainer;
    private Button deviceMsgButton;
    private RelativeLayout carUnbindLayout;
    private Button msgSettingButton;
    private ImageView logoImage;
    private TextView userNameText;

    //解绑车辆
    private CustomDialog unbindDialog;

    /**
     * Only onBleState does any work; it moves the state and result off the Bluetooth callback onto
     * the main-thread handler. The listener is registered in onCreateView and removed in
     * onDestroy, both under the activity's local class name.
     */
    private BleCTools.BleLissenner bleListener = new BleCTools.BleLissenner() {
        @Override
        public void onBleState(int state,int result) {
            // The state goes into arg1 and the result into arg2; for example state 7 with result 1
            // arrives as what=MSG_STATE, arg1=7, arg2=1.
            handler.sendMessage(handler.obtainMessage(MSG_STATE,state,result));
        }

        @Override
        public void onBleMsg(int type, String msg) {
        }

        @Override
        public void onBleHealderMsg() {
        }

        @Override
        public void onBleCommonMsg(int comm) {
        }

        @Override
        public void getdate(byte[] date, int type) {

        }
    };
    /**
     * 在主线程处理蓝牙状态消息（解绑动作的结果）。
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            // The superclass call still runs any message callback or handleMessage, and the switch
            // below then runs for every message sent to this handler.
            super.dispatchMessage(msg);
            switch (msg.what){
                case MSG_STATE:
                    int state=msg.arg1;
                    int result=msg.arg2;
                    switch (state){
                        // Only state 7 is handled. result 1 is success, and any other value falls
                        // to the failure toast.
                        case 7://解绑动作
                            if(result==1){//成功
                                // A success while the session is not bound does nothing at all,
                                // not even a toast.
                                if(app.session.isBound){
                                    // Without pairing, the account's devices are searched first so
                                    // searchDeviceSuccess can find the id whose BLE name matches
                                    // deviceNumber; with pairing, the stored deviceId is unbound
                                    // directly. getLoginId() must parse as an int, or parseInt
                                    // throws NumberFormatException.
                                    if(!app.isPairingEnabled(app.session.loginId)){//扫描没有配对
                                        deviceController.searchDevice(Integer.parseInt(app.getLoginId()),0);
                                    }else{
                                        deviceController.unBindingDevice(Integer.parseInt(app.getLoginId()),app.session.deviceId);
                                    }

                                    // The sub-message table is cleared as soon as the request is
                                    // sent, before the server answers.
                                    AppDatabase.getInstance(app).clearTable("user_sub_message");
                                }

                            }else {    //失败或者异常
                                Toast.makeText(context, "解绑设备失败", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                    break;
            }

        }
    };

    /**
     * Receives the results of the search and unbind requests made through deviceController; a
     * search result decides between unbinding on the server and resetting only the local state.
     */
    private IMineCallback deviceCallback = new IMineCallback() {
        @Override
        public void searchDeviceFail(String error) {
            LogUtils.i(TAG,"searchDeviceFail: "  + error);
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }

        //查询当前账号所绑定的设备成功 bleName 是蓝牙广播的名称
        @Override
        public void searchDeviceSuccess(List<BoundDevice> devices) {
            //如果设备的蓝牙名称已经和当前绑定的设备名称取一致，说明设备是我的绑定设备，则去解绑该设备
            boolean isBind = false;
            // Names are compared ignoring case. If several devices match, the last one's id stays
            // in the session. Each device needs a non-null BLE name or equalsIgnoreCase is called
            // on null. A null session deviceNumber simply matches nothing.
            for(BoundDevice device: devices){
                if(device.getBleName().equalsIgnoreCase( app.session.deviceNumber)){
                    app.session.deviceId = device.getDeviceId();
                    isBind = true;
                }
            }
            LogUtils.o(TAG,"searchDeviceSuccess: " + isBind);

            // isBind can only be true after at least one device matched, so this branch runs
            // exactly when a match was found. For example, devices [{bleName "ab12", id 5}] with
            // deviceNumber "AB12" unbind id 5; an empty list or no match falls to the local reset
            // below.
            if (devices.size()>0&&isBind){// 能查询到，网络设备
                // An empty login id skips the server unbind, but the remote-mode unbind below
                // still runs.
                if (!TextUtils.isEmpty(app.getLoginId())) {
                    deviceController.unBindingDevice(Integer.parseInt(app.getLoginId()), app.session.deviceId);
                }
                int fxftUserId = 0;
                // When getRemoteMode() is 1, the device is also unbound through ApiClient, using
                // ids saved in preferences under "fxft_login_"+userName and "fxft_bind_"+deviceNumber. A
                // stored 0 means no id, and the call is skipped.
                if (app.getRemoteMode() == 1) {
                    fxftUserId = app.getSpHelper().getInt("fxft_login_" + app.session.userName, 0);
                    if (fxftUserId != 0) {
                        int fxftDeviceId = app.getSpHelper().getInt("fxft_bind_" + app.session.deviceNumber, 0);
                        if (fxftDeviceId != 0) {
                            ApiClient.getInstance(app).unbindDevice(fxftUserId, String.valueOf(fxftDeviceId), null);
                        }
                    }

                }
            }else {
                // No server-side device matches, so the device is treated as already unbound and
                // only local state is reset; unlike unBindingDeviceSuccess, this branch first
                // tells a connected device its bind state.
                Toast.makeText(context, "解绑设备成功", Toast.LENGTH_SHORT).show();
                if(bleTools.isConnected()) {//如果蓝牙连接着
                    // Sends the bind state 0 for this user name over Bluetooth, and only while
                    // connected, because the disconnect comes right after.
                    bleTools.sendBindState(app.session.userName, 0);
                }
                //设备断开连接或者异常状态，无需弹出其他状态的提示
                bleTools.disconnect();
                carBindLayout.setVisibility(View.VISIBLE);
                deviceMsgContainer.setVisibility(View.GONE);
                app.session.deviceState = "未绑定设备";
                deviceStateText.setText(app.session.deviceState);
                spHelper.putInt("sp_location_carbt_bind",0);
                //解绑成功不再去ota升级（解绑时（下次绑定新设备））如果要继续升级，下次绑定的时候去升级）
                spHelper.putString("sp_hb_cat1_version","null");
                if(!TextUtils.isEmpty(app.session.deviceNumber)){
                    // The key is only written when deviceNumber is non-empty, so a bare "set_psw_" key
                    // is never created.
                    spHelper.putString("set_psw_"+app.session.deviceNumber,"0");
                }
                // These session fields are cleared before saveUserDevice below, which reads
                // deviceKey, deviceModel and deviceVersion, so the saved row gets empty values for
                // all three.
                app.session.deviceKey="";
                app.session.isBound = false;
                app.session.userType=0;
                app.session.deviceState = "";
                app.session.deviceFlag=0;
                app.session.deviceVersion = "";
                app.session.deviceModel = "";

                // An empty deviceNumber is saved as null rather than "", so the stored row never holds
                // an empty name.
                if (!TextUtils.isEmpty(app.session.deviceNumber)){
                    // Saves the cleared device row under the current user name and login id,
                    // keeping deviceNumber as the device name.
                    AppDatabase.getInstance(context).saveUserDevice(app.session.userName,app.session.loginId,"","",
                            app.session.deviceKey,"",true,
                            0,app.session.deviceNumber,10000, app.session.deviceModel,  app.session.deviceVersion,"我的爱车","","","0");
                }else {
                    AppDatabase.getInstance(context).saveUserDevice(app.session.userName,app.session.loginId,"","",
                            app.session.deviceKey,"",true,
                            0,null,10000, app.session.deviceModel,  app.session.deviceVersion,"我的爱车","","","0");
                }

                AppDatabase.getInstance(app).clearTable("user_sub_message");
                //恢复默认T版本
                spHelper.putString("sp_t_version","default");
                app.session.deviceConfig=null;
                // The application's cache directory is wiped, and the logo is reset to the default
                // icon because any downloaded device image no longer applies.
                app.clearCacheDir();
                logoImage.setImageResource(R.mipmap.ic_logo);

                // isBound was set false a few lines above, so this always shows the bind layout
                // and hides the unbind row.
                if(!app.session.isBound){//没有绑定设备
                    carBindLayout.setVisibility(View.VISIBLE);
                    carUnbindLayout.setVisibility(View.GONE);
                }else {
                    carBindLayout.setVisibility(View.GONE);
                    carUnbindLayout.setVisibility(View.VISIBLE);
                }

            }
        }
        // Concatenating with "" turns a null error into the text "null" instead of passing null to
        // the toast.
        @Override
        public void unBindingDeviceFail(String error) {
            Toast.makeText(context, ""+error, Toast.LENGTH_SHORT).show();
        }

        // Runs after a server unbind succeeds. It mirrors the local reset in searchDeviceSuccess
        // but sends no bind state over Bluetooth and simply disconnects.
        @Override
        public void unBindingDeviceSuccess() {
            Toast.makeText(context, "解绑设备成功", Toast.LENGTH_SHORT).show();
            //设备断开连接或者异常状态，无需弹出其他状态的提示
            bleTools.disconnect();
            carBindLayout.setVisibility(View.VISIBLE);
            deviceMsgContainer.setVisibility(View.GONE);
            app.session.deviceState = "未绑定设备";
            deviceStateText.setText(app.session.deviceState);
            app.session.deviceFlag=0;
            spHelper.putInt("sp_location_carbt_bind",0);
            //解绑成功不再去ota升级（解绑时（下次绑定新设备））如果要继续升级，下次绑定的时候去升级）
            spHelper.putString("sp_hb_cat1_version","null");
            if(!TextUtils.isEmpty(app.session.deviceNumber)){
                spHelper.putString("set_psw_"+app.session.deviceNumber,"0");
            }
            // Key, model and version are cleared before the save below so the stored row holds
            // empty values; isBound is set false only after the save.
            app.session.deviceVersion = "";
            app.session.deviceKey="";
            app.session.deviceModel = "";
            if (!TextUtils.isEmpty(app.session.deviceNumber)) {
                AppDatabase.getInstance(context).saveUserDevice(app.session.userName,app.session.loginId,"","",
                        app.session.deviceKey,"",true,
                        0,app.session.deviceNumber,10000, app.session.deviceModel,  app.session.deviceVersion,"我的爱车","","","0");
            }else {
                AppDatabase.getInstance(context).saveUserDevice(app.session.userName,app.session.loginId,"","",
                        app.session.deviceKey,"",true,
                        0,null,10000, app.session.deviceModel,  app.session.deviceVersion,"我的爱车","","","0");
            }

            app.session.isBound = false;
            app.session.deviceConfig=null;
            app.session.deviceState = "";
            app.session.userType=0;
            spHelper.putString("sp_t_version","default");
            app.session.deviceConfig=null;
            AppDatabase.getInstance(app).clearTable("user_sub_message");
            app.clearCacheDir();
            logoImage.setImageResource(R.mipmap.ic_logo);

            // isBound is false at this point, so the bind layout is always the one shown.
            if(!app.session.isBound){
                carBindLayout.setVisibility(View.VISIBLE);
                carUnbindLayout.setVisibility(View.GONE);
            }else {
                carBindLayout.setVisibility(View.GONE);
                carUnbindLayout.setVisibility(View.VISIBLE);
            }

        }

    };

    // 追踪点击事件
    private long lastLogClickTime = 0;
    private int logClickCount = 0;
    //设置布局控件
    private TextView cacheSizeText;
    private TextView versionCodeText;
    private RelativeLayout bindLayout;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout permissionLayout;
    private TextView logText;
    private RelativeLayout logSwitchLayout;
    public MineFragment() {
        // Required empty public constructor
    }

    /**
     * Finds the settings rows and wires their listeners. It must run after updateManager is set in
     * onCreateView, because the update row uses it when tapped.
     */
    private void initSettingsViews() {
        // Kept as a local because the update-check listener below captures it to hide the spinner
        // again.
        LoadingView loadingView =rootView.findViewById(R.id.load_view);
        cacheSizeText = rootView.findViewById(R.id.cache_file_size);
        clearCacheLayout = rootView.findViewById(R.id.clear_cache);
        logText = rootView.findViewById(R.id.log);
        logSwitchLayout = rootView.findViewById(R.id.log_switch);
        permissionLayout = rootView.findViewById(R.id.lin_permiss);
        permissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(getActivity(), PermissActivity.class);
                // NEW_TASK is added to each activity start from this row; the modify-password row
                // does the same.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        versionCodeText = rootView.findViewById(R.id.version_code);
        versionCodeText.setText(getVersionName());
        // The dialog object survives view re-creation; only its title and listener are applied
        // again each time the views are set up.
        if (updateDialog == null){
            updateDialog = new UpdateDialog();
        }
        updateDialog.setTitleText("版本升级确认");
        updateDialog.setOnUpdateListener(this);
        //退出登录
        rootView.findViewById(R.id.un_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The operation log and the user update both read userName and loginId from the
                // session, so they must run before session.clear() wipes them.
                if (app.session.isLoggedIn)     //当前处于登录状态
                {
                    AppDatabase.getInstance(getActivity()).insertLog(new OperationLog(app.session.userName, app.session.loginId, "退出登录", System.currentTimeMillis()), 1);
                    Toast.makeText(getActivity(), "退出登录", Toast.LENGTH_SHORT).show();

                    AppDatabase.getInstance(getActivity()).updateUser(app.session.userName, app.session.loginId, "", null);
                    app.session.clear();

                    //退出关闭链接
                    HttpLink.getInstance(getActivity()).setLoginInfo("", 0);
                } else {
                    Toast.makeText(getActivity(), "当前没有登录", Toast.LENGTH_SHORT).show();
                }


            }
        });

        //修改密码
        rootView.findViewById(R.id.modify_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.session.isLoggedIn) {
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    intent.putExtra("modify", "modify");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "您当前还没有登录账号", Toast.LENGTH_SHORT).show();
                }

            }
        });

        rootView.findViewById(R.id.online_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner stays visible until a result arrives; only the codes -1, 0, 1, 2 and
                // 6 hide it again.
                loadingView.setVisibility(View.VISIBLE);
                //检查前置空
                updateManager.updateInfo = null;
                updateManager.checkUpdate(new UpdateManage.UPdateChekLissenner() {
                    @Override
                    public void updateChekResult(int result, String version) {
                        // The result may arrive off the main thread, so UI work goes through
                        // runOnUiThread, and none once the page has left its activity. Codes 0
                        // and 6 both mean already up to date; -1 is a check that failed.
                        final FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        switch (result) {
                            case -1:
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);
                                        Toast.makeText(app, "更新异常", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                            case 0:
                            case 6:
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);
                                        Toast.makeText(app, "已是最新版本", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                            case 1://有更新

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);
                                        updateDialog.setContent("版本号：" + version);
                                        // Showing a DialogFragment that is already added throws
                                        // IllegalStateException, so a repeated result only updates
                                        // the content text.
                                        if (!updateDialog.isAdded()) {
                                            updateDialog.show(activity.getSupportFragmentManager(), "update_dialog");
                                        }
                                    }
                                });
                                break;
                            case 2://正在更新中
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);
                                        Toast.makeText(app, "正在更新中", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                        }
                    }
                }, 0);

            }
        });
        //清除缓存
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The navigation-message table is cleared whether or not the file cache clear
                // succeeds, and only the file result picks the toast.
                AppDatabase.getInstance(app).clearTable("navi_message");
                if (CacheUtils.clearCache(getActivity())) {
                    Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "清除失败", Toast.LENGTH_SHORT).show();
                }
                try {
                    // The size label is refreshed after clearing; any failure is only printed, and
                    // the label keeps its old text.
                    String cacheSize = CacheUtils.getCacheSizeText(getActivity());
                    cacheSizeText.setText(cacheSize);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //日志开关控制
        logSwitchLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: taps at 1000, 1300, 1600 ms and so on. The first tap only
                        // records the time with the count at 0, and each later tap within 500 ms
                        // adds 1, so the eleventh quick tap brings the count to 10 and opens
                        // logging. Any gap of 500 ms or more resets the count to 0.
                        if (!LogUtils.isLogOpen) {
                            // 获取当前系统时间
                            long currentTime = System.currentTimeMillis();
                            // 时间间隔小于500毫秒，则增加点击次数
                            if (lastLogClickTime == 0) {
                                lastLogClickTime = currentTime;
                                logClickCount = 0;
                            } else if (currentTime - lastLogClickTime < 500) {
                                logClickCount++;
                                // 如果点击次数达到10次，则开启日志
                                if (logClickCount >= 10) {
                                    // Once logging is open, isLogOpen routes further taps to the
                                    // else branch, and onResume keeps the log label visible.
                                    logText.setVisibility(View.VISIBLE);
                                    LogUtils.openLog(getActivity());
                                }
                                lastLogClickTime = currentTime; // 更新上次点击时间
                            } else {
                                // 如果时间间隔大于500毫秒，则重置点击次数
                                lastLogClickTime = currentTime; // 更新上次点击时间
                                logClickCount = 0; // 重置点击次数
                            }
                        } else {
                            Toast.makeText(getActivity(), "日志已开启", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * Finds the device-section views, makes this fragment the click handler for most rows, sets up
     * the unbind dialog and trims the cache. It reads app and session state, so onAttach must
     * already have run.
     */
    private void initMainViews() {
        logoImage = rootView.findViewById(R.id.ic_logo);
        FrameLayout headerButton=rootView.findViewById(R.id.header_btn);
        userNameText = rootView.findViewById(R.id.user_name);


        deviceStateText=rootView.findViewById(R.id.device_state);

        carBindLayout=rootView.findViewById(R.id.car_bind);


        deviceMsgContainer=rootView.findViewById(R.id.device_msg_container);


        RelativeLayout protectSettings=rootView.findViewById(R.id.protect_setting);
        RelativeLayout shockSettings=rootView.findViewById(R.id.shock_setting);
        RelativeLayout fencing=rootView.findViewById(R.id.electronic_fence);
        LinearLayout userGuide =rootView.findViewById(R.id.user_guide);
        LinearLayout troubleshooting=rootView.findViewById(R.id.troubleshooting);
        LinearLayout theftReport=rootView.findViewById(R.id.theft_report);
        LinearLayout onlineService=rootView.findViewById(R.id.online_service);
        RelativeLayout carXufeiLayout = rootView.findViewById(R.id.car_xufei);
        // The renewal row is made visible and clickable only when getDeviceType() is 1; otherwise
        // it keeps the layout's visibility and has no listener.
        if(app.getDeviceType()==1){
            carXufeiLayout.setVisibility(View.VISIBLE);
            carXufeiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!app.session.isBound){
                        ToastUtils.showToast(context,"未绑定设备", Gravity.CENTER);
                        return ;
                    }
                    startActivity(new Intent(context, XufeiActivity.class));
                }
            });
        }


        deviceMsgButton=rootView.findViewById(R.id.device_msg);
        carUnbindLayout=rootView.findViewById(R.id.car_unbind);
        // The visibility chosen here is only a starting point; onStart and onResume set it again
        // from the session every time the page is shown.
        if(!app.session.isBound){//没有绑定设备
            carBindLayout.setVisibility(View.VISIBLE);
            carUnbindLayout.setVisibility(View.GONE);
        }else {
            carBindLayout.setVisibility(View.GONE);
            carUnbindLayout.setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.car_gyangli).setOnClickListener(this);
        rootView.findViewById(R.id.car_device_reset).setOnClickListener(this);
        // Enabled only for wifiMode 1; otherwise the reset row keeps the enabled state from the
        // layout, although its click handler checks wifiMode again.
        if(app.wifiMode==1){
            rootView.findViewById(R.id.car_device_reset).setEnabled(true);
        }
        rootView.findViewById(R.id.car_wenti).setOnClickListener(this);



        msgSettingButton=rootView.findViewById(R.id.msg_setting);

        headerButton.setOnClickListener(this);
        carBindLayout.setOnClickListener(this);

        protectSettings.setOnClickListener(this);
        shockSettings.setOnClickListener(this);
        fencing.setOnClickListener(this);
        userGuide.setOnClickListener(this);
        troubleshooting.setOnClickListener(this);
        theftReport.setOnClickListener(this);
        onlineService.setOnClickListener(this);


        deviceMsgButton.setOnClickListener(this);
        carUnbindLayout.setOnClickListener(this);

        msgSettingButton.setOnClickListener(this);
        // Created once and reused; because this fragment is its listener, confirm leads to
        // onConfirmClick and cancel to onCancelClick.
        if (unbindDialog == null){
            unbindDialog = new CustomDialog(getActivity());
        }
        unbindDialog.setTitleText("解绑确认");
        unbindDialog.setOnDialogActionClickListener(this);
        // Returning true consumes the long press, so a long press on the unbind row does nothing
        // and no click follows it.
        carUnbindLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // When the size from CacheUtils.getCacheSize exceeds 300, in that method's unit, the cache
        // is cleared at view setup without a toast.
        long size=CacheUtils.getCacheSize(context);
        if(size>300) {//文件缓存超过300m   则清空缓存
            CacheUtils.clearCache(context);
        }

    }

    /**
     * Sets up in a fixed order: the update manager, the stored vehicle configuration, the device
     * controller, then the views and the Bluetooth listener. The device controller must exist
     * before initMainViews, because its rows can start an unbind. These steps rerun on every call,
     * even when rootView is reused.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_mine_new, container,false);
        }

        updateManager = UpdateManage.getInstance(app);

        //车辆配置
        String json=app.getSpHelper().getString("sp_json_type","default");
        // "default" is the fallback when nothing is stored, so parsing is skipped. Keys missing
        // from the JSON become 0 through optInt, and a parse failure is only logged, leaving the
        // app.card* fields with their previous values.
        if(!json.equals("default")){
            try {
                jsonConfig=new JSONObject(json);
                app.cardJsonVersion = jsonConfig.optInt("card_jsonversion",0);
                app.cardAutoFlame = jsonConfig.optInt("card_autoFlame",0);
                app.cardWarnType = jsonConfig.optInt("card_warnType",0);
                app.cardCarFindType = jsonConfig.optInt("card_carFindType",0);
                app.cardCarBtConnect = jsonConfig.optInt("card_carbtConnect",0);
                app.cardStartType = jsonConfig.optInt("card_startType",0);

                LogUtils.o("CarSet","-----mjsonUpdate---- " +jsonConfig.toString());

            } catch (Exception e) {
                LogUtils.i("CarSet","-----mjsonUpdate----"+e.getMessage());
            }
        }

        //绑定设备
        deviceController = new DeviceController(app, deviceCallback);

        initMainViews();
        initSettingsViews();


        //蓝牙监听
        bleTools.addBleListener(bleListener, getActivity().getLocalClassName());

        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        app=(PhoneApplication)((BaseActivity)context).getApplication();
        spHelper=app.getSpHelper();
        bleTools=app.getBleCTools();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        bleTools.removeBleListener(bleListener, getActivity().getLocalClassName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bind_device_container:
            case R.id.car_bind:

                Intent intent=new Intent(context, BindingDeviceActivity.class);

                startActivity(intent);

                break;
            case R.id.car_gyangli:
            case R.id.device_msg:
                // Sub-users are turned away before the bound check, so they see the sub-user toast
                // even when no device is bound.
                if(app.session.userType==1){
                    Toast.makeText(context, "子用户不支持", Toast.LENGTH_SHORT).show();
                    return;
                }
                //设备信息
                if(!app.session.isBound){
                    Toast.makeText(context, "请先绑定车辆", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent deviceMsgIntent=new Intent(context, DeviceMsgActivity.class);
                startActivity(deviceMsgIntent);
                break;
            case R.id.car_device_reset:
                // A Bluetooth connection is checked first; only with wifiMode 1 is command 26 sent
                // with argument 0, and any other mode shows a not-supported toast.
                if(!bleTools.isConnected()){
                    Toast.makeText(app, "蓝牙未连接", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(app.wifiMode==1) {
                    bleTools.sendCommand(26,0);
                }else {
                    Toast.makeText(context, "暂不支持", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.electronic_fence:
                //手动设防
                Toast.makeText(context, "暂不支持", Toast.LENGTH_SHORT).show();
                break;
            case R.id.shock_setting:
                // The checks run in order: connection, then binding, then the sub-user block, so
                // the first failing condition picks the toast.
                if(bleTools.isConnected()) {
                    if(app.session.isBound){
                        if(app.session.userType==1){
                            Toast.makeText(context, "子用户不支持设置", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startActivity(new Intent(context, CarSetActivity.class));
                    }else {
                        Toast.makeText(context, "请先绑定设备", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(context, "请先连接蓝牙设备", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.troubleshooting:
                //故障检修
                String troubleshootingUrl = "http://203.0.113.10:8099/" + app.getModelCode() + "/fault_index.html";
                Intent troubleshootingIntent = new Intent(context, WebViewActivity.class);
                troubleshootingIntent.putExtra("web_url", troubleshootingUrl);
                startActivity(troubleshootingIntent);
                break;
            case R.id.protect_setting:
                //保养设置
                Toast.makeText(context, "暂不支持", Toast.LENGTH_SHORT).show();
                break;
            case R.id.user_guide:
                //用户手册
                Intent guideIntent = new Intent(context, WebViewActivity.class);
                String userGuideUrl = "http://203.0.113.10:8099/hebuUserBook.html";
                guideIntent.putExtra("web_url", userGuideUrl);
                startActivity(guideIntent);
                break;

            case R.id.car_unbind:
            case R.id.un_Binding:
                // The content text is rebuilt with the current device nickname on every tap. Both
                // the sub-user and main-user branches show the dialog only when it is not already
                // showing, so repeated taps never stack it.
                unbindDialog.setContentText("确定解绑该设备?\n"+app.session.deviceNickname);
                if(app.session.userType==1){//子用户
                    if(!unbindDialog.isShowing()) {
                        unbindDialog.show();
                    }
                }else {//主用户
                if(!unbindDialog.isShowing()) {
                    unbindDialog.show();
                }
                }
                break;
            case R.id.online_service:
                //在线客服
                String onlineServiceUrl = "http://203.0.113.10:8099/" + app.getModelCode() + "/online_server.html";
                Intent onlineServiceIntent = new Intent(context, WebViewActivity.class);
                onlineServiceIntent.putExtra("web_url", onlineServiceUrl);
                startActivity(onlineServiceIntent);
                break;
            case R.id.car_wenti:
            case R.id.theft_report:
                //盗抢报告
                Intent theftReportIntent = new Intent(context, WebViewActivity.class);
                theftReportIntent.putExtra("web_url", "http://203.0.113.10:8099/common_problem_index.html");
                startActivity(theftReportIntent);
                break;
            case R.id.msg_setting:

                // The itinerary report opens only in the test environment; elsewhere the row shows
                // a not-supported toast.
                if(app.isTestEnvironment()){
                    startActivity(new Intent(context, ItineraryReportActivity.class));
                }else {
                    Toast.makeText(context, "暂不支持", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.header_btn:
                startActivity(new Intent(context, SettingActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LogUtils.isLogOpen) {
            logText.setVisibility(View.VISIBLE);
        } else {
            logText.setVisibility(View.GONE);
        }
        try {
            String cacheSize = CacheUtils.getCacheSizeText(getActivity());
            // A size text ending in "GB" triggers an immediate clear and a fresh read, so the
            // label shows the size after clearing. Any exception is only printed.
            if (cacheSize!=null && cacheSize.endsWith("GB")) {
                CacheUtils.clearCache(getActivity());
                cacheSize = CacheUtils.getCacheSizeText(getActivity());
            }
            cacheSizeText.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if(app.session.isLoggedIn) {
            userNameText.setText(app.session.userName);
            // Outside the test environment the state label shows the user's role; in the test
            // environment the label title is renamed and the text shows the device state.
            if(!app.isTestEnvironment()){
                if(app.session.userType==1){
                    deviceStateText.setText("子用户");
                }else {
                    deviceStateText.setText("主用户");
                }

            }else {
                TextView typeStateText=rootView.findViewById(R.id.user_type);
                typeStateText.setText("车辆状态");
                if(app.session.isBound) {
                    deviceStateText.setText(app.session.deviceState);
                }else{
                    deviceStateText.setText("未绑定设备");
                }
            }

        }else {
            userNameText.setText("未登录");
            deviceStateText.setText("未登录");
            carBindLayout.setVisibility(View.GONE);
            carUnbindLayout.setVisibility(View.GONE);
        }

        // This block runs after the login check, so for a non-sub-user it overrides the GONE set
        // in the logged-out branch. Example: a bound main user ends with the bind layout GONE, the
        // unbind row VISIBLE and the message container VISIBLE; a sub-user always gets the unbind
        // row and the message container.
        if(app.session.userType!=1) {
            carBindLayout.setVisibility(app.session.isBound ? View.INVISIBLE : View.VISIBLE);
            deviceMsgContainer.setVisibility(app.session.isBound ? View.VISIBLE : View.INVISIBLE);
            if (!app.session.isBound) {//没有绑定设备
                carBindLayout.setVisibility(View.VISIBLE);
                carUnbindLayout.setVisibility(View.GONE);
            } else {
                carBindLayout.setVisibility(View.GONE);
                carUnbindLayout.setVisibility(View.VISIBLE);
            }
        }else {
            carBindLayout.setVisibility(View.GONE);
            carUnbindLayout.setVisibility(View.VISIBLE);
            deviceMsgContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //设备头像
        if(app.session.isBound){
            String path=context.getExternalCacheDir().getParent()+"/"+ FTPContants.LOGO_NAME+"/"+ ImageUtils.LOGO_FILE;
            app.showDeviceImage(path,logoImage,context);
        }else {
            logoImage.setImageResource(R.mipmap.ic_logo);
        }
        if(!app.session.isBound){//没有绑定设备
            carBindLayout.setVisibility(View.VISIBLE);
            carUnbindLayout.setVisibility(View.GONE);
        }else {
            carBindLayout.setVisibility(View.GONE);
            carUnbindLayout.setVisibility(View.VISIBLE);
        }
        if(app.session.userType==1){
            carBindLayout.setVisibility(View.GONE);
            carUnbindLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfirmClick() {

        // Nothing happens when loginId is empty.
        if(!TextUtils.isEmpty(app.session.loginId)){
            if(app.session.userType==1){
                //子用户解绑
                Toast.makeText(context, "子用户解绑设备成功", Toast.LENGTH_SHORT).show();
                carBindLayout.setVisibility(View.VISIBLE);
                deviceMsgContainer.setVisibility(View.GONE);
                app.session.deviceState = "未绑定设备";
                deviceStateText.setText("未绑定设备");
                // The stored sub-user id is replaced with the string "null", not removed.
                app.getSpHelper().putString("sp_phone_sub_user_id","null");
                if(!TextUtils.isEmpty(app.session.deviceNumber)){
                    spHelper.putString("set_psw_"+app.session.deviceNumber,"0");
                }
                app.session.isBound = false;
                app.session.deviceState = "";
                app.session.userType=0;
                // isBound was just set false, so the bind layout is always shown.
                if(!app.session.isBound){//没有绑定设备
                    carBindLayout.setVisibility(View.VISIBLE);
                    carUnbindLayout.setVisibility(View.GONE);
                }else {
                    carBindLayout.setVisibility(View.GONE);
                    carUnbindLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
            // prepareUnbind runs before loginId is checked again, and the branch then matches the
            // one in the handler: search first when pairing is off, otherwise unbind the stored
            // deviceId.
            app.prepareUnbind();
            if (!TextUtils.isEmpty(app.session.loginId)) {
                if (!app.isPairingEnabled(app.session.loginId)) {//已登录的用户绑定的设备扫描没有配对
                    deviceController.searchDevice(Integer.parseInt(app.getLoginId()),0);
                } else {
                    deviceController.unBindingDevice(Integer.parseInt(app.getLoginId()), app.session.deviceId);
                }
            }

        }

    }

    @Override
    public void onCancelClick() {
        unbindDialog.dismiss();
    }

    @Override
    public void onTextTitleClick() {
    }

    @Override
    public void onConfirm() {
        Toast.makeText(getActivity(), "开始更新", Toast.LENGTH_SHORT).show();
        updateManager.startUpdate(new UpdateManage.UPdateLissenner() {
            @Override
            public void updateState(int state, String msg) {
                // After the page has left its activity only the update time is still saved.
                final FragmentActivity activity = getActivity();
                switch (state) {
                    case -1:
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "更新失败", Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;
                    case 1:
                        // The update time is saved on success here and also when the user cancels
                        // in onCancel, so both outcomes record it.
                        spHelper.putLong("sp_update_app_time", System.currentTimeMillis());
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "更新成功", Toast.LENGTH_SHORT).show();
                                versionCodeText.setText(getVersionName());
                            }
                        });

                        break;
                    case 3:
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Created only on the first progress report and reused, so later
                                // reports just move the bar. A null click listener is passed.
                                if (progressDialog == null) {
                                    progressDialog = new ProgressDialogView(activity);
                                    progressDialog.setTitleText("下载更新中");
                                    progressDialog.setClickListener(null);
                                }
                                // msg must hold a decimal integer, or Integer.valueOf throws
                                // NumberFormatException inside this UI-thread task.
                                progressDialog.setProgress(Integer.valueOf(msg), "apk");
                                if (!progressDialog.isShowing()) {
                                    progressDialog.show();
                                }
                            }
                        });

                        break;
                }
            }
        }, 0);


    }

    @Override
    public void onCancel() {
        updateDialog.dismiss();
        spHelper.putLong("sp_update_app_time", System.currentTimeMillis());
    }
    /**
     * Returns the installed package's versionName, or null when the package lookup throws
     * NameNotFoundException; it reaches the package manager through getActivity(), so the fragment
     * must be attached.
     */
    private String getVersionName() {
        // 获取packageManager的实例
        PackageManager packageManager = null;
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        String version = null;
        try {
            packageManager = getActivity().getPackageManager();
            packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
}
