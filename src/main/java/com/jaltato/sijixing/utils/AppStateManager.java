/*
 * One process-wide instance, made lazily under the class lock by the first getInstance call, turns
 * GPS points into AMap coordinates using the application context.
 */
package com.jaltato.sijixing.utils;

import android.content.Context;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

/**
 * Converts the vehicle's GPS positions into the map's coordinates.
 */
public class AppStateManager {
    private static AppStateManager instance;
    private final Context context;

    private AppStateManager(Context context) {
        // The application context is kept, so the singleton never holds an activity that the first
        // caller passed in.
        this.context = context.getApplicationContext();
    }

    public static synchronized AppStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppStateManager(context);
        }
        return instance;
    }

    /**
     * A GPS (WGS-84) point as an AMap coordinate.
     */
    public LatLng convertLatLng(LatLng gps) {
        // The converter is made for this call only, so calls on different threads share no
        // converter state.
        CoordinateConverter converter = new CoordinateConverter(context);
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(gps);
        return converter.convert();
    }
}
