// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.RegeocodeAddress): the address
// of a reverse geocoding answer.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    public RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
