/*
 * Shows the vehicle's status and sends control commands to it: ignition and arm state, battery,
 * mileage, map position and address, plus a grid of feature items. Commands go over the app's
 * shared BLE helper (bleTools) when it is connected, or otherwise through HTTP remote-control
 * requests after a confirm dialog. BLE events are turned into messages on a main-looper Handler.
 * Its cases update the shared app.session and redraw through updateCarState, which maps a state
 * number to the power, lock, motion and GPS views. Server positions are stored in
 * app.session.lastPosition by refreshCarStatus and rendered by applyCarInfo, and the address
 * arrives later in onRegeocodeSearched. onAttach must run before onCreateView, which builds views
 * and grid and starts a BLE connect or scan; onResume registers the BLE listener and onPause
 * removes it.
 */
package com.jaltato.sijixing.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Tip;
import com.jaltato.sijixing.PhoneApplication;
import com.jaltato.sijixing.R;
import com.jaltato.sijixing.activitys.BaseActivity;
import com.jaltato.sijixing.activitys.BindingDeviceActivity;
import com.jaltato.sijixing.activitys.CarSetActivity;
import com.jaltato.sijixing.activitys.ItineraryReportActivity;
import com.jaltato.sijixing.activitys.LocusActivity;
import com.jaltato.sijixing.activitys.ShowMarkActivity;
import com.jaltato.sijixing.activitys.WebViewActivity;
import com.jaltato.sijixing.bean.BoundDevice;
import com.jaltato.sijixing.bean.CarPosition;
import com.jaltato.sijixing.bean.OperationLog;
import com.jaltato.sijixing.ble.BleCTools;
import com.jaltato.sijixing.db.AppDatabase;
import com.jaltato.sijixing.ftp.FTPContants;
import com.jaltato.sijixing.http.ApiClient;
import com.jaltato.sijixing.http.interfaces.HttpResultListener;
import com.jaltato.sijixing.log.LogUtils;
import com.jaltato.sijixing.utils.AppStateManager;
import com.jaltato.sijixing.utils.CommandEncoder;
import com.jaltato.sijixing.utils.ImageUtils;
import com.jaltato.sijixing.utils.TimeUtils;
import com.jaltato.sijixing.utils.ToastUtils;
import com.jaltato.sijixing.views.CustomBindDialog;
import com.jaltato.sijixing.views.CustomDialog;
import com.jaltato.sijixing.views.CustomImageView;
import com.jaltato.sijixing.views.HBChongZhiDialaog;
import com.jaltato.sijixing.views.HintDialog;
import com.jaltato.unistepnet.main.LinkService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the click listener for the power, lock and find buttons (onClick) and as the
 * reverse-geocode listener for the address line (onRegeocodeSearched). Its methods touch views and
 * the shared app.session. That is why BLE state events are posted to the main-looper handler
 * before any view work is done.
 */
