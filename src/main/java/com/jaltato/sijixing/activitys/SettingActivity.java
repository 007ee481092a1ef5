/*
 * Settings screen that ties each row of activity_setting to an action: logging out or deleting the
 * account, changing the password, checking for and installing an app update, clearing the cache,
 * switching JPush on or off, opening web pages and other settings screens, and unlocking the log
 * view. onCreate sets the update manager, database and preference helper first, then runs
 * initViews and initClickListeners, and the handlers depend on those fields already being set.
 * Login state lives in mApplication.session; the logout paths read from it first and clear it
 * last. An update runs as a chain: a click checks storage permission, checkUpdate reports a
 * result, updateDialog is shown, and its buttons call this activity's onConfirm or onCancel to
 * start or postpone the download.
 */
package com.jaltato.sijixing.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.sijixing.R;
import com.jaltato.sijixing.bean.OperationLog;
import com.jaltato.sijixing.db.AppDatabase;
import com.jaltato.sijixing.http.ApiClient;
import com.jaltato.sijixing.http.HttpLink;
import com.jaltato.sijixing.log.LogUtils;
import com.jaltato.sijixing.update.UpdateManage;
import com.jaltato.sijixing.utils.CacheUtils;
import com.jaltato.sijixing.utils.SpHelper;
import com.jaltato.sijixing.views.CustomDialog;
import com.jaltato.sijixing.views.CustomPromissDialog;
import com.jaltato.sijixing.views.LoadingView;
import com.jaltato.sijixing.views.ProgressDialogView;
import com.jaltato.sijixing.views.UpdateDialog;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements UpdateDialog.onUpdateListener{

    private Button logoutButton;
    private RelativeLayout modifyPasswordLayout;
    private TextView versionCodeView;
    private RelativeLayout onlineUpdateLayout;
    private ImageView backButton;
    /**
     * Shared instance taken from UpdateManage.getInstance in onCreate; its updateInfo is reset
     * before every check.
     */
    private UpdateManage updateManager;
    private Switch pushSwitch;
    /**
     * Set from the application in onCreate; onCancel and the success branch of onConfirm write the
     * time of the last update through it.
     */
    private SpHelper spHelper = null;
    /**
     * Created once in initViews and reused for every check; this activity is its listener, so the
     * dialog's buttons land in onConfirm and onCancel.
     */
    private UpdateDialog updateDialog;
    private LoadingView loadingView;
    private TextView cacheSizeView;
    private RelativeLayout clearCacheLayout;
    private AppDatabase dbHelper;
    private TextView logView;
    private RelativeLayout logSwitchLayout;
    /**
     * Time of the previous tap on the log row, 0 until the first tap; it works with logClickCount
     * to detect a run of quick taps.
     */
    private long lastLogClickTime = 0;
    /**
     * Number of taps that each came less than 500 ms after the tap before; 10 opens the log.
     */
    private int logClickCount = 0;
    private ProgressDialogView progressDialog;
    /**
     * Built lazily by requestStoragePermission and reused; onRequestPermissionsResult forwards
     * each known request code's result to it.
     */
    private CustomPromissDialog permissionDialog;
    private RelativeLayout colorLayout;//氛围灯
    private RelativeLayout wxPushLayout;//微信推送
    /**
     * Built on the first call to showLogoutDialog; later calls only replace its message text.
     */
    private CustomDialog confirmDialog;
    private RelativeLayout permissionLayout; //权限设置
    private RelativeLayout otaLayout;//OTA升级布局

    /**
     * 获取版本名称
     */
    private String getVersionName() {
        // Asks the package manager for this app's own package info and returns its versionName, or
        // null when NameNotFoundException is thrown; the caller passes the result straight to a
        // TextView.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            return packageInfo.versionName;
        }
        return null;
    }
    /**
     * 初始化点击事件监听器
     */
    private void initClickListeners() {
        // Must run after initViews, because every listener here is attached to a field that
        // initViews fills in and would otherwise still be null.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //注销
                if(mApplication.session.isLoggedIn){
                    // The steps run in this order because the record, the preference key and
                    // updateUser all read userName and loginId from the session, which clear()
                    // wipes a few lines down.
                    dbHelper.insertLog(new OperationLog(mApplication.session.userName,mApplication.session.loginId,"退出登录",System.currentTimeMillis()),1);//记录退出登录
                    Toast.makeText(SettingActivity.this, "退出登录", Toast.LENGTH_SHORT).show();
                    // Setting this per-user flag back to 0 makes the WeChat push row send a fresh
                    // login request the next time it is clicked.
                    mApplication.getSpHelper().putInt("fxft_login_"+mApplication.session.userName, 0);
                    AppDatabase.getInstance(SettingActivity.this).updateUser(mApplication.session.userName, mApplication.session.loginId, "", null);
                    mApplication.session.clear();
                    // The HTTP helper's login info is reset too, to an empty string and 0, so
                    // later requests from it no longer carry this login.
                    HttpLink.getInstance(SettingActivity.this).setLoginInfo("", 0);
                    finish();
                }else{
                    Toast.makeText(SettingActivity.this, "当前没有登录", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.app_pro_yinsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy page opens in WebViewActivity, which receives the address through
                // the web_url extra.
                Intent intent = new Intent(SettingActivity.this,WebViewActivity.class);
                intent.putExtra("web_url","http://203.0.113.10:8099/userfile.html");
                startActivity(intent);
            }
        });
        // The account deletion row's visibility is decided once, from the login state when the
        // screen is created; the click handler below checks the state again on each tap.
        if(mApplication.session.isLoggedIn){
            findViewById(R.id.un_rigste_access).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.un_rigste_access).setVisibility(View.GONE);
        }
        findViewById(R.id.un_rigste_access).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mApplication.session.isLoggedIn){
                    showLogoutDialog("注销用户会删除所有信息，确定注销？");
                }else{
                    Toast.makeText(SettingActivity.this,"当前没有登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        modifyPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApplication.session.isLoggedIn) {
                    Intent intent = new Intent(SettingActivity.this, RegisterActivity.class);
                    intent.putExtra("modify","modify");
                    startActivity(intent);
                } else {
                    Toast.makeText(SettingActivity.this, "您当前还没有登录账号", Toast.LENGTH_SHORT).show();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        onlineUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before Android 6.0 (M) the storage permission is granted at install time, so the
                // runtime check only applies from M on. Without the permission, the click only
                // opens the request dialog, and the user must tap the row again after granting it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission();
                        return;
                    }
                }
                // Each handled result type below hides the loading view again once the check
                // reports back.
                loadingView.setVisibility(View.VISIBLE);
                // The manager is a shared instance, so any update info from an earlier check is
                // cleared before a new check starts.
                updateManager.updateInfo = null;
                updateManager.checkUpdate(new UpdateManage.UPdateChekLissenner() {
                    @Override
                    public void updateChekResult(int type, final String version) {
                        // Each branch posts its view changes through runOnUiThread, so the views
                        // are touched on the main thread whatever thread delivers the callback.
                        switch (type) {
                            case 0://最新版本
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);
                                        Toast.makeText(mApplication, "已是最新版本", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                            case 1://可以更新

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);
                                        updateDialog.setContent("版本号：" + version);
                                        // isAdded stops the same DialogFragment instance from
                                        // being shown a second time while it is still attached,
                                        // for example when the row is tapped again during a
                                        // pending update prompt.
                                        if (!updateDialog.isAdded()) {
                                            updateDialog.show(getSupportFragmentManager(), "update_dialog");
                                        }
                                    }
                                });

                                break;
                            case 2://更新中
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);
                                        Toast.makeText(mApplication, "正在更新中", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                break;
                            // A read failure (-1) and result type 6 share the same message.
                            case -1://读取失败
                            case 6:

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);
                                        Toast.makeText(mApplication, "请重新扫码下载更新", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                break;
                        }
                    }
                }, 0);
            }
        });

        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navi_message table is cleared along with the cached files. The toast reports
                // only the result of clearCache.
                AppDatabase.getInstance(mApplication).clearTable("navi_message");
                boolean cleared = CacheUtils.clearCache(SettingActivity.this);
                if (cleared) {
                    Toast.makeText(SettingActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingActivity.this, "清除失败", Toast.LENGTH_SHORT).show();
                }
                // The size is read again after clearing so the row shows what remains; an
                // exception from getCacheSizeText is only printed, and the old text stays.
                try{
                 cacheSizeView.setText(CacheUtils.getCacheSizeText(SettingActivity.this));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        logSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ten quick taps open the log. The first tap ever only records its time. Each
                // later tap within 500 ms of the one before adds 1 to logClickCount, and a slower
                // tap sets the count back to 0. Example: with taps 300 ms apart, the 2nd tap gives
                // count 1 and the 11th tap gives count 10, which shows the log label and calls
                // openLog.
                if (!LogUtils.isLogOpen) {
                    if (lastLogClickTime == 0) {
                        lastLogClickTime = System.currentTimeMillis();
                        logClickCount = 0;
                    } else {
                        long now = System.currentTimeMillis();
                        // The gap is measured from the previous tap and not from the first tap, so
                        // a run can last any length as long as each gap stays under 500 ms.
                        if ((now - lastLogClickTime) < 500) {
                            logClickCount++;
                            if (logClickCount >= 10) {
                                logView.setVisibility(View.VISIBLE);
                                LogUtils.openLog(SettingActivity.this);
                            }
                            lastLogClickTime = System.currentTimeMillis();
                        } else {
                            lastLogClickTime = System.currentTimeMillis();
                            logClickCount = 0;
                        }
                    }
                } else {
                    Toast.makeText(SettingActivity.this, "日志已开启", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * 请求存储权限
     */
    private void requestStoragePermission() {
        // The dialog is refilled on every call. The old permission list is cleared before the
        // storage entry is added, so repeated taps do not list the entry twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (permissionDialog == null) {
                    permissionDialog = new CustomPromissDialog(this);
                }
                permissionDialog.clearPermissions();
                permissionDialog.setTitleText("储存权限申请");
                permissionDialog.setCancelable(true);
                permissionDialog.setMode(1);
                permissionDialog.setMessageText(getResources().getString(R.string.app_name) + "需要储存权限才能使用相关功能");
                // 33 is the request code that onRequestPermissionsResult routes back to this
                // dialog as the storage result.
                permissionDialog.addPermission("储存权限", "用于更新和升级--始终允许", Manifest.permission.WRITE_EXTERNAL_STORAGE, 33);
                permissionDialog.showDialog();
            }
        }
    }
    /**
     * 初始化视图组件
     */
    private void initViews() {
        // Finds every view, attaches the listeners that need only application state, and sets up
        // the update dialog with this activity as its listener; initClickListeners relies on the
        // fields set here.
        colorLayout = findViewById(R.id.lin_color);
        colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, LampActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               startActivity(intent);
            }
        });
        wxPushLayout = findViewById(R.id.lin_wx_tuisong);
        // The WeChat push row is made visible only when remote mode is 1; in any other mode it
        // keeps whatever visibility the layout gives it.
        if(mApplication.getRemoteMode()==1){
            wxPushLayout.setVisibility(View.VISIBLE);
        }
        wxPushLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of 0 for this account's flag leads to a login request. Any other value
                // is passed as the first argument of fxftBind, which is sent only while the
                // bind flag for deviceNumber is still 0. The page opens in every case, without waiting
                // for either request.
                int fxftUserId = mApplication.getSpHelper().getInt("fxft_login_"+mApplication.session.userName,0);
                if(fxftUserId==0){
                    ApiClient.getInstance(mApplication).fxftLogin(mApplication.session.userName,mApplication.session.token,null);
                }
                else{
                    if(mApplication.getSpHelper().getInt("fxft_bind_"+mApplication.session.deviceNumber,0)==0){
                       ApiClient.getInstance(mApplication).fxftBind(fxftUserId,mApplication.session.deviceNumber,mApplication.session.bindName,null);
                    }
                }
                // The page opens straight after the login or bind call is sent; the null last
                // argument means no callback waits for the reply.
                Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                intent.putExtra("web_url", "http://203.0.113.10:8099/wxtuisong.html");
                intent.putExtra("web_title", "微信推送");
                startActivity(intent);
            }
        });
        permissionLayout = findViewById(R.id.lin_permiss_set);
        permissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, PermissActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        otaLayout = findViewById(R.id.lin_ota_update);
        otaLayout.setVisibility(View.GONE);//隐藏OTA升级入口
        otaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, OTAToolsActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout root = this.findViewById(R.id.root);
        root.setBackgroundColor(getResources().getColor(R.color.colorSettingPager));

        TextView titleView = this.findViewById(R.id.title);
        titleView.setText("设置");

        logoutButton = findViewById(R.id.un_login);
        versionCodeView = findViewById(R.id.version_code);
        modifyPasswordLayout = findViewById(R.id.modify_password);
        backButton = findViewById(R.id.back);
        onlineUpdateLayout = findViewById(R.id.online_update);
        pushSwitch = findViewById(R.id.push_switch);
        if(mApplication.getDeviceType()==1){
            pushSwitch.setVisibility(View.VISIBLE);
        }
        else{
            pushSwitch.setVisibility(View.VISIBLE);
        }

        // The switch starts from JPush's own stopped state, not from a saved preference, and each
        // change calls resumePush or stopPush directly, so the two always stay in step.
        pushSwitch.setChecked(!JPushInterface.isPushStopped(mApplication));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//打开
                    JPushInterface.resumePush(mApplication);
                } else {
                    JPushInterface.stopPush(mApplication);
                }
            }
        });
        final TextView registrationView = findViewById(R.id.tv1);
        // A long press replaces the label with the JPush registration ID; TextUtils.isEmpty also
        // treats a null ID as not yet registered and shows a toast instead.
        registrationView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String rid = JPushInterface.getRegistrationID(mApplication);
                if(TextUtils.isEmpty(rid)){
                    Toast.makeText(mApplication,"推送未注册成功",Toast.LENGTH_SHORT).show();
                }else{
                    registrationView.setText(rid);
                }
                return true;
            }
        });
        loadingView = findViewById(R.id.load_view);
        cacheSizeView = findViewById(R.id.cache_file_size);
        clearCacheLayout = findViewById(R.id.clear_cache);
        logView = findViewById(R.id.log);
        logSwitchLayout = findViewById(R.id.log_switch);

        // getVersionName can return null, and TextView shows null as empty text.
        versionCodeView.setText(getVersionName());
        // The null check keeps a single dialog instance, so the listener and title are set on the
        // same object the update flow shows.
        if (updateDialog == null) {
            updateDialog = new UpdateDialog();
        }
        updateDialog.setTitleText("版本升级确认");
        updateDialog.setOnUpdateListener(this);
    }

    /**
     * 注销账号确认
     */
    private void showLogoutDialog(final String content) {

        // The dialog and its listener are built only once; because content is captured when the
        // listener is made, later calls set the new text through setContentText.
        if(confirmDialog==null){
            confirmDialog = new CustomDialog(this);
            confirmDialog.setTitleText("提示");
            confirmDialog.setContentText(content);
            confirmDialog.setConfirmText("确定");
            confirmDialog.setCancelText("取消");
            confirmDialog.setOnDialogActionClickListener(new CustomDialog.OnDialogActionClickListener() {
                @Override
                public void onConfirmClick() {
                    // Follows the logout button's steps in the same order, reading the session
                    // before clear() wipes it, but also saves the user name under
                    // sp_phone_user_register first and leaves the fxft login flag as it is. An
                    // exception stops the remaining steps.
                    try {
                        mApplication.getSpHelper().putString("sp_phone_user_register", mApplication.session.userName);
                        Toast.makeText(SettingActivity.this, "注销账户", Toast.LENGTH_SHORT).show();
                        dbHelper.insertLog(new OperationLog(mApplication.session.userName, mApplication.session.loginId, "退出登录", System.currentTimeMillis()),1);//记录退出登录
                        AppDatabase.getInstance(SettingActivity.this).updateUser(mApplication.session.userName, mApplication.session.loginId, "", null);
                        mApplication.session.clear();
                        HttpLink.getInstance(SettingActivity.this).setLoginInfo("", 0);
                        finish();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onCancelClick() {

                }

                @Override
                public void onTextTitleClick() {

                }
            });
        }else{
            confirmDialog.setContentText(content);
        }
        // show can throw when the activity window is no longer valid, such as while it is
        // finishing, so such an error is logged instead of ending the app.
        try {
            if (!confirmDialog.isShowing()) {
                confirmDialog.show();
            }
        } catch (Exception e) {
            LogUtils.i("mDialogUserHini", "---bt dialog erorr---" + e.getMessage());
        }
    }

    @Override
    public void onCancel() {
        updateDialog.dismiss();
        spHelper.putLong("sp_update_app_time", System.currentTimeMillis());
    }

    @Override
    public void onConfirm() {
        Toast.makeText(this, "开始更新", Toast.LENGTH_SHORT).show();
        updateManager.startUpdate(new UpdateManage.UPdateLissenner() {
            @Override
            public void updateState(int status, final String message) {
                switch (status) {
                    case 1://成功
                        // The update time is saved before the UI work is posted; the version label
                        // is then read again from the package manager to show the installed
                        // version.
                        spHelper.putLong("sp_update_app_time", System.currentTimeMillis());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SettingActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                                versionCodeView.setText(getVersionName());
                            }
                        });

                        break;
                    case -1:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SettingActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;
                    case 3://下载百分比
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The progress dialog is created on the first progress event and
                                // reused for the rest. message goes through Integer.valueOf, so it
                                // must hold a plain integer such as "42", or a
                                // NumberFormatException is thrown.
                                if (progressDialog == null) {
                                    progressDialog = new ProgressDialogView(SettingActivity.this);
                                    progressDialog.setTitleText("下载更新中");
                                    progressDialog.setClickListener(null);
                                }
                                progressDialog.setProgress(Integer.valueOf(message), "apk");
                                if (!(progressDialog.isShowing())) {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_setting);
        ImmersionBar.with(this).statusBarColor(R.color.colorSettingPager).init();
        updateManager = UpdateManage.getInstance(getApplicationContext());
        dbHelper = AppDatabase.getInstance(SettingActivity.this);
        spHelper = mApplication.getSpHelper();
        initViews();
        initClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 权限申请结果交给权限对话框处理
        if (requestCode == 32) {
            // grantResults can be empty when the request is interrupted, so its length is checked
            // before reading the first entry. An empty array counts as a denial, 0, and a grant is
            // passed as 1.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionDialog.onPermissionResult(32, 1);
            } else {
                permissionDialog.onPermissionResult(32, 0);
            }
        } else if (requestCode == 35) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionDialog.onPermissionResult(35, 1);
            } else {
                permissionDialog.onPermissionResult(35, 0);
            }
        } else if (requestCode == 34) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionDialog.onPermissionResult(34, 1);
            } else {
                permissionDialog.onPermissionResult(34, 0);
            }
        } else if (requestCode == 33) {//储存权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionDialog.onPermissionResult(33, 1);
            } else {
                permissionDialog.onPermissionResult(33, 0);
            }
        } else {
            // Any request code other than 32 to 35 goes to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is checked again on every resume, so the log label follows the current
        // LogUtils.isLogOpen state.
        if (LogUtils.isLogOpen) {
            logView.setVisibility(View.VISIBLE);
        } else {
            logView.setVisibility(View.GONE);
        }
        // An exception while measuring or clearing is printed, and the cache row keeps its earlier
        // text.
        try{
            String  cacheString=CacheUtils.getCacheSizeText(this);
            // A cache size reported in GB triggers an automatic clear, and the view shows the
            // size after it.
            if(cacheString!=null&&cacheString.endsWith("GB")){
                 // Unlike the clear cache row, this automatic clear leaves the navi_message table
                 // alone and shows no toast.
                 CacheUtils.clearCache(SettingActivity.this);
                 cacheString=CacheUtils.getCacheSizeText(this);
            }
            cacheSizeView.setText(cacheString);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
