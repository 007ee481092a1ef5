package com.jaltato.sijixing.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.help.Tip;
import com.jaltato.sijixing.R;

import java.util.Collections;

/**
 * 导航: navigation to the place ShowMarkActivity passes, as extras "mode" (1) and "bund" (a Bundle
 * holding the AMap Tip under "tip"). The route to tip's point is planned, then navigation starts
 * with mode as AMap's navigation type (1 GPS) on the MyAmapView.
 */
public class NaviActivity extends BaseActivity implements AMapNaviListener {
    private AMapNavi aMapNavi;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        mode = getIntent().getIntExtra("mode", 1);
        Tip tip = getIntent().getBundleExtra("bund").getParcelable("tip");
        ((TextView) findViewById(R.id.navi_destination)).setText("目的地：" + tip.getAddress());
        aMapNavi = AMapNavi.getInstance(getApplicationContext());
        aMapNavi.addAMapNaviListener(this);
        NaviLatLng end = new NaviLatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude());
        // strategy 0: AMap's default (fastest) drive route
        aMapNavi.calculateDriveRoute(Collections.singletonList(end), null, 0);
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        aMapNavi.startNavi(mode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        aMapNavi.destroy();
    }
}
