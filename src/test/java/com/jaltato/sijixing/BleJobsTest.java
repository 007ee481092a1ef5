/*
 * Runs the vehicle features end to end. The home helper stores a login, binds the CarBox address
 * when asked, starts the app through AppStart.launch and gives the link and authentication 3 s of
 * looper time. Each test then works the real buttons, switches, dialogs and menus of the screens.
 * It checks both the state CarBox keeps and what the app shows or logs. click idles the main
 * looper after each press, so every command's reply is handled before the next assertion.
 */
package com.jaltato.sijixing;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.jaltato.sijixing.activitys.CarSetActivity;
import com.jaltato.sijixing.activitys.MainActivity;
import com.jaltato.sijixing.ble.BleCTools;
import com.jaltato.sijixing.db.AppDatabase;
import com.jaltato.sijixing.stubs.CarBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vehicle jobs over Bluetooth, from the launcher, against the box's stand-in (CarBox). */
@RunWith(RobolectricTestRunner.class)
public class BleJobsTest extends AppTestCase {

    private final PhoneApplication app = (PhoneApplication) RuntimeEnvironment.getApplication();

    /** A stored login (and with bound, the box bound to it), the launcher, then 3 s for link and auth. */
    static Activity home(PhoneApplication app, boolean bound) {
        AppDatabase db = AppDatabase.getInstance(app);
        // Log entries are later read back under "17", the second value stored here.
        db.updateUser("rider", "17", "t-1", "pw");
        if (bound) {
            // The bound row stores CarBox.MAC as the device address, so the launcher connects to
            // it directly; without this row the app has to scan, as the second test shows.
            db.saveUserDevice("rider", "17", null, CarBox.MAC, null, null, false, 0, "860000000001", 10000, null, null, "我的车", "0", null, "1");
        }
        CarBox.install();
        Activity screen = AppStart.launch();
        // The 3 s of looper time cover connecting and authenticating before any test reads the
        // screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return screen;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean checked(Activity screen, int id) {
        return ((Switch) screen.findViewById(id)).isChecked();
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void homePageConnectsAuthenticatesShowsTheStatusAndReconnectsOnTheLinkText() {
        Activity screen = home(app, true);
        assertTrue(screen instanceof MainActivity);
        BleCTools ble = app.getBleCTools();
        assertTrue(CarBox.isConnected());
        assertEquals(1, ble.authState);
        // The battery text and image, the mileage and the link icon are all filled from the box's
        // status once authentication succeeds.
        assertEquals("51.2v", text(screen, R.id.battery));
        assertEquals("1234", text(screen, R.id.mileage));
        assertEquals(R.mipmap.ele_4, shadowOf(((android.widget.ImageView) screen.findViewById(R.id.battery_img)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.icon_bt, shadowOf(((TextView) screen.findViewById(R.id.ble_connect)).getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(3, app.session.carState);

        // After the box drops the link, the icon switches to its not-connected image, and a tap on
        // the link text connects again.
        CarBox.disconnect();
        ShadowLooper.idleMainLooper();
        assertFalse(ble.isConnected());
        assertEquals(R.mipmap.icon_bt_n, shadowOf(((TextView) screen.findViewById(R.id.ble_connect)).getCompoundDrawables()[0]).getCreatedFromResId());
        click(screen, R.id.ble_connect);
        assertTrue(ble.isConnected());
    }

    @Test
    public void withoutAStoredAddressTheHomePageScansForTheBox() {
        home(app, false);
        assertTrue(CarBox.isConnected());
        // The scan finds the box, its address lands in the session, and authentication succeeds as
        // it does on a bound start.
        assertEquals(CarBox.MAC, app.session.btMac);
        assertEquals(1, app.getBleCTools().authState);
    }

    @Test
    public void theHomeButtonsArmStartStopAndDisarmAndARefusalShowsItsToast() {
        Activity screen = home(app, true);
        click(screen, R.id.carImg_lockSwitch);
        assertTrue(CarBox.armed);
        assertEquals("加锁成功", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.carImg_lockSwitch);
        assertFalse(CarBox.armed);
        assertEquals("解锁成功", ShadowToast.getTextOfLatestToast());
        // Each button toggles: a second press undoes the first and shows the opposite toast, and
        // carState is 3 again once the engine is stopped.
        click(screen, R.id.carImg_power_on_off);
        assertTrue(CarBox.ignition);
        assertEquals("启动成功", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.carImg_power_on_off);
        assertFalse(CarBox.ignition);
        assertEquals("熄火成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, app.session.carState);
        // get(0) is read after several actions and holds the stop log, so queryLogs lists the
        // newest entry first.
        assertEquals("蓝牙熄火成功", AppDatabase.getInstance(app).queryLogs("17").get(0).getContent());

        CarBox.ignition = true; // the key is turned on the vehicle: the box refuses to arm
        click(screen, R.id.carImg_lockSwitch);
        // The box's refusal shows the failure toast and is logged as a failed Bluetooth arm.
        assertEquals("加锁失败", ShadowToast.getTextOfLatestToast());
        assertEquals("蓝牙加锁失败", AppDatabase.getInstance(app).queryLogs("17").get(0).getContent());
    }

    @Test
    public void carSettingsReachTheBoxAndComeBackInItsStatus() throws Exception {
        home(app, true);
        CarBox.status[10] &= ~2; // the box cannot sync the navigation: its row stays hidden
        Activity set = org.robolectric.Robolectric.buildActivity(CarSetActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, set.findViewById(R.id.set_carnaviSwitch).getVisibility());
        int[] switches = {R.id.switch_auto_flame, R.id.switch_bt_voice, R.id.switch_bt_voice_lock,
                R.id.switch_bt_auto_lock, R.id.switch_bt_tone};
        // Each switch is clicked once from whatever state the box reported, so the checks below
        // compare final states rather than fixed values.
        for (int id : switches) {
            click(set, id);
        }
        // each switch now agrees with the box (auto flame and silent arming are on at 0)
        assertEquals(checked(set, R.id.switch_auto_flame) ? 0 : 1, CarBox.autoFlame);
        assertEquals(checked(set, R.id.switch_bt_voice) ? 1 : 0, CarBox.voice);
        assertEquals(checked(set, R.id.switch_bt_voice_lock) ? 0 : 1, CarBox.mute);
        assertEquals(checked(set, R.id.switch_bt_auto_lock) ? 1 : 0, CarBox.autoLock);
        assertEquals(checked(set, R.id.switch_bt_tone) ? 1 : 0, CarBox.tone);

        Switch overspeed = set.findViewById(R.id.set_card_carspeedWarnSwitch).findViewById(R.id.carset_switch);
        // The overspeed switch sits inside a card layout, so it is found through the card before
        // the click; setting 2 on the box then ends at 0.
        overspeed.setPressed(true);
        overspeed.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, CarBox.settings[2]);
        set.findViewById(R.id.set_card_carFindType).findViewById(R.id.car_set_radiobtn_welcome).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, CarBox.settings[5]);
        // The box changes setting 5 by itself, and a fresh status query carries that value into
        // findCarSoundType, so the box's value replaces the last choice made on screen.
        CarBox.settings[5] = 0;
        app.getBleCTools().queryCarStatus();
        ShadowLooper.idleMainLooper();
        assertEquals(0, app.findCarSoundType);

        set.findViewById(R.id.set_card_password).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edi_dialog_msg)).setText("520");
        // Confirming 520 in the password dialog sends it to the box and shows the success toast.
        dialog.findViewById(R.id.dialog_confirm_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(520, CarBox.password);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        click(set, R.id.lin_lock_distance); // the sensing distance menu (an androidx PopupMenu Robolectric does not track)
        // The menu is read from CarSetActivity's private distancePopup field, and its far item is
        // fired directly; the box stores that choice as distance 2.
        java.lang.reflect.Field menu = CarSetActivity.class.getDeclaredField("distancePopup");
        menu.setAccessible(true);
        ((androidx.appcompat.widget.PopupMenu) menu.get(set)).getMenu().performIdentifierAction(R.id.menu_far, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(2, CarBox.distance);
        android.widget.SeekBar volume = set.findViewById(R.id.set_card_setvol).findViewById(R.id.car_set_seekbar);
        volume.setProgress(20);
        // The test ends the drag itself by calling the listener's onStopTrackingTouch after
        // setting 20; both the box's setting 12 and the app's settingData copy then hold 20.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        ShadowLooper.idleMainLooper();
        assertEquals(20, CarBox.settings[12]);
        assertEquals(20, app.getBleCTools().settingData[12]);

        // HID sensing: the car turns HID on (setting 14) and the dialog steps on; audio sensing waits for the classic link
        android.app.Dialog bind = bindDialog(set, R.id.car_set_radiobtn_hid);
        assertEquals(1, CarBox.settings[14]);
        assertEquals("HID感应配对成功", ((TextView) bind.findViewById(R.id.bind_message)).getText().toString());
        bind.findViewById(R.id.bind_confirm).performClick();
        // With no classic link, audio sensing sends parameter 27 with value 1 but holds back the
        // audio bind frame; after connectClassic that frame goes out with empty data, and the
        // dialog reports the link.
        CarBox.classic = false;
        bind = bindDialog(set, R.id.car_set_radiobtn_spp);
        assertArrayEquals(new byte[]{27, 1}, CarBox.last(BleCTools.T_PARAM));
        assertNull(CarBox.last(BleCTools.T_AUDIO_BIND));
        CarBox.connectClassic();
        ShadowLooper.idleMainLooper();
        assertEquals("车辆蓝牙已连接", ((TextView) bind.findViewById(R.id.bind_message)).getText().toString());
        assertArrayEquals(new byte[0], CarBox.last(BleCTools.T_AUDIO_BIND));
    }

    /** Picks the sensing type in the picker, then confirms the bind dialog that opens. */
    private static android.app.Dialog bindDialog(Activity set, int type) {
        // getLatestDialog is read twice because picking a type opens a new dialog on top of the
        // picker.
        click(set, R.id.bt_set_item_img);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(type).performClick();
        android.app.Dialog bind = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        bind.findViewById(R.id.bind_confirm).performClick();
        ShadowLooper.idleMainLooper();
        return bind;
    }

    @Test
    public void theUnbindIsAcknowledgedAsState7AndTheResetReachesTheBox() {
        home(app, true);
        // Built with index 1 in its intent, the page on which car_device_reset is then clicked.
        MainActivity mine = org.robolectric.Robolectric.buildActivity(MainActivity.class,
                new android.content.Intent(app, MainActivity.class).putExtra("index", 1)).setup().get();
        ShadowLooper.idleMainLooper();
        app.wifiMode = 1;
        click(mine, R.id.car_device_reset);
        // With wifiMode at 1, the reset reaches the box as parameter 26 with value 0.
        assertArrayEquals(new byte[]{26, 0}, CarBox.last(BleCTools.T_PARAM));

        CarBox.boundAccount = "rider";
        int[] state = new int[2];
        // The listener keeps only code 7, so other states reported along the way cannot overwrite
        // the pair.
        app.getBleCTools().addBleListener(new Listener() {
            @Override
            public void onBleState(int code, int result) {
                if (code == 7) {
                    state[0] = code;
                    state[1] = result;
                }
            }
        }, "test");
        // Sending bind state 0 for the bound account clears it on the box, which answers with
        // state code 7 and result 1.
        app.getBleCTools().sendBindState("rider", 0);
        ShadowLooper.idleMainLooper();
        assertNull(CarBox.boundAccount);
        assertArrayEquals(new int[]{7, 1}, state);
    }

    /** A listener that ignores what a test does not look at. */
    static class Listener implements BleCTools.BleLissenner {
        /**
         * Each callback is empty, so a test overrides only the ones it checks; BleFrameTest uses
         * this class as well.
         */
        @Override
        public void onBleState(int code, int result) {
        }

        @Override
        public void getdate(byte[] data, int type) {
        }

        @Override
        public void onBleHealderMsg() {
        }

        @Override
        public void onBleMsg(int type, String msg) {
        }

        @Override
        public void onBleCommonMsg(int code) {
        }
    }
}
