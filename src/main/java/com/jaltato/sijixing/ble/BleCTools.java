package com.jaltato.sijixing.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jaltato.sijixing.PhoneApplication;
import com.jaltato.sijixing.interfaces.IBleDateCallback;
import com.jaltato.sijixing.log.LogUtils;
import com.jaltato.sijixing.utils.CommandEncoder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The vehicle's box over Bluetooth LE, one instance per app. Its public fields hold the last state
 * the box reported; the pages read them and register a BleLissenner for the events.
 */
@SuppressLint("MissingPermission")
public class BleCTools {

    // ---- The link and the frame layout (the one place they are defined; the box uses the same) ----
    // Service bea0: the app writes commands to bea1 and receives the box's frames as notifications
    // on bea2. Every frame is [head][type][len][payload: len bytes][sum], sum = (type + len + the
    // payload bytes) & 0xFF. Commands start with HEAD_CMD, the box's frames with HEAD_REPLY.
    public static final UUID SERVICE = UUID.fromString("0000bea0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHAR = UUID.fromString("0000bea1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHAR = UUID.fromString("0000bea2-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int HEAD_CMD = 0xA5;
    public static final int HEAD_REPLY = 0x5A;
    /** Bytes before the payload: head, type, len. */
    public static final int HEADER_LEN = 3;

    // Command types (app -> box) and their payloads.
    /** sendCommand(int): [code] key/switch command 0..13. */
    public static final int T_KEY = 0x01;
    /**
     * sendCommand(int, int): [cmd, param]. Command 12 (controller): 0 speed limit on, 1 off, 2/3/4
     * 48/60/72 V, each + 16 in pulse mode.
     */
    public static final int T_PARAM = 0x02;
    /** sendControl: [code] 2 arm, 3 disarm, 4 ignite, 5 engine off. */
    public static final int T_CONTROL = 0x03;
    /** sendSetCommand: [cmd, a, b, c, d, e] dealer commands 2..8. */
    public static final int T_DEALER = 0x04;
    /** sendSettings: the settings block (SETTINGS_LEN bytes). */
    public static final int T_SETTINGS = 0x05;
    /** writeSetting: [index, value]. */
    public static final int T_WRITE_SETTING = 0x06;
    /** syncTime: [year - 2000, month, day, hour, minute, second]. */
    public static final int T_TIME = 0x07;
    /** sendMode: [mode] 4 senseless control on, 3 off. */
    public static final int T_MODE = 0x08;
    /** sendPassword: [hi, lo] of the power-on password. */
    public static final int T_PASSWORD = 0x09;
    /** queryCarStatus: no payload. */
    public static final int T_QUERY = 0x0A;
    /** authenticate: the account, UTF-8. */
    public static final int T_AUTH = 0x0B;
    /** sendBindState: [state, account UTF-8...] 1 bound, 0 unbound. */
    public static final int T_BIND = 0x0C;
    /** startAudioBind: no payload. */
    public static final int T_AUDIO_BIND = 0x0D;
    /** readConfig: no payload. */
    public static final int T_READ_CONFIG = 0x0E;
    /** writeConfig: the config frame (writeBuffer). */
    public static final int T_WRITE_CONFIG = 0x0F;
    /** sendSpeedControl: [action] 1 start speed tuning, 3 a step up, 4 a step down, 2 save, 0 clear the mileage. */
    public static final int T_SPEED = 0x10;
    /** setSpeedLimit: [state] 2 limit the speed, 0 release it. */
    public static final int T_SPEED_LIMIT = 0x11;
    /** setBattery: [kind, volts]. */
    public static final int T_BATTERY = 0x12;
    /** sendCommand(int, byte[], int): [cmd, data...] ambient light, 209 colour, 210 effect. */
    public static final int T_LAMP = 0x13;

    // Frame types (box -> app) and their payloads.
    /** [code, result] result of sendControl: 1 ok, 0 refused, -1 not authenticated. */
    public static final int R_CONTROL = 0x81;
    /**
     * Status: [0..13] statusBytes, [14] lockState, [15] accState, [16] muteState, [17] voiceState,
     * [18] toneState, [19] autoLockState, [20] autoFlameState, [21] inductionMode, [22] bindCount,
     * [23..24] voltage in tenths of a volt (big-endian), [25..26] mileage (big-endian),
     * [27] batteryLevel, [28] classicBtDisconnected (1: the car's classic Bluetooth is not connected to the
     * phone, so the sensing bind prompts; 0 connected), [29..] the settings block.
     */
    public static final int R_STATUS = 0x82;
    /** [result] of authenticate: 1 ok, 2 bound to another account. */
    public static final int R_AUTH = 0x83;
    /**
     * The controller config (readBuffer): [1] voltage display mode, [2..3] full and [4..5] under
     * voltage, [6..7] under + 1 V (tenths of a volt, little-endian), [8] mileage ratio in tenths,
     * [9] battery kind and [10] volts (setBattery), [11] speed tuning steps, [12] controller
     * voltage (command 12: 2/3/4 = 48/60/72 V), [13] low nibble 0 = speed limited, bit 4 pulse mode.
     */
    public static final int R_CONFIG = 0x84;
    /** [command type, code, result 1 ok] acknowledgement of T_PASSWORD, T_BIND (code = state), T_DEALER (code = cmd). */
    public static final int R_ACK = 0x85;
    /** The dealer status (dealerStatus, DEALER_LEN bytes). */
    public static final int R_DEALER = 0x86;

    public static final int STATUS_LEN = 29;
    /**
     * Settings block, by writeSetting index: 0 BT auto-pair (btAutoPairOff), 1 auto-off minutes /
     * auto-lock (autoOffMinutes), 2 overspeed warning (overspeedWarning), 3 day/night (dayNightMode),
     * 4 start sound (startSoundType), 5 find-car sound, 6 one-key start (oneKeyStart), 7 time sync
     * (timeSync), 8 external speaker (externalSpeaker), 9 remote key pairing, 10 anti-theft
     * sensitivity (antiTheftSensitivity), 11 sensing distance (sensingDistance), 12 prompt volume, 13 navi sync
     * (naviSync), 14 HID (hidSensing), 15 horn sound.
     */
    public static final int SETTINGS_LEN = 16;
    public static final int CONFIG_LEN = 14;
    public static final int DEALER_LEN = 11;
    /** statusBytes[13] bit 0: the box's firmware answers readConfig/writeConfig. */
    public static final int CONFIG_SUPPORT_BYTE = 13;

    /** One frame: head, type, len, payload, sum. */
    public static byte[] frame(int head, int type, byte... payload) {
        byte[] f = new byte[payload.length + HEADER_LEN + 1];
        f[0] = (byte) head;
        f[1] = (byte) type;
        f[2] = (byte) payload.length;
        System.arraycopy(payload, 0, f, HEADER_LEN, payload.length);
        f[f.length - 1] = checksum(f);
        return f;
    }

    /** The payload of a well-formed frame with this head, or null. */
    public static byte[] payload(int head, byte[] f) {
        if (f == null || f.length < HEADER_LEN + 1 || (f[0] & 0xFF) != head
                || (f[2] & 0xFF) != f.length - HEADER_LEN - 1 || f[f.length - 1] != checksum(f)) {
            return null;
        }
        byte[] p = new byte[f.length - HEADER_LEN - 1];
        System.arraycopy(f, HEADER_LEN, p, 0, p.length);
        return p;
    }

    private static byte checksum(byte[] f) {
        int sum = 0;
        for (int i = 1; i < f.length - 1; i++) {
            sum += f[i] & 0xFF;
        }
        return (byte) sum;
    }

    /**
     * Events from the box. onBleState(code, result): 160 link (0 down, 1 up), 178 status update,
     * 2 arm, 3 disarm, 4 ignite, 5 engine off (1 ok, 0 fail, -1 not authenticated), 7 unbind
     * (1 ok). onBleCommonMsg: 3 bound by another user, 12 password set. onBleHealderMsg fires for
     * each status header. getdate(payload, type) hands over every frame from the box.
     */
    public interface BleLissenner {
        void onBleState(int code, int result);

        void getdate(byte[] data, int type);

        void onBleHealderMsg();

        void onBleMsg(int type, String msg);

        void onBleCommonMsg(int code);
    }

    private static final String TAG = "BleCTools";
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

    /** 1 authenticated, 2 asked or refused (bound to another account, not retried), 0 not yet. */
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

    /** Settings block (layout at SETTINGS_LEN); [12] is the prompt-tone volume. */
    public byte[] settingData = new byte[SETTINGS_LEN];
    /** Controller config read by readConfig. */
    public byte[] readBuffer = new byte[CONFIG_LEN];
    /** Controller config frame the caller fills before writeConfig. */
    public byte[] writeBuffer = new byte[9];
    /** Dealer status (CarSetView_JXS.updateStatus layout). */
    public byte[] dealerStatus = new byte[DEALER_LEN];

    private final Context context;
    /** Registered listeners, kept by identity; the tag (the page's class name) rides along. */
    private final Map<BleLissenner, String> bleListeners = new IdentityHashMap<>();
    /** The battery page's callback for config replies; release() drops it. */
    private IBleDateCallback bleDateCallback;

    private BluetoothGatt gatt;
    private boolean connected;
    private String scanName;
    /** Frames waiting for the previous write to complete (GATT takes one write at a time). */
    private final ArrayDeque<byte[]> writeQueue = new ArrayDeque<>();
    private boolean writing;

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

    private List<BleLissenner> listeners() {
        synchronized (bleListeners) {
            return new ArrayList<>(bleListeners.keySet());
        }
    }

    public void setBleDateCallback(IBleDateCallback callback) {
        this.bleDateCallback = callback;
    }

    /** Drops the config callback; the link stays up. */
    public void release() {
        this.bleDateCallback = null;
    }

    private PhoneApplication app() {
        return (PhoneApplication) context;
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        connect(adapter().getRemoteDevice(address));
    }

    /** Dials the device unless a link to it is already up or being set up. */
    public synchronized void connect(BluetoothDevice device) {
        if (device == null || gatt != null && device.equals(gatt.getDevice())) {
            return;
        }
        if (gatt != null) {
            gatt.close();
        }
        bluetoothDevice = device;
        gatt = device.connectGatt(context, false, gattCallback);
    }

    public synchronized void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        linkDown();
    }

    /**
     * Starts (true) or stops (false) a scan; the first box named deviceName is connected. Without
     * a name the box this app is looking for is taken (PhoneApplication.getBleDeviceName, any
     * "-ble" box while no device number is known).
     */
    public void startScan(boolean start, String deviceName) {
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (scanner == null) {
            return; // Bluetooth is off
        }
        if (start) {
            scanName = deviceName;
            scanner.startScan(scanCallback);
        } else {
            scanner.stopScan(scanCallback);
        }
    }

    private boolean isWanted(String name) {
        if (name == null) {
            return false;
        }
        if (scanName != null) {
            return scanName.equals(name);
        }
        return name.equals(app().getBleDeviceName())
                || TextUtils.isEmpty(app().session.deviceNumber) && name.endsWith("-ble" + bleNameSuffix);
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (gatt == null && isWanted(device.getName())) {
                startScan(false, null);
                app().session.scanDevice = device;
                app().session.btMac = device.getAddress();
                connect(device);
            }
        }
    };

