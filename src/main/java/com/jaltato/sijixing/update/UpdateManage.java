package com.jaltato.sijixing.update;

import android.content.Context;

import org.json.JSONObject;

/**
 * Checks for and downloads an update: type 0 the app, type 1 the box's firmware. Results arrive
 * on a worker thread.
 */
public class UpdateManage {

    /** checkUpdate result: 0 up to date, 1 update available (msg = version), 2 already updating. */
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

    private UpdateManage(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UpdateManage getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManage(context);
        }
        return instance;
    }

    public void checkUpdate(UPdateChekLissenner listener, int type) {
        // TODO(Updates)
    }

    public void startUpdate(UPdateLissenner listener, int type) {
        // TODO(Updates)
    }
}
