package com.jaltato.sijixing.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltato.sijixing.PhoneApplication;
import com.jaltato.sijixing.bean.BoundDevice;
import com.jaltato.sijixing.bean.CarPosition;
import com.jaltato.sijixing.bean.TripTrack;
import com.jaltato.sijixing.db.AppDatabase;
import com.jaltato.sijixing.http.interfaces.HttpResultListener;
import com.jaltato.sijixing.log.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's requests to the server. Callbacks arrive on the main thread; a null listener means the
 * result is ignored.
 * Every request is a POST of a JSON object to http://<sijixing.host>:8099/api/<name>, with the
 * login's token in the header "token"; the answer is {"code": 0 for success, "msg": the error
 * shown to the user, "data": the result}.
 */
public class ApiClient {

    private static final String TAG = "ApiClient";
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 15000;

    private static ApiClient instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /** Turns the answer's data into the result, on the request's thread. */
    private interface Parser<T> {
        T parse(Object data) throws JSONException;
    }

    /** Receives the result on the main thread. */
    private interface Result<T> {
        void success(T value);
    }

    private interface Failure {
        void fail(String msg);
    }

    /**
     * Login: saves the login row (the server's login id and token, the user name and password)
     * that restoreLoginSession reads, hands the token to HttpLink and the session (a push
     * re-login replaces it), and sends the push registration id so the server can reach this phone.
     */
    public void login(String userName, String password, HttpResultListener.HttpLoginListener listener) {
        JSONObject body = json("userName", userName, "password", password,
                "registrationId", JPushInterface.getRegistrationID(context));
        request("login", body, READ_TIMEOUT_MS, data -> {
            JSONObject login = (JSONObject) data;
            String token = login.getString("token");
            AppDatabase.getInstance(context).updateUser(userName, login.getString("loginId"), token, password);
            HttpLink.getInstance(context).setLoginInfo(token, 0);
            ((PhoneApplication) context).session.token = token;
            return null;
        }, listener == null ? null : v -> listener.success(), listener == null ? null : listener::fail);
    }

    /** Changes the logged-in account's password (the account is the one of the token). */
    public void modifyPassword(String oldPassword, String newPassword,
                               HttpResultListener.HttpModifyPasswordListener listener) {
        request("modifyPassword", json("oldPassword", oldPassword, "newPassword", newPassword), READ_TIMEOUT_MS,
                data -> null, listener == null ? null : v -> listener.success(), listener == null ? null : listener::fail);
    }

    /**
     * Binds the box that advertises bleName to the login under name; the server knows each box's
     * device number by its name, and searchDevice lists it afterwards.
     */
    public void bindDevice(int loginId, String bleName, String name,
                           HttpResultListener.HttpBindingDeviceListener listener) {
        request("bindDevice", json("loginId", loginId, "bleName", bleName, "name", name), READ_TIMEOUT_MS,
                data -> null, listener == null ? null : v -> listener.success(), listener == null ? null : listener::fail);
    }

    /** Removes the binding deviceId of the login on the server (the fxft one is unbindDevice). */
    public void unBindingDevice(int loginId, String deviceId, HttpResultListener.HttpUnBindingDeviceListener listener) {
        request("unbindDevice", json("loginId", loginId, "deviceId", deviceId), READ_TIMEOUT_MS,
                data -> null, listener == null ? null : v -> listener.success(), listener == null ? null : listener::fail);
    }

