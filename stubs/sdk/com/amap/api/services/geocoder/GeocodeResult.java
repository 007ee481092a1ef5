// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeResult): a forward
// geocoding answer; the app only receives the type (it runs no forward search).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