@SuppressLint("NewApi")
public class CarConditionFragment_new extends Fragment implements View.OnClickListener,
    GeocodeSearch.OnGeocodeSearchListener
{
    /**
     * Set in onAttach. Each BLE or remote command outcome is written here as an OperationLog
     * entry, and initViews reads the stored device nickname from it.
     */
    AppDatabase database;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Converts the raw latitude and longitude of a CarPosition before applyCarInfo draws the
     * marker; the address lookup uses the unconverted values instead.
     */
    private AppStateManager coordinateConverter;
    private ImageView carImage;
    /**
     * Card configuration that onCreateView parses from the preference sp_json_type. It fills
     * cardJsonVersion, seatLockSupported and cardCarFindType on the application object.
     */
    private JSONObject cardJson;
    /**
     * Selected means the engine is running: updateCarState selects it for states 1 and 4, and
     * onClick reads getMySelected to choose between remoteExtinguish and remoteIgnite. Loading
     * state 1 marks a command in flight, and the result and refusal paths set it back to 0.
     */
    CustomImageView powerButton;
    /**
     * Selected means armed and is set for STATE_ARMED. onClick disarms when it is selected and
     * arms otherwise, with the same loading-state rules as powerButton.
     */
    CustomImageView lockButton;
    private CustomImageView findButton;
    /**
     * Looked up only when getDeviceType() is 1. For other device types it stays null or is set to
     * null, which is why every map helper returns early on null.
     */
    private TextureMapView mapView;
    private CustomDialog nameDialog;
    private CustomDialog warningDialog;
    /**
     * Created lazily by showBindDialog and then kept. Its state number decides what a later
     * showBindDialog call does with it: this class sets it to 0, 3 or 5 and tests it for 1.
     */
    private CustomBindDialog bindDialog;
    private HintDialog hintDialog;
    private HBChongZhiDialaog rechargeDialog;
    Context context;
    private GridView gridView;
    /**
     * Built by buildGridItems around the gradViewInfos list itself, so edits made to that list
     * show after notifyDataSetChanged.
     */
    private CarGridAdapter adapter;
    /**
     * Feature items of the grid, one GradViewInfo each. Item clicks and refreshGridStates look
     * items up by their type field, while updateBatteryVisibility expects the seat-lock item at
     * index 0.
     */
    private ArrayList<GradViewInfo> gradViewInfos;
    PhoneApplication app;
    private ImageView batteryImage;
    private ImageView ignitionImage;
    private ImageView signalImage;
    private ImageView carLogo;
    private TextView mileageView;
    private TextView batteryView;
    private TextView bleConnectView;
    private TextView motionView;
    private TextView gpsView;
    private TextView netView;
    private TextView positionTimeView;
    private TextView addressView;
    private TextView carNameView;
    /**
     * The application's shared BLE helper, fetched in onAttach. Its public fields (authState,
     * accState, lockState, muteState, batteryLevel, voltage, mileage) are read and written
     * directly here, so BLE results and local toggles change the same values.
     */
    private BleCTools bleTools;
    /**
     * Created in initViews. If construction throws there, it stays null and applyCarInfo creates
     * it on first use.
     */
    private GeocodeSearch geocodeSearch;
    private ApiClient httpManager;
    private LinearLayout carMsgLayout;
    /**
     * Converted coordinates of the last position drawn. The address click passes them to
     * ShowMarkActivity and does nothing while this is null.
     */
    private LatLonPoint position;
    private static final String TAG = "CarConditionFragment_new";
    /**
     * Inflated once and kept, so onCreateView returns the same view tree each time and initViews
     * binds the fields to it again.
     */
    private View rootView = null;
    /**
     * State numbers stored in app.session.carState and rendered by updateCarState. The value -1 is
     * also passed: it shows the car stopped and disarmed with all buttons reset, used while BLE is
     * down or nothing is known.
     */
    private static final int STATE_RUNNING = 1;
    private static final int STATE_ARMED = 2;
    private static final int STATE_DISARMED = 3;
    private static final int STATE_RUNNING_ARMED = 4;
    /**
     * Ignition flag from the last online CarPosition, written by applyCarInfo.
     */
    private boolean accOn = false;
    private static final int DEFAULT_LEVEL = 1;
    /**
     * Passed unchanged as the timeout argument of every httpManager.remoteControl request.
     */
    private int commandTimeout = 30000;
    /**
     * Lets showBindDialog set up its dialog at most once. onCreateView clears it again only while
     * a binding is in progress.
     */
    private boolean bindDialogShown = false;
    /**
     * Set by checkConnectedCarDevice(1) when a device named like the car shows up among the
     * phone's connected Bluetooth devices. Each check clears it first and the answer comes back
     * later, so showBindDialog acts on the outcome of an earlier check.
     */
    private boolean deviceConnected = false;
    /**
     * Only bit 0 is read in this class: when set, the seat lock counts as supported, which enables
     * the seat-lock grid item and its click action. onCreateView and updateBatteryVisibility can
     * set the bit; nothing here clears it.
     */
    private int lockFlags = 6;
    /**
     * Dispatches on the clicked item's type field rather than its position, so the order of items
     * in buildGridItems can change without touching these cases.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            switch (gradViewInfos.get(position).type)
            {
                case 1:
                    if (!canOperate())
                    {
                        return;
                    }
                    // Settings need a live BLE link, a main user (userType other than 1) and a
                    // bound device, checked in that order; each failure gives its own toast.
                    if (bleTools.isConnected())
                    {
                        if (app.session.userType == 1)
                        {
                            Toast.makeText(context, "子用户不支持设置", Toast.LENGTH_SHORT)
                                .show();
                        }
                        else if (app.session.isBound)
                        {
                            Intent settingsIntent = new Intent(context,
                                CarSetActivity.class);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(settingsIntent);
                        }
                        else
                        {
                            Toast.makeText(context, "请先绑定设备", Toast.LENGTH_SHORT)
                                .show();
                        }
                    }
                    else
                    {
                        Toast.makeText(context, "请先连接蓝牙设备", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    if (!bleTools.isConnected())
                    {
                        Toast.makeText(app, "蓝牙未连接", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (app.session.userType == 1)
                    {
                        Toast.makeText(context, "子用户不支持设置", Toast.LENGTH_SHORT)
                            .show();
                        break;
                    }
                    // Mute arming is offered only when version digit 9 is positive. This toggle
                    // and the adapter's switch use the same pairing: muteState 0 becomes 1 with
                    // command 12 and the item unchecked, and muteState 1 becomes 0 with command 13
                    // and the item checked.
                    if (app.getVersionDigit(9) > 0)
                    {
                        if (bleTools.muteState == 0)
                        {
                            gradViewInfos.get(position).state = 0;
                            bleTools.sendCommand(12);
                            bleTools.muteState = 1;
                        }
                        else
                        {
                            gradViewInfos.get(position).state = 1;
                            bleTools.sendCommand(13);
                            bleTools.muteState = 0;
                        }
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    Toast.makeText(app, "暂不支持", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (!canOperate())
                    {
                        return;
                    }
                    // With BLE, the seat lock sends command 9. Without BLE, only getRemoteMode()
                    // 1 offers the remote confirm (5); other non-zero values do nothing.
                    if (bleTools.isConnected()
                        || app.getRemoteMode() != 0)
                    {
                        // Bit 0 of lockFlags gates the seat lock whatever the transport; without
                        // it the item only reports that it is not supported.
                        if ((lockFlags & 1) == 1)
                        {
                            if (bleTools.isConnected())
                            {
                                bleTools.sendCommand(9);
                                Toast.makeText(app, "开座桶锁", Toast.LENGTH_SHORT).show();
                            }
                            else if (app.getRemoteMode() == 1)
                            {
                                showControlDialog(5);
                            }
                        }
                        else
                        {
                            Toast.makeText(app, "暂不支持", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    else
                    {
                        Toast.makeText(app, "蓝牙未连接", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    // Opens a fixed guide page in WebViewActivity through the web_url extra; case
                    // 5 does the same with a different page.
                    final Intent guideIntent = new Intent(context,
                        WebViewActivity.class);
                    guideIntent.putExtra("web_url", "http://203.0.113.10:8099/userBook.html");
                    guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(guideIntent);
                    break;
                case 5:
                    Intent problemsIntent = new Intent(context,
                        WebViewActivity.class);
                    problemsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    problemsIntent.putExtra("web_url",
                        "http://203.0.113.10:8099/common_problem_index.html");
                    startActivity(problemsIntent);
                    break;
                case 6:
                    if (!bleTools.isConnected())
                    {
                        Toast.makeText(app, "蓝牙未连接", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    bleTools.sendCommand(26, 0);
                    break;
                case 7:
                    // Types 7, 8 and 9 are refused for sub-users (userType 1). Types 8 and 9 open
                    // the same LocusActivity, and 9 adds the extra type 1.
                    if (app.session.userType == 1)
                    {
                        Toast.makeText(context, "子用户不支持该操作", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Intent orbitIntent = new Intent(context,
                            ItineraryReportActivity.class);
                        orbitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(orbitIntent);
                    }
                    break;
                case 8:
                    if (app.session.userType == 1)
                    {
                        Toast.makeText(context, "子用户不支持该操作", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Intent locusIntent = new Intent(context,
                            LocusActivity.class);
                        locusIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(locusIntent);
                    }
                    break;
                case 9:
                    if (app.session.userType == 1)
                    {
                        Toast.makeText(context, "子用户不支持该操作", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Intent messagesIntent = new Intent(context,
                            LocusActivity.class);
                        messagesIntent.putExtra("type", 1);
                        messagesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(messagesIntent);
                    }
                    break;
            }
        }
    };
    /**
     * 0 until the first refresh has run its bound-device check, 1 afterwards. A failed position
     * query during a pull-to-refresh sets it back to 0, so the next refresh runs the check again.
     */
    private int refreshState = 0;
    /**
     * Failed position queries since the last success. refreshCarStatus queues another attempt
     * while this is at most 2.
     */
    private int retryCount = 0;
    /**
     * GPS time of the last CarPosition applied. updateCarState reads it in the running states to
     * pick the GPS icon.
     */
    String lastReportTime = null;
    /**
     * Main-looper handler that brings BLE events and delayed work onto the UI thread. what 1 is a
     * BLE state event with arg1 as the code and arg2 as the result. what 2 resyncs the socket link
     * and the shown state from BLE, 3 calls refreshDisplay, and 4 reruns refreshCarStatus(1) for
     * position retries and for the refresh after a remote command.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            super.dispatchMessage(msg);
            switch (msg.what)
            {
                // Result codes 2 to 5 carry the same numbers that remoteArm (2), remoteDisarm (3),
                // remoteIgnite (4) and remoteExtinguish (5) pass to sendControl. For each of them,
                // arg 1 clears the spinner, updates the matching bleTools flag, logs and redraws;
                // arg 0 clears the spinner and logs and toasts a failure.
                case 1:
                    int code = msg.arg1;
                    int arg = msg.arg2;
                    switch (code)
                    {
                        // Code 160 reports the BLE link going down (0) or up (1). Either way a
                        // message 2 is queued two seconds later, and removing any queued one first
                        // keeps a burst of link events down to a single resync.
                        case 160:
                            handler.removeMessages(2);
                            handler.sendEmptyMessageDelayed(2, 2000L);
                            switch (arg)
                            {
                                case 0 :
                                    powerButton.setLoadingState(0);
                                    lockButton.setLoadingState(0);
                                    bleConnectView.setCompoundDrawablesWithIntrinsicBounds(
                                        getResources().getDrawable(R.mipmap.icon_bt_n), null, null,
                                        null);
                                    refreshCarStatus(0);
                                    break;
                                case 1:
                                    powerButton.setLoadingState(0);
                                    lockButton.setLoadingState(0);
                                    bleConnectView.setCompoundDrawablesWithIntrinsicBounds(
                                        getResources().getDrawable(R.mipmap.icon_bt), null, null,
                                        null);
                                    refreshCarStatus(0);
                                    if (bleTools.bindCount < 1)
                                    {
                                        boolean binding = BindingDeviceActivity.bindInProgress;
                                    }
                                    break;
                            }
                            break;
                        // Code 178 runs the whole redraw path: the bind-dialog check with source
                        // 0, the car status, the navigation and GPS row visibility, and the
                        // battery views, so newly received device data reach every view.
                        case 178:
                            if (bleTools.authState == 1 && bleTools.accState != 1
                                && bleTools.lockState != 1)
                            {
                                int lockState = bleTools.lockState;
                            }
                            showBindDialog(0);
                            refreshCarStatus(0);
                            refreshDisplay(0, getActivity(), null);
                            updateNaviVisibility();
                            updateBatteryVisibility();
                            break;
                        case 2:
                            switch (arg)
                            {
                                case 0 :
                                    lockButton.setLoadingState(0);
                                    Toast.makeText(context, "加锁失败", Toast.LENGTH_SHORT).show();
                                    database.insertLog(
                                        new OperationLog(app.session.userName, app.session.loginId, "蓝牙加锁失败",
                                            System.currentTimeMillis()), 0);
                                    break;
                                case 1:
                                    // The BLE flag is written before updateCarState, so a later
                                    // refreshCarStatus, which rebuilds carState from bleTools,
                                    // agrees with what is shown.
                                    bleTools.lockState = 1;
                                    lockButton.setLoadingState(0);
                                    database.insertLog(new OperationLog(app.session.userName, app.session.loginId,
                                            "蓝牙加锁成功", System.currentTimeMillis()), 0);
                                    Toast.makeText(context, "加锁成功", Toast.LENGTH_SHORT).show();
                                    updateCarState(STATE_ARMED);
                                    break;
                            }
                            break;
                        case 3:
                            switch (arg)
                            {
                                case 0 :
                                    lockButton.setLoadingState(0);
                                    // A failed unlock while accState is 1 is silent: no toast and
                                    // no log entry, only the spinner is cleared.
                                    if (bleTools.accState != 1)
                                    {
                                        Toast.makeText(context, "解锁失败", Toast.LENGTH_SHORT).show();
                                        database.insertLog(new OperationLog(app.session.userName, app.session.loginId,
                                                "蓝牙解锁失败", System.currentTimeMillis()), 0);
                                    }
                                    break;
                                case 1:
                                    bleTools.lockState = 0;
                                    lockButton.setLoadingState(0);
                                    Toast.makeText(context, "解锁成功", Toast.LENGTH_SHORT).show();
                                    // After unlocking, a car in STATE_RUNNING stays shown as
                                    // running; any other state is shown disarmed.
                                    if (app.session.carState == STATE_RUNNING)
                                    {
                                        updateCarState(STATE_RUNNING);
                                    }
                                    else
                                    {
                                        updateCarState(STATE_DISARMED);
                                    }
                                    database.insertLog(new OperationLog(app.session.userName, app.session.loginId,
                                            "蓝牙解锁成功", System.currentTimeMillis()), 0);
                                    break;
                            }
                            break;
                        case 4:
                            switch (arg)
                            {
                                case 0 :
                                    powerButton.setLoadingState(0);
                                    database.insertLog(new OperationLog(app.session.userName, app.session.loginId,
                                            "蓝牙点火失败", System.currentTimeMillis()), 0);
                                    Toast.makeText(context, "启动失败", Toast.LENGTH_SHORT).show();
                                    break;
                                case 1:
                                    bleTools.accState = 1;
                                    powerButton.setLoadingState(0);
                                    database.insertLog(new OperationLog(app.session.userName, app.session.loginId,
                                            "蓝牙点火成功", System.currentTimeMillis()), 0);
                                    Toast.makeText(context, "启动成功", Toast.LENGTH_SHORT).show();
                                    updateCarState(STATE_RUNNING);
                                    break;
                            }
                            break;
                        case 5:
                            switch (arg)
                            {
                                // For code 5, arg -1 is an authentication failure and is logged
                                // and toasted apart from the plain failure 0.
                                case -1:
                                    powerButton.setLoadingState(0);
                                    database.insertLog(new OperationLog(app.session.userName, app.session.loginId,
                                            "蓝牙熄火鉴权失败", System.currentTimeMillis()), 0);
                                    Toast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
                                    break;
                                case 0 :
                                    powerButton.setLoadingState(0);
                                    database.insertLog(new OperationLog(app.session.userName, app.session.loginId,
                                            "蓝牙熄火失败", System.currentTimeMillis()), 0);
                                    Toast.makeText(context, "熄火失败", Toast.LENGTH_SHORT).show();
                                    break;
                                case 1:
                                    bleTools.accState = 0;
                                    powerButton.setLoadingState(0);
                                    database.insertLog(new OperationLog(app.session.userName, app.session.loginId,
                                            "蓝牙熄火成功", System.currentTimeMillis()), 0);
                                    Toast.makeText(context, "熄火成功", Toast.LENGTH_SHORT).show();
                                    // After switching off, a running car is shown disarmed and an
                                    // armed one stays armed. Every other state, including
                                    // disarmed, ends at STATE_DISARMED.
                                    if (app.session.carState == STATE_RUNNING)
                                    {
                                        updateCarState(STATE_DISARMED);
                                    }
                                    else if (app.session.carState == STATE_ARMED)
                                    {
                                        updateCarState(STATE_ARMED);
                                    }
                                    else if (app.session.carState == STATE_DISARMED)
                                    {
                                        updateCarState(STATE_DISARMED);
                                    }
                                    else
                                    {
                                        updateCarState(STATE_DISARMED);
                                    }
                                    break;
                            }
                            break;
                    }
                    break;
                case 4:
                    // The message can arrive seconds after it was queued, when the fragment may
                    // already be detached. refreshCarStatus needs views and the context, so it
                    // runs only while the fragment is added.
                    if (isAdded())
                    {
                        refreshCarStatus(1);
                    }
                    break;
                case 2:
                    // open the JT808 link while the bound device is reachable over BLE, close it otherwise
                    if (bleTools.isConnected() && app.session.isBound && LinkService.reconnectCount <= 5)
                    {
                        // Opening also needs a known link map and a device type other than 1. It
                        // happens only when entry 0 is missing, null or has linkState 0, so a live
                        // link is left alone. The session's device number is handed to LinkService
                        // before the socket is created.
                        if ((LinkService.ipInfoMap != null) && (app.getDeviceType() != 1))
                        {
                            if (!LinkService.ipInfoMap.containsKey(0) || (LinkService.ipInfoMap.get(0) == null)
                                || (LinkService.ipInfoMap.get(0).linkState == 0))
                            {
                                LinkService.deviceNumber = app.session.deviceNumber;
                                LinkService.client.setTcpParams(0, "203.0.113.10", 4999, "", 0);
                                LinkService.client.createSocket(0);
                            }
                        }
                    }
                    else if ((LinkService.ipInfoMap != null) && LinkService.ipInfoMap.containsKey(0)
                        && (LinkService.ipInfoMap.get(0) != null)
                        && (LinkService.ipInfoMap.get(0).linkState == 1))
                    {
                        // Closing happens only when entry 0 exists and reports linkState 1.
                        LinkService.client.closeSocket(0);
                    }
                    // With BLE authenticated (authState 1), the session state is rebuilt from the
                    // BLE flags, and ignition outranks the lock: accState 1 gives running even
                    // when lockState is 1. A lockState other than 0 or 1 leaves carState as it
                    // was.
                    if (bleTools.authState == 1)
                    {
                        if (bleTools.accState == 1)
                        {
                            app.session.carState = STATE_RUNNING;
                        }
                        else if (bleTools.lockState == 1)
                        {
                            app.session.carState = STATE_ARMED;
                        }
                        else if (bleTools.lockState == 0)
                        {
                            app.session.carState = STATE_DISARMED;
                        }
                    }
                    else if (bleTools.authState != 1 && bleTools.authState != 2 && bleTools.isConnected())
                    {
                        // If the link is up but authState is neither 1 nor 2, authentication
                        // starts with the user name and this pass ends without redrawing.
                        bleTools.authenticate(app.session.userName);
                        break;
                    }
                    // Beta builds always draw state -1. Otherwise a dropped link is reconnected to
                    // the stored MAC when one exists, and a live link redraws from carState.
                    if (app.isBetaBuild())
                    {
                        updateCarState(-1);
                    }
                    else if (!bleTools.isConnected())
                    {
                        if (!TextUtils.isEmpty(app.session.btMac))
                        {
                            bleTools.connect(app.session.btMac);
                        }
                    }
                    else
                    {
                        updateCarState(app.session.carState);
                    }
                    break;
                case 3:
                    refreshDisplay(0, getActivity(), null);
                    break;
            }
        }
    };

    /**
     * Looks for the car among the phone's connected Bluetooth devices by comparing each device
     * name with getBleDisplayName(); the profile proxy answers later on a callback. With type 0
     * the result is stored in sp_location_carbt_bind, and the bind dialog (source 1) opens when
     * the car is missing. With type 1 the only effect is setting deviceConnected when the car is
     * found.
     */
    @SuppressLint("MissingPermission")
    private void checkConnectedCarDevice(int type)
    {
        // Cleared before the lookup starts, so the field reads false until the callback has run.
        deviceConnected = false;
        bleTools.getProfileProxy(new BluetoothProfile.ServiceListener()
        {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy)
            {
                List<BluetoothDevice> connectedDevices = proxy.getConnectedDevices();
                if (connectedDevices != null && connectedDevices.size() > 0)
                {
                    boolean found = false;
                    for (int k = 0; k < connectedDevices.size(); k++)
                    {
                        BluetoothDevice device = connectedDevices.get(k);
                        String deviceName = device.getName();
                        // Devices without a name are skipped; the name must match exactly,
                        // including case.
                        if (!TextUtils.isEmpty(deviceName) && deviceName
                            .equals(app.getBleDisplayName()))
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        if (type == 0)
                        {
                            app.getSpHelper().putInt("sp_location_carbt_bind", 0);
                            showBindDialog(1);
                        }
                    }
                    else if (type == 0)
                    {
                        app.getSpHelper().putInt("sp_location_carbt_bind", 1);
                    }
                    else if (type == 1)
                    {
                        deviceConnected = true;
                    }
                }
                else if (type == 0)
                {
                    // With type 0, an empty or null device list counts the same as not finding the
                    // car.
                    showBindDialog(1);
                }
            }

            @Override
            public void onServiceDisconnected(int profile)
            {
                // With type 0, losing the profile service is treated like not finding the car.
                if (type == 0)
                {
                    showBindDialog(1);
                }
            }
        });
    }

    /**
     * Registered in onResume and removed in onPause under the activity's class name, so BLE events
     * are handled only while the fragment is resumed. State events are forwarded to the handler,
     * so their view work runs on the main looper whatever thread calls back.
     */
    private BleCTools.BleLissenner bleListener = new BleCTools.BleLissenner()
    {
        @Override
        public void onBleState(int ble, int execNet)
        {
            // Builds message 1 with arg1 = ble (the event code) and arg2 = execNet (its result),
            // the layout that the handler's case 1 switches on.
            handler.sendMessage(handler.obtainMessage(1, ble, execNet));
        }

        @Override
        public void getdate(byte[] date, int size)
        {
        }

        @Override
        public void onBleHealderMsg()
        {
        }

        @Override
        public void onBleMsg(int type, String msg)
        {
        }

        @Override
        public void onBleCommonMsg(int code)
        {
            // Code 3 opens the warning that the car is bound by someone else. It is posted 50 ms
            // later on the handler, so the dialog is shown from the main looper.
            if (code == 3)
            {
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showWarningDialog();
                    }
                }, 50L);
            }
        }
    };
    /**
     * Created once by showControlDialog and reused; its action listener is replaced on every call.
     */
    private CustomDialog commandDialog = null;
    /**
     * The remote command awaiting the user's confirm or its HTTP answer: 1 ignite, 2 switch off, 3
     * disarm, 4 arm, 5 open the seat lock, 6 find the car, 0 none. The HTTP callbacks read this
     * field when the answer arrives, so it must keep its value until then.
     */
    private int pendingCommand = 0;

    /**
     * Redraws from the BLE flags and then, depending on type and refreshState, asks the server for
     * more. Type 0 stops once the first refresh is done; type 1 goes on to the position query for
     * device type 1. Callers pass 1 for retries, stale positions and device-type-1
     * pull-to-refresh, and 0 for BLE events and other pull-to-refreshes.
     */
    private void refreshCarStatus(final int type)
    {
        // In sTestAccount mode the display is driven only by the local toggles in onClick. Nothing is
        // read from BLE or the server.
        if (PhoneApplication.sTestAccount)
        {
            return;
        }
        // Same derivation as handler message 2, ignition first and then the lock. Without BLE
        // authentication, carState keeps whatever was last stored, for example by applyCarInfo.
        if (bleTools.authState == 1)
        {
            if (bleTools.accState == 1)
            {
                app.session.carState = STATE_RUNNING;
            }
            else if (bleTools.lockState == 1)
            {
                app.session.carState = STATE_ARMED;
            }
            else if (bleTools.lockState == 0)
            {
                app.session.carState = STATE_DISARMED;
            }
        }
        updateCarState(app.session.carState);
        if (app.getDeviceType() != 1)
        {
            // Maps batteryLevel to one of six icons: 0 or below gives ele_0, 1 to 4 give ele_1 to
            // ele_4, and anything above 4 gives ele_5. For example, level 3 shows ele_3 and level
            // 7 shows ele_5.
            if (bleTools.batteryLevel <= 0)
            {
                batteryImage.setImageResource(R.mipmap.ele_0);
            }
            else if (bleTools.batteryLevel <= 1)
            {
                batteryImage.setImageResource(R.mipmap.ele_1);
            }
            else if (bleTools.batteryLevel <= 2)
            {
                batteryImage.setImageResource(R.mipmap.ele_2);
            }
            else if (bleTools.batteryLevel <= 3)
            {
                batteryImage.setImageResource(R.mipmap.ele_3);
            }
            else if (bleTools.batteryLevel <= 4)
            {
                batteryImage.setImageResource(R.mipmap.ele_4);
            }
            else
            {
                batteryImage.setImageResource(R.mipmap.ele_5);
            }
            batteryView.setText(bleTools.voltage + "v");
            mileageView.setText("" + bleTools.mileage);
        }
        // Sub-users stop after the local redraw: no device search, no position query and no
        // account calls. A running pull-to-refresh still ends with the success toast.
        if (app.session.userType == 1)
        {
            if (refreshLayout.isRefreshing())
            {
                refreshLayout.setRefreshing(false);
                Toast.makeText(context, "刷新成功", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Once the first refresh is done, type 0 only ends a running pull-to-refresh, so
        // BLE-driven refreshes do not repeat the server calls.
        if (type == 0 && refreshState == 1)
        {
            if (refreshLayout.isRefreshing())
            {
                refreshLayout.setRefreshing(false);
                Toast.makeText(context, "刷新成功", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The bound-device check runs only on the first refresh (refreshState 0), outside the test
        // environment and while isBleOnlyDevice() is false. refreshState becomes 1 right after.
        // getLoginId() must be numeric or parseInt throws NumberFormatException.
        if (!app.isTestEnvironment() && (refreshState == 0) && !app.isBleOnlyDevice())
        {
            httpManager.searchDevice(Integer.parseInt(app.getLoginId()), 0,
                new HttpResultListener.HttpSearchDeviceListener()
                {
                    @Override
                    public void success(List<BoundDevice> device)
                    {
                        if (refreshLayout.isRefreshing())
                        {
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(context, "刷新成功", Toast.LENGTH_SHORT).show();
                        }
                        // An empty device list means the account has no bound device: the session
                        // forgets the MAC and the bound flag, and the binding screen opens.
                        if (device.size() == 0)
                        {
                            app.session.btMac = "";
                            app.session.isBound = false;
                            Intent intent = new Intent(context, BindingDeviceActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void fail(String msg)
                    {
                        if (refreshLayout.isRefreshing())
                        {
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(context, "刷新失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        }
        // Set whether or not the search has run or answered, so another refresh before the answer
        // arrives does not start a second search.
        refreshState = 1;
        // Only device type 1 has a server-side position; other types rely on BLE alone and stop
        // here.
        if (app.getDeviceType() != 1)
        {
            return;
        }
        // Queries the last position for the BLE device ID; only the first entry of the answer is
        // used.
        httpManager.queryCarLastPosition(new String[] { bleTools.getDeviceId() },
            new HttpResultListener.HttpQueryCarLastPosition()
            {
                @Override
                public void success(List<CarPosition> list)
                {
                    // A success cancels any queued retry and resets the counter, so the next
                    // failure starts a fresh series.
                    handler.removeMessages(4);
                    retryCount = 0;
                    if (list.size() > 0)
                    {
                        app.session.lastPosition = list.get(0);
                        app.session.lastPositionTime = System.currentTimeMillis();
                        // Records lastPositionTime, which onResume uses to decide whether the
                        // cached position is still fresh. The position itself is applied 100 ms
                        // later on the handler rather than inline.
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                applyCarInfo(app.session.lastPosition, 1);
                                refreshDisplay(0, getActivity(), null);
                            }
                        }, 100L);
                    }
                    if (refreshLayout.isRefreshing())
                    {
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(context, "刷新成功", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void fail(String msg)
                {
                    LogUtils.i(TAG, "queryCarLastPosition fail-------->" + msg);
                    // Only a failure during a pull-to-refresh ends the spinner and resets
                    // refreshState to 0; background failures just count toward the retries.
                    if (refreshLayout.isRefreshing())
                    {
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(context, "刷新失败", Toast.LENGTH_SHORT).show();
                        refreshState = 0;
                        refreshDisplay(0, getActivity(), null);
                    }
                    // Retries are queued as message 4 three seconds apart. The first and second
                    // failures each queue a retry and the third does not, so one failing series
                    // makes at most three queries.
                    retryCount++;
                    if (retryCount <= 2)
                    {
                        handler.removeMessages(4);
                        handler.sendEmptyMessageDelayed(4, 3000L);
                    }
                }
            });
        // The account flow runs only when getRemoteMode() is 1. A stored register status of 0
        // means log in first.
        if (app.getRemoteMode() == 1)
        {
            int registerStatus = app.getSpHelper()
                .getInt("fxft_login_" + app.session.userName, 0);
            if (registerStatus == 0)
            {
                httpManager.fxftLogin(app.session.userName, app.session.password, null);
            }
            else
            {
                // a login newer than 20 hours is reused
                if (app.session.loginTime != 0L && System.currentTimeMillis()
                    - app.session.loginTime < 72000000L)
                {
                    // Bind and sync both get the stored register status as their first argument. A
                    // bind status other than 0 or 1 triggers neither.
                    int bindStatus = app.getSpHelper()
                        .getInt("fxft_bind_" + app.session.deviceNumber, 0);
                    if (bindStatus == 0)
                    {
                        httpManager.fxftBind(registerStatus, app.session.deviceNumber, "", null);
                    }
                    else if (bindStatus == 1)
                    {
                        httpManager.fxftSync(registerStatus, 0, null);
                    }
                }
                else
                {
                    httpManager.fxftLogin(app.session.userName, app.session.password, null);
                }
            }
        }
    }

    /**
     * Rebuilds the grid list from scratch and attaches a new adapter and the item click listener.
     * It needs gridView from initViews and a settled lockFlags; onCreateView provides both by
     * setting the seat-lock bit and calling initViews first.
     */
    private void buildGridItems()
    {
        gradViewInfos = new ArrayList<GradViewInfo>();
        // The last argument 2 keeps GradViewInfo's default enabledFlag of 1, so the seat-lock item
        // starts enabled either way. refreshGridStates later sets it to 0 while bit 0 is clear.
        if ((lockFlags & 1) == 1)
        {
            gradViewInfos.add(new GradViewInfo("鞍座锁", 3, R.mipmap.ic_car_zuotong, null, -1, 1));
        }
        else
        {
            gradViewInfos.add(new GradViewInfo("鞍座锁", 3, R.mipmap.ic_car_zuotong, null, -1, 2));
        }

        app.getDeviceType();

        // With mute supported, the switch state is the inverse of muteState: 0 gives checked and 1
        // gives unchecked. When unsupported, state -1 leaves the switch untouched.
        if (app.getVersionDigit(9) > 0)
        {
            if (bleTools.muteState == 0)
            {
                gradViewInfos
                    .add(new GradViewInfo("静音设防", 2, R.mipmap.ic_warning, null, 1, 1));
            }
            else
            {
                gradViewInfos
                    .add(new GradViewInfo("静音设防", 2, R.mipmap.ic_warning, null, 0, 1));
            }
        }
        else
        {
            gradViewInfos
                .add(new GradViewInfo("静音设防", 2, R.mipmap.ic_warning, null, -1, 2));
        }
        gradViewInfos.add(new GradViewInfo("车辆设置", 1, R.mipmap.icon_car, null, -1, 1));
        gradViewInfos.add(new GradViewInfo("使用指南", 4, R.mipmap.ic_theft_report, null, -1, 1));
        // The trip report and message history items are added only for device type 1.
        if (app.getDeviceType() == 1)
        {
            gradViewInfos
                .add(new GradViewInfo("我的行程", 7, R.mipmap.ic_theft_report, null, -1, 1));
        }
        if (app.getDeviceType() == 1)
        {
            gradViewInfos
                .add(new GradViewInfo("消息记录", 9, R.mipmap.ic_theft_report, null, -1, 1));
        }
        adapter = new CarGridAdapter(context, gradViewInfos);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        // Runs after the list exists, so a seatLockSupported of 1 can switch on the first item's
        // enabledFlag; the notify that follows repaints with that change.
        updateBatteryVisibility();
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies the map UI settings and zooms to level 18; does nothing when there is no map.
     */
    private void resetMapZoom()
    {
        if (mapView == null)
        {
            return;
        }
        configureMapUi();
        mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(18));
    }

    /**
     * Hides the zoom, compass and scale controls and turns off rotate and tilt gestures. Panning
     * and pinch zoom are left as the map has them.
     */
    private void configureMapUi()
    {
        if (mapView == null)
        {
            return;
        }
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        mapView.getMap().getUiSettings().setCompassEnabled(false);
        mapView.getMap().getUiSettings().setScaleControlsEnabled(false);
        mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
        mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
        mapView.getMap().getUiSettings().setLogoBottomMargin(-50);
    }

    /**
     * Binds all view fields to rootView and wires their listeners. It must run after onAttach,
     * which sets app, database and bleTools, and before buildGridItems and updateCarState, which
     * use the views found here.
     */
    private void initViews()
    {
        // For other device types, a map left from an earlier view is destroyed and dropped, so
        // later null checks skip all map work.
        if (app.getDeviceType() == 1)
        {
            mapView = rootView.findViewById(R.id.carstate_mapview);
        }
        else if (mapView != null)
        {
            mapView.onDestroy();
            mapView = null;
        }

        carMsgLayout = rootView.findViewById(R.id.lin_car_msg);
        carMsgLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showRenameDialog();
            }
        });
        gridView = rootView.findViewById(R.id.car_gridview);
        carNameView = rootView.findViewById(R.id.car_name);
        carLogo = rootView.findViewById(R.id.car_name_logo);
        // initViews gives sub-users the default car name. Main users get the session nickname,
        // loaded from the user_message table when the session has none, and the default name when
        // both are empty.
        if (app.session.userType == 1)
        {
            carNameView.setText("我的爱车");
        }
        else
        {
            if (TextUtils.isEmpty(app.session.deviceNickname))
            {
                app.session.deviceNickname = database.queryValue("user_message", "login_id",
                    app.session.loginId, "device_nike", app.session.deviceNumber);
            }
            if (TextUtils.isEmpty(app.session.deviceNickname))
            {
                carNameView.setText("我的爱车");
            }
            else
            {
                carNameView.setText(app.session.deviceNickname);
            }
        }

        powerButton = rootView.findViewById(R.id.carImg_power_on_off);
        lockButton = rootView.findViewById(R.id.carImg_lockSwitch);
        findButton = rootView.findViewById(R.id.carImg_find);
        carImage = rootView.findViewById(R.id.ic_car);
        bleConnectView = rootView.findViewById(R.id.ble_connect);
        gpsView = rootView.findViewById(R.id.gps_connect);
        netView = rootView.findViewById(R.id.net4g_connect);
        // Tapping the Bluetooth status reconnects to the stored MAC. It does nothing while
        // connected or when no MAC is stored.
        bleConnectView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!bleTools.isConnected())
                {
                    if (!TextUtils.isEmpty(app.session.btMac))
                    {
                        bleTools.connect(app.session.btMac);
                    }
                }
            }
        });
        batteryView = rootView.findViewById(R.id.battery);
        batteryImage = rootView.findViewById(R.id.battery_img);
        mileageView = rootView.findViewById(R.id.mileage);
        motionView = rootView.findViewById(R.id.car_motion);
        positionTimeView = rootView.findViewById(R.id.positioning_time);
        addressView = rootView.findViewById(R.id.tv_address);
        if (app.getDeviceType() == 1)
        {
            rootView.findViewById(R.id.cat1_go_to_navi).setVisibility(View.VISIBLE);
        }
        else
        {
            rootView.findViewById(R.id.cat1_go_to_navi).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.cat1_go_to_tv_address)
            .setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Sub-users cannot open the address on the map.
                    if (app.session.userType == 1)
                    {
                        Toast.makeText(context, "子用户不支持", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String addr_detail = addressView.getText().toString().trim();
                    // The address must be longer than three characters after trimming, and a
                    // converted position must exist; otherwise the tap does nothing.
                    // ShowMarkActivity receives both in a Tip under the bundle key bund, with mode
                    // 1.
                    if ((addr_detail.length() > 3) && (position != null))
                    {
                        Tip tip = new Tip();
                        tip.setAddress(addr_detail);
                        tip.setPostion(position);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("tip", tip);
                        Intent intent = new Intent(context,
                            ShowMarkActivity.class);
                        intent.putExtra("mode", 1);
                        intent.putExtra("bund", bundle);
                        context.startActivity(intent);
                    }
                }
            });
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout
            .setColorSchemeColors(Color.BLACK, Color.GREEN, Color.RED, Color.YELLOW, Color.BLUE);
        // Device type 1 refreshes with type 1, so the position query runs again. Other types use
        // type 0, which after the first refresh only redraws from BLE and ends the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (app.getDeviceType() != 1)
                {
                    refreshCarStatus(0);
                }
                else
                {
                    refreshCarStatus(1);
                }
            }
        });
        // All three buttons start without a spinner each time the view is created.
        lockButton.setLoadingState(0);
        findButton.setLoadingState(0);
        powerButton.setLoadingState(0);
        powerButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        findButton.setOnClickListener(this);
        // A failure to construct GeocodeSearch is swallowed; geocodeSearch then stays null and
        // applyCarInfo builds it when needed.
        try
        {
            geocodeSearch = new GeocodeSearch(context);
            geocodeSearch.setOnGeocodeSearchListener(this);
        }
        catch (Exception e)
        {
        }
        resetMapZoom();
    }

    /**
     * Shows, advances or closes the car Bluetooth binding prompt. source 0 comes from BLE code 178
     * and source 1 from checkConnectedCarDevice when the car is missing. Sub-users never get it.
     */
    private void showBindDialog(final int source)
    {
        if (app.session.userType == 1)
        {
            return;
        }
        // Before any dialog exists, nothing is shown when no binding is running and induction mode
        // is 1 with oneKeyStart 0 and flag bit 10 set.
        if (source == 0)
        {
            if (bindDialog == null)
            {
                if (!BindingDeviceActivity.bindInProgress && bleTools.inductionMode == 1)
                {
                    if (app.oneKeyStart == 0 && app.readFlagBit(10, 0) == 1)
                    {
                        return;
                    }
                }
            }
        }
        // While classicBtDisconnected is 0, an existing dialog is only advanced or closed, never rebuilt. From
        // state 1 it either rechecks the phone connection (binding running, car not yet found) or
        // moves to state 3. In any other state it is reset to 0 and dismissed once binding has
        // ended.
        if ((bindDialog != null) && (app.classicBtDisconnected == 0))
        {
            if (bindDialog.getState() == 1)
            {
                if (!deviceConnected && BindingDeviceActivity.bindInProgress)
                {
                    checkConnectedCarDevice(1);
                }
                else
                {
                    bindDialog.setState(3);
                }
            }
            else if (!BindingDeviceActivity.bindInProgress)
            {
                bindDialog.setState(0);
                if (bindDialog.isShowing())
                {
                    bindDialog.dismiss();
                }
            }
            return;
        }
        // A dialog is set up only while classicBtDisconnected is non-zero, and only once per
        // bindDialogShown cycle. An existing dialog object is reused, with its texts and state
        // rewritten.
        if (app.classicBtDisconnected != 0 && !bindDialogShown)
        {
            bindDialogShown = true;
            final String bleName = app.getBleDisplayName();
            if (bindDialog == null)
            {
                bindDialog = new CustomBindDialog(getActivity());
            }

            bindDialog.setTitleText("提示");
            // State 5 offers a manual connect or a device restart and can be closed by touching
            // outside. Otherwise state 0 asks whether to start the setup and cannot be touched
            // away. The settings-item hint in getView tests the same condition, so the two must
            // change together.
            if ((app.getSpHelper().getInt("sp_location_carbt_bind", 0) == 1) && ((bleTools.inductionMode == 0)
                || (app.oneKeyStart == 1) || ((app.isLegacyModel()) && (app.readFlagBit(10, 0) == 0))))
            {
                bindDialog.setCanceledOnTouchOutside(true);
                bindDialog.setState(5);
                bindDialog.setMessageText("车辆蓝牙" + bleName + "未连接,请断开空开电源三十秒上电或者重启设备连接");
                bindDialog.setConfirmText("手动连接");
                bindDialog.setCancelText("重启设备");
            }
            else
            {
                bindDialog.setCanceledOnTouchOutside(false);
                bindDialog.setState(0);
                bindDialog.setMessageText("感应未设置,无感控车和一键启动需要连接车辆蓝牙:" + bleName + ",是否进行设置？");
                bindDialog.setConfirmText("下一步");
                bindDialog.setCancelText("取消");
            }
            // Errors from show() are logged and otherwise ignored.
            try
            {
                if (!bindDialog.isShowing())
                {
                    bindDialog.show();
                }
            }
            catch (Exception e)
            {
                LogUtils.i("dialog", "---bt showBtHinidialog erorr---" + e.getMessage());
            }
        }
    }

    /**
     * Lets the user rename the car. A non-empty name is shown at once, kept in the session and
     * saved through AppDatabase for the current user and device number; an empty one only gives a
     * toast. The dialog is built once and its texts are reset on every call.
     */
    private void showRenameDialog()
    {
        if (nameDialog == null)
        {
            nameDialog = new CustomDialog(getActivity());
            nameDialog.setOnDialogActionClickListener(new CustomDialog.OnDialogActionClickListener()
            {
                @Override
                public void onCancelClick()
                {
                    nameDialog.dismiss();
                }

                @Override
                public void onConfirmClick()
                {
                    String etContent = nameDialog.getInputText();
                    if (TextUtils.isEmpty(etContent))
                    {
                        ToastUtils.showToast(context, "名称不能为空", Gravity.CENTER);
                    }
                    else
                    {
                        carNameView.setText(etContent);
                        ToastUtils.showToast(context, "设置成功", Gravity.CENTER);
                        app.session.deviceNickname = etContent;
                        AppDatabase.getInstance(context).saveUserDevice(app.session.userName,
                            String.valueOf(app.session.loginId), null, null, null, null, false, 0,
                            app.session.deviceNumber, 10000, null, null, etContent, null, null, null);
                    }
                    nameDialog.dismiss();
                }

                @Override
                public void onTextTitleClick()
                {
                }
            });
        }
        nameDialog.setTitleColorAndMode(0, 1);
        nameDialog.setTitleText("修改名称");
        nameDialog.setContentText("设置自己的爱车名称");
        nameDialog.setConfirmText("确定");
        nameDialog.setCancelText("取消");
        nameDialog.setConfirmStyle(1);
        nameDialog.setInputVisibleWithHint(true, "爱车名称");
        try
        {
            if (!nameDialog.isShowing())
            {
                nameDialog.show();
            }
        }
        catch (Exception e)
        {
            LogUtils.i("costom_dialog", "---bt dialog erorr---" + e.getMessage());
        }

    }

    /**
     * One-button warning that the car is bound by another account, shown for BLE common message 3.
     * The cancel button is hidden, and both buttons only dismiss.
     */
    private void showWarningDialog()
    {
        if (warningDialog == null)
        {
            warningDialog = new CustomDialog(getActivity());
            warningDialog.setOnDialogActionClickListener(new CustomDialog.OnDialogActionClickListener()
            {
                @Override
                public void onCancelClick()
                {
                    warningDialog.dismiss();
                }

                @Override
                public void onConfirmClick()
                {
                    warningDialog.dismiss();
                }

                @Override
                public void onTextTitleClick()
                {
                }
            });
        }
        warningDialog.setTitleColorAndMode(0, 1);
        warningDialog.setTitleText("警告");
        warningDialog.setContentText("车辆已被他人绑定，请解除当前绑定后重新绑定");
        warningDialog.setConfirmText("确定");
        warningDialog.setCancelText("取消");
        warningDialog.setCancelVisible(false);
        warningDialog.setConfirmStyle(1);
        try
        {
            if (!warningDialog.isShowing())
            {
                warningDialog.show();
            }
        }
        catch (Exception e)
        {
            LogUtils.i("costom_dialog", "---bt dialog erorr---" + e.getMessage());
        }

    }

    /**
     * Draws the car marker at already converted coordinates and centres the map on it at zoom 18.
     * clear() removes every overlay first, so repeated calls leave a single car marker.
     */
    private void showCarMarker(Double lat, Double lon)
    {
        if (mapView == null)
        {
            return;
        }
        try
        {
            mapView.getMap().clear();
            LatLng latlon = new LatLng(lat, lon);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latlon);
            markerOption.draggable(false);
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.mipmap.mark_car)));
            markerOption.setFlat(true);
            mapView.getMap().addMarker(markerOption);
            mapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lon)));
            mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(18));
        }
        catch (Exception e)
        {
            LogUtils.i(TAG, "----showMark-erorr--" + e.getMessage());
        }
    }

    /**
     * Asks the user to confirm a remote command and sends it over HTTP on confirm. id becomes
     * pendingCommand, which picks the prompt text here and the request and result handling in the
     * listener set on each call.
     */
    private void showControlDialog(int id)
    {
        pendingCommand = id;
        if (commandDialog == null)
        {
            commandDialog = new CustomDialog(getActivity());
            commandDialog.setTitleText("提示");
            // The dialog cannot be touched away, so the user must choose a button or press back.
            commandDialog.setCanceledOnTouchOutside(false);
            commandDialog.setDismissMode(1);
            commandDialog.setConfirmText("确定");
            commandDialog.setCancelText("取消");
            commandDialog.setOnDismissListener(
                new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        int command = pendingCommand;
                    }
                });
            // Back only clears the button spinners; pendingCommand keeps its value until the next
            // showControlDialog call overwrites it.
            commandDialog.setOnBackPressedListener(new CustomDialog.OnDialogonBackPressedListener()
            {
                @Override
                public void ononBackPressedListener()
                {
                    powerButton.setLoadingState(0);
                    lockButton.setLoadingState(0);
                }
            });
        }
        switch (pendingCommand)
        {
            case 1:
                commandDialog.setContentText("是否远程点火");
                break;
            case 2:
                commandDialog.setContentText("是否远程熄火");
                break;
            case 3:
                commandDialog.setContentText("是否远程解防");
                break;
            case 4:
                commandDialog.setContentText("是否远程设防");
                break;
            case 5:
                commandDialog.setContentText("是否远程开座桶");
                break;
            case 6:
                commandDialog.setContentText("是否远程寻车鸣笛");
                break;
        }
        commandDialog.setOnDialogActionClickListener(new CustomDialog.OnDialogActionClickListener()
        {
            @Override
            public void onCancelClick()
            {
                // Cancel resets pendingCommand and both spinners before closing, so no command
                // stays pending.
                pendingCommand = 0;
                powerButton.setLoadingState(0);
                lockButton.setLoadingState(0);
                commandDialog.dismiss();
            }

            @Override
            public void onConfirmClick()
            {

                // Finding the car uses a pass-through request instead of remoteControl: a
                // four-byte payload with only byte 2 set to 1, hex-encoded, sent to the session's
                // device number. Its answer only shows a toast; it does not touch pendingCommand
                // or the spinners.
                if (pendingCommand == 6)
                {
                    byte[] payload = new byte[4];
                    payload[2] = 1;
                    httpManager.sendPassThrough(new String[] { app.session.deviceNumber }, 0,
                        CommandEncoder.toHexString(payload), new HttpResultListener.HttpRemoteControlListener()
                        {
                            @Override
                            public void success()
                            {
                                Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void fail(String msg)
                            {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                }
                else if (pendingCommand > 0)
                {
                    // Maps the command to the three request fields. Commands 1 and 2 both use
                    // IgnitionControl, with operType 1 and 0. Commands 3 and 4 use the
                    // control-flag message with operType 0 and 1, and 4 keeps the initial
                    // controlType. Command 5 uses operType 1 under the unlock control type.
                    int command = pendingCommand;
                    String controlType = "车辆控制";
                    String msgType;
                    int operType;
                    if (command != 1)
                    {
                        if (command != 2)
                        {
                            if (command != 3)
                            {
                                if (command != 4)
                                {
                                    if (command != 5)
                                    {
                                        msgType = "IgnitionControl";
                                        controlType = "点火控制";
                                    }
                                    else
                                    {
                                        controlType = "开锁";
                                        msgType = "控制标志";
                                    }
                                }
                                else
                                {
                                    msgType = "控制标志";
                                }
                                operType = 1;
                            }
                            else
                            {
                                controlType = "车辆控制";
                                msgType = "控制标志";
                                operType = 0;
                            }
                        }
                        else
                        {
                            msgType = "IgnitionControl";
                            controlType = "点火控制";
                            operType = 0;
                        }
                    }
                    else
                    {
                        msgType = "IgnitionControl";
                        controlType = "点火控制";
                        operType = 1;
                    }
                    HttpResultListener.HttpRemoteControlListener listener =
                        new HttpResultListener.HttpRemoteControlListener()
                    {
                        @Override
                        public void success()
                        {
                            // The switch reads pendingCommand when the answer arrives. Command 5
                            // has no case, so a seat-lock success only logs, toasts and queues the
                            // refresh.
                            switch (pendingCommand)
                            {
                                case 1:
                                    powerButton.setLoadingState(0);
                                    // No position yet when the position query failed or came back empty
                                    if (app.session.lastPosition != null)
                                    {
                                        app.session.lastPosition.setOnline(true);
                                        app.session.lastPosition.setAccOn(true);
                                    }
                                    updateCarState(STATE_RUNNING);
                                    break;
                                case 2:
                                    powerButton.setLoadingState(0);
                                    if (app.session.lastPosition != null)
                                    {
                                        app.session.lastPosition.setOnline(true);
                                        app.session.lastPosition.setAccOn(false);
                                    }
                                    // Follows the BLE switch-off result: running becomes disarmed,
                                    // armed stays armed, and anything else becomes disarmed.
                                    if (app.session.carState == STATE_RUNNING)
                                    {
                                        updateCarState(STATE_DISARMED);
                                    }
                                    else if (app.session.carState == STATE_ARMED)
                                    {
                                        updateCarState(STATE_ARMED);
                                    }
                                    else if (app.session.carState == STATE_DISARMED)
                                    {
                                        updateCarState(STATE_DISARMED);
                                    }
                                    else
                                    {
                                        updateCarState(STATE_DISARMED);
                                    }
                                    break;
                                case 3:
                                    lockButton.setLoadingState(0);
                                    if (app.session.lastPosition != null)
                                    {
                                        app.session.lastPosition.setOnline(true);
                                        app.session.lastPosition.setArmed(false);
                                    }
                                    if (app.session.carState == STATE_RUNNING)
                                    {
                                        updateCarState(STATE_RUNNING);
                                    }
                                    else
                                    {
                                        updateCarState(STATE_DISARMED);
                                    }
                                    break;
                                case 4:
                                    lockButton.setLoadingState(0);
                                    if (app.session.lastPosition != null)
                                    {
                                        app.session.lastPosition.setOnline(true);
                                        app.session.lastPosition.setArmed(true);
                                    }
                                    updateCarState(STATE_ARMED);
                                    break;
                            }
                            // Reset after the switch, so the cases above still see the command.
                            pendingCommand = 0;
                            database.insertLog(new OperationLog(app.session.userName, app.session.loginId, "操作成功",
                                System.currentTimeMillis()), 0);
                            Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                            // Eleven seconds after a remote success, message 4 runs
                            // refreshCarStatus(1), which fetches the car's reported state from the
                            // server again.
                            handler.removeMessages(4);
                            handler.sendEmptyMessageDelayed(4, 11000);
                        }

                        @Override
                        public void fail(String msg)
                        {
                            // Only the spinner of the button that started the command is cleared;
                            // for command 5 neither spinner changes.
                            if ((pendingCommand == 1) || (pendingCommand == 2))
                            {
                                powerButton.setLoadingState(0);
                            }
                            else if ((pendingCommand == 3) || (pendingCommand == 4))
                            {
                                lockButton.setLoadingState(0);
                            }
                            pendingCommand = 0;
                            database.insertLog(new OperationLog(app.session.userName, app.session.loginId,
                                "操作失败，错误信息：" + msg, System.currentTimeMillis()), 0);
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    };
                    httpManager.remoteControl(app.session.deviceNumber, controlType, msgType,
                        operType, commandTimeout, listener);
                }
                // The dialog closes as soon as the request is sent; the answer arrives later
                // through the listener.
                commandDialog.dismiss();
            }

            @Override
            public void onTextTitleClick()
            {
                commandDialog.dismiss();
            }
        });
        // Errors while showing the dialog are swallowed.
        try
        {
            if (!commandDialog.isShowing())
            {
                commandDialog.show();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Device type 1 shows the navigation link and the network and GPS indicators; other types hide
     * all three with GONE.
     */
    private void updateNaviVisibility()
    {
        if (app.getDeviceType() == 1)
        {
            rootView.findViewById(R.id.cat1_go_to_navi).setVisibility(View.VISIBLE);
            netView.setVisibility(View.VISIBLE);
            gpsView.setVisibility(View.VISIBLE);
        }
        else
        {
            rootView.findViewById(R.id.cat1_go_to_navi).setVisibility(View.GONE);
            netView.setVisibility(View.GONE);
            gpsView.setVisibility(View.GONE);
        }
    }

    /**
     * Device type 1, or type 2 with a positive voltage, shows the voltage text and hides the
     * battery icon with INVISIBLE, which keeps its space. Every other case shows the icon and
     * removes the text.
     */
    private void updateBatteryVisibility()
    {
        if (((app.getDeviceType() == 2) && (bleTools.voltage > 0.0f))
            || (app.getDeviceType() == 1))
        {
            batteryView.setVisibility(View.VISIBLE);
            batteryImage.setVisibility(View.INVISIBLE);
        }
        else
        {
            batteryView.setVisibility(View.GONE);
            batteryImage.setVisibility(View.VISIBLE);
        }
        // seatLockSupported 1 turns on seat-lock support at runtime and enables the first grid item
        // without rebuilding the grid.
        if (app.seatLockSupported == 1)
        {
            lockFlags = lockFlags | 1;
            if (gradViewInfos != null && gradViewInfos.size() > 0)
            {
                // Index 0 holds the seat-lock item because buildGridItems adds it first. The type
                // check guards that, and the adapter is notified only when the flag actually
                // changes.
                if (gradViewInfos.get(0).type == 3)
                {
                    if (gradViewInfos.get(0).enabledFlag != 1)
                    {
                        gradViewInfos.get(0).enabledFlag = 1;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Renders a server CarPosition: voltage, mileage, GPS time and icon, map marker, address
     * lookup, online and motion text and, while BLE is not authenticated, the car state. reverse 1
     * forces a new address lookup even when an address is shown; callers pass 1 after a fresh
     * query and 0 for a cached position.
     */
    private void applyCarInfo(CarPosition pos, int reverse)
    {
        if (pos == null)
        {
            return;
        }
        if (app.getDeviceType() == 1)
        {
            updateNaviVisibility();
            refreshDisplay(0, getActivity(), null);
        }
        batteryView.setText(pos.getVoltage() + "v");
        // Mileage is copied into the session as well as displayed.
        app.session.mileage = (pos.getMileage());
        mileageView.setText(pos.getMileage());
        lastReportTime = pos.getGpsTime();
        if (!TextUtils.isEmpty(lastReportTime))
        {
            // One fixed time value is treated as having no fix: the time is blanked and the GPS
            // icon shows gps_n.
            if (lastReportTime.equals("2023-08-26 00:00:00"))
            {
                positionTimeView.setText(" ");
                gpsView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.mipmap.gps_n), null, null, null);
            }
            else
            {
                positionTimeView.setText(lastReportTime);
                // A fix counts as current within ten minutes (600000 ms) either side of the phone
                // clock. A fix 12 minutes old, or 11 minutes ahead, gives gps_n. One 5 minutes old
                // gives gps_p only in state 1 or 4 and otherwise leaves the icon as it was.
                if ((System.currentTimeMillis() - TimeUtils.parseTime(lastReportTime)
                    > (10 * 60) * 1000)
                    || (System.currentTimeMillis() - TimeUtils.parseTime(lastReportTime)
                        < -(10 * 60) * 1000))
                {
                    gpsView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.mipmap.gps_n), null, null, null);
                }
                else
                {
                    if (app.session.carState == STATE_RUNNING || app.session.carState == STATE_RUNNING_ARMED)
                    {
                        gpsView.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.mipmap.gps_p), null, null, null);
                    }
                }
            }
        }
        else
        {
            gpsView.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.mipmap.gps_n), null, null, null);
            positionTimeView.setText(" ");
        }
        // The marker and the saved position use the converted coordinates.
        LatLng latlon = coordinateConverter
            .convertLatLng(new LatLng(pos.getLatitude(), pos.getLongitude()));
        position = new LatLonPoint(latlon.latitude, latlon.longitude);
        showCarMarker(position.getLatitude(), position.getLongitude());
        // The address lookup gets the raw coordinates, declared with the coordinate type gps, not
        // the converted ones used for the marker.
        LatLonPoint gpsPoint = new LatLonPoint(pos.getLatitude(), pos.getLongitude());
        final RegeocodeQuery rgQuery = new RegeocodeQuery(gpsPoint, 0.0f, "gps");
        try
        {
            if (geocodeSearch == null)
            {
                geocodeSearch = new GeocodeSearch(context);
                geocodeSearch.setOnGeocodeSearchListener(this);
            }
            String addr_detail = null;
            if (addressView != null)
            {
                addr_detail = addressView.getText().toString();
            }
            // an address already shown is only looked up again on a forced refresh
            if (TextUtils.isEmpty(addr_detail) || (addr_detail.length() <= 4))
            {
                geocodeSearch.getFromLocationAsyn(rgQuery);
            }
            else if (reverse == 1)
            {
                geocodeSearch.getFromLocationAsyn(rgQuery);
            }
        }
        catch (Exception e)
        {
            LogUtils.i(TAG, "---erorr---" + e.getMessage());
        }
        // The online flag is also kept in the session as display text.
        boolean online = pos.isOnline();
        app.session.onlineStatus = (online ? "在线" : "离线");
        if (online)
        {
            // Speeds above 5.0 count as moving. When the state is set below, updateCarState
            // replaces this text with its own per-state wording.
            motionView.setText((pos.getSpeed() > 5.0d) ? ("车辆运动中") : ("车辆静止中"));
            netView.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.mipmap.net4g_p), null, null, null);
            accOn = pos.isAccOn();
            boolean armed = pos.isArmed();
            // While BLE is authenticated, the BLE flags own the car state and the server's
            // ignition and armed flags are ignored. Otherwise ignition wins, then armed, then
            // disarmed.
            if (accOn)
            {
                if (bleTools.authState == 1)
                {
                }
                else
                {
                    updateCarState(STATE_RUNNING);
                }
            }
            else
            {
                if (bleTools.authState == 1)
                {
                }
                else
                {
                    if (armed)
                    {
                        updateCarState(STATE_ARMED);
                    }
                    else
                    {
                        updateCarState(STATE_DISARMED);
                    }
                }
            }
        }
        else
        {
            // An offline car shows offline text with the network and GPS icons off, and the
            // displayed state is left as it was.
            motionView.setText("离线");
            netView.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.mipmap.net4g_n), null, null, null);
            gpsView.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.mipmap.gps_n), null, null, null);
        }
    }

    /**
     * Recomputes the enabledFlag and switch state of the seat-lock and mute items from lockFlags,
     * version digit 9 and muteState without rebuilding the list. Callers notify the adapter
     * afterwards.
     */
    private void refreshGridStates()
    {
        for (int i = 0; i < gradViewInfos.size(); i++)
        {
            if (gradViewInfos.get(i).type == 3)
            {
                if ((lockFlags & 1) == 1)
                {
                    gradViewInfos.get(i).enabledFlag = 1;
                }
                else
                {
                    gradViewInfos.get(i).enabledFlag = 0;
                }
            }
            else if (gradViewInfos.get(i).type == 2)
            {
                if (app.getVersionDigit(9) > 0)
                {
                    if (bleTools.muteState == 0)
                    {
                        gradViewInfos.get(i).state = 1;
                    }
                    else
                    {
                        gradViewInfos.get(i).state = 0;
                    }
                    gradViewInfos.get(i).enabledFlag = 1;
                }
                else
                {
                    gradViewInfos.get(i).enabledFlag = 0;
                }
            }
        }
    }

    /**
     * Stores the state in the session and repaints the Bluetooth icon, grid items, buttons, motion
     * and GPS views to match. BLE results, remote answers, server positions and test-account
     * toggles all call it. A value other than 1 to 4 or -1 refreshes the icon and grid but leaves
     * the button texts as they were.
     */
    final void updateCarState(int state)
    {
        app.session.carState = state;
        if (bleTools.isConnected())
        {
            bleConnectView.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.mipmap.icon_bt), null, null, null);
        }
        else
        {
            bleConnectView.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.mipmap.icon_bt_n), null, null, null);
        }
        if (PhoneApplication.sTestAccount)
        {
            bleConnectView.setText("测试账号");
        }
        refreshGridStates();
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        // Beta builds overwrite the stored state with -1 but still draw the requested one, and
        // leave the buttons' enabled state untouched.
        if (app.isBetaBuild())
        {
            app.session.carState = -1;
        }
        else
        {
            powerButton.setEnabled(true);
            findButton.setEnabled(true);
            lockButton.setEnabled(true);
        }
        switch (state)
        {
            // Running and armed at once: the power button is selected and the car reads as moving,
            // while the lock button shows the armed text but is not selected.
            case STATE_RUNNING_ARMED:
                powerButton.setMySelected(true, "已启动");
                lockButton.setMySelected(false, "已设防");
                motionView.setText("车辆运动中");
                motionView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.mipmap.ic_spot2), null, null, null);
                // In both running states the GPS icon ends as gps_p, whatever lastReportTime
                // holds.
                if (!TextUtils.isEmpty(lastReportTime))
                {
                    gpsView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.mipmap.gps_p), null, null, null);
                    if ((System.currentTimeMillis() - TimeUtils
                        .parseTime(lastReportTime) <= (10 * 60) * 1000)
                        || (System.currentTimeMillis() - TimeUtils
                            .parseTime(lastReportTime) >= -(10 * 60) * 1000))
                    {
                        gpsView.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.mipmap.gps_p), null, null, null);
                    }
                }
                else
                {
                    gpsView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.mipmap.gps_p), null, null, null);
                }
                break;
            case STATE_DISARMED:
                powerButton.setMySelected(false, "已熄火");
                lockButton.setMySelected(false, "已解防");
                motionView.setText("车辆静止中");
                motionView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.mipmap.ic_spot_n), null, null, null);
                gpsView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.mipmap.gps_n), null, null, null);
                break;
            case STATE_ARMED:
                powerButton.setMySelected(false, "已熄火");
                lockButton.setMySelected(true, "已设防");
                motionView.setText("车辆静止中");
                motionView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.mipmap.ic_spot_n), null, null, null);
                gpsView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.mipmap.gps_n), null, null, null);
                break;
            case STATE_RUNNING:
                powerButton.setMySelected(true, "已启动");
                lockButton.setMySelected(false, "已解防");
                motionView.setText("车辆运动中");
                motionView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.mipmap.ic_spot2), null, null, null);
                if (!TextUtils.isEmpty(lastReportTime))
                {
                    gpsView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.mipmap.gps_p), null, null, null);
                    if ((System.currentTimeMillis() - TimeUtils
                        .parseTime(lastReportTime) <= (10 * 60) * 1000)
                        || (System.currentTimeMillis() - TimeUtils
                            .parseTime(lastReportTime) >= -(10 * 60) * 1000))
                    {
                        gpsView.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.mipmap.gps_p), null, null, null);
                    }
                }
                else
                {
                    gpsView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.mipmap.gps_p), null, null, null);
                }
                break;
            // State -1 clears all spinners, enables the buttons and shows the car off and
            // disarmed, with the motion and GPS indicators off.
            case -1:
                powerButton.setLoadingState(0);
                findButton.setLoadingState(0);
                lockButton.setLoadingState(0);
                powerButton.setEnabled(true);
                findButton.setEnabled(true);
                lockButton.setEnabled(true);
                powerButton.setMySelected(false, "已熄火");
                lockButton.setMySelected(false, "已解防");
                motionView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.mipmap.ic_spot_n), null, null, null);
                gpsView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.mipmap.gps_n), null, null, null);
                break;
        }
    }

    /**
     * Switches the car off. Over BLE it calls sendControl(5), whose outcome comes back as handler
     * code 5. Without BLE, device types other than 1 are reset to state -1 with a toast, sub-users
     * are refused, and everyone else gets the remote confirm dialog (command 2). The spinner set
     * first is cleared by the result or by a refusal path.
     */
    public void remoteExtinguish()
    {
        powerButton.setLoadingState(1);
        if (bleTools.isConnected())
        {
            bleTools.sendControl(5);

            return;
        }
        if (app.getDeviceType() != 1)
        {
            updateCarState(-1);
            Toast.makeText(context, "蓝牙未连接", Toast.LENGTH_SHORT).show();
            return;
        }
        if (app.session.userType == 1)
        {
            powerButton.setLoadingState(0);
            lockButton.setLoadingState(0);
            Toast.makeText(context, "子用户不支持远程操作", Toast.LENGTH_SHORT).show();
        }
        else
        {
            showControlDialog(2);
        }
    }

    /**
     * Same path as remoteExtinguish, with BLE command 4 and remote command 1.
     */
    public void remoteIgnite()
    {
        powerButton.setLoadingState(1);
        if (bleTools.isConnected())
        {
            bleTools.sendControl(4);

            return;
        }
        if (app.getDeviceType() != 1)
        {
            updateCarState(-1);
            Toast.makeText(context, "蓝牙未连接", Toast.LENGTH_SHORT).show();
            return;
        }
        if (app.session.userType == 1)
        {
            powerButton.setLoadingState(0);
            lockButton.setLoadingState(0);
            Toast.makeText(context, "子用户不支持远程操作", Toast.LENGTH_SHORT).show();
        }
        else
        {
            showControlDialog(1);
        }
    }

    /**
     * Arms the car along the same path, spinning the lock button: BLE command 2, remote command 4.
     */
    public void remoteArm()
    {
        lockButton.setLoadingState(1);
        if (bleTools.isConnected())
        {
            bleTools.sendControl(2);

            return;
        }
        if (app.getDeviceType() != 1)
        {
            updateCarState(-1);
            Toast.makeText(context, "蓝牙未连接", Toast.LENGTH_SHORT).show();
            return;
        }
        if (app.session.userType == 1)
        {
            powerButton.setLoadingState(0);
            lockButton.setLoadingState(0);
            Toast.makeText(context, "子用户不支持远程操作", Toast.LENGTH_SHORT).show();
        }
        else
        {
            showControlDialog(4);
        }
    }

    /**
     * The disarm counterpart: BLE command 3, remote command 3.
     */
    public void remoteDisarm()
    {
        lockButton.setLoadingState(1);
        if (bleTools.isConnected())
        {
            bleTools.sendControl(3);

            return;
        }
        if (app.getDeviceType() != 1)
        {
            updateCarState(-1);
            Toast.makeText(context, "蓝牙未连接", Toast.LENGTH_SHORT).show();
            return;
        }
        if (app.session.userType == 1)
        {
            powerButton.setLoadingState(0);
            lockButton.setLoadingState(0);
            Toast.makeText(context, "子用户不支持远程操作", Toast.LENGTH_SHORT).show();
        }
        else
        {
            showControlDialog(3);
        }
    }

    private boolean canOperate()
    {
        return true;
    }

    /**
     * Captures the context, application, shared BLE helper, database and converter before any view
     * is created. The host must be a BaseActivity whose application is a PhoneApplication, or the
     * casts throw ClassCastException.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
        app = (PhoneApplication) ((BaseActivity) context).getApplication();
        bleTools = app.getBleCTools();
        database = AppDatabase.getInstance(context);
        coordinateConverter = AppStateManager.getInstance(context);
    }

    /**
     * With sTestAccount set, the buttons only change the local display (the find button only shows
     * a toast), and nothing reaches the car.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.carImg_find:
                if (PhoneApplication.sTestAccount)
                {
                    ToastUtils.showToast(context, "寻车鸣笛", Gravity.CENTER);
                    return;
                }
                // Finding the car needs BLE or a non-zero remote mode, the same rule the seat-lock
                // grid item uses.
                if (bleTools.isConnected() || (app.getRemoteMode() != 0))
                {
                    // cardCarFindType is read from card_carFindType in the stored card JSON, and only
                    // 1 supports finding the car. Over BLE this sends command 1 with the sound
                    // type; otherwise it opens the remote confirm (6).
                    if (app.cardCarFindType == 1)
                    {
                        if (bleTools.isConnected())
                        {
                            bleTools.sendCommand(1, app.findCarSoundType);
                        }
                        else
                        {
                            showControlDialog(6);
                        }
                    }
                    else
                    {
                        ToastUtils.showToast(context, "暂不支持", Gravity.CENTER);
                    }
                }
                else
                {
                    Toast.makeText(app, "蓝牙未连接", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;

            case R.id.carImg_lockSwitch:
                // In sTestAccount mode the buttons only flip the displayed state locally, and no
                // command is sent.
                if (PhoneApplication.sTestAccount)
                {
                    if (lockButton.getMySelected())
                    {
                        updateCarState(STATE_DISARMED);
                        ToastUtils.showToast(context, "已解防", Gravity.CENTER);
                    }
                    else
                    {
                        updateCarState(STATE_ARMED);
                        ToastUtils.showToast(context, "已设防", Gravity.CENTER);
                    }
                    return;
                }
                if (!canOperate())
                {
                    return;
                }
                // Device types other than 1 need a live BLE link before any command; device type 1
                // may fall back to the remote dialog.
                if (app.getDeviceType() != 1)
                {
                    if (!bleTools.isConnected())
                    {
                        ToastUtils.showToast(context, "蓝牙未连接", Gravity.CENTER);
                        return;
                    }
                    int cs = app.session.carState;
                }
                // A selected lock button means armed, so a tap disarms. Arming is refused while
                // the car shows running (state 1 or 4).
                if (lockButton.getMySelected())
                {
                    remoteDisarm();
                }
                else
                {
                    int cs = app.session.carState;
                    if (cs == STATE_RUNNING || cs == STATE_RUNNING_ARMED)
                    {
                        ToastUtils.showToast(context, "请先熄火", Gravity.CENTER);
                        return;
                    }
                    remoteArm();
                }
                break;
            case R.id.carImg_power_on_off:
                if (PhoneApplication.sTestAccount)
                {
                    if (powerButton.getMySelected())
                    {
                        // Switching off in sTestAccount mode goes to armed, not disarmed.
                        updateCarState(STATE_ARMED);
                        ToastUtils.showToast(context, "熄火成功", Gravity.CENTER);
                    }
                    else
                    {
                        updateCarState(STATE_RUNNING);
                        ToastUtils.showToast(context, "启动成功", Gravity.CENTER);
                    }
                    return;
                }
                if (!canOperate())
                {
                    return;
                }
                if (app.getDeviceType() != 1)
                {
                    if (!bleTools.isConnected())
                    {
                        ToastUtils.showToast(context, "蓝牙未连接", Gravity.CENTER);
                        return;
                    }
                    int cs = app.session.carState;
                }
                // A selected power button means running, so a tap switches off; otherwise it
                // ignites.
                if (powerButton.getMySelected())
                {
                    remoteExtinguish();
                }
                else
                {
                    remoteIgnite();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the card configuration, settles seat-lock support, inflates or reuses the view tree,
     * and matches the socket link to the BLE state. It then builds the views and grid and starts a
     * BLE connect or scan when there is no link. The map gets savedInstanceState last, after
     * initViews has decided whether a map exists.
     */
    @Override
    @SuppressLint("NewApi")
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState)
    {
        // The literal default means no card JSON is stored. Parse errors are logged, and the later
        // steps use whatever values were set before.
        final String json = app.getSpHelper().getString("sp_json_type", "default");
        if (!json.equals("default"))
        {
            try
            {
                cardJson = new JSONObject(json);
                app.cardJsonVersion = (cardJson.optInt("card_jsonversion",
                    0));
                // A seatLockSupported that is already set is not overwritten from the JSON.
                if (app.seatLockSupported == 0)
                {
                    app.seatLockSupported = (cardJson.optInt("card_carBarrellock",
                        0));
                }
                // cardCarFindType is read again on every view creation, so onClick's find check
                // follows the stored card.
                app.cardCarFindType = (cardJson.optInt("card_carFindType", 0));
                LogUtils.o("CarSet_fragment", "-----mjsonUpdate---- " + cardJson.toString());
            }
            catch (Exception e)
            {
                LogUtils.i("CarSet", "-----mjsonUpdate----" + e.getMessage());
            }
        }
        // When the card gives no value, seatLockSupported falls back to an int preference keyed by
        // the device number itself. This is tried only for device numbers at least ten characters
        // long.
        if (app.seatLockSupported == 0)
        {
            if (!TextUtils.isEmpty(app.session.deviceNumber)
                && (app.session.deviceNumber
                    .length() >= 10))
            {
                app.seatLockSupported = (app.getSpHelper()
                    .getInt(app.session.deviceNumber,
                        0));
            }
        }
        // The binding check runs when Bluetooth is off or the BLE permissions are granted. While a
        // binding is in progress, it clears bindDialogShown so the prompt can be set up again, and
        // asks checkConnectedCarDevice(0) for the phone's connections.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled() || app.hasBlePermissions(getActivity()))
        {
            if (BindingDeviceActivity.bindInProgress)
            {
                bindDialogShown = false;
                checkConnectedCarDevice(0);
            }
            else
            {
                if ((bleTools.bindCount >= 1 || !bleTools.isConnected())
                    && (app.getDeviceType() == 1))
                {
                    CarPosition p = app.session.lastPosition;
                }
            }
        }
        // Inflated only on the first call; later calls return the same tree.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.car_state_fragment, container, false);
        }
        // Same socket rule as handler message 2, applied once when the view is created.
        if (bleTools.isConnected() && app.session.isBound && LinkService.reconnectCount <= 5)
        {
            if ((LinkService.ipInfoMap != null) && (app.getDeviceType() != 1))
            {
                if (!LinkService.ipInfoMap.containsKey(0) || (LinkService.ipInfoMap.get(0) == null)
                    || (LinkService.ipInfoMap.get(0).linkState == 0))
                {
                    if (LinkService.reconnectCount <= 10)
                    {
                        LinkService.deviceNumber = app.session.deviceNumber;
                        LinkService.client.setTcpParams(0, "203.0.113.10", 4999, "", 0);
                        LinkService.client.createSocket(0);
                    }
                }
            }
        }
        else
        {
            if ((LinkService.ipInfoMap != null) && LinkService.ipInfoMap.containsKey(0)
                && (LinkService.ipInfoMap.get(0) != null)
                && (LinkService.ipInfoMap.get(0).linkState == 1))
            {
                LinkService.client.closeSocket(0);
            }
        }
        // The seat-lock bit has to be settled here, before buildGridItems runs, because that call
        // decides how the seat-lock item is built. These version prefixes always get the bit.
        // Other versions need seatLockSupported 1 and a card JSON version no newer than
        // getVersionNumber().
        if (app.getVersion().startsWith("B2-001") || app.getVersion().startsWith("B2-002")
            || app.getVersion().startsWith("B2-003") || app.getVersion().startsWith("B2-004")
            || app.getVersion().startsWith("B2-005"))
        {
            lockFlags = lockFlags | 1;
        }
        else if (app.seatLockSupported == 1)
        {
            if (app.cardJsonVersion <= app.getVersionNumber())
            {
                lockFlags = lockFlags | 1;
            }
        }
        httpManager = ApiClient.getInstance(context);
        // initViews must run before buildGridItems and updateCarState, which use the views it
        // binds.
        initViews();
        buildGridItems();
        // With no link, state -1 is shown first. Then, with no stored MAC, a scan starts with
        // scanMode 1; with a MAC, a direct connect starts with scanMode 0 and scanDevice cleared.
        if (!bleTools.isConnected())
        {
            updateCarState(-1);
            if (TextUtils.isEmpty(app.session.btMac))
            {
                app.session.scanMode = 1;
                bleTools.startScan(true, null);
            }
            else
            {
                app.session.scanMode = 0;
                app.session.scanDevice = null;
                bleTools.connect(app.session.btMac);
            }
        }
        else
        {
            if (app.session.carState == -1)
            {
                int ck = bleTools.authState;
            }
        }
        if (mapView != null)
        {
            mapView.onCreate(savedInstanceState);
        }
        return rootView;
    }

    /**
     * Removing all callbacks and messages stops queued retries, resyncs and delayed dialogs from
     * touching views after the fragment is gone.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mapView != null)
        {
            mapView.onDestroy();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Ends any pull-to-refresh spinner and unregisters the BLE listener, so BLE events stop until
     * onResume adds it again under the same class-name key.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mapView != null)
        {
            mapView.onPause();
        }
        if (refreshLayout.isRefreshing())
        {
            refreshLayout.setRefreshing(false);
        }
        refreshDisplay(0, getActivity(), null);
        bleTools.removeBleListener(bleListener, getActivity().getLocalClassName());
    }

    /**
     * On success, the formatted address plus a trailing space is shown, or an empty text when the
     * result has no address. Any other result code leaves the address line unchanged.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode)
    {
        if (rCode == AMapException.CODE_AMAP_SUCCESS)
        {
            String addr = "";
            if ((result != null) && (result.getRegeocodeAddress() != null)
                && (result.getRegeocodeAddress().getFormatAddress() != null))
            {
                addr = result.getRegeocodeAddress().getFormatAddress() + " ";
            }
            if (addressView != null)
            {
                addressView.setText(addr);
            }
        }
    }

    /**
     * Resets the spinners and grid and registers the BLE listener. It then refreshes or reapplies
     * the position, redraws from the BLE flags, and queues a resync (message 2) two seconds later.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (mapView != null)
        {
            mapView.onResume();
        }
        lockButton.setLoadingState(0);
        findButton.setLoadingState(0);
        powerButton.setLoadingState(0);
        refreshGridStates();
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        bleTools.addBleListener(bleListener, getActivity().getLocalClassName());
        // With no position yet, device type 1 refreshes with type 1, which runs the position
        // query, and other types with type 0.
        if (app.session.lastPosition == null)
        {
            if (app.getDeviceType() == 1)
            {
                refreshCarStatus(1);
            }
            else
            {
                refreshCarStatus(0);
            }
        }
        else
        {
            // a position younger than three minutes is shown without querying again
            if (System.currentTimeMillis() - app.session.lastPositionTime
                <= (60 * 1000) * 3)
            {
                applyCarInfo(app.session.lastPosition, 0);
            }
            else
            {
                refreshCarStatus(1);
            }
        }
        // The same BLE-first derivation as in refreshCarStatus, redone here so the redraw below
        // reflects the BLE flags as they stand on resume.
        if (bleTools.authState == 1)
        {
            if (bleTools.accState == 1)
            {
                app.session.carState = STATE_RUNNING;
            }
            else if (bleTools.lockState == 1)
            {
                app.session.carState = STATE_ARMED;
            }
            else if (bleTools.lockState == 0)
            {
                app.session.carState = STATE_DISARMED;
            }
        }
        boolean aa = app.session.enabled;
        if (app.isBetaBuild())
        {
            updateCarState(-1);
        }
        else
        {
            updateCarState(app.session.carState);
        }
        // Any earlier queued resync is dropped, so only one runs two seconds after resume.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 2000L);
    }

    /**
     * Shows a car image stored under the app's external storage: the parent of the external cache
     * directory, then the logo folder and image name. When showDeviceImage reports failure, the
     * built-in car image is used.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        final String path = context.getExternalCacheDir().getParent() + "/"
            + FTPContants.LOGO_NAME + "/" + ImageUtils.CAR_IMAGE_NAME;
        if (!app.showDeviceImage(path, carImage, context))
        {
            carImage.setImageResource(R.mipmap.ic_car);
        }
    }

    private void refreshDisplay(int i, Activity ac, String msg)
    {
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode)
    {
    }

    /**
     * One grid entry: title, icon resource, optional message, a type that selects the click
     * action, a switch state and an enabled flag.
     */
    public static class GradViewInfo
    {
        /**
         * 0 disables the item's view in getView; any other value enables it.
         */
        int enabledFlag = 1;
        String title = null;
        int type = 0;
        int iconRes = 0;
        /**
         * -1 leaves the item's switch untouched in getView; 0 shows it unchecked and any other
         * value shows it checked.
         */
        int state = -1;
        String message = null;
        private GradViewInfoLisenner listener = null;

        public GradViewInfo(String title, int type, int iconRes, String message, int state,
            int enabledFlag)
        {
            this.title = title;
            this.type = type;
            this.iconRes = iconRes;
            this.message = message;
            this.state = state;
            // Passing 2 keeps the default 1, so an item built with 2 starts enabled.
            if (enabledFlag != 2)
            {
                this.enabledFlag = enabledFlag;
            }
        }

        public void setListener(GradViewInfoLisenner listener)
        {
            this.listener = listener;
        }

        public interface GradViewInfoLisenner
        {
            void onclikLisenner(int type);
        }
    }

    /**
     * Adapter over the grid list. As an inner class, its getView reads the fragment's
     * gradViewInfos, bleTools and app. The list passed in is that same gradViewInfos instance, so
     * positions in both line up.
     */
    public class CarGridAdapter extends BaseAdapter
    {
        private ArrayList<GradViewInfo> items;
        private Context context;

        public CarGridAdapter(Context context, ArrayList<GradViewInfo> items)
        {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount()
        {
            // A null list counts as empty.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        class CarGridViewHolder
        {
            ImageView icon;
            TextView titleView;
            TextView messageView;
            Switch toggleSwitch;
            TextView hintView;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup)
        {
            // Rows are recycled through a holder kept in the view tag; a new row is inflated only
            // when none is handed in.
            CarGridViewHolder holder = null;
            if (view == null)
            {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_car_gridview, null);
                holder = new CarGridViewHolder();
                holder.icon = view.findViewById(R.id.imageView);
                holder.titleView = view.findViewById(R.id.text_title);
                holder.messageView = view.findViewById(R.id.text_msg);
                holder.toggleSwitch = view.findViewById(R.id.mSwitch);
                holder.hintView = view.findViewById(R.id.txt_hini);
                view.setTag(holder);
            }
            else
            {
                holder = (CarGridViewHolder) view.getTag();
            }
            final GradViewInfo item = items.get(position);
            // Only items with a state get a visible, enabled switch; the mute item (type 2) also
            // gets a listener that sends the mute command.
            if (item.state != -1)
            {
                holder.toggleSwitch.setEnabled(true);
                holder.toggleSwitch.setVisibility(View.VISIBLE);
                if (item.state == 0)
                {
                    holder.toggleSwitch.setChecked(false);
                }
                else
                {
                    holder.toggleSwitch.setChecked(true);
                }
                if (gradViewInfos.get(position).type == 2)
                {
                    holder.toggleSwitch
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked)
                            {
                                if (isChecked)
                                {
                                    gradViewInfos.get(position).state = 1;
                                    // The muteState checks mean a callback whose checked value
                                    // already matches muteState sends nothing, as when setChecked
                                    // fires a listener still attached to a recycled row.
                                    if (bleTools.muteState == 1)
                                    {
                                        bleTools.muteState = 0;
                                        bleTools.sendCommand(13);
                                    }
                                }
                                else
                                {
                                    gradViewInfos.get(position).state = 0;
                                    if (bleTools.muteState == 0)
                                    {
                                        bleTools.muteState = 1;
                                        bleTools.sendCommand(12);
                                    }
                                }
                            }
                        });
                }
            }
            // A zero icon resource leaves the row's icon as it is.
            if (item.iconRes != 0)
            {
                holder.icon.setImageResource(item.iconRes);
            }
            if (item.enabledFlag == 0)
            {
                view.setEnabled(false);
            }
            else
            {
                view.setEnabled(true);
            }
            if (item.title != null)
            {
                holder.titleView.setText(item.title);
            }
            if (item.message != null)
            {
                holder.messageView.setText(item.message);
            }
            // For the settings item (type 1): with classicBtDisconnected 1 a hint is always shown, chosen from
            // three texts. With classicBtDisconnected 0 it shows only when induction mode is 1 with oneKeyStart 0
            // and flag bit 10 set.
            if (gradViewInfos.get(position).type == 1 && app.classicBtDisconnected == 1)
            {
                holder.hintView.setVisibility(View.VISIBLE);
                // The first test takes precedence, so with induction mode 1, oneKeyStart 0 and bit
                // 10 set, the not-opened text shows even when the bind preference is 1.
                if ((bleTools.inductionMode == 1) && app.oneKeyStart == 0
                    && app.readFlagBit(10, 0) == 1)
                {
                    holder.hintView.setText("感应控车未打开");
                }
                else if (app.getSpHelper().getInt("sp_location_carbt_bind", 0) == 1 &&
                    ((bleTools.inductionMode == 0) ||
                        (app.oneKeyStart == 1) ||
                        app.isLegacyModel() && app.readFlagBit(10, 0) == 0))
                {
                    holder.hintView.setText("感应蓝牙未连接");
                }
                else
                {
                    holder.hintView.setText("感应控车未设置");
                }
            }
            else if (gradViewInfos.get(position).type == 1 && app.classicBtDisconnected == 0)
            {
                if ((bleTools.inductionMode == 1) && app.oneKeyStart == 0
                    && app.readFlagBit(10, 0) == 1)
                {
                    holder.hintView.setVisibility(View.VISIBLE);
                    holder.hintView.setText("感应控车未打开");
                }
                else
                {
                    holder.hintView.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                holder.hintView.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }
}
