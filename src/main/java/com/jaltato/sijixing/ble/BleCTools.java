package com.jaltato.sijixing.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.jaltato.sijixing.interfaces.IBleDateCallback;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The vehicle's box over Bluetooth LE, one instance per app. Its public fields hold the last state
 * the box reported; the pages read them and register a BleLissenner for the events.
 */
public class BleCTools {

    /**
     * Events from the box. onBleState(code, result): 160 link (0 down, 1 up), 178 status update,
     * 2 arm, 3 disarm, 4 ignite, 5 engine off (1 ok, 0 fail, -1 not authenticated), 7 unbind
     * (1 ok). onBleCommonMsg: 3 bound by another user, 12 password set. onBleHealderMsg fires for
     * each status header.
     */
    public interface BleLissenner {
        void onBleState(int code, int result);

        void getdate(byte[] data, int length);

        void onBleHealderMsg();

        void onBleMsg(int type, String msg);

        void onBleCommonMsg(int code);
    }

    private static BleCTools instance;

    /** Appended to "xxxx-ble" when no device is known, so the name matches the "ble-sy" form. */
    public static String bleNameSuffix = "-sy";

    /** Status/capability frame: [0] device type, bytes 9-13 feature flags. */
    public byte[] statusBytes = new byte[14];
    /** True once a status frame has arrived since the link came up. */
    public boolean statusReceived;
    /** Status headers received since the link came up (0 = none yet). */
    public int headerMsgCount;
    /** The current or last BLE device; null before any. */
    public BluetoothDevice bluetoothDevice;

    /** 1 authenticated, 2 auth must not be retried, 0 not yet. */
    public int authState;
    /** Ignition: 1 on, 0 off. */
    public int accState;
    /** 1 armed, 0 disarmed. */
    public int lockState;
    /** Silent arming: 0 on, 1 off (command 12 -> 1, 13 -> 0). */
    public int muteState;
    /** Voice: 1 on (command 5 on, 6 off). */
    public int voiceState;
    /** Tone: 1 on (command 7 on, 8 off). */
    public int toneState;
    /** Auto lock: 1 on (command 10 on, 11 off). */
    public int autoLockState;
    /** Auto flame: 0 on (command 4 on, 3 off). */
    public int autoFlameState;
    /** Induction (senseless) control: 0 on, 1 off. */
    public int inductionMode;
    /** Bind count the box reports (below 1 = not bound). */
    public int bindCount;
    /** Battery voltage in volts. */
    public float voltage;
    /** Mileage as the box reports it. */
    public int mileage;
    /** Battery bars 0..5. */
    public int batteryLevel;
    /** 0..5 = lead-acid 48/60/72 V, lithium 48/60/72 V. */
    public int batteryType;
    /** Lets the automatic HID bind dialog refresh run. */
    public boolean hidCheckEnabled;

    /** Settings block; [12] is the prompt-tone volume. */
    public byte[] settingData = new byte[13];
    /** Controller config read by readConfig. */
    public byte[] readBuffer = new byte[14];
    /** Controller config frame the caller fills before writeConfig. */
    public byte[] writeBuffer = new byte[9];

    private final Context context;
    /** Registered listeners, kept by identity; the tag (the page's class name) rides along. */
    private final Map<BleLissenner, String> bleListeners = new IdentityHashMap<>();
    /** The battery page's callback for config replies; release() drops it. */
    private IBleDateCallback bleDateCallback;

    private BleCTools(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BleCTools getInstance(Context context) {
        if (instance == null) {
            instance = new BleCTools(context);
        }
        return instance;
    }

    public void addBleListener(BleLissenner listener, String tag) {
        synchronized (bleListeners) {
            bleListeners.put(listener, tag);
        }
    }

    public void removeBleListener(BleLissenner listener, String tag) {
        synchronized (bleListeners) {
            bleListeners.remove(listener);
        }
    }

    public void setBleDateCallback(IBleDateCallback callback) {
        this.bleDateCallback = callback;
    }

    /** Drops the config callback; the link stays up. */
    public void release() {
        this.bleDateCallback = null;
    }

    public boolean isConnected() {
        // TODO(Vehicle over Bluetooth)
        return false;
    }

    public void connect(String address) {
        // TODO(Vehicle over Bluetooth)
    }

    public void connect(BluetoothDevice device) {
        // TODO(Vehicle over Bluetooth)
    }

    public void disconnect() {
        // TODO(Vehicle over Bluetooth)
    }

    public void startScan(boolean start, String deviceName) {
        // TODO(Vehicle over Bluetooth)
    }

    public String getDeviceId() {
        // TODO(Vehicle over Bluetooth)
        return null;
    }

    public boolean getProfileProxy(BluetoothProfile.ServiceListener listener) {
        // TODO(Vehicle over Bluetooth)
        return false;
    }

    /** Key/switch commands 0..13 (no parameter). */
    public void sendCommand(int cmd) {
        // TODO(Vehicle over Bluetooth)
    }

    /** Commands with one parameter: 1 find car, 12 controller config, 26 reset, 27 classic BT, 28 factory reset. */
    public void sendCommand(int cmd, int param) {
        // TODO(Vehicle over Bluetooth)
    }

    /** 2 arm, 3 disarm, 4 ignite, 5 engine off; the result comes back as onBleState(cmd, result). */
    public void sendControl(int cmd) {
        // TODO(Vehicle over Bluetooth)
    }

    /** Dealer page commands 2..8. */
    public void sendSetCommand(int cmd, int a, int b, int c, int d, int e) {
        // TODO(Vehicle over Bluetooth)
    }

    public void sendSettings(int type) {
        // TODO(Vehicle over Bluetooth)
    }

    public void writeSetting(int index, int value) {
        // TODO(Vehicle over Bluetooth)
    }

    public void syncTime() {
        // TODO(Vehicle over Bluetooth)
    }

    public void sendMode(int mode) {
        // TODO(Vehicle over Bluetooth)
    }

    public void sendPassword(int password) {
        // TODO(Vehicle over Bluetooth)
    }

    public void queryCarStatus() {
        // TODO(Vehicle over Bluetooth)
    }

    public void authenticate(String account) {
        // TODO(Vehicle over Bluetooth)
    }

    public void sendBindState(String account, int state) {
        // TODO(Vehicle over Bluetooth)
    }

    public void startAudioBind() {
        // TODO(Vehicle over Bluetooth)
    }

    /** Asks for the controller config; 2 = the firmware does not support it. */
    public int readConfig() {
        // TODO(Vehicle over Bluetooth)
        return 0;
    }

    /** Writes the controller config; 1 = sent. */
    public int writeConfig(byte[] data) {
        // TODO(Vehicle over Bluetooth)
        return 0;
    }

    /** 0 full, 1 under voltage from readBuffer, in tenths of a volt. */
    public double getVoltage(int which) {
        // TODO(Vehicle over Bluetooth)
        return 0;
    }

    public void sendSpeedControl(int action) {
        // TODO(Vehicle over Bluetooth)
    }

    public void setSpeedLimit(int state) {
        // TODO(Vehicle over Bluetooth)
    }

    public void setBattery(int kind, int volts) {
        // TODO(Vehicle over Bluetooth)
    }
}
