/*
 * Checks what the app does with push events by calling JGReceiver's callbacks directly, together
 * with JPush registration and the message records screen. Three tests start from launchLoggedIn,
 * which writes the demo user and box rows and launches the app. They then hand numbered
 * NotificationMessage objects to the receiver and count the logs AppDatabase keeps for login 1001.
 * started() finds the screens the app opened in the queue of started intents. waitFor() polls
 * conditions that settle on other threads, running the main looper between checks.
 */
package com.jaltato.sijixing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.jaltato.sijixing.activitys.LocusActivity;
import com.jaltato.sijixing.activitys.MainActivity;
import com.jaltato.sijixing.activitys.SettingActivity;
import com.jaltato.sijixing.db.AppDatabase;
import com.jaltato.sijixing.jgpush.JGReceiver;
import com.jaltato.sijixing.jgpush.PushControl;
import com.jaltato.sijixing.stubs.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages (the push service's part played by calling JGReceiver) and the message records. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends AppTestCase {

    private PhoneApplication app;
    private AppDatabase db;
    private final JGReceiver receiver = new JGReceiver();

    @Before
    public void setUp() {
        app = (PhoneApplication) RuntimeEnvironment.getApplication();
        db = AppDatabase.getInstance(app);
    }

    /** Logs the server's demo account in with its 4G box, starts the app, lets the car page settle. */
    private MainActivity launchLoggedIn(String password) {
        // The password goes into the login row, so a test can start with a login that fails.
        db.updateUser(ApiServer.DEMO_USER, "1001", "t-1", password);
        db.saveUserDevice(ApiServer.DEMO_USER, "1001", null, "AA:BB:CC:DD:EE:01", null, null, false, 0,
                ApiServer.DEMO_BOX, 10000, null, null, "小白", null, null, "1");
        MainActivity main = (MainActivity) AppStart.launch();
        // The clock moves three seconds so that delayed work on the car page runs before the test
        // goes on.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return main;
    }

    /**
     * Counter behind msgId, so each notification built in a test gets its own id, starting at 1.
     */
    private int sent;

    private NotificationMessage notification(String content) {
        NotificationMessage message = new NotificationMessage();
        // Only the id tells two notifications with the same text apart.
        message.msgId = String.valueOf(++sent);
        message.notificationContent = content;
        return message;
    }

    /** The next started screen of that class, or null. */
    private Intent started(Class<? extends Activity> type) {
        Intent intent;
        // Drains started intents until one of the given class turns up; skipped intents are gone,
        // so a later call cannot find them.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, running the main looper each round
        // so posted results land; the final assert fails if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aNotificationIsSavedOnceShownInTheRecordsAndOpensTheMinePage() {
        MainActivity main = launchLoggedIn(ApiServer.DEMO_PASSWORD);
        NotificationMessage message = notification("车辆发生震动");
        // Arrival and then opening of the same message log it once, and opening starts
        // MainActivity with index 1.
        receiver.onNotifyMessageArrived(app, message);
        receiver.onNotifyMessageOpened(app, message);
        Intent open = started(MainActivity.class);
        assertEquals(1, open.getIntExtra("index", 0));
        assertEquals(1, db.queryLogs("1001").size());

        GridView grid = main.findViewById(R.id.car_gridview);
        // The last grid item opens LocusActivity, which lists that one message with its full date
        // and time.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        LocusActivity records = Robolectric.buildActivity(LocusActivity.class, started(LocusActivity.class)).setup().get();
        ListView list = records.findViewById(R.id.locus_list);
        assertEquals(1, list.getAdapter().getCount());
        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("车辆发生震动", row.get("content"));
        assertTrue(row.get("time").toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void eachNotificationIsSavedOnceWhetherItWasSavedOnArrivalOrNot() {
        launchLoggedIn(ApiServer.DEMO_PASSWORD);
        NotificationMessage first = notification("车辆发生震动"), second = notification("车辆已断电");
        // Two messages arrive and are then opened, which still gives two logs.
        receiver.onNotifyMessageArrived(app, first);
        receiver.onNotifyMessageArrived(app, second);
        receiver.onNotifyMessageOpened(app, first);
        receiver.onNotifyMessageOpened(app, second);
        assertEquals(2, db.queryLogs("1001").size());

        NotificationMessage dismissed = notification("车辆发生震动");
        // A dismissed message counts once from its arrival, and a message that is only opened
        // counts once from the opening, so 2 + 1 + 1 = 4.
        receiver.onNotifyMessageArrived(app, dismissed);
        receiver.onNotifyMessageDismiss(app, dismissed);
        receiver.onNotifyMessageOpened(app, notification("车辆已上电")); // its arrival was not handled here
        assertEquals(4, db.queryLogs("1001").size());
    }

    @Test
    public void withoutASessionANotificationIsNotSavedAndOpensNothingAndTheRecordsAreEmpty() {
        // With no session in this test, arrival and opening save nothing and start no
        // MainActivity.
        receiver.onNotifyMessageArrived(app, notification("车辆发生震动"));
        receiver.onNotifyMessageOpened(app, notification("车辆发生震动"));
        assertNull(started(MainActivity.class));

        // The records screen opened with type 1 shows an empty list and its empty view.
        Intent type1 = new Intent(app, LocusActivity.class).putExtra("type", 1);
        LocusActivity records = Robolectric.buildActivity(LocusActivity.class, type1).setup().get();
        assertEquals(0, ((ListView) records.findViewById(R.id.locus_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, records.findViewById(R.id.locus_empty).getVisibility());
    }

    @Test
    public void aNewRegistrationIdIsStoredAndALoginFailureResetsItSoTheNextConnectLogsInAgain() throws Exception {
        // The wrong password makes the app's login fail.
        launchLoggedIn("wrong");
        JCollectionAuth.setAuth(app, true); // the push service then hears of the new id (onRegister)
        String id = JPushInterface.getRegistrationID(app);
        // The failed login leaves -1 as the stored registration id.
        waitFor(() -> "-1".equals(app.getSpHelper().getString("sp_jg_registerid", "")));

        // With the right password, a reconnect stores the real id and logs in again; the test
        // waits until the server holds the id and the session holds the server's token.
        app.session.password = ApiServer.DEMO_PASSWORD;
        receiver.onConnected(app, true);
        assertEquals(id, app.getSpHelper().getString("sp_jg_registerid", ""));
        ApiServer.Account demo = ApiServer.accounts.get(ApiServer.DEMO_USER); // done when the app has stored the login too
        waitFor(() -> id.equals(demo.registrationId) && app.session.token.equals(demo.token));
    }

    @Test
    public void loggingInOnTheFormAcceptsThePrivacyPolicyRegistersPushWithTheServerAndTheSettingsShowAndSwitchIt()
            throws Exception {
        ApiServer.start();
        ApiServer.reset();
        Activity form = AppStart.launch();
        // Before login, the form shows the privacy line.
        assertTrue(AppStart.visibleTexts(form.getWindow().getDecorView()).contains("登录即表示您同意《隐私政策》"));
        MainActivity main = (MainActivity) AppStart.logIn(form, ApiServer.DEMO_USER + "/" + ApiServer.DEMO_PASSWORD);
        String id = JPushInterface.getRegistrationID(app);
        // After login through the form, JPush has a registration id.
        assertFalse(id.isEmpty());
        ApiServer.Account demo = ApiServer.accounts.get(ApiServer.DEMO_USER); // done when the app has stored the login too
        waitFor(() -> id.equals(demo.registrationId) && app.session.token.equals(demo.token));
        main.findViewById(R.id.header_btn).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(SettingActivity.class)).setup().get();
        Switch push = settings.findViewById(R.id.push_switch);
        // The push switch starts on, and each click stops or resumes JPush.
        assertTrue(push.isChecked());
        push.performClick();
        assertTrue(JPushInterface.isPushStopped(app));
        push.performClick();
        assertFalse(JPushInterface.isPushStopped(app));

        TextView row = settings.findViewById(R.id.tv1);
        // A long press on the tv1 row shows the registration id.
        row.performLongClick();
        assertEquals(id, row.getText().toString());
    }

    @Test
    public void pushControlRegistersWithTheManifestKeyAndResumesAStoppedPush() {
        // Push is stopped first so that register's effect on it can be seen.
        JPushInterface.stopPush(app);
        PushControl.getInstance(app).register(ApiServer.DEMO_USER, ApiServer.DEMO_PASSWORD);
        // register leaves a registration id and push running.
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        assertFalse(JPushInterface.isPushStopped(app));

        JPushInterface.stopPush(app);
        // resumePush alone restarts a stopped push.
        PushControl.getInstance(app).resumePush();
        assertFalse(JPushInterface.isPushStopped(app));
    }
}
