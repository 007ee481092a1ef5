// Stand-in for the AMap navigation SDK (com.amap.api.navi.AMapNaviListener): the navigation's
// callbacks; here only the one the app uses, a planned route.
package com.amap.api.navi;

public interface AMapNaviListener {
    void onCalculateRouteSuccess(int[] routeIds);
}
