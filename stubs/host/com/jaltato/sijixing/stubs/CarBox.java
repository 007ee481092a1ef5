// Stand-in for the vehicle's alarm box: its Bluetooth LE side (service bea0, commands on bea1,
// frames on bea2) and the classic Bluetooth it offers the phone, played on Robolectric's shadows.
package com.jaltato.sijixing.stubs;

import static com.jaltato.sijixing.ble.BleCTools.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.jaltato.sijixing.PhoneApplication;
import com.jaltato.sijixing.ble.BleCTools;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The car's box. install() powers it on for the current app (idempotent; a new Robolectric app gets a
 * fresh box): Bluetooth on, the box advertising as NAME at MAC and accepting the app's connectGatt.
 * Its state is in the public fields (set them after install()); what it received is in received
 * (whole frames) and last(type). It decodes each frame with BleCTools' layout and answers as a box:
 * a control result, a status frame, a config block, an acknowledgement, the dealer status.
 */
public final class CarBox {

    public static final String MAC = "C0:FF:EE:00:BE:A0";
    /** The name of a box whose device number ends in 0001 (PhoneApplication.getBleDeviceName). */
    public static final String NAME = "0001-ble-sy";
    /** The name of its classic Bluetooth (PhoneApplication.getBleDisplayName). */
    public static final String CLASSIC_NAME = "EM-BT2-0001";
    public static final String CLASSIC_MAC = "C0:FF:EE:00:BE:A1";

    /** Capability frame (statusBytes): every row and the config support on. */
    public static byte[] status;
    public static boolean armed, ignition;
    /** The box reports its classic Bluetooth connected to the phone (classicBtDisconnected 0); false: not, until connectClassic(). */
    public static boolean classic;
    public static int mute, voice, tone, autoLock, autoFlame, induction, distance;
    public static int voltageTenths, mileage, batteryLevel;
    /** Settings block, BleCTools.SETTINGS_LEN. */
    public static byte[] settings;
    /** Controller config, BleCTools.CONFIG_LEN (R_CONFIG layout); command 28 restores FACTORY. */
    public static byte[] config;
    private static final byte[] FACTORY = {0, 1, (byte) 0xE0, 1, (byte) 0xA4, 1, (byte) 0xAE, 1, 15, 0, 48, 0, 2, 0};
    /** Dealer parameters (dealerStatus layout). */
    public static byte[] dealer;
    /** The account the box is bound to; null = not bound. */
    public static String boundAccount;
    public static int password;
    /** False: dealer commands get no acknowledgement. */
    public static boolean dealerAnswers;
    /** Every frame the box received, in order. */
    public static final List<byte[]> received = new ArrayList<>();

    private static Application installedFor;
    private static BluetoothDevice device;
    private static BluetoothGatt gatt;
    private static GattRelay relay;
    private static BluetoothGattCharacteristic notify;
    private static boolean authed;
    private static Handler main;

    private CarBox() {
    }

