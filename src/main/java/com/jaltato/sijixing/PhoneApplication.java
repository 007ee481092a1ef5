/*
 * Holds the app-wide state: a login session (UserInfo) filled from the local database, a set of
 * device feature flags, and helpers that read the stored firmware version under "sp_t_version" and
 * the status bytes kept by the BleCTools singleton. The framework calls onCreate, which sets
 * spHelper, database and session; nearly every method here relies on those fields.
 * bindDeviceByLogin chooses the active device for a login and saves its version string, which
 * is4GDevice, getVersionNumber, getModelCode, getRemoteMode and the other version helpers then
 * parse by character position. getDeviceType and refreshDeviceStatus compare live status byte 0
 * with session.deviceType and write any change back to the database.
 */
package com.jaltato.sijixing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cn.jiguang.api.utils.JCollectionAuth;

import com.jaltato.sijixing.data.SettingsStore;
import com.jaltato.sijixing.data.TripStats;
import com.jaltato.sijixing.ble.BleCTools;
import com.jaltato.sijixing.common.UserInfo;
import com.jaltato.sijixing.db.AppDatabase;
import com.jaltato.sijixing.ftp.FTPContants;
import com.jaltato.sijixing.http.HttpLink;
import com.jaltato.sijixing.jgpush.PushControl;
import com.jaltato.sijixing.log.CrashHandler;
import com.jaltato.sijixing.log.LogUtils;
import com.jaltato.sijixing.utils.ImageUtils;
import com.jaltato.sijixing.utils.SpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class PhoneApplication extends Application {
    private static final String LOG_TAG = "PhoneApplication";
    public static final boolean ENABLE_LOGGING = true;
    public static final boolean ENABLE_NAVI = true;
    private SpHelper spHelper;
    private BleCTools bleTools;
    public SettingsStore settingsStore = null;
    public TripStats tripStats = null;
    private AppDatabase database;
    public UserInfo session;
    public int cardJsonVersion = 0;
    public int cardAutoFlame = 1;
    public int cardWarnType = 1;
    public int cardCarFindType = 1;
    /**
     * Set on each refreshDeviceStatus call from bit 0 of status byte 10.
     */
    public int keyStartSupported = 0;
    public int seatLockSupported = 0;
    public int cardStartType = 1;
    public int cardCarBtConnect = 0;
    public int cardSpeedWarnSwitch = 1;
    public int wifiMode = 1;
    public int autoOffMinutes = 0;
    public int antiTheftSensitivity = 1;
    public int findCarSoundType = 0;
    public int sensingDistance = 0;
    public int startSoundType = 0;
    public int btAutoPairOff = 0;
    public int classicBtDisconnected = 0;
    public int timeSync = 1;
    public int dayNightMode = 1;
    public int naviSync = 1;
    public int overspeedWarning = 1;
    public int oneKeyStart = 0;
    public int externalSpeaker = 0;
    public int hornSoundType = 0;
    public int hidSensing = 0;
    public int connectState = 0;
    public static boolean sTestAccount = false;
    public static final String NAVI_KEY = "navi";
    private AudioRecord audioRecord;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int MAX_STATE_CODE = 161;
    public boolean isSyncing = false;
    /**
     * The device type getDeviceType last loaded from the database while offline; starting at -1
     * makes the first offline call with a bound session do the query.
     */
    private int lastDeviceType = -1;
    /**
     * Count of rows with a non-empty bind_device_number seen by the last bindDeviceByLogin that
     * queried; reset to 0 before each count.
     */
    public int boundDeviceCount = 0;

    /**
     * Deletes depth first, children before the directory itself, because File.delete fails on a
     * non-empty directory; stops and returns false at the first child that cannot be removed, and
     * returns true for a null or missing path.
     */
    private static boolean deleteRecursive(File file){
        boolean result = true;
        if(file != null && file.exists()){
            if(file != null && file.isDirectory()){
                for(String child : file.list()){
                    result = deleteRecursive(new File(file,child));
                    if(!result){
                        return false;
                    }
                }
            }
            // By this point any children are gone, so a directory can be removed like a plain
            // file.
            result = file.delete();
        }
        return result;
    }

    /**
     * Reads one bit of a BLE status byte, e.g. byte 11 holding 0x10 with bitPos 4 gives 1; bytePos
     * must be inside statusBytes.
     */
    public int readFlagBit(int bytePos, int bitPos) {
        return this.extractBit(BleCTools.getInstance(this).statusBytes[bytePos], bitPos);
    }

    /**
     * Returns true at once if the session is already bound, without querying again. Otherwise it
     * scans the login's user_message rows, copies the chosen row's device fields into session, and
     * returns whether a device was found.
     */
    public boolean bindDeviceByLogin(String loginId) {
        LogUtils.o(LOG_TAG, "---APP--isBinding ,loginId = " + this.session.isBound);
        if (this.session.isBound) {
            return true;
        } else {
            this.boundDeviceCount = 0;
            // Each row is a map from column name to value for this login.
            ArrayList<HashMap<String, String>> hashList = AppDatabase.getInstance(this).queryList("user_message", "login_id", loginId, "bind_device_number", null);
            LogUtils.o(LOG_TAG, "hashList = " + hashList.size() + ",loginId = " + loginId);
            String firstValidDevice = null;
            int firstValidIndex = 0;
            String activeDevice = null;

            int i;
            for(i = 0; i < hashList.size(); ++i) {
                String myDevice = hashList.get(i).get("bind_device_number");
                String deviceSelector = hashList.get(i).get("device_selector");
                LogUtils.o(LOG_TAG, "my_device = " + myDevice + ",my_selector = " + deviceSelector);
                if (!TextUtils.isEmpty(myDevice)) {
                    ++this.boundDeviceCount;
                }

                // Remembers the first row that has a device, as the fallback when no row carries
                // selector 1.
                if (TextUtils.isEmpty(firstValidDevice) && !TextUtils.isEmpty(myDevice)) {
                    firstValidDevice = myDevice;
                    firstValidIndex = i;
                }

                // The first entry marked as selected wins over the first bound device; the loop
                // goes on counting the bound rows
                if (TextUtils.isEmpty(activeDevice) && !TextUtils.isEmpty(myDevice) && !TextUtils.isEmpty(deviceSelector) && Integer.valueOf(deviceSelector) == 1) {
                    activeDevice = myDevice;
                    this.session.isBound = true;
                    this.session.deviceNumber = myDevice;
                    this.session.btImei = hashList.get(i).get("bt_imei");
                    this.session.btMac = hashList.get(i).get("bt_mac");
                    this.session.deviceMode = 0;
                    this.session.deviceNickname = hashList.get(i).get("device_nike");
                    // An empty device_type is taken as type 0.
                    if (!TextUtils.isEmpty(hashList.get(i).get("device_type"))) {
                        this.session.deviceType = Integer.valueOf(hashList.get(i).get("device_type"));
                    } else {
                        this.session.deviceType = 0;
                    }

                    this.session.deviceVersion = hashList.get(i).get("device_version");
                    String storedType = hashList.get(i).get("device_type");
                    if (!TextUtils.isEmpty(storedType)) {
                        this.session.deviceType = Integer.valueOf(storedType);
                    }

                    this.session.deviceImei = hashList.get(i).get("device_imei");
                    this.session.deviceIccid = hashList.get(i).get("device_iccid");
                }
            }

            // With no selected row, the first bound row is used; e.g. rows with devices "", "A",
            // "B" and no selector 1 give "A" from index 1.
            if (TextUtils.isEmpty(activeDevice) && !TextUtils.isEmpty(firstValidDevice)) {
                activeDevice = firstValidDevice;
                this.session.isBound = true;
                this.session.deviceNumber = firstValidDevice;
                this.session.btImei = hashList.get(firstValidIndex).get("bt_imei");
                this.session.btMac = hashList.get(firstValidIndex).get("bt_mac");
                this.session.deviceMode = 0;
                this.session.deviceNickname = hashList.get(firstValidIndex).get("device_nike");
                this.session.deviceVersion = hashList.get(firstValidIndex).get("device_version");
                if (!TextUtils.isEmpty(hashList.get(firstValidIndex).get("device_type"))) {
                    this.session.deviceType = Integer.valueOf(hashList.get(firstValidIndex).get("device_type"));
                } else {
                    this.session.deviceType = 0;
                }

                String storedType = hashList.get(firstValidIndex).get("device_type");
                if (!TextUtils.isEmpty(storedType)) {
                    this.session.deviceType = Integer.valueOf(storedType);
                }

                this.session.deviceImei = hashList.get(firstValidIndex).get("device_imei");
                this.session.deviceIccid = hashList.get(firstValidIndex).get("device_iccid");
            }

            // No row had a device number, so the session is marked unbound.
            if (TextUtils.isEmpty(activeDevice)) {
                this.session.isBound = false;
                return false;
            } else {
                // Saves the version under the key every version helper reads; an empty version
                // leaves the previously stored value in place.
                if (!TextUtils.isEmpty(this.session.deviceVersion)) {
                    this.getSpHelper().putString("sp_t_version", this.session.deviceVersion);
                }

                return this.session.isBound;
            }
        }
    }

    /**
     * True unless the stored version starts with one of the eight listed prefixes; with nothing
     * stored, "default" matches none, so the answer is true.
     */
    public boolean isLegacyModel() {
        return !this.getVersion().startsWith("A1-002") && !this.getVersion().startsWith("A2-002") && !this.getVersion().startsWith("A2-005") && !this.getVersion().startsWith("A5-001") && !this.getVersion().startsWith("A8-001") && !this.getVersion().startsWith("HB-513") && !this.getVersion().startsWith("B2-001") && !this.getVersion().startsWith("AA-001");
    }

    /**
     * Returns false and leaves the ImageView as it was when no bitmap is found for deviceId.
     */
    public boolean showDeviceImage(String deviceId, ImageView imageView, Context context) {
        Bitmap bitmap = ImageUtils.loadBitmap(deviceId, context);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Without RECORD_AUDIO granted this does nothing. An instance already recording is not
     * restarted.
     */
    public void startAudioRecording() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
        } else {
            this.setupAudioRecord();
            if (this.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                this.audioRecord.startRecording();
            }
        }
    }

    /**
     * stop runs only while recording. The field is nulled so a second call does nothing.
     */
    public void releaseRecorder() {
        if (this.audioRecord != null) {
            if (this.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                this.audioRecord.stop();
            }

            this.audioRecord.release();
            this.audioRecord = null;
        }
    }

    private void setupAudioRecord() {
    }

    /**
     * Refreshes feature flags from the latest BLE status bytes, keeps the per-device preference
     * flag in step with seatLockSupported, and adopts the live device type, persisting it for a
     * bound device. Always returns 0.
     */
    public int refreshDeviceStatus() {
        this.keyStartSupported = this.readFlagBit(10, 0);
        // seatLockSupported is read only while 0, so once bit 4 of byte 11 reports 1 it stays 1 for the
        // process.
        if (this.seatLockSupported == 0) {
            this.seatLockSupported = this.readFlagBit(11, 4);
        }

        int storedFlag;
        // Empty device numbers, or ones shorter than 10 characters, count as a stored flag of 0
        // and are not read from preferences.
        if (TextUtils.isEmpty(this.session.deviceNumber) || this.session.deviceNumber != null && this.session.deviceNumber.length() < 10) {
            storedFlag = 0;
        } else {
            storedFlag = this.spHelper.getInt(this.session.deviceNumber, 0);
        }

        // The stored per-device flag is rewritten only when it differs from seatLockSupported, 0 to 1 or
        // 1 to 0.
        if (this.seatLockSupported == 1) {
            if (storedFlag == 0) {
                this.spHelper.putInt(this.session.deviceNumber, this.seatLockSupported);
            }
        } else if (storedFlag == 1) {
            this.spHelper.putInt(this.session.deviceNumber, this.seatLockSupported);
        }

        // Masking with 255 turns the signed byte into 0..255, e.g. byte -10 becomes 246, so it can
        // be compared with the stored int type.
        int deviceType = 255 & BleCTools.getInstance(this).statusBytes[0];
        if (deviceType != this.session.deviceType) {
            this.session.deviceType = 255 & BleCTools.getInstance(this).statusBytes[0];
            if (this.session.isBound) {
                // Writes the new type to the bound device's row so later offline calls to
                // getDeviceType can load it.
                AppDatabase.getInstance(this).saveUserDevice(this.session.userName, this.session.loginId, null, null, null, null, false, 0, this.session.deviceNumber, 10000, null, null, null, String.valueOf(this.session.deviceType), null, null);
            }
        }

        return 0;
    }

    /**
     * Checks characters 3 to 5 of the stored version for the codes 509, 518, 519, 520 or 521,
     * ignoring case, or the prefix HB-51B; e.g. "A2-518..." gives true. The default "default"
     * yields "aul" and false, and a version shorter than 6 characters throws, is logged and gives
     * false.
     */
    public boolean is4GDevice() {
        String version = this.spHelper.getString("sp_t_version", "default");
        boolean is4G = false;

        try {
            if (version.substring(3, 6).equalsIgnoreCase("509") || version.substring(3, 6).equalsIgnoreCase("518") || version.substring(3, 6).equalsIgnoreCase("519") || version.substring(3, 6).equalsIgnoreCase("521") || version.substring(3, 6).equalsIgnoreCase("520") || version.startsWith("HB-51B")) {
                is4G = true;
            }
        } catch (Exception e) {
            LogUtils.i("PhoneApplication", "--GetVersionIS4G---" + e.getMessage());
        }

        return is4G;
    }

    /**
     * Returns 0, 1 or 2. A bound device number starting with FBE4 gives 1 outright. While
     * connected with status received, the live type decides: 0 or 1 give 0, or 1 if 4G; 10 gives
     * 2, or 1 if 4G; 20 gives 1. Offline and bound, the type comes from the database and only 20
     * is special. Every other case ends in the 0-or-1 default below.
     */
    public int getDeviceType() {
        int type = 255 & BleCTools.getInstance(this).statusBytes[0];
        int result;
        if (this.session.isBound && !TextUtils.isEmpty(this.session.deviceNumber) && this.session.deviceNumber.startsWith("FBE4")) {
            return 1;
        } else {
            if (BleCTools.getInstance(this).isConnected() && BleCTools.getInstance(this).statusReceived) {
                if (this.session.isBound && this.session.deviceType != type) {
                    this.session.deviceType = type;
                    // The device_type stored for this login and device number.
                    String storedType = this.database.queryValue("user_message", "login_id", this.session.loginId, "device_type", this.session.deviceNumber);
                    // Writes only when nothing is stored or the stored type differs from the live
                    // one, avoiding a write on every call.
                    if (TextUtils.isEmpty(storedType) || !TextUtils.isEmpty(storedType) && Integer.valueOf(storedType).intValue() != this.session.deviceType) {
                        AppDatabase.getInstance(this).saveUserDevice(this.session.userName, this.session.loginId, null, null, null, null, false, 0, this.session.deviceNumber, 10000, null, null, null, String.valueOf(this.session.deviceType), null, null);
                    }
                }

                // Live types other than 0, 1, 10 and 20 skip both branches and reach the default
                // below.
                if (type != 0 && type != 1) {
                    if (type == 10) {
                        if (this.is4GDevice()) {
                            result = 1;
                        } else {
                            result = 2;
                        }

                        return result;
                    }

                    if (type == 20) {
                        result = 1;
                        return result;
                    }
                } else {
                    result = 0;
                    if (this.is4GDevice()) {
                        result = 1;
                    }

                    return result;
                }
            } else if (this.session.isBound) {
                // Queries only when the session type differs from the last value loaded, so
                // repeated offline calls do not hit the database each time.
                if (this.lastDeviceType != this.session.deviceType) {
                    String storedType = this.database.queryValue("user_message", "login_id", this.session.loginId, "device_type", this.session.deviceNumber);
                    if (!TextUtils.isEmpty(storedType)) {
                        this.session.deviceType = Integer.valueOf(storedType);
                        this.lastDeviceType = this.session.deviceType;
                    }
                }

                if (this.session.deviceType == 20) {
                    result = 1;
                    return result;
                }
            }

            // Default for unknown live types, for an unbound session while offline, and for
            // offline types other than 20: 0, or 1 for a 4G version.
            result = 0;
            if (this.is4GDevice()) {
                result = 1;
            }

            return result;
        }
    }

    /**
     * Returns true at once if already logged in; otherwise restores the session from the saved
     * login row. No row gives false. A row with an empty login_id also gives false, with loginId
     * left set and isLoggedIn still false.
     */
    public boolean restoreLoginSession() {
        if (this.session.isLoggedIn) {
            return true;
        } else {
            HashMap<String, String> hashMap = this.database.queryLoginInfo();
            if (hashMap != null) {
                this.session.loginId = hashMap.get("login_id");
                if (TextUtils.isEmpty(this.session.loginId)) {
                    return false;
                }

                this.session.token = hashMap.get("token");
                this.session.userName = hashMap.get("user_name");
                this.session.password = hashMap.get("user_password");
                // A row without "time" makes requireNonNull throw a NullPointerException here,
                // before the session is marked logged in.
                this.session.loginTime = Long.parseLong(Objects.requireNonNull(hashMap.get("time")));
                this.session.isLoggedIn = true;
                // Hands the restored token to the HTTP layer so later requests carry it.
                HttpLink.getInstance(this).setLoginInfo(this.session.token, 0);
            }

            return hashMap != null;
        }
    }

    /**
     * Parses the last three characters of the stored version, e.g. "...-105" gives 105. "default"
     * ends in "ult" and, like any version shorter than three characters, gives -1.
     */
    public int getVersionNumber() {
        int number;
        String version = this.spHelper.getString("sp_t_version", "default");
        try {
            number = Integer.valueOf(version.substring(version.length() - 3));
        } catch (Exception e) {
            LogUtils.i("PhoneApplication", "--GetVersionChar---" + e.getMessage());
            number = -1;
        }

        return number;
    }

    /**
     * Builds a display name. A BLE name of exactly 8 characters, or one ending in "ble-sy", gives
     * "EM-BT2-" plus its first 4 characters, e.g. "1234abcd" gives "EM-BT2-1234". Any other name
     * keeps the characters from index 6 up to five before the end, e.g. "xxxxxx-ABCD-ble1" gives
     * "EM-BT2-ABCD". With no named device it uses the device number from index 8, and otherwise
     * "EM-BT".
     */
    @SuppressLint("MissingPermission")
    public String getBleDisplayName() {
        String deviceName;
        if (BleCTools.getInstance(this).bluetoothDevice != null && !TextUtils.isEmpty(BleCTools.getInstance(this).bluetoothDevice.getName())) {
            if (BleCTools.getInstance(this).bluetoothDevice.getName().length() == 8) {
                deviceName = "EM-BT2-" + BleCTools.getInstance(this).bluetoothDevice.getName().substring(0, 4);
            } else if (BleCTools.getInstance(this).bluetoothDevice.getName().endsWith("ble-sy")) {
                deviceName = "EM-BT2-" + BleCTools.getInstance(this).bluetoothDevice.getName().substring(0, 4);
            } else {
                deviceName = "EM-BT2" + BleCTools.getInstance(this).bluetoothDevice.getName().substring(6, BleCTools.getInstance(this).bluetoothDevice.getName().length() - 5);
            }
        } else if (!TextUtils.isEmpty(this.session.deviceNumber)) {
            deviceName = "EM-BT2-" + this.session.deviceNumber.substring(8);
        } else {
            deviceName = "EM-BT";
        }

        return deviceName;
    }

    /**
     * A connected name already ending in "ble-sy" is returned unchanged; another named device
     * gives the device-number tail plus "-ble-sy"; with no device or no name the tail gets "-ble"
     * and BleCTools.bleNameSuffix. "xxxx-ble" is used when there is no device number, which
     * otherwise must have at least 8 characters.
     */
    @SuppressLint("MissingPermission")
    public String getBleDeviceName() {
        BluetoothDevice device = BleCTools.getInstance(this).bluetoothDevice;
        String defaultName = "xxxx-ble";
        if (device != null && !TextUtils.isEmpty(BleCTools.getInstance(this).bluetoothDevice.getName())) {
            if (BleCTools.getInstance(this).bluetoothDevice.getName().endsWith("ble-sy")) {
                return BleCTools.getInstance(this).bluetoothDevice.getName();
            }
            return !TextUtils.isEmpty(this.session.deviceNumber) ? this.session.deviceNumber.substring(8) + "-ble-sy" : defaultName;
        }
        return !TextUtils.isEmpty(this.session.deviceNumber) ? this.session.deviceNumber.substring(8) + "-ble" + BleCTools.bleNameSuffix : defaultName;
    }

    public String getLoginId() {
        return this.session.loginId;
    }

    public String getVersion() {
        return this.spHelper.getString("sp_t_version", "default");
    }

    /**
     * Needs at least 13 characters; e.g. "A2-518-123456" gives "a2_518", and anything shorter,
     * including "default", gives "".
     */
    public String getModelCode() {
        String version = this.getVersion();
        if (version.length() < 13) {
            return "";
        } else {
            String series = version.substring(0, 2);
            String model = version.substring(3, 6);
            return series.toLowerCase() + "_" + model;
        }
    }

    /**
     * Every resource lookup through the Application passes here; it pins fontScale at 1.0 so the
     * system font-size setting does not rescale the app's text.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1.0F) {
            configuration.fontScale = 1.0F;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return resources;
    }

    public int checkVersion() {
        this.spHelper.getString("sp_t_version", "default");
        return 0;
    }

    /**
     * Before Android 12 (API 31) these Bluetooth permissions are not granted at runtime, so older
     * systems always pass.
     */
    public boolean hasBluetoothPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_ADVERTISE") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    public boolean isVersionValid() {
        boolean isValid = true;
        String version = this.spHelper.getString("sp_t_version", "default");

        try {
            version.charAt(10);
        } catch (Exception e) {
        }

        return isValid;
    }

    /**
     * Compares the numeric part before the first "-" in each version; true when the new one is at
     * least 2 higher, e.g. "3-a" to "5-b" gives true and "3-a" to "4-b" false. Fewer than two
     * parts gives false, and non-numeric or null input is logged and gives false.
     */
    public boolean isRechargeDue(String oldVersion, String newVersion) {
        boolean shouldRecharge = false;
        try {
            String[] oldParts = oldVersion.split("-");
            String[] newParts = newVersion.split("-");
            if (oldParts.length >= 2 && newParts.length >= 2) {
                int oldFirmwareNum = Integer.valueOf(oldParts[0]);
                int newFirmwareNum = Integer.valueOf(newParts[0]);
                if (newFirmwareNum - oldFirmwareNum >= 2) {
                    shouldRecharge = true;
                }
            }
        } catch (Exception e) {
            LogUtils.i("devlog", "---IsChongzhiDate---erorr-----" + e.getMessage());
        }

        return shouldRecharge;
    }

    /**
     * True only when character 10 of the stored version is '2'; shorter versions throw inside the
     * try and give false.
     */
    public boolean isSpecialVersion() {
        String version = this.spHelper.getString("sp_t_version", "default");

        try {
            if (version.charAt(10) == '2') {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Exact match against one fixed server message; a null argument throws.
     */
    public boolean isDeviceNotFound(String deviceMessage) {
        return deviceMessage.equals("设备串号不存在");
    }

    /**
     * On Android 12 and later, the three Bluetooth permissions suffice. Otherwise, including
     * Android 12 and later with any Bluetooth permission missing, it needs both fine and coarse
     * location.
     */
    public boolean hasBlePermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_ADVERTISE") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        }
    }

    public boolean isPairingEnabled(String serialNumber) {
        return false;
    }

    /**
     * Forgets the saved BLE address before an unbind, as when the server reports no device, so
     * the link dropped by the unbind is not redialled.
     */
    public void prepareUnbind() {
        this.session.btMac = "";
    }

    /**
     * True when a version is stored and the device type is 0 or 2, unless the version marks a 4G
     * device; getDeviceType may run twice, each call possibly reading the database.
     */
    public boolean isBleOnlyDevice() {
        boolean bleOnly = false;
        if (!TextUtils.isEmpty(this.getVersion())) {
            bleOnly = this.getDeviceType() == 0 || this.getDeviceType() == 2;
            if (this.is4GDevice()) {
                bleOnly = false;
            }
        }

        return bleOnly;
    }

    /**
     * Non-type-1 devices give 0. For type 1, a version longer than 10 characters with '1' at index
     * 8 gives 0, e.g. "A2-518-01xxx"; an empty or shorter version, or any other character, gives
     * 1.
     */
    public int getRemoteMode() {
        int type = this.getDeviceType();
        int result;
        if (type != 1) {
            result = 0;
        } else {
            String version = this.spHelper.getString("sp_t_version", "default");
            if (TextUtils.isEmpty(version)) {
                result = 1;
            } else {
                if (version.length() > 10) {
                    if (version.charAt(8) == '1') {
                        result = 0;
                    } else {
                        result = 1;
                    }
                } else {
                    result = 1;
                }
            }
        }

        return result;
    }

    /**
     * Returns the digit at the given index, e.g. index 7 of "A2-518-123456" gives 1; a non-digit
     * or an index past the end gives -1.
     */
    public int getVersionDigit(int index) {
        int digit = -1;
        String version = this.spHelper.getString("sp_t_version", "default");
        try {
            digit = Integer.valueOf("" + version.charAt(index));
        } catch (Exception e) {
            LogUtils.i("PhoneApplication", "--GetVersionChar---" + e.getMessage());
        }

        return digit;
    }

    public boolean isDebugMode() {
        return false;
    }

    public boolean isBetaBuild() {
        return false;
    }

    public boolean isTestEnvironment() {
        return false;
    }

    /**
     * spHelper must exist before the preference reads below, and session before any session method
     * is used.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.init(this);
        this.spHelper = new SpHelper(this);
        this.bleTools = BleCTools.getInstance(this);
        this.database = AppDatabase.getInstance(this);
        this.session = new UserInfo();
        this.settingsStore = new SettingsStore();
        this.tripStats = new TripStats();
        // Push is set up at start only when the stored consent flag is 1.
        if (this.spHelper.getInt("sp_user_firast_protatol", 0) == 1) {
            this.setupPush();
        }

        // Copies the saved battery type, default 1, into the BLE helper at each start.
        this.bleTools.batteryType = this.spHelper.getInt("sp_beterry_type", 1);
    }

    /**
     * Push setup, run once the privacy consent is given: at each start (onCreate) and right after
     * the login that gives it (GuideLoginActivity).
     */
    public void setupPush() {
        PushControl.getInstance(this).reset();
        JCollectionAuth.setAuth(this, true);
    }

    /**
     * Deletes the folder named by FTPContants.LOGO_NAME beside the external cache directory and
     * resets the two related preference keys to "default".
     */
    public void clearCacheDir() {
        String path = this.getExternalCacheDir().getParent() + "/" + FTPContants.LOGO_NAME + "/";
        deleteRecursive(new File(path));
        this.spHelper.putString("sp_update_app_logo", "default");
        this.spHelper.putString("sp_json_type", "default");
    }

    public BleCTools getBleCTools() {
        return this.bleTools;
    }

    public SpHelper getSpHelper() {
        return this.spHelper;
    }

    /**
     * Shift binds tighter than &, so this is (value & (1 << bitPosition)) >> bitPosition, 0 or 1;
     * e.g. value 20 with bit 2 gives 4 >> 2 = 1. Bit 31 of a negative value gives -1, because >>
     * keeps the sign.
     */
    public int extractBit(int value, int bitPosition) {
        return (value & 1 << bitPosition) >> bitPosition;
    }
}
