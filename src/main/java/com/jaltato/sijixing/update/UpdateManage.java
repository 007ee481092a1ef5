package com.jaltato.sijixing.update;

import android.content.Context;
import android.text.TextUtils;

import com.jaltato.sijixing.BuildConfig;
import com.jaltato.sijixing.PhoneApplication;
import com.jaltato.sijixing.ftp.FTP;
import com.jaltato.sijixing.ftp.FTPContants;
import com.jaltato.sijixing.log.LogUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * Checks for and downloads an update: type 0 the app, type 1 the box's firmware. Results arrive
 * on a worker thread.
 */
public class UpdateManage {
    private static final String TAG = "UpdateManage";

    /** checkUpdate result: 0 up to date, 1 update available (msg = version), 2 already updating, -1 cannot be read. */
    public interface UPdateChekLissenner {
        void updateChekResult(int code, String msg);
    }

    /** startUpdate state: 1 done (type 1: msg = firmware file path), -1 failed, 3 progress (msg = percent). */
    public interface UPdateLissenner {
        void updateState(int state, String msg);
    }

    private static UpdateManage instance;

    /** The update JSON from the last check; callers clear it before a new check. */
    public JSONObject updateInfo;

    private final Context context;
    private volatile boolean updating;

    private UpdateManage(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UpdateManage getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManage(context);
        }
        return instance;
    }

    /** The update server: FTP.java's account on the host of sijixing.host. */
    private static FTP updateServer() {
        FTP ftp = new FTP();
        ftp.updateServerConfig(System.getProperty("sijixing.host", "203.0.113.10"), "guest", "YOUR_FTP_PASSWORD");
        return ftp;
    }

    /** Reads the update JSON from the FTP server (host from sijixing.host); -1 when it cannot be read. */
    public void checkUpdate(final UPdateChekLissenner listener, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (updating) {
                    listener.updateChekResult(2, null);
                    return;
                }
                FTP ftp = updateServer();
                JSONObject info = ftp.checkUpdate(FTPContants.REMOTE_UPDATE_DIR, context);
                try {
                    // FTP.checkUpdate leaves the connection open
                    ftp.close();
                } catch (IOException e) {
                    LogUtils.i(TAG, "---close---" + e.getMessage());
                }
                if (info == null) {
                    listener.updateChekResult(-1, null);
                    return;
                }
                updateInfo = info;
                String version;
                try {
                    version = newerVersion(info, type);
                } catch (RuntimeException e) {
                    LogUtils.i(TAG, "---version---" + e.getMessage());
                    listener.updateChekResult(-1, null);
                    return;
                }
                if (version == null) {
                    listener.updateChekResult(0, null);
                } else {
                    listener.updateChekResult(1, version);
                }
            }
        }).start();
    }

    /**
     * The offered version when it is newer, else null. The app compares versionCode with its own;
     * the firmware compares the last three digits of ota_version with the box's version number
     * (a missing or malformed ota_version throws).
     */
    private String newerVersion(JSONObject info, int type) {
        if (type == 0) {
            return info.optInt(FTPContants.Json_key.Json_key_versionCode) > BuildConfig.VERSION_CODE
                    ? info.optString(FTPContants.Json_key.Json_key_versionName) : null;
        }
        String ota = info.optString(FTPContants.Json_key.Json_key_ota_version);
        int number = Integer.parseInt(ota.substring(ota.length() - 3));
        return number > ((PhoneApplication) context).getVersionNumber() ? ota : null;
    }

    /**
     * Downloads the checked update's file (apkName, or the firmware named ota_version) into
     * <externalCacheDir.parent>/Update and answers 3 with each percent, then 1 with the file's
     * path or -1.
     */
    public void startUpdate(final UPdateLissenner listener, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updating = true;
                String path = download(listener, type);
                updating = false;
                if (path == null) {
                    listener.updateState(-1, "下载失败");
                } else {
                    listener.updateState(1, path);
                }
            }
        }).start();
    }

    private String download(final UPdateLissenner listener, int type) {
        String fileName = updateInfo == null ? null : updateInfo.optString(type == 0
                ? FTPContants.Json_key.Json_key_apkName : FTPContants.Json_key.Json_key_ota_version);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        final String[] path = new String[1];
        try {
            updateServer().downloadFile(FTPContants.REMOTE_UPDATE_DIR, fileName,
                    context.getExternalCacheDir().getParent() + "/Update", null, new FTP.DownLoadProgressListener() {
                        @Override
                        public void onDownLoadProgress(int code, String msg, long percent, File file) {
                            if (code == FTPContants.CODE_DOWNLOADING) {
                                listener.updateState(3, String.valueOf(percent));
                            } else if (code == FTPContants.CODE_DOWNLOAD_SUCCESS) {
                                path[0] = file.getPath();
                            }
                        }
                    });
        } catch (Exception e) {
            LogUtils.i(TAG, "---download---" + e.getMessage());
        }
        return path[0];
    }
}
