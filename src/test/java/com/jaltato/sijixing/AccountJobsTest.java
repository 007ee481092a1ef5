package com.jaltato.sijixing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaltato.sijixing.activitys.BindHiniActivity;
import com.jaltato.sijixing.activitys.BindingDeviceActivity;
import com.jaltato.sijixing.activitys.ChongzhiActivity;
import com.jaltato.sijixing.activitys.DeviceMsgActivity;
import com.jaltato.sijixing.activitys.GuideLoginActivity;
import com.jaltato.sijixing.activitys.ItineraryReportActivity;
import com.jaltato.sijixing.activitys.MainActivity;
import com.jaltato.sijixing.activitys.RegisterActivity;
import com.jaltato.sijixing.activitys.SettingActivity;
import com.jaltato.sijixing.activitys.WebViewActivity;
import com.jaltato.sijixing.activitys.XufeiActivity;
import com.jaltato.sijixing.common.UserInfo;
import com.jaltato.sijixing.db.AppDatabase;
import com.jaltato.sijixing.ble.BleCTools;
import com.jaltato.sijixing.stubs.ApiServer;
import com.jaltato.sijixing.stubs.CarBox;
import com.jaltato.unistepnet.main.LinkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account, binding and server jobs, from the launcher against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestCase {

    private PhoneApplication app;
    private AppDatabase db;

    @Before
    public void setUp() {
        app = (PhoneApplication) RuntimeEnvironment.getApplication();
        db = AppDatabase.getInstance(app);
        ApiServer.start();
        ApiServer.reset();
    }

    /** Runs the main looper, 10 ms at a time, until done holds (the server answers on other threads). */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T click(T screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The screen the last taps started (the first of type), built from its intent; null if none. */
    static <T extends Activity> T started(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        return intent == null ? null : Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The demo account logged in on the server and here, with its 4G box bound; starts the app. */
    private MainActivity openDemo() {
        ApiServer.accounts.get(ApiServer.DEMO_USER).token = "t-demo";
        db.updateUser(ApiServer.DEMO_USER, "1001", "t-demo", ApiServer.DEMO_PASSWORD);
        db.saveUserDevice(ApiServer.DEMO_USER, "1001", null, null, null, null, false, 0, ApiServer.DEMO_BOX, 10000,
                null, null, "我的爱车", null, null, "1");
        MainActivity main = (MainActivity) AppStart.launch();
        // the page's first server refresh (a box without a position gives none)
        waitFor(() -> app.session.lastPosition != null || ApiServer.boxes.get(ApiServer.DEMO_BOX).position == null);
        return main;
    }

    private static void pull(MainActivity main) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.refreshLayout))).onRefresh();
    }

    @Test
    public void loginOpensTheMainScreenAWrongPasswordStaysAndTheNextStartRestoresTheSession() {
        GuideLoginActivity login = (GuideLoginActivity) AppStart.launch();
        type(login, R.id.login_account, ApiServer.DEMO_USER);
        type(login, R.id.login_password, "654321");
        click(login, R.id.login_btn);
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.login_password, ApiServer.DEMO_PASSWORD);
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001", app.session.loginId);
        ApiServer.Account demo = ApiServer.accounts.get(ApiServer.DEMO_USER);
        // the push registration that the login starts logs in again: the session keeps the newer token
        waitFor(() -> !demo.registrationId.isEmpty() && demo.token.equals(app.session.token));

        app.session = new UserInfo();
        assertTrue(AppStart.launch() instanceof MainActivity);
        assertEquals(ApiServer.DEMO_USER, app.session.userName);
    }

    @Test
    public void thePasswordChangesFromMineAndSettingsAndAWrongOldOneIsRefused() {
        MainActivity main = openDemo();
        click(main, R.id.main_tab_mine);
        click(main, R.id.modify_password);
        RegisterActivity modify = started(RegisterActivity.class);
        assertEquals("修改密码", text(modify, R.id.title));
        type(modify, R.id.register_old_password, "000000");
        type(modify, R.id.register_password, "abc123");
        type(modify, R.id.register_password_again, "abc123");
        click(modify, R.id.register_btn);
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(modify, R.id.register_old_password, ApiServer.DEMO_PASSWORD);
        click(modify, R.id.register_btn);
        waitFor(modify::isFinishing);
        assertEquals("abc123", ApiServer.accounts.get(ApiServer.DEMO_USER).password);
        assertEquals("abc123", db.queryLoginInfo().get("user_password"));

        click(main, R.id.header_btn);
        SettingActivity settings = started(SettingActivity.class);
        click(settings, R.id.modify_password);
        modify = started(RegisterActivity.class);
        type(modify, R.id.register_old_password, "abc123");
        type(modify, R.id.register_password, "xyz789");
        type(modify, R.id.register_password_again, "xyz789");
        click(modify, R.id.register_btn);
        waitFor(modify::isFinishing);
        assertEquals("xyz789", ApiServer.accounts.get(ApiServer.DEMO_USER).password);
    }

    @Test
    public void pullToRefreshShowsTheServersLastPositionAndWithoutABoundDeviceOpensTheBindScreen() throws Exception {
        MainActivity main = openDemo();
        ApiServer.boxes.get(ApiServer.DEMO_BOX).position.put("mileage", "1300.2").put("voltage", "51.9");
        pull(main);
        waitFor(() -> text(main, R.id.mileage).equals("1300.2"));
        assertEquals("51.9v", text(main, R.id.battery));
        assertEquals(ApiServer.boxes.get(ApiServer.DEMO_BOX).position.getString("gpsTime"), text(main, R.id.positioning_time));
        waitFor(() -> text(main, R.id.tv_address).length() > 4);

        ApiServer.boxes.get(ApiServer.DEMO_BOX).owner = null;
        app.session = new UserInfo();
        AppStart.launch();
        waitFor(() -> !app.session.isBound);
        assertTrue(started(BindingDeviceActivity.class) != null);
    }

    @Test
    public void remoteCommandsGoThroughTheServerAndItsFailureIsShown() {
        MainActivity main = openDemo();
        int[] buttons = {R.id.carImg_lockSwitch, R.id.carImg_lockSwitch, R.id.carImg_power_on_off,
                R.id.carImg_power_on_off, R.id.carImg_find};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
            int sent = i + 1;
            waitFor(() -> ApiServer.commands.size() == sent && "操作成功".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        String box = ApiServer.DEMO_BOX;
        assertEquals(Arrays.asList("remoteControl " + box + " 车辆控制 控制标志 1", "remoteControl " + box + " 车辆控制 控制标志 0",
                "remoteControl " + box + " 点火控制 IgnitionControl 1", "remoteControl " + box + " 点火控制 IgnitionControl 0",
                "passThrough " + box + " 00000100"), ApiServer.commands);
        assertEquals("操作成功", db.queryLogs("1001").get(0).getContent());

        ApiServer.boxes.get(box).online = false;
        click(main, R.id.carImg_lockSwitch);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        waitFor(() -> "设备离线".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("操作失败，错误信息：设备离线", db.queryLogs("1001").get(0).getContent());
    }

    @Test
    public void aCommandBeforeAnyPositionIsKnownStillSucceeds() {
        ApiServer.boxes.get(ApiServer.DEMO_BOX).position = null; // the position query comes back empty
        MainActivity main = openDemo();
        click(main, R.id.carImg_lockSwitch);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(app.session.lastPosition);
    }

    @Test
    public void renewalCachesTheIccidOpensTheRechargePageAndChecksTheRecharge() {
        MainActivity main = openDemo();
        click(main, R.id.main_tab_mine);
        click(main, R.id.car_xufei);
        XufeiActivity renewal = started(XufeiActivity.class);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm_btn).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        String iccid = ApiServer.boxes.get(ApiServer.DEMO_BOX).sim.optString("SimCardNo");
        assertEquals(iccid, text(started(ChongzhiActivity.class), R.id.chongzhi_iccid));
        assertEquals(iccid, app.getSpHelper().getString("app_iccid_" + ApiServer.DEMO_BOX, null));

        ApiServer.Box box = ApiServer.boxes.get(ApiServer.DEMO_BOX);
        String activated = box.aDate;
        box.aDate = null; // no recharge record yet: the check fails and ends its loading view
        dialog.findViewById(R.id.dialog_chek_confirm_btn).performClick();
        waitFor(() -> "未查询到充值记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, dialog.findViewById(R.id.load_view).getVisibility());
        box.aDate = activated;
        dialog.findViewById(R.id.dialog_chek_confirm_btn).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(1, app.session.iccidType);
        assertFalse(renewal.isFinishing());
    }

    @Test
    public void weChatPushLogsInBindsAndSyncsFromTheHomePageAndTheSettingsAndLogoutResetsIt() throws Exception {
        MainActivity main = openDemo();
        waitFor(() -> app.getSpHelper().getInt("fxft_login_demo", 0) != 0);
        pull(main);
        waitFor(() -> app.getSpHelper().getInt("fxft_bind_" + ApiServer.DEMO_BOX, 0) == 1);
        pull(main);
        waitFor(() -> ApiServer.commands.contains("fxft/sync " + app.getSpHelper().getInt("fxft_login_demo", 0)));

        app.getSpHelper().putInt("fxft_login_demo", 0);
        app.getSpHelper().putInt("fxft_bind_" + ApiServer.DEMO_BOX, 0);
        click(main, R.id.main_tab_mine);
        click(main, R.id.header_btn);
        SettingActivity settings = started(SettingActivity.class);
        click(settings, R.id.lin_wx_tuisong);
        waitFor(() -> app.getSpHelper().getInt("fxft_login_demo", 0) != 0);
        click(settings, R.id.lin_wx_tuisong);
        waitFor(() -> app.getSpHelper().getInt("fxft_bind_" + ApiServer.DEMO_BOX, 0) == 1);
        click(settings, R.id.un_login);
        assertEquals(0, app.getSpHelper().getInt("fxft_login_demo", 0));
    }

    @Test
    public void myTripsListsTheBoxsTripsOrTheEmptyState() {
        MainActivity main = openDemo();
        GridView grid = main.findViewById(R.id.car_gridview);
        int item = 0;
        while (!"我的行程".equals(((TextView) grid.getChildAt(item).findViewById(R.id.text_title)).getText().toString())) {
            item++;
        }
        grid.performItemClick(grid.getChildAt(item), item, item);
        ItineraryReportActivity trips = started(ItineraryReportActivity.class);
        waitFor(() -> ((ListView) trips.findViewById(R.id.trip_list)).getAdapter() != null);
        assertEquals(2, ((ListView) trips.findViewById(R.id.trip_list)).getAdapter().getCount());

        ApiServer.boxes.get(ApiServer.DEMO_BOX).trips.remove(1);
        ApiServer.boxes.get(ApiServer.DEMO_BOX).trips.remove(0);
        grid.performItemClick(grid.getChildAt(item), item, item);
        ItineraryReportActivity none = started(ItineraryReportActivity.class);
        waitFor(() -> none.findViewById(R.id.trip_empty).getVisibility() == View.VISIBLE);
    }

    /** Logs the demo account in without a bound device, binds the car's box as "荷云 B7" from Mine's bind row, back to Mine. */
    static MainActivity bindTheCarBox() {
        ApiServer.accounts.get(ApiServer.DEMO_USER).token = "t-demo";
        AppDatabase.getInstance(RuntimeEnvironment.getApplication())
                .updateUser(ApiServer.DEMO_USER, "1001", "t-demo", ApiServer.DEMO_PASSWORD);
        MainActivity main = (MainActivity) AppStart.launch();
        click(main, R.id.main_tab_mine);
        click(main, R.id.car_bind);
        AppStart.opened.pause(); // under the bind screen
        BindingDeviceActivity bind = started(BindingDeviceActivity.class);
        assertTrue(BindingDeviceActivity.bindInProgress);
        click(bind, R.id.binding_hint);
        assertTrue(started(BindHiniActivity.class) != null);
        type(bind, R.id.binding_name, "荷云 B7");
        ListView list = bind.findViewById(R.id.binding_list);
        waitFor(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        waitFor(bind::isFinishing);
        AppStart.opened.resume();
        return main;
    }

    /**
     * The server seeded anew with the car's box on firmware boxVersion, the box bound as above, then
     * the app started anew and given 3 s for link and auth.
     */
    static Activity boundHome(String boxVersion) {
        ApiServer.start();
        ApiServer.reset();
        ApiServer.boxes.get(ApiServer.BOX).version = boxVersion;
        bindTheCarBox();
        Activity home = AppStart.launch();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return home;
    }

    @Test
    public void bindingTheCarsBoxSavesItOnTheServerAndHereAndMineShowsTheUnbindRow() {
        bindTheCarBox();
        assertEquals("1001", ApiServer.boxes.get(ApiServer.BOX).owner);
        assertEquals(ApiServer.BOX, app.session.deviceNumber);
        assertEquals("1", db.queryValue("user_message", "login_id", "1001", "device_selector", ApiServer.BOX));
        MainActivity again = click((MainActivity) AppStart.launch(), R.id.main_tab_mine);
        assertEquals(View.VISIBLE, again.findViewById(R.id.car_unbind).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.car_bind).getVisibility());
        // the server's record of the box reaches the device page and the version rules
        click(again, R.id.device_msg);
        DeviceMsgActivity info = started(DeviceMsgActivity.class);
        assertEquals(ApiServer.BOX_VERSION, text(info, R.id.device_msg_version));
        assertEquals(ApiServer.boxes.get(ApiServer.BOX).imei, text(info, R.id.device_msg_imei));
        assertEquals(ApiServer.boxes.get(ApiServer.BOX).iccid, text(info, R.id.device_msg_iccid));
        click(again, R.id.troubleshooting);
        WebViewActivity help = started(WebViewActivity.class);
        assertEquals("http://203.0.113.10:8099/b2_001/fault_index.html",
                shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void unbindingABoxTheServerNoLongerListsNamesTheCarAndTellsTheBoxBeforeTheLinkDrops() {
        MainActivity main = bindTheCarBox(); // back on Mine in the same session
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, main.findViewById(R.id.car_unbind).getVisibility());
        ApiServer.boxes.get(ApiServer.BOX).owner = null; // unbound on the server meanwhile
        click(main, R.id.car_unbind);
        assertEquals("确定解绑该设备?\n荷云 B7", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        waitFor(() -> main.findViewById(R.id.car_bind).getVisibility() == View.VISIBLE);
        assertEquals(0, CarBox.last(BleCTools.T_BIND)[0]);
        assertEquals(null, CarBox.boundAccount);
        assertFalse(app.getBleCTools().isConnected());
    }

    @Test
    public void unbindingFromMineUnbindsOnTheServerAndTheWeChatPushASubUserOnlyHere() throws Exception {
        MainActivity main = openDemo();
        waitFor(() -> app.getSpHelper().getInt("fxft_login_demo", 0) != 0);
        pull(main);
        waitFor(() -> app.getSpHelper().getInt("fxft_bind_" + ApiServer.DEMO_BOX, 0) == 1);
        click(main, R.id.main_tab_mine);
        click(main, R.id.car_unbind);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        waitFor(() -> main.findViewById(R.id.car_bind).getVisibility() == View.VISIBLE && !ApiServer.commands.isEmpty());
        assertEquals(null, ApiServer.boxes.get(ApiServer.DEMO_BOX).owner);
        assertEquals("fxft/unbind " + app.getSpHelper().getInt("fxft_login_demo", 0) + " 1", ApiServer.commands.get(0));
        assertFalse(app.session.isBound);
        assertFalse(app.bindDeviceByLogin("1001"));

        ApiServer.reset();
        MainActivity sub = openDemo();
        app.session.userType = 1;
        click(sub, R.id.main_tab_mine);
        click(sub, R.id.car_unbind);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        assertEquals("子用户解绑设备成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1001", ApiServer.boxes.get(ApiServer.DEMO_BOX).owner);
    }

    @Test
    public void theLinkFollowsTheBoxAndTheBoxsUnbindAcknowledgementUnbindsOnTheServer() {
        bindTheCarBox();
        click((MainActivity) AppStart.launch(), R.id.main_tab_mine);
        waitFor(() -> LinkService.ipInfoMap.get(0) != null && LinkService.ipInfoMap.get(0).linkState == 1);
        waitFor(() -> ApiServer.links.get() == 1);
        CarBox.disconnect();
        waitFor(() -> LinkService.ipInfoMap.get(0).linkState == 0 && ApiServer.links.get() == 0);

        CarBox.send(BleCTools.frame(BleCTools.HEAD_REPLY, BleCTools.R_ACK, (byte) BleCTools.T_BIND, (byte) 0, (byte) 1));
        // each open Mine page answers the acknowledgement; the first unbinds on the server
        waitFor(() -> ApiServer.boxes.get(ApiServer.BOX).owner == null && !app.session.isBound);
        assertFalse(app.bindDeviceByLogin("1001"));
    }
}
