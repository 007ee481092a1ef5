// Stand-in for the AMap navigation SDK (com.amap.api.navi.model.AMapNaviPath): the planned route;
// here only its end point.
package com.amap.api.navi.model;

public class AMapNaviPath {
    private final NaviLatLng endPoint;

    public AMapNaviPath(NaviLatLng endPoint) {
        this.endPoint = endPoint;
    }

    public NaviLatLng getEndPoint() {
        return endPoint;
    }
}
