// Stand-in for the AMap search SDK (com.amap.api.services.core.AMapException): the search result
// codes; CODE_AMAP_SUCCESS (1000) marks a successful search.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