    /** The trips of the box; none calls emptyData. */
    public void searchTrips(String deviceNumber, HttpResultListener.HttpSearchTripTrackListener listener) {
        request("trips", json("deviceNumber", deviceNumber), READ_TIMEOUT_MS, data -> {
            JSONArray array = (JSONArray) data;
            List<TripTrack> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject trip = array.getJSONObject(i);
                list.add(new TripTrack(trip.getString("startTime"), trip.getString("endTime"), trip.getString("mileage")));
            }
            return list;
        }, listener == null ? null : list -> {
            if (list.isEmpty()) {
                listener.emptyData();
            } else {
                listener.success(list);
            }
        }, listener == null ? null : listener::fail);
    }

    /** The SIM record of the box as "dateJS" (SimCardNo, IMSINo, ...); null when it has none. */
    public void querySimInfo(String carId, HttpResultListener.HttpSimInfoListener listener) {
        request("simInfo", json("carId", carId), READ_TIMEOUT_MS, data -> {
            if (!(data instanceof JSONObject)) {
                return null;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("dateJS", data);
            return map;
        }, listener == null ? null : listener::success_Siminfo, listener == null ? null : listener::fail);
    }

    /** The recharge record of the card: its "aDate" (activation) and "invDate" (expiry). */
    public void queryRechargeInfo(String appKey, String iccid, HttpResultListener.HttpSimInfoListener listener) {
        request("rechargeInfo", json("appKey", appKey, "iccid", iccid), READ_TIMEOUT_MS, data -> {
            JSONObject record = (JSONObject) data;
            HashMap<String, Object> map = new HashMap<>();
            map.put("aDate", record.getString("aDate"));
            map.put("invDate", record.getString("invDate"));
            return map;
        }, listener == null ? null : listener::success_Siminfo, listener == null ? null : listener::fail);
    }

    /** Resubmits the SIM record; the result lists the saved record as a map. */
    public void updateSimInfo(JSONObject simRecord, HttpResultListener.HttpSimInfoListener listener) {
        request("updateSimInfo", json("record", simRecord), READ_TIMEOUT_MS, data -> {
            ArrayList<HashMap<String, Object>> list = new ArrayList<>();
            JSONObject record = (JSONObject) data;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, record.get(key));
            }
            list.add(map);
            return list;
        }, listener == null ? null : listener::success, listener == null ? null : listener::fail);
    }

    /**
     * The devices bound to the login: deviceId, the device number as bleName, and the box's firmware
     * version, IMEI and ICCID ("" when the server has none).
     */
    public void searchDevice(int loginId, int type, HttpResultListener.HttpSearchDeviceListener listener) {
        request("searchDevice", json("loginId", loginId, "type", type), READ_TIMEOUT_MS, data -> {
            JSONArray array = (JSONArray) data;
            List<BoundDevice> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject device = array.getJSONObject(i);
                list.add(new BoundDevice(device.getString("deviceId"), device.getString("bleName"),
                        device.optString("version"), device.optString("imei"), device.optString("iccid")));
            }
            return list;
        }, listener == null ? null : listener::success, listener == null ? null : listener::fail);
    }

    /** The last report of each device. */
    public void queryCarLastPosition(String[] deviceIds, HttpResultListener.HttpQueryCarLastPosition listener) {
        request("lastPosition", json("deviceIds", array(deviceIds)), READ_TIMEOUT_MS, data -> {
            JSONArray array = (JSONArray) data;
            List<CarPosition> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject p = array.getJSONObject(i);
                list.add(new CarPosition(p.getDouble("latitude"), p.getDouble("longitude"), p.getDouble("speed"),
                        p.getString("voltage"), p.getString("mileage"), p.getString("gpsTime"),
                        p.getBoolean("online"), p.getBoolean("accOn"), p.getBoolean("armed")));
            }
            return list;
        }, listener == null ? null : listener::success, listener == null ? null : listener::fail);
    }

    /** A remote command; the server answers when the box has, within timeout milliseconds. */
    public void remoteControl(String deviceNumber, String controlType, String msgType, int operType, int timeout,
                              HttpResultListener.HttpRemoteControlListener listener) {
        request("remoteControl", json("deviceNumber", deviceNumber, "controlType", controlType, "msgType", msgType,
                "operType", operType), timeout, data -> null, listener == null ? null : v -> listener.success(), listener == null ? null : listener::fail);
    }

    /** Sends hexPayload to the boxes as pass-through data. */
    public void sendPassThrough(String[] deviceNumbers, int type, String hexPayload,
                                HttpResultListener.HttpRemoteControlListener listener) {
        request("passThrough", json("deviceNumbers", array(deviceNumbers), "type", type, "data", hexPayload),
                READ_TIMEOUT_MS, data -> null, listener == null ? null : v -> listener.success(), listener == null ? null : listener::fail);
    }

    /** WeChat push (fxft) login; stores the fxft user id under "fxft_login_"+account. */
    public void fxftLogin(String account, String password, HttpResultListener.HttpLoginListener listener) {
        request("fxft/login", json("account", account, "password", password), READ_TIMEOUT_MS, data -> {
            spHelper().putInt("fxft_login_" + account, ((JSONObject) data).getInt("userId"));
            return null;
        }, listener == null ? null : v -> listener.success(), listener == null ? null : listener::fail);
    }

    /** Binds the device for WeChat push; stores the fxft device id under "fxft_bind_"+deviceNumber. */
    public void fxftBind(int fxftUserId, String deviceNumber, String name, HttpResultListener.HttpBindingDeviceListener listener) {
        request("fxft/bind", json("userId", fxftUserId, "deviceNumber", deviceNumber, "name", name), READ_TIMEOUT_MS, data -> {
            spHelper().putInt("fxft_bind_" + deviceNumber, ((JSONObject) data).getInt("deviceId"));
            return null;
        }, listener == null ? null : v -> listener.success(), listener == null ? null : listener::fail);
    }

    public void fxftSync(int fxftUserId, int type, HttpResultListener.HttpRemoteControlListener listener) {
        request("fxft/sync", json("userId", fxftUserId, "type", type), READ_TIMEOUT_MS, data -> null,
                listener == null ? null : v -> listener.success(), listener == null ? null : listener::fail);
    }

    /** The WeChat push unbind of fxftDeviceId. */
    public void unbindDevice(int fxftUserId, String fxftDeviceId, HttpResultListener.HttpUnBindingDeviceListener listener) {
        request("fxft/unbind", json("userId", fxftUserId, "deviceId", fxftDeviceId), READ_TIMEOUT_MS, data -> null,
                listener == null ? null : v -> listener.success(), listener == null ? null : listener::fail);
    }

    /**
     * Sends the request on its own thread. A code other than 0 fails with the server's msg, no
     * answer with "网络连接失败", an answer that is not the expected JSON with "数据解析失败".
     */
    private <T> void request(String name, JSONObject body, int timeoutMs, Parser<T> parser, Result<T> result,
                             Failure failure) {
        new Thread(() -> {
            T value = null;
            String error;
            try {
                JSONObject answer = new JSONObject(post(name, body, timeoutMs));
                if (answer.getInt("code") != 0) {
                    error = answer.optString("msg", "请求失败");
                } else {
                    value = parser.parse(answer.opt("data"));
                    error = null;
                }
            } catch (IOException e) {
                LogUtils.i(TAG, name + " " + e);
                error = "网络连接失败";
            } catch (JSONException | ClassCastException e) {
                LogUtils.i(TAG, name + " " + e);
                error = "数据解析失败";
            }
            final T v = value;
            final String msg = error;
            mainHandler.post(() -> {
                if (msg != null) {
                    if (failure != null) {
                        failure.fail(msg);
                    }
                } else if (result != null) {
                    result.success(v);
                }
            });
        }, TAG + "-" + name).start();
    }

    private String post(String name, JSONObject body, int timeoutMs) throws IOException {
        URL url = new URL("http://" + System.getProperty("sijixing.host", "203.0.113.10") + ":8099/api/" + name);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("token", HttpLink.getInstance(context).getToken());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private com.jaltato.sijixing.utils.SpHelper spHelper() {
        return ((PhoneApplication) context).getSpHelper();
    }

    /** A JSON object of the name, value pairs; a null value leaves its name out. */
    private static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private static JSONArray array(String[] values) {
        JSONArray array = new JSONArray();
        for (String value : values) {
            array.put(value == null ? JSONObject.NULL : value);
        }
        return array;
    }
}
