// Stand-in for the AMap map SDK (com.amap.api.maps.TextureMapView): the same map state as the MapView
// stand-in (camera, markers, settings in its AMap object); it draws no tiles.
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
