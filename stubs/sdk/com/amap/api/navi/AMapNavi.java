// Stand-in for the AMap navigation SDK (com.amap.api.navi.AMapNavi): the navigation engine, one per
// process. A drive route is "planned" straight to its destination and reported on the main looper;
// startNavi keeps the navigation type (1 GPS, 2 emulated) until destroy. Nothing is
// located or guided.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    private static AMapNavi instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private AMapNaviPath naviPath;
    private int naviType = -1;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        listeners.add(listener);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        naviPath = new AMapNaviPath(to.get(to.size() - 1));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    listener.onCalculateRouteSuccess(new int[]{12});
                }
            }
        });
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    public boolean startNavi(int naviType) {
        this.naviType = naviType;
        return naviPath != null;
    }

    public int getNaviType() {
        return naviType;
    }

    /** Ends the navigation and drops the engine and its listeners. */
    public void destroy() {
        synchronized (AMapNavi.class) {
            instance = null;
        }
    }
}
