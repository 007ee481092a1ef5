// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): the registration id and the
// stopped flag are kept in the app's own SharedPreferences; no push server is contacted. A new
// registration id is told to the app's push service (onRegister), as the SDK does.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.service.JPushMessageService;

import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "cn.jpush.android";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_STOPPED = "push_stopped";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Registers the device: creates a registration id the first time, keeps it afterwards. */
    public static String init(Context context) {
        String id = prefs(context).getString(KEY_REGISTRATION_ID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs(context).edit().putString(KEY_REGISTRATION_ID, id).apply();
            notifyRegister(context.getApplicationContext(), id);
        }
        return id;
    }

    /** Posts onRegister(id) to the manifest's service that extends JPushMessageService. */
    private static void notifyRegister(Context app, String id) {
        try {
            for (ServiceInfo info : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                Class<?> type = Class.forName(info.name);
                if (JPushMessageService.class.isAssignableFrom(type)) {
                    JPushMessageService service = (JPushMessageService) type.getDeclaredConstructor().newInstance();
                    new Handler(Looper.getMainLooper()).post(() -> service.onRegister(app, id));
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The registration id, or "" while the device is not registered. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }
}
