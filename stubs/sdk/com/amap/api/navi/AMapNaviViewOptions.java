// Stand-in for the AMap navigation SDK (com.amap.api.navi.AMapNaviViewOptions): the options of a
// navigation view; the app sets none.
package com.amap.api.navi;

public class AMapNaviViewOptions {
}
