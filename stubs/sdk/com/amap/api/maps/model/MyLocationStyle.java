// Stand-in for the AMap map SDK (com.amap.api.maps.model.MyLocationStyle): how the own position
// is shown (type) and how often it is located (interval in ms).
package com.amap.api.maps.model;

public class MyLocationStyle {
    private int myLocationType;
    private long interval = 1000;

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public long getInterval() {
        return interval;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }
}