    public static synchronized void install() {
        Application app = RuntimeEnvironment.getApplication();
        if (installedFor == app) {
            return;
        }
        installedFor = app;
        status = new byte[14];
        status[9] = (byte) 0xFF;
        status[10] = (byte) 0xFF;
        status[11] = (byte) 0xFF;
        status[CONFIG_SUPPORT_BYTE] = 1;
        armed = false;
        ignition = false;
        classic = true;
        mute = 1;
        voice = 1;
        tone = 1;
        autoLock = 0;
        autoFlame = 1;
        induction = 1;
        distance = 1;
        voltageTenths = 512;
        mileage = 1234;
        batteryLevel = 4;
        settings = new byte[]{0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 1, 0, 10, 1, 0, 0};
        config = FACTORY.clone();
        dealer = new byte[]{(byte) 0x80, 0x21, 0, 0, 0, 30, 0x02, 0x58, 0x01, (byte) 0xA4, 60};
        boundAccount = null;
        password = 0;
        dealerAnswers = true;
        received.clear();
        gatt = null;
        authed = false;
        main = new Handler(Looper.getMainLooper());

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC); // cached: the app's getRemoteDevice(MAC) is this object
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(CarBox::accept); // runs inside the app's connectGatt
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, System.nanoTime()));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
    }

    private static void accept(BluetoothGatt g) {
        if (!fromCurrentApp(shadowOf(g).getGattCallback())) {
            return; // a page of an earlier test's app, woken by a late callback, gets no answer
        }
        gatt = g;
        authed = false;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE_CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY_CHAR,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        ShadowBluetoothGatt shadow = shadowOf(g);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        relay = new GattRelay(shadow.getGattCallback(), (characteristic, value) -> {
            if (characteristic.getUuid().equals(WRITE_CHAR)) {
                answer(value);
            }
        });
        shadow.setGattCallback(relay);
        main.post(() -> shadow.notifyConnection(MAC));
    }

    private static boolean fromCurrentApp(Object callback) {
        try {
            java.lang.reflect.Field field = BleCTools.class.getDeclaredField("gattCallback");
            field.setAccessible(true);
            return field.get(((PhoneApplication) installedFor).getBleCTools()) == callback;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The box drops the link (out of range). */
    public static void disconnect() {
        BluetoothGatt g = gatt;
        main.post(() -> shadowOf(g).notifyDisconnection(MAC));
    }

    /** The car's classic Bluetooth connects to the phone (what the bind dialogs wait for). */
    public static void connectClassic() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice car = adapter.getRemoteDevice(CLASSIC_MAC);
        shadowOf(car).setName(CLASSIC_NAME);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(car, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        classic = true;
        if (authed) {
            sendStatus(); // the box reports its classic link (classicBtDisconnected 0)
        }
    }

    /** The payload of the last frame of this command type the box received, or null. */
    public static byte[] last(int type) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if ((received.get(i)[1] & 0xFF) == type) {
                return payload(HEAD_CMD, received.get(i));
            }
        }
        return null;
    }

    /** Sends a frame to the app on bea2. */
    public static void send(byte[] frame) {
        BluetoothGatt g = gatt;
        main.post(() -> {
            notify.setValue(frame);
            relay.app.onCharacteristicChanged(g, notify, frame.clone());
        });
    }

    private static void send(int type, byte... payload) {
        send(frame(HEAD_REPLY, type, payload));
    }

    private static void sendStatus() {
        byte[] p = new byte[STATUS_LEN + SETTINGS_LEN];
        p[28] = (byte) (classic ? 0 : 1);
        System.arraycopy(status, 0, p, 0, 14);
        p[14] = (byte) (armed ? 1 : 0);
        p[15] = (byte) (ignition ? 1 : 0);
        p[16] = (byte) mute;
        p[17] = (byte) voice;
        p[18] = (byte) tone;
        p[19] = (byte) autoLock;
        p[20] = (byte) autoFlame;
        p[21] = (byte) induction;
        p[22] = (byte) (boundAccount == null ? 0 : 1);
        p[23] = (byte) (voltageTenths >> 8);
        p[24] = (byte) voltageTenths;
        p[25] = (byte) (mileage >> 8);
        p[26] = (byte) mileage;
        p[27] = (byte) batteryLevel;
        System.arraycopy(settings, 0, p, STATUS_LEN, SETTINGS_LEN);
        send(R_STATUS, p);
    }

    private static void answer(byte[] frame) {
        byte[] p = payload(HEAD_CMD, frame);
        if (p == null) {
            return; // a broken frame is dropped
        }
        received.add(frame);
        switch (frame[1] & 0xFF) {
            case T_AUTH:
                String account = new String(p, StandardCharsets.UTF_8);
                authed = boundAccount == null || boundAccount.equals(account);
                send(R_AUTH, (byte) (authed ? 1 : 2));
                if (authed) {
                    sendStatus();
                }
                break;
            case T_CONTROL:
                send(R_CONTROL, p[0], (byte) control(p[0]));
                sendStatus();
                break;
            case T_KEY:
                key(p[0]);
                sendStatus();
                break;
            case T_SETTINGS:
                System.arraycopy(p, 0, settings, 0, SETTINGS_LEN);
                sendStatus();
                break;
            case T_WRITE_SETTING:
                settings[p[0]] = p[1];
                sendStatus();
                break;
            case T_MODE:
                induction = p[0] == 4 ? 0 : 1;
                sendStatus();
                break;
            case T_SPEED_LIMIT:
                config[13] = (byte) ((config[13] & 0xF0) | (p[0] == 2 ? 0 : 1));
                break;
            case T_PARAM:
                param(p[0], p[1] & 0xFF);
                break;
            case T_BATTERY:
                config[9] = p[0];
                config[10] = p[1];
                break;
            case T_SPEED:
                if (p[0] == 0) {
                    mileage = 0;
                } else if (p[0] == 3 || p[0] == 4) {
                    config[11] += p[0] == 3 ? 1 : -1;
                }
                break;
            case T_QUERY:
                sendStatus();
                send(R_DEALER, dealer.clone());
                break;
            case T_PASSWORD:
                password = (p[0] & 0xFF) << 8 | (p[1] & 0xFF);
                send(R_ACK, (byte) T_PASSWORD, (byte) 0, (byte) 1);
                break;
            case T_BIND:
                boundAccount = p[0] == 1 ? new String(p, 1, p.length - 1, StandardCharsets.UTF_8) : null;
                send(R_ACK, (byte) T_BIND, p[0], (byte) 1);
                break;
            case T_READ_CONFIG:
                send(R_CONFIG, config.clone());
                break;
            case T_WRITE_CONFIG:
                if (p[1] == (byte) 0xFF) {
                    System.arraycopy(p, 2, config, 2, 6); // full and under voltage
                } else {
                    config[8] = p[8]; // mileage ratio
                }
                break;
            case T_DEALER:
                dealer(p);
                if (dealerAnswers) {
                    send(R_ACK, (byte) T_DEALER, p[0], (byte) 1);
                    send(R_DEALER, dealer.clone());
                }
                break;
            default:
                // T_TIME, T_AUDIO_BIND, T_LAMP: taken, kept in received
                break;
        }
    }

    /** 1 done, 0 refused (arming while the ignition is on), -1 not authenticated on this link. */
    private static int control(int code) {
        if (!authed) {
            return code == 5 ? -1 : 0;
        }
        if (code == 2 && ignition) {
            return 0;
        }
        if (code == 2 || code == 3) {
            armed = code == 2;
        } else {
            ignition = code == 4;
        }
        return 1;
    }

    /** Commands with a parameter: 12 the controller (R_CONFIG [12], [13]), 28 factory reset; others are kept in received. */
    private static void param(int cmd, int value) {
        if (cmd == 28) {
            config = FACTORY.clone();
        } else if (cmd == 12 && (value & 0x0F) <= 1) {
            config[13] = (byte) ((value & 0x10) | (value & 1));
        } else if (cmd == 12) {
            config[12] = (byte) (value & 0x0F);
            config[13] = (byte) ((value & 0x10) | (config[13] & 0x0F));
        }
    }

    private static void key(int code) {
        if (code <= 2) {
            distance = code;
        } else if (code <= 4) {
            autoFlame = code == 3 ? 1 : 0;
        } else if (code <= 6) {
            voice = code == 5 ? 1 : 0;
        } else if (code <= 8) {
            tone = code == 7 ? 1 : 0;
        } else if (code == 10 || code == 11) {
            autoLock = code == 10 ? 1 : 0;
        } else if (code == 12 || code == 13) {
            mute = code == 12 ? 1 : 0;
        }
    }

    /** Dealer commands 2..8 into the dealer status (CarSetView_JXS.updateStatus layout). */
    private static void dealer(byte[] p) {
        int value = p[1] & 0xFF;
        switch (p[0]) {
            case 2: // 0 releases the speed limit (speed mode on), 1 limits
                dealer[0] = (byte) (value == 1 ? dealer[0] | 2 : dealer[0] & ~2);
                break;
            case 3: // 48 / 60 / 72 V
                dealer[1] = (byte) ((dealer[1] & ~3) | (value == 72 ? 3 : value == 60 ? 2 : 1));
                break;
            case 4: // gear 1..3
                dealer[1] = (byte) ((dealer[1] & ~0x30) | value << 4);
                break;
            case 5: // 0 soft, 1 hard start
                dealer[0] = (byte) (value == 1 ? dealer[0] | 0x10 : dealer[0] & ~0x10);
                break;
            case 6:
                dealer[5] = p[1];
                break;
            case 7:
            case 8:
                int i = p[0] == 7 ? 6 : 8;
                dealer[i] = p[1];
                dealer[i + 1] = p[2];
                break;
        }
    }
}
