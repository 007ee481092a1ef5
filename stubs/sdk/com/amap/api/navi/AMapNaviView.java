// Stand-in for the AMap navigation SDK (com.amap.api.navi.AMapNaviView): a plain FrameLayout that
// keeps its view options; it draws no map and runs no navigation.
package com.amap.api.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {
    private AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();

    public AMapNaviView(Context context) {
        super(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMapNaviView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMapNaviView(Context context, AMapNaviViewOptions options) {
        super(context);
        viewOptions = options;
    }
}
