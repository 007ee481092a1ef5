/*
 * Robolectric tests that drive the Mine tab of the main screen and the settings screen through
 * real taps. After each tap they check the session, the HTTP token, the database's log rows,
 * toasts and the screens that were started. Each test seeds the database, launches through
 * AppStart and runs the main looper so the car page's first refresh finishes before the Mine tab
 * is tapped. Robolectric records a screen opened by a tap as a queued intent without starting it.
 * started() takes that intent off the application's queue and builds the activity from it, so it
 * is called right after the click that fired the intent.
 */
package com.jaltato.sijixing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltato.sijixing.activitys.DeviceMsgActivity;
import com.jaltato.sijixing.activitys.GuideLoginActivity;
import com.jaltato.sijixing.activitys.MainActivity;
import com.jaltato.sijixing.activitys.PermissActivity;
import com.jaltato.sijixing.activitys.SettingActivity;
import com.jaltato.sijixing.activitys.WebViewActivity;
import com.jaltato.sijixing.db.AppDatabase;
import com.jaltato.sijixing.http.HttpLink;
import com.jaltato.sijixing.log.LogUtils;
import com.jaltato.sijixing.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of MineFragment (MainActivity's page 1) and of SettingActivity, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest extends AppTestCase {

    /**
     * The running application, whose session and preferences helper the tests read after the taps.
     */
    private PhoneApplication app;
    /**
     * Shared database instance: tests seed user and device rows in it before launching and read
     * its log rows afterwards.
     */
    private AppDatabase db;

    @Before
    public void setUp() {
        app = (PhoneApplication) RuntimeEnvironment.getApplication();
        db = AppDatabase.getInstance(app);
    }

    @After
    public void closeLog() {
        // LogUtils.isLogOpen is static, so a test that opens the log would otherwise leave it open
        // for the next test in the same JVM.
        LogUtils.isLogOpen = false;
    }

    /**
     * Logs the server's demo account in (with its box bound if asked: the car page's first refresh
     * asks the server, which knows that box as bound), starts the app and opens the Mine tab.
     */
    private MainActivity openMine(boolean bound) {
        // A stored user row is what makes AppStart land on MainActivity rather than the login
        // form; "1001" is the id that queryLogs is later asked for.
        db.updateUser(ApiServer.DEMO_USER, "1001", "t-1", ApiServer.DEMO_PASSWORD);
        if (bound) {
            // Device row for the demo box, so the account counts as bound; the MAC, box number,
            // nickname and ICCID here are what the device-info test reads back.
            db.saveUserDevice(ApiServer.DEMO_USER, "1001", null, "AA:BB:CC:DD:EE:01", null, "861234567890123", false, 0,
                    ApiServer.DEMO_BOX, 10000, null, "HB-518-1", "小白", null, "89860400000000000009", "1");
        }
        // The cast holds because the stored user makes the launch end on the main screen.
        MainActivity main = (MainActivity) AppStart.launch();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the car page authenticates the box with the account first
        // The tab is tapped through click() so the page switch has run before the caller looks up
        // Mine's views.
        click(main, R.id.main_tab_mine);
        return main;
    }

    private SettingActivity openSettings() {
        // No bound box is needed, since the settings screen is reached through the Mine header
        // button.
        return started(click(openMine(false), R.id.header_btn), SettingActivity.class);
    }

    private static Activity click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs whatever the click handler posted to the main looper, so the caller's
        // assertions see the finished result.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the same screen so a call can be nested straight into started().
        return screen;
    }

    private static String text(Activity screen, int id) {
        // The view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The screen the last tap started, built from its intent. */
    private <T extends Activity> T started(Activity from, Class<T> type) {
        // Started intents queue up on the application, including ones the launcher or car page
        // fired. Non-matching intents are consumed while skipped, so a later call cannot find
        // them.
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        // The queue ran empty without an intent naming the wanted class.
        assertTrue(type.getSimpleName() + " was not started", intent != null);
        // setup() takes the new activity through create, start and resume, so its views are filled
        // from the intent's extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void logoutFromBothPagesRecordsItAndTheNextStartShowsTheLoginForm() {
        // First logout, from the Mine page.
        MainActivity main = openMine(false);
        click(main, R.id.un_login);
        // Logging out clears the in-memory session and the HTTP client's token, and writes a log
        // row for user 1001 holding the logout text.
        assertFalse(app.session.isLoggedIn);
        assertEquals("", HttpLink.getInstance(app).getToken());
        assertEquals("退出登录", db.queryLogs("1001").get(0).getContent());
        // A second tap while logged out only shows a toast and writes no row, which the count of 2
        // further down depends on.
        click(main, R.id.un_login);
        assertEquals("当前没有登录", ShadowToast.getTextOfLatestToast());
        assertTrue(AppStart.launch() instanceof GuideLoginActivity);

        // openSettings logs the account in again through openMine, so the settings logout starts
        // from a logged-in state.
        SettingActivity settings = openSettings();
        click(settings, R.id.un_login);
        assertTrue(settings.isFinishing());
        // The log now holds two rows: the Mine logout and this one.
        assertEquals(2, db.queryLogs("1001").size());
        assertFalse(app.session.isLoggedIn);
        assertTrue(AppStart.launch() instanceof GuideLoginActivity);
    }

    @Test
    public void cancellingTheAccountKeepsItsNameAndLogsOutOnlyAfterTheConfirm() {
        SettingActivity settings = openSettings();
        click(settings, R.id.un_rigste_access);
        // Cancelling the confirm dialog must leave everything as it was: still logged in, no log
        // row and the screen still open.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick();
        assertTrue(app.session.isLoggedIn);
        assertTrue(db.queryLogs("1001").isEmpty());
        assertFalse(settings.isFinishing());

        click(settings, R.id.un_rigste_access);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        // After the confirm, the account name is kept in preferences under sp_phone_user_register,
        // while the session ends as it does on a plain logout.
        assertEquals(ApiServer.DEMO_USER, app.getSpHelper().getString("sp_phone_user_register", ""));
        assertEquals("退出登录", db.queryLogs("1001").get(0).getContent());
        assertFalse(app.session.isLoggedIn);
        assertEquals("", HttpLink.getInstance(app).getToken());
        assertTrue(settings.isFinishing());
        assertTrue(AppStart.launch() instanceof GuideLoginActivity);
    }

    @Test
    public void clearingTheCacheEmptiesItOnBothPagesAndMineClearsABigCacheByItself() throws Exception {
        File big = new File(app.getExternalCacheDir(), "big.bin");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 301 MB, just over 300 MB: opening Mine with a cache this large deletes it with no
            // tap, which the next assertion checks.
            file.setLength(301L * 1024 * 1024); // sparse: takes no room on the disk
        }
        MainActivity main = openMine(false);
        assertFalse(big.exists());

        // A 2 KB file is small enough that Mine leaves it alone on opening, so only the clear tap
        // removes it.
        File page = new File(app.getCacheDir(), "page.html");
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write(new byte[2048]);
        }
        // A row in navi_message: clearing the cache also empties this table, checked below by
        // querying for the same name.
        db.getWritableDatabase().execSQL("INSERT INTO navi_message (name) VALUES ('家')");
        click(main, R.id.clear_cache);
        assertFalse(page.exists());
        // The size label is refreshed after the clear.
        assertEquals("0.0KB", text(main, R.id.cache_file_size));
        assertEquals(0, db.queryList("navi_message", "name", "家", null, null).size());

        SettingActivity settings = started(click(main, R.id.header_btn), SettingActivity.class);
        // The file is created again because Mine's clear has already removed it.
        assertTrue(page.createNewFile());
        click(settings, R.id.clear_cache);
        assertFalse(page.exists());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tenQuickTapsAfterTheFirstOpenTheLogAndASlowTapStartsTheCountAgain() throws Exception {
        MainActivity main = openMine(false);
        // Ten taps count as the first tap plus nine quick ones, one short of opening the log.
        for (int i = 0; i < 10; i++) {
            click(main, R.id.log_switch);
        }
        // The switch times taps by the wall clock, not the looper's clock, so a real 600 ms pause
        // makes the next tap slow and restarts the count.
        Thread.sleep(600); // the switch reads the wall clock
        // After the pause this burst again counts as a first tap plus nine, still not enough.
        for (int i = 0; i < 10; i++) {
            click(main, R.id.log_switch);
        }
        assertFalse(LogUtils.isLogOpen);
        assertEquals(View.GONE, main.findViewById(R.id.log).getVisibility());

        // The eleventh tap of this run is the tenth quick tap after the first, which opens the log
        // and shows its row.
        click(main, R.id.log_switch);
        assertTrue(LogUtils.isLogOpen);
        assertEquals(View.VISIBLE, main.findViewById(R.id.log).getVisibility());
        // With isLogOpen set, LogUtils.d reaches the platform log, where ShadowLog records it
        // under the tag.
        LogUtils.d("PagesTest", "written");
        assertEquals("written", ShadowLog.getLogsForTag("PagesTest").get(0).msg);
    }

    @Test
    public void deviceInfoShowsTheBoundDeviceToTheMainUserOnly() {
        MainActivity main = openMine(true);
        DeviceMsgActivity info = started(click(main, R.id.device_msg), DeviceMsgActivity.class);
        assertEquals("小白", text(info, R.id.device_msg_nickname));
        assertEquals(ApiServer.DEMO_BOX, text(info, R.id.device_msg_number));
        assertEquals("AA:BB:CC:DD:EE:01", text(info, R.id.device_msg_mac));
        assertEquals("89860400000000000009", text(info, R.id.device_msg_iccid));

        // With userType set to 1 the car management row only shows a refusal toast; setting it
        // back to 0 restores the main user for the next step.
        app.session.userType = 1;
        click(main, R.id.car_gyangli);
        assertEquals("子用户不支持", ShadowToast.getTextOfLatestToast());
        app.session.userType = 0;
        // With isBound false the device row asks for binding in a toast instead of opening the
        // info screen.
        app.session.isBound = false;
        click(main, R.id.device_msg);
        assertEquals("请先绑定车辆", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePermissionsPageShowsEachStateAndAsksForAMissingOne() {
        // Only the audio permission is granted before the page opens, so the storage row starts
        // out as not granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = openMine(false);
        PermissActivity page = started(click(main, R.id.lin_permiss), PermissActivity.class);
        assertEquals("已授权", text(page, R.id.permiss_audio_state));
        assertEquals("未授权", text(page, R.id.permiss_storage_state));
        click(page, R.id.permiss_storage);
        // The storage row requests the missing permission with code 33. Robolectric does not
        // answer the request, so the result is fed back by hand below.
        assertEquals(33, shadowOf(page).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting the permission and then passing the result with the same code makes the page
        // read the state again and show it as granted.
        page.onRequestPermissionsResult(33, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("已授权", text(page, R.id.permiss_storage_state));

        SettingActivity settings = started(click(main, R.id.header_btn), SettingActivity.class);
        // started() asserts that the page was launched, so the settings entry needs no further
        // check.
        started(click(settings, R.id.lin_permiss_set), PermissActivity.class);
    }

    @Test
    public void theHelpPagesOpenTheirAddressesInTheWebPage() {
        MainActivity main = openMine(false);
        // Rows and expected URL suffixes are paired by index, so both arrays must keep the same
        // length and order.
        int[] rows = {R.id.user_guide, R.id.troubleshooting, R.id.online_service, R.id.car_wenti};
        // Two suffixes start with a slash, so their expected URLs carry a double slash after the
        // port.
        String[] urls = {"hebuUserBook.html", "/fault_index.html", "/online_server.html", "common_problem_index.html"};
        for (int i = 0; i < rows.length; i++) {
            WebViewActivity web = started(click(main, rows[i]), WebViewActivity.class);
            WebView view = web.findViewById(R.id.webview);
            assertEquals("http://203.0.113.10:8099/" + urls[i], shadowOf(view).getLastLoadedUrl());
        }
        SettingActivity settings = started(click(main, R.id.header_btn), SettingActivity.class);
        WebViewActivity privacy = started(click(settings, R.id.app_pro_yinsi), WebViewActivity.class);
        assertEquals("http://203.0.113.10:8099/userfile.html",
                shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
        // A second instance built from the same intent is taken through pause, stop and destroy,
        // checking that closing the page completes without an exception.
        Robolectric.buildActivity(WebViewActivity.class, privacy.getIntent()).setup().pause().stop().destroy(); // closing the page
    }

    @Test
    public void theMineHeaderOpensTheSettingsWithTheVersionAndTheScreenKeptOn() {
        SettingActivity settings = openSettings();
        assertEquals("设置", text(settings, R.id.title));
        assertEquals("1.9.5", text(settings, R.id.version_code));
        // The window flags are masked to check that FLAG_KEEP_SCREEN_ON is set.
        assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
