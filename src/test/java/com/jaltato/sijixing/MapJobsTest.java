/*
 * Checks where the car is drawn on the home map and on its mark screen, how navigation gets its
 * destination, and the conversion of GPS coordinates, all under Robolectric with ApiServer serving
 * the box's position. The first test writes a logged-in user and device row, launches the app
 * through AppStart and waits for the address text. It then compares the markers with
 * AppStateManager.convertLatLng applied to the raw position. The mark and navigation screens are
 * built from the intents their buttons start, read back with shadowOf(app).getNextStartedActivity.
 */
package com.jaltato.sijixing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.jaltato.sijixing.activitys.MainActivity;
import com.jaltato.sijixing.activitys.NaviActivity;
import com.jaltato.sijixing.activitys.ShowMarkActivity;
import com.jaltato.sijixing.db.AppDatabase;
import com.jaltato.sijixing.stubs.ApiServer;
import com.jaltato.sijixing.utils.AppStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car on the home page's map, its map screen and navigation, on the AMap stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest extends AppTestCase {

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void theHomePageShowsTheCarAtTheConvertedPositionAndItsAddressOpensItsMap() throws Exception {
        PhoneApplication app = (PhoneApplication) RuntimeEnvironment.getApplication();
        // The server is started and reset, then the demo token and the box's GPS time are set,
        // before any row is written.
        ApiServer.start();
        ApiServer.reset();
        ApiServer.accounts.get(ApiServer.DEMO_USER).token = "t-demo";
        ApiServer.boxes.get(ApiServer.DEMO_BOX).position.put("gpsTime", "2025-05-01 08:00:00");
        AppDatabase db = AppDatabase.getInstance(app);
        // The user and device rows let the launch restore a logged-in session with the demo box
        // selected.
        db.updateUser(ApiServer.DEMO_USER, "1001", "t-demo", ApiServer.DEMO_PASSWORD);
        db.saveUserDevice(ApiServer.DEMO_USER, "1001", null, null, null, null, false, 0, ApiServer.DEMO_BOX, 10000,
                null, null, "我的爱车", null, null, "1");
        MainActivity main = (MainActivity) AppStart.launch();
        TextView address = main.findViewById(R.id.tv_address);
        // Waits until the address holds more than four characters, which shows the position has
        // arrived.
        UpdateJobsTest.waitFor(() -> text(address).length() > 4);

        // The marker sits at the converted point, while the address text shows the raw 30.2741,
        // 120.1551 to six decimals.
        LatLng car = AppStateManager.getInstance(app).convertLatLng(new LatLng(30.2741, 120.1551));
        AMap home = ((TextureMapView) main.findViewById(R.id.carstate_mapview)).getMap();
        assertEquals(1, home.getMapScreenMarkers().size());
        assertEquals(car.latitude, home.getMapScreenMarkers().get(0).getPosition().latitude, 0);
        assertEquals(car.longitude, home.getMapScreenMarkers().get(0).getPosition().longitude, 0);
        assertEquals("北纬30.274100° 东经120.155100° ", text(address));
        assertEquals("2025-05-01 08:00:00", text(main.findViewById(R.id.positioning_time)));
        TextView gps = main.findViewById(R.id.gps_connect);
        // For this position, the GPS label's left drawable is gps_n.
        assertEquals(R.mipmap.gps_n, shadowOf(gps.getCompoundDrawables()[0]).getCreatedFromResId());

        // The address link starts ShowMarkActivity, which shows the same converted point.
        main.findViewById(R.id.cat1_go_to_tv_address).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        ShowMarkActivity mark = (ShowMarkActivity) Robolectric.buildActivity(AppStart.classOf(next), next).setup().get();
        AMap map = ((MapView) mark.findViewById(R.id.mapview)).getMap();
        assertEquals(car.latitude, map.getMapScreenMarkers().get(0).getPosition().latitude, 0);
        assertEquals(car.longitude, map.getMapScreenMarkers().get(0).getPosition().longitude, 0);
        // Its map has zoom controls but no compass, and it follows the phone's location with style
        // type 1 every 5000 ms.
        assertTrue(map.getUiSettings().isZoomControlsEnabled());
        assertFalse(map.getUiSettings().isCompassEnabled());
        assertTrue(map.isMyLocationEnabled());
        assertEquals(1, map.getMyLocationStyle().getMyLocationType());
        assertEquals(5000, map.getMyLocationStyle().getInterval());
    }

    @Test
    public void naviOnTheCarsMapNavigatesToIt() {
        // The tip's text and its point differ: the address names 30.2741, 120.1551, while the
        // point is 30.2718, 120.1597.
        Tip tip = new Tip();
        tip.setAddress("北纬30.274100° 东经120.155100° ");
        tip.setPostion(new LatLonPoint(30.2718, 120.1597));
        Bundle bundle = new Bundle();
        bundle.putParcelable("tip", tip);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowMarkActivity.class)
                .putExtra("mode", 1).putExtra("bund", bundle);
        ShowMarkActivity mark = Robolectric.buildActivity(ShowMarkActivity.class, intent).setup().get();
        // The navi button starts NaviActivity, and the idle lets it set up its route before the
        // checks.
        mark.findViewById(R.id.navi_go).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        NaviActivity navi = (NaviActivity) Robolectric.buildActivity(AppStart.classOf(next), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The destination label shows the tip's address, but the route ends at the tip's point.
        assertEquals("目的地：北纬30.274100° 东经120.155100° ", text(navi.findViewById(R.id.navi_destination)));
        AMapNavi engine = AMapNavi.getInstance(navi);
        assertEquals(30.2718, engine.getNaviPath().getEndPoint().getLatitude(), 0);
        assertEquals(120.1597, engine.getNaviPath().getEndPoint().getLongitude(), 0);
        assertEquals(1, engine.getNaviType());
        // AMapNavi.getInstance hands out a shared engine, so the test destroys it at the end.
        engine.destroy();
    }

    @Test
    public void gpsPositionsInChinaShiftToTheMapsCoordinatesAndOthersStay() {
        AppStateManager converter = AppStateManager.getInstance(RuntimeEnvironment.getApplication());
        // published WGS-84 -> GCJ-02 pairs
        LatLng beijing = converter.convertLatLng(new LatLng(39.915, 116.404));
        // The Beijing point moves about 0.0014 degrees north and 0.0062 degrees east, checked to
        // within 1e-9.
        assertEquals(39.91640428150164, beijing.latitude, 1e-9);
        assertEquals(116.41024449916938, beijing.longitude, 1e-9);
        LatLng west = converter.convertLatLng(new LatLng(39.90445824169115, 116.21444326466906));
        assertEquals(39.90569596220289, west.latitude, 1e-9);
        assertEquals(116.22051284252636, west.longitude, 1e-9);
        // Tokyo comes back unchanged, checked with zero tolerance.
        LatLng tokyo = converter.convertLatLng(new LatLng(35.6812, 139.7671));
        assertEquals(35.6812, tokyo.latitude, 0);
        assertEquals(139.7671, tokyo.longitude, 0);
    }
}
