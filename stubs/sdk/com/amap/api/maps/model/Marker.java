// Stand-in for the AMap map SDK (com.amap.api.maps.model.Marker): a marker on the map, made from
// its options.
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }
}