    public String getDeviceId() {
        return app().session.deviceNumber;
    }

    /** Opens the A2DP proxy: the car's classic Bluetooth ("蓝牙音乐") the bind dialogs look for. */
    public boolean getProfileProxy(BluetoothProfile.ServiceListener listener) {
        return adapter().getProfileProxy(context, listener, BluetoothProfile.A2DP);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (BleCTools.this) {
                    if (gatt == g) {
                        g.close();
                        gatt = null;
                    }
                }
                linkDown();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (g.getService(SERVICE) == null) {
                g.disconnect();
                return;
            }
            BluetoothGattCharacteristic notify = g.getService(SERVICE).getCharacteristic(NOTIFY_CHAR);
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor ccc = notify.getDescriptor(CCC);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                g.writeDescriptor(ccc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(ccc);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // Notifications on bea2 are on: the link is up.
            connected = true;
            fireState(160, 1);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            synchronized (writeQueue) {
                writing = false;
            }
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            receive(value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            receive(c.getValue());
        }
    };

    private void linkDown() {
        synchronized (writeQueue) {
            writeQueue.clear();
            writing = false;
        }
        boolean wasConnected = connected;
        connected = false;
        authState = 0;
        statusReceived = false;
        headerMsgCount = 0;
        if (wasConnected) {
            fireState(160, 0);
        }
    }

    // ---- Sending ----

    private void send(int type, byte... payload) {
        if (!connected) {
            return;
        }
        byte[] f = frame(HEAD_CMD, type, payload);
        LogUtils.d(TAG, "send " + CommandEncoder.toHexString(f));
        synchronized (writeQueue) {
            writeQueue.add(f);
        }
        writeNext();
    }

    private void writeNext() {
        byte[] f;
        BluetoothGatt g = gatt;
        synchronized (writeQueue) {
            if (writing || writeQueue.isEmpty() || g == null) {
                return;
            }
            f = writeQueue.poll();
            writing = true;
        }
        BluetoothGattCharacteristic c = g.getService(SERVICE).getCharacteristic(WRITE_CHAR);
        boolean started;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            started = g.writeCharacteristic(c, f, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothStatusCodes.SUCCESS;
        } else {
            c.setValue(f);
            started = g.writeCharacteristic(c);
        }
        if (!started) {
            // refused by the stack: no write callback will come, so the frame is dropped
            synchronized (writeQueue) {
                writing = false;
            }
        }
    }

    /** Key/switch commands 0..13 (no parameter). */
    public void sendCommand(int cmd) {
        send(T_KEY, (byte) cmd);
    }

    /** Commands with one parameter: 1 find car, 12 controller config, 26 reset, 27 classic BT, 28 factory reset. */
    public void sendCommand(int cmd, int param) {
        send(T_PARAM, (byte) cmd, (byte) param);
    }

    /** Ambient light: 209 colour (3 bytes RGB), 210 effect (1 byte); the first len bytes of data. */
    public void sendCommand(int cmd, byte[] data, int len) {
        byte[] p = new byte[len + 1];
        p[0] = (byte) cmd;
        System.arraycopy(data, 0, p, 1, len);
        send(T_LAMP, p);
    }

    /** 2 arm, 3 disarm, 4 ignite, 5 engine off; the result comes back as onBleState(cmd, result). */
    public void sendControl(int cmd) {
        send(T_CONTROL, (byte) cmd);
    }

    /** Dealer page commands 2..8; acknowledged by an R_ACK frame, then the dealer status. */
    public void sendSetCommand(int cmd, int a, int b, int c, int d, int e) {
        send(T_DEALER, (byte) cmd, (byte) a, (byte) b, (byte) c, (byte) d, (byte) e);
    }

    /** Sends the whole settings block, built from the app's setting fields. */
    public void sendSettings(int type) {
        PhoneApplication a = app();
        byte[] s = settingData;
        s[0] = (byte) a.btAutoPairOff;
        s[1] = (byte) a.autoOffMinutes;
        s[2] = (byte) a.overspeedWarning;
        s[3] = (byte) a.dayNightMode;
        s[4] = (byte) a.startSoundType;
        s[5] = (byte) a.findCarSoundType;
        s[6] = (byte) a.oneKeyStart;
        s[7] = (byte) a.timeSync;
        s[8] = (byte) a.externalSpeaker;
        s[10] = (byte) a.antiTheftSensitivity;
        s[11] = (byte) a.sensingDistance;
        s[13] = (byte) a.naviSync;
        s[14] = (byte) a.hidSensing;
        s[15] = (byte) a.hornSoundType;
        send(T_SETTINGS, s.clone());
    }

    /** The box's settings block back into the app's setting fields (the inverse of sendSettings). */
    private void applySettings(byte[] s) {
        PhoneApplication a = app();
        a.btAutoPairOff = s[0];
        a.autoOffMinutes = s[1];
        a.overspeedWarning = s[2];
        a.dayNightMode = s[3];
        a.startSoundType = s[4];
        a.findCarSoundType = s[5];
        a.oneKeyStart = s[6];
        a.timeSync = s[7];
        a.externalSpeaker = s[8];
        a.antiTheftSensitivity = s[10];
        a.sensingDistance = s[11];
        a.naviSync = s[13];
        a.hidSensing = s[14];
        a.hornSoundType = s[15];
    }

    public void writeSetting(int index, int value) {
        settingData[index] = (byte) value;
        send(T_WRITE_SETTING, (byte) index, (byte) value);
    }

    public void syncTime() {
        Calendar c = Calendar.getInstance();
        send(T_TIME, (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND));
    }

    public void sendMode(int mode) {
        send(T_MODE, (byte) mode);
    }

    /** The power-on password; confirmed by onBleCommonMsg(12). */
    public void sendPassword(int password) {
        send(T_PASSWORD, (byte) (password >> 8), (byte) password);
    }

    public void queryCarStatus() {
        send(T_QUERY);
    }

    /** Proves the account to the box; authState 1 when it agrees, 2 when it is bound to another. */
    public void authenticate(String account) {
        authState = 2;
        // After a logout the session has no account: the box then gets an empty one.
        send(T_AUTH, account == null ? new byte[0] : account.getBytes(StandardCharsets.UTF_8));
    }

    /** Tells the box it is bound (1) or unbound (0); the unbind is acknowledged as onBleState(7, 1). */
    public void sendBindState(String account, int state) {
        byte[] name = account.getBytes(StandardCharsets.UTF_8);
        byte[] p = new byte[name.length + 1];
        p[0] = (byte) state;
        System.arraycopy(name, 0, p, 1, name.length);
        send(T_BIND, p);
    }

    /** Starts the audio-sensing (SPP) bind once the phone holds the car's classic Bluetooth. */
    public void startAudioBind() {
        send(T_AUDIO_BIND);
    }

    /** Asks for the controller config; 2 = the firmware does not support it. */
    public int readConfig() {
        if ((statusBytes[CONFIG_SUPPORT_BYTE] & 1) == 0) {
            return 2;
        }
        send(T_READ_CONFIG);
        return 1;
    }

    /** Writes the controller config; 1 = sent. */
    public int writeConfig(byte[] data) {
        if (!connected || (statusBytes[CONFIG_SUPPORT_BYTE] & 1) == 0) {
            return 0;
        }
        send(T_WRITE_CONFIG, data.clone());
        return 1;
    }

    /** 0 full, 1 under voltage from readBuffer (little-endian), in tenths of a volt. */
    public double getVoltage(int which) {
        int i = which == 0 ? 2 : 4;
        return (readBuffer[i] & 0xFF) | (readBuffer[i + 1] & 0xFF) << 8;
    }

    public void sendSpeedControl(int action) {
        send(T_SPEED, (byte) action);
    }

    public void setSpeedLimit(int state) {
        send(T_SPEED_LIMIT, (byte) state);
    }

    public void setBattery(int kind, int volts) {
        send(T_BATTERY, (byte) kind, (byte) volts);
    }

    // ---- Receiving ----

    /** One frame from the box: updates the fields, then tells the listeners. */
    void receive(byte[] f) {
        LogUtils.d(TAG, "receive " + CommandEncoder.toHexString(f));
        byte[] p = payload(HEAD_REPLY, f);
        if (p == null) {
            return;
        }
        int type = f[1] & 0xFF;
        switch (type) {
            case R_CONTROL:
                if (p[1] == 1) {
                    if (p[0] == 2 || p[0] == 3) {
                        lockState = p[0] == 2 ? 1 : 0;
                    } else {
                        accState = p[0] == 4 ? 1 : 0;
                    }
                }
                fireState(p[0], p[1]);
                break;
            case R_STATUS:
                readStatus(p);
                break;
            case R_AUTH:
                authState = p[0];
                if (authState == 2) {
                    for (BleLissenner l : listeners()) {
                        l.onBleCommonMsg(3);
                    }
                }
                break;
            case R_CONFIG:
                System.arraycopy(p, 0, readBuffer, 0, CONFIG_LEN);
                if (bleDateCallback != null) {
                    bleDateCallback.ble_rcv_BEA2(p);
                }
                break;
            case R_ACK:
                if (p[0] == T_PASSWORD && p[2] == 1) {
                    for (BleLissenner l : listeners()) {
                        l.onBleCommonMsg(12);
                    }
                } else if (p[0] == T_BIND && p[1] == 0) {
                    fireState(7, p[2]);
                }
                break;
            case R_DEALER:
                System.arraycopy(p, 0, dealerStatus, 0, DEALER_LEN);
                break;
        }
        for (BleLissenner l : listeners()) {
            l.getdate(p, type);
        }
    }

    private void readStatus(byte[] p) {
        System.arraycopy(p, 0, statusBytes, 0, 14);
        lockState = p[14];
        accState = p[15];
        muteState = p[16];
        voiceState = p[17];
        toneState = p[18];
        autoLockState = p[19];
        autoFlameState = p[20];
        inductionMode = p[21];
        bindCount = p[22];
        voltage = ((p[23] & 0xFF) << 8 | (p[24] & 0xFF)) / 10f;
        mileage = (p[25] & 0xFF) << 8 | (p[26] & 0xFF);
        batteryLevel = p[27];
        app().classicBtDisconnected = p[28];
        System.arraycopy(p, STATUS_LEN, settingData, 0, SETTINGS_LEN);
        applySettings(settingData);
        statusReceived = true;
        headerMsgCount++;
        app().refreshDeviceStatus();
        for (BleLissenner l : listeners()) {
            l.onBleHealderMsg();
        }
        fireState(178, 0);
    }

    private void fireState(int code, int result) {
        for (BleLissenner l : listeners()) {
            l.onBleState(code, result);
        }
    }
}
