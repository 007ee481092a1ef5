/*
 * Robolectric tests of the app-update check, from the Mine page and the settings screen, and of
 * the box's firmware upgrade from the car settings, driven by taps against UpdateFtpServer. Checks
 * answer from worker threads. waitFor therefore alternates real sleeps with advancing the main
 * looper until a toast, dialog or offer fragment appears. UpdateFtpServer.serve replaces one
 * served file, or removes it when given null. The tests call start() again before a check that
 * must find the newer version.
 */
package com.jaltato.sijixing;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaltato.sijixing.activitys.CarSetActivity;
import com.jaltato.sijixing.activitys.SettingActivity;
import com.jaltato.sijixing.db.AppDatabase;
import com.jaltato.sijixing.fragments.MineFragment;
import com.jaltato.sijixing.stubs.ApiServer;
import com.jaltato.sijixing.stubs.CarBox;
import com.jaltato.sijixing.stubs.UpdateFtpServer;
import com.jaltato.sijixing.views.CustomPromissDialog;
import com.jaltato.sijixing.views.ProgressDialogView;
import com.jaltato.sijixing.views.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app update (Mine page, settings) and the box's firmware update (car settings), against the update FTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest extends AppTestCase {

    /** Runs the main looper, its clock along with real time, until the worker threads' answers make it true (at most 20 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 50 ms give the 20 s cap. Each round sleeps so worker threads can run, then
        // advances the looper by the same 50 ms so their posted callbacks run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Fails the test if the condition never became true within the cap.
        assertTrue(done.getAsBoolean());
    }

    private static UpdateDialog offer(FragmentActivity activity) {
        // Null while no offer is shown, which the cancel test relies on after dismissing it.
        return (UpdateDialog) activity.getSupportFragmentManager().findFragmentByTag("update_dialog");
    }

    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static String dialogText(int id) {
        // Reads from the most recent platform Dialog, which during downloads is the progress
        // dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static View minePage(Activity main) {
        main.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Mine fragment is found by type among all of the activity's fragments.
        for (Fragment page : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (page instanceof MineFragment) {
                return page.getView();
            }
        }
        throw new AssertionError("no Mine page");
    }

    @Test
    public void mineSaysUpToDateThenSettingsAsksForStorageOffersTheNewVersionAndDownloadsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A stored login makes the launch open the main screen.
        AppDatabase.getInstance(app).updateUser("rider", "17", "t-1", "pw");
        Activity main = AppStart.launch();
        View mine = minePage(main);
        UpdateFtpServer.serve("sijixing_update.json", null); // a check that fails ends its loading view
        mine.findViewById(R.id.online_update).performClick();
        // Mine reports the failed check in a toast and hides its load view.
        waitFor(() -> toasted("更新异常"));
        assertEquals(View.GONE, mine.findViewById(R.id.load_view).getVisibility());
        // Version code 56 named 1.9.5 matches the version the settings page shows, so the check
        // finds nothing newer.
        UpdateFtpServer.serve("sijixing_update.json", "{\"versionCode\":56,\"versionName\":\"1.9.5\"}");
        mine.findViewById(R.id.online_update).performClick();
        // The load view is shown during the tap itself, before any answer from the worker.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.load_view).getVisibility());
        waitFor(() -> toasted("已是最新版本"));

        // Serves the default files again, which offer 1.9.6 for the settings checks below.
        UpdateFtpServer.start();
        mine.findViewById(R.id.header_btn).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // AppStart.classOf gives the activity class the intent names, so the screen can be built
        // from it.
        SettingActivity settings = (SettingActivity) Robolectric.buildActivity(AppStart.classOf(next), next).setup().get();
        settings.findViewById(R.id.online_update).performClick();
        // Without the storage permission, the settings check first shows the permission prompt
        // instead of checking.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomPromissDialog);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpdateFtpServer.serve("sijixing_update.json", null); // a check that fails ends its loading view
        settings.findViewById(R.id.online_update).performClick();
        // The settings page reports the same failed check with a different toast from Mine.
        waitFor(() -> toasted("请重新扫码下载更新"));
        assertEquals(View.GONE, settings.findViewById(R.id.load_view).getVisibility());
        UpdateFtpServer.start();
        settings.findViewById(R.id.online_update).performClick();
        waitFor(() -> offer(settings) != null && offer(settings).getView() != null);
        // The offer shows the newer version name from the served JSON.
        assertEquals("版本号：1.9.6", ((TextView) offer(settings).getView().findViewById(R.id.update_content)).getText().toString());
        offer(settings).getView().findViewById(R.id.update_confirm).performClick();
        waitFor(() -> toasted("更新成功"));
        // The progress dialog is still the latest dialog after the download, showing 100%.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialogView);
        assertEquals("100%", dialogText(R.id.progress_message));
        // The APK lands in an Update folder beside the external cache directory, named after the
        // version; 300 bytes is the length the test expects of the downloaded file.
        assertEquals(300, new File(app.getExternalCacheDir().getParent(), "Update/sijixing_1.9.6.apk").length());
    }

    @Test
    public void cancellingTheOfferRecordsTheTime() throws Exception {
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).updateUser("rider", "17", "t-1", "pw");
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        View mine = minePage(main);
        mine.findViewById(R.id.online_update).performClick();
        waitFor(() -> offer(main) != null && offer(main).getView() != null);
        offer(main).getView().findViewById(R.id.update_cancel).performClick();
        // Idling lets the fragment manager remove the dismissed offer.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(offer(main));
        // Cancelling stores a non-zero time under sp_update_app_time in the app's preferences.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("sijixing_sp", Context.MODE_PRIVATE)
                .getLong("sp_update_app_time", 0) > 0);
    }

    /** The firmware row of the car settings, opened from Mine with the storage permission granted. */
    private static View firmwareRow(Activity home) {
        // Granted up front so the firmware row does not stop at the storage prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        minePage(home).findViewById(R.id.shock_setting).performClick();
        // Builds the car settings screen from the intent Mine's tap started, then returns its
        // firmware row.
        return AccountJobsTest.started(CarSetActivity.class).findViewById(R.id.lin_btota);
    }

    @Test
    public void aBoxOnTheOfferedFirmwareNeedsNoUpdate() throws Exception {
        // boundHome sets up a bound box that reports this version string, which the firmware check
        // treats as current.
        Activity home = AccountJobsTest.boundHome("B2-001-A21-106");
        // The power button switches the car on, which the firmware row needs before it checks; the
        // next test shows the warning it gives otherwise.
        home.findViewById(R.id.carImg_power_on_off).performClick();
        ShadowLooper.idleMainLooper();
        firmwareRow(home).performClick();
        waitFor(() -> toasted("无需更新"));
    }

    @Test
    public void theBoxsFirmwareIsOfferedDownloadedAndUpgradedFromTheCarSettingsThenTheBoxReconnects() throws Exception {
        PhoneApplication app = (PhoneApplication) RuntimeEnvironment.getApplication();
        Activity home = AccountJobsTest.boundHome(ApiServer.BOX_VERSION);
        View ota = firmwareRow(home);
        ota.performClick();
        // With the car off, the row only shows the ignition warning.
        assertEquals("升级请先将车辆点火，在点火状态下升级", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.carImg_power_on_off).performClick();
        ShadowLooper.idleMainLooper();
        ota.performClick();
        // Polls the latest dialog's title until the offer text appears.
        waitFor(() -> dialogText(R.id.progress_title).equals("检测到新版本，确认升级"));
        // The first press confirms the offer and downloads the firmware, after which the button
        // shows the upgrade label.
        ShadowDialog.getLatestDialog().findViewById(R.id.progress_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("升级", dialogText(R.id.progress_button));
        // The second press sends the firmware to the box.
        ShadowDialog.getLatestDialog().findViewById(R.id.progress_button).performClick();
        waitFor(() -> toasted("更新完成"));
        assertEquals("100%", dialogText(R.id.progress_message));
        // The downloaded firmware file is deleted after a successful upgrade.
        assertFalse(new File(app.getExternalCacheDir().getParent(), "Update/HB-518-A2-1-106").exists());

        CarBox.disconnect(); // the box restarts on its new firmware
        ShadowLooper.idleMainLooper();
        ota.performClick();
        // Right after the disconnect, the row refuses with the Bluetooth and binding toast.
        assertEquals("请先检查蓝牙连接或者设备是否绑定成功", ShadowToast.getTextOfLatestToast());
        // Within three seconds of looper time the app reconnects to the box by itself.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(CarBox.isConnected());
    }
}
