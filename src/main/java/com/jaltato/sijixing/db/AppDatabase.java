package com.jaltato.sijixing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltato.sijixing.bean.OperationLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's local database, one instance per process (getInstance), every method synchronized
 * because push callbacks reach it from other threads.
 * <ul>
 * <li>user_message: one row per (login_id, bind_device_number), the devices of each login. A login
 * has at most one row whose bind_device_number is "": the row of "no device", which an unbound
 * device becomes.</li>
 * <li>login_message: the one login row that PhoneApplication.restoreLoginSession reads.</li>
 * <li>operation_log: control results (type 0), logouts and push messages (type 1).</li>
 * <li>user_sub_message and navi_message: only ever cleared so far.</li>
 * </ul>
 */
public class AppDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "sijixing.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_USER = "user_message";
    private static final String TABLE_LOGIN = "login_message";
    private static final String TABLE_LOG = "operation_log";

    private static AppDatabase instance;

    private AppDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_name TEXT, "
                + "login_id TEXT, bt_imei TEXT, bt_mac TEXT, device_key TEXT, device_imei TEXT, "
                + "device_mode INTEGER, bind_device_number TEXT, reserved INTEGER, device_model TEXT, "
                + "device_version TEXT, device_nike TEXT, device_type TEXT, device_iccid TEXT, "
                + "device_selector TEXT)");
        db.execSQL("CREATE TABLE login_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, login_id TEXT, "
                + "token TEXT, user_name TEXT, user_password TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE operation_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_name TEXT, "
                + "login_id TEXT, content TEXT, time INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE user_sub_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, login_id TEXT, "
                + "bind_device_number TEXT, sub_user_name TEXT)");
        db.execSQL("CREATE TABLE navi_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, login_id TEXT, "
                + "name TEXT, latitude REAL, longitude REAL, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only version so far.
    }

    /**
     * Saves the device row of (loginId, deviceNumber), inserting it when there is none. A null
     * String leaves its column as it was ("" empties it); a null deviceNumber names the login's row
     * without a device. A deviceSelector of "1" makes this the selected device and sets the
     * login's other rows to "0". unbind turns the row into the login's row without a device, so
     * PhoneApplication.bindDeviceByLogin no longer picks it.
     * reserved is 10000 in every call; what it stands for is not known, it is stored as given.
     */
    public synchronized void saveUserDevice(String userName, String loginId, String btImei, String btMac,
                                            String deviceKey, String deviceImei, boolean unbind,
                                            int deviceMode, String deviceNumber, int reserved,
                                            String deviceModel, String deviceVersion, String deviceNickname,
                                            String deviceType, String deviceIccid, String deviceSelector) {
        String number = deviceNumber == null ? "" : deviceNumber;
        ContentValues values = new ContentValues();
        putIfSet(values, "user_name", userName);
        putIfSet(values, "bt_imei", btImei);
        putIfSet(values, "bt_mac", btMac);
        putIfSet(values, "device_key", deviceKey);
        putIfSet(values, "device_imei", deviceImei);
        values.put("device_mode", deviceMode);
        values.put("reserved", reserved);
        putIfSet(values, "device_model", deviceModel);
        putIfSet(values, "device_version", deviceVersion);
        putIfSet(values, "device_nike", deviceNickname);
        putIfSet(values, "device_type", deviceType);
        putIfSet(values, "device_iccid", deviceIccid);
        putIfSet(values, "device_selector", deviceSelector);

        SQLiteDatabase db = getWritableDatabase();
        String rowWhere = "login_id = ? AND bind_device_number = ?";
        String[] rowArgs = {loginId, number};
        if (db.update(TABLE_USER, values, rowWhere, rowArgs) == 0) {
            values.put("login_id", loginId);
            values.put("bind_device_number", number);
            db.insert(TABLE_USER, null, values);
        }

        if ("1".equals(deviceSelector)) {
            ContentValues others = new ContentValues();
            others.put("device_selector", "0");
            db.update(TABLE_USER, others, "login_id = ? AND bind_device_number != ?", rowArgs);
        }

        if (unbind && !number.isEmpty()) {
            db.delete(TABLE_USER, "login_id = ? AND bind_device_number = ''", new String[]{loginId});
            ContentValues unbound = new ContentValues();
            unbound.put("bind_device_number", "");
            db.update(TABLE_USER, unbound, rowWhere, rowArgs);
        }
    }

    /**
     * Every row of table whose column1 is value1 and, unless value2 is null, whose column2 is
     * value2. Each row is a map of all its columns to their text (null for an empty column).
     */
    public synchronized ArrayList<HashMap<String, String>> queryList(String table, String column1, String value1,
                                                                     String column2, String value2) {
        String selection = column1 + " = ?";
        String[] args = {value1};
        if (value2 != null) {
            selection += " AND " + column2 + " = ?";
            args = new String[]{value1, value2};
        }
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(table, null, selection, args, null, null, "_id")) {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(row);
            }
        }
        return list;
    }

    /**
     * column of the row whose keyColumn is keyValue and whose bind_device_number is deviceNumber
     * (null: the row without a device); null when there is no such row.
     */
    public synchronized String queryValue(String table, String keyColumn, String keyValue, String column,
                                          String deviceNumber) {
        String[] args = {keyValue, deviceNumber == null ? "" : deviceNumber};
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{column},
                keyColumn + " = ? AND bind_device_number = ?", args, null, null, "_id")) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Saves the login row. A null argument leaves its column as it was. An empty token is a
     * logout: the login id is emptied too, so restoreLoginSession finds no session, while the
     * user name (and password) stay. time becomes the current time in milliseconds.
     */
    public synchronized void updateUser(String userName, String loginId, String token, String password) {
        ContentValues values = new ContentValues();
        putIfSet(values, "user_name", userName);
        putIfSet(values, "login_id", loginId);
        putIfSet(values, "token", token);
        putIfSet(values, "user_password", password);
        if ("".equals(token)) {
            values.put("login_id", "");
        }
        values.put("time", System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(TABLE_LOGIN, values, null, null) == 0) {
            db.insert(TABLE_LOGIN, null, values);
        }
    }

    /**
     * The login row as login_id, token, user_name, user_password and time (decimal
     * milliseconds), or null before the first login.
     */
    public synchronized HashMap<String, String> queryLoginInfo() {
        try (Cursor cursor = getReadableDatabase().query(TABLE_LOGIN,
                new String[]{"login_id", "token", "user_name", "user_password", "time"},
                null, null, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            HashMap<String, String> map = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                map.put(cursor.getColumnName(i), cursor.getString(i));
            }
            return map;
        }
    }

    /**
     * Type 0: control results; type 1: logouts and push messages.
     */
    public synchronized void insertLog(OperationLog log, int type) {
        ContentValues values = new ContentValues();
        values.put("user_name", log.getUserName());
        values.put("login_id", log.getLoginId());
        values.put("content", log.getContent());
        values.put("time", log.getTime());
        values.put("type", type);
        getWritableDatabase().insert(TABLE_LOG, null, values);
    }

    /**
     * The log lines of loginId, all types, newest first.
     */
    public synchronized ArrayList<OperationLog> queryLogs(String loginId) {
        ArrayList<OperationLog> logs = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_LOG,
                new String[]{"user_name", "login_id", "content", "time"},
                "login_id = ?", new String[]{loginId}, null, null, "time DESC, _id DESC")) {
            while (cursor.moveToNext()) {
                logs.add(new OperationLog(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3)));
            }
        }
        return logs;
    }

    public synchronized void clearTable(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    private static void putIfSet(ContentValues values, String column, String value) {
        if (value != null) {
            values.put(column, value);
        }
    }
}
