/*
 * Drives the home page and the car settings, dealer, controller and ambient-light screens under
 * Robolectric while CarBox receives the app's Bluetooth commands, then checks both the bytes
 * CarBox recorded and what the screens show. Each test first builds a connected home page through
 * helpers of AccountJobsTest or BleJobsTest, then clicks views and runs the main looper with
 * idle() so that queued replies reach the screens before the assertions. Popup menus are driven
 * through choose(), which reads the popup by reflection. Input and question dialogs go through
 * confirm(), which works on the latest dialog. Tests that wait for a timeout move the looper's
 * clock by a set amount instead of only idling.
 */
package com.jaltato.sijixing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.jaltato.sijixing.activitys.BindingDeviceActivity;
import com.jaltato.sijixing.activitys.BtSetActivity;
import com.jaltato.sijixing.activitys.CarSetActivity;
import com.jaltato.sijixing.activitys.JinXiaoShangSetActivity;
import com.jaltato.sijixing.activitys.LampActivity;
import com.jaltato.sijixing.ble.BleCTools;
import com.jaltato.sijixing.stubs.ApiServer;
import com.jaltato.sijixing.stubs.CarBox;
import com.jaltato.sijixing.views.CarSetView_JXS;
import com.jaltato.sijixing.views.CustomBindDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGradientDrawable;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The grid, the bound-elsewhere warning and the bind dialog, the dealer and controller pages and the ambient light against the box's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BleMoreJobsTest extends AppTestCase {

    /**
     * Robolectric's application object, cast so the tests can read and set PhoneApplication's own
     * fields, such as findCarSoundType and the BleCTools state.
     */
    private final PhoneApplication app = (PhoneApplication) RuntimeEnvironment.getApplication();

    /**
     * Runs the tasks already due on the main looper, so replies queued after a send reach the
     * screens; work delayed into the future needs idleMainLooper with a duration instead.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the value shown in a settings row: row is the id of a row view whose inner
     * carset_txt_msg TextView holds the text.
     */
    private static String text(Activity screen, int row) {
        return ((TextView) screen.findViewById(row).findViewById(R.id.carset_txt_msg)).getText().toString();
    }

    @Test
    public void findTheCarOpenTheSeatLockToggleSilentArmingAndSeeTheAutoLockRow() {
        // The stored card-type JSON sets card_carFindType to 1 before the home page is built.
        app.getSpHelper().putString("sp_json_type", "{\"card_carFindType\":1}");
        Activity home = AccountJobsTest.boundHome(ApiServer.BOX_VERSION); // its firmware has both
        app.findCarSoundType = 1;
        // The find button sends a T_PARAM command, and CarBox keeps its last payload for the
        // assertion below.
        home.findViewById(R.id.carImg_find).performClick();
        idle();
        assertArrayEquals(new byte[]{1, 1}, CarBox.last(BleCTools.T_PARAM));
        GridView grid = home.findViewById(R.id.car_gridview);
        // Grid positions follow this firmware's items: position 0 sends the T_KEY payload {9} and
        // shows a toast.
        grid.performItemClick(null, 0, 0); // 鞍座锁
        idle();
        assertArrayEquals(new byte[]{9}, CarBox.last(BleCTools.T_KEY));
        assertEquals("开座桶锁", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 1, 1); // 静音设防, off (1) -> on
        idle();
        // The tap flips mute in both places: CarBox's mute and the app's muteState both read 0
        // after the switch from 1.
        assertEquals(0, CarBox.mute);
        assertEquals(0, app.getBleCTools().muteState);
        // From the Mine tab, the shock settings entry starts CarSetActivity, which
        // AccountJobsTest.started returns.
        AccountJobsTest.click(home, R.id.main_tab_mine);
        AccountJobsTest.click(home, R.id.shock_setting);
        CarSetActivity set = AccountJobsTest.started(CarSetActivity.class);
        assertEquals(View.VISIBLE, set.findViewById(R.id.lin_auto_lock).getVisibility());
        // 自动锁车: switched on, it offers its 1, 3 and 5 minute choices
        View autoLock = set.findViewById(R.id.set_card_autolock);
        Switch lockSwitch = autoLock.findViewById(R.id.carset_switch);
        // Marked pressed so that the following checked changes arrive the way a touch would
        // deliver them.
        lockSwitch.setPressed(true);
        // Unchecking first gives a known starting point: the radio group is hidden, and checking
        // again shows it.
        lockSwitch.setChecked(false);
        assertEquals(View.GONE, autoLock.findViewById(R.id.car_set_radioGrop).getVisibility());
        lockSwitch.setChecked(true);
        assertEquals(View.VISIBLE, autoLock.findViewById(R.id.car_set_radioGrop).getVisibility());
    }

    @Test
    public void anHB511BoxOfTypeOneKeepsItsSenselessControlRowOnceItsStatusArrives() {
        Activity home = AccountJobsTest.boundHome("HB-511");
        // Only this status byte is changed before the status reply is requested.
        CarBox.status[0] = 20; // device type 1
        // The status reply is requested and handled before the settings page opens, so
        // getDeviceType already reads 1 there.
        app.getBleCTools().queryCarStatus();
        idle();
        AccountJobsTest.click(home, R.id.main_tab_mine);
        AccountJobsTest.click(home, R.id.shock_setting);
        CarSetActivity set = AccountJobsTest.started(CarSetActivity.class);
        idle();
        assertEquals(1, app.getDeviceType());
        // For this box the auto-lock row is hidden and the wugankongche row is shown, the reverse
        // of the first test.
        assertEquals(View.GONE, set.findViewById(R.id.set_card_autolock).getVisibility());
        assertEquals(View.VISIBLE, set.findViewById(R.id.set_card_wugankongche).getVisibility());
    }

    @Test
    public void aBoxBoundToAnotherAccountRaisesTheWarning() {
        // CarBox is installed here so that boundAccount can be set before the home page connects.
        CarBox.install();
        CarBox.boundAccount = "other";
        BleJobsTest.home(app, true);
        // The app keeps authState 2 for this box, and the warning dialog carries the matching
        // message.
        assertEquals(2, app.getBleCTools().authState);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("车辆已被他人绑定，请解除当前绑定后重新绑定",
                ((TextView) warning.findViewById(R.id.dialog_content)).getText().toString());
    }

    @Test
    public void theHomeBindDialogStepsAsTheCarsClassicBluetoothConnects() {
        BleJobsTest.home(app, true);
        CarBox.classic = false; // the box: its classic Bluetooth is not connected to the phone (classicBtDisconnected 1)
        // The binding screen stays alive from here on; destroying it near the end is what ends the
        // dialog's steps.
        ActivityController<BindingDeviceActivity> binding = Robolectric.buildActivity(BindingDeviceActivity.class).setup();
        app.getBleCTools().queryCarStatus(); // the box's next status reaches the home page while binding
        idle();
        // The status reply raises a CustomBindDialog on the home page whose message starts with
        // 感应未设置.
        CustomBindDialog bind = (CustomBindDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) bind.findViewById(R.id.bind_message)).getText().toString().startsWith("感应未设置"));
        // Confirming the dialog sends T_PARAM {27, 1} to the box.
        bind.findViewById(R.id.bind_confirm).performClick();
        idle();
        assertArrayEquals(new byte[]{27, 1}, CarBox.last(BleCTools.T_PARAM));
        CarBox.connectClassic(); // its status (classicBtDisconnected 0) makes the page look through the A2DP proxy
        idle();
        // Once the classic link is up the dialog is in state 1, and one more status reply moves it
        // to 3.
        assertEquals(1, bind.getState());
        app.getBleCTools().queryCarStatus();
        idle();
        assertEquals(3, bind.getState());
        // With BindingDeviceActivity destroyed, the next status reply puts the dialog back to 0
        // and closes it.
        binding.destroy();
        app.getBleCTools().queryCarStatus();
        idle();
        assertEquals(0, bind.getState());
        assertFalse(bind.isShowing());
    }

    /** Taps the row and picks the item of its (androidx) popup menu, which Robolectric does not track. */
    private static void choose(Activity screen, int row, int item) throws Exception {
        // The click shows the popup; the private field is then read from the row view, which is a
        // CarSetView_JXS.
        screen.findViewById(row).performClick();
        Field menu = CarSetView_JXS.class.getDeclaredField("popupMenu");
        // The field is private, so access is opened before get is called.
        menu.setAccessible(true);
        ((PopupMenu) menu.get(screen.findViewById(row))).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void theDealerPasswordOpensTheDealerPageWhoseRowsShowAndChangeTheBoxValues() throws Exception {
        BleJobsTest.home(app, true);
        // CarSetActivity is built directly here instead of through the Mine tab.
        CarSetActivity set = Robolectric.buildActivity(CarSetActivity.class).setup().get();
        idle();
        // A long press on the title bar asks for the dealer password.
        set.findViewById(R.id.title_black_bar).performLongClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.password_input)).setText("000001"); // last six of the device number
        password.findViewById(R.id.password_confirm).performClick();
        // The right password starts JinXiaoShangSetActivity, and its intent is passed on to build
        // that screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(JinXiaoShangSetActivity.class.getName(), next.getComponent().getClassName());

        Activity jxs = Robolectric.buildActivity(JinXiaoShangSetActivity.class, next).setup().get();
        idle();
        // After the page's first idle, its rows show the dealer values read from CarBox, such as
        // 48V.
        assertEquals("48V", text(jxs, R.id.jxs_voltage));
        jxs.findViewById(R.id.jxs_current_limit).performClick();
        // A lone dot is refused with an error toast, and the input dialog is then closed by hand.
        confirm(".");
        assertEquals("输入不正确", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        // The gear, current limit and under-voltage rows keep the values read before the refused
        // input.
        assertEquals("常规模式", text(jxs, R.id.jxs_gear));
        assertEquals("30A", text(jxs, R.id.jxs_current_limit));
        assertEquals("42.0V", text(jxs, R.id.jxs_under_voltage));

        // Picking sport mode writes 0x31 into byte 1 of CarBox's dealer values; after that the row
        // text and the success toast change.
        choose(jxs, R.id.jxs_gear, R.id.jxs_gear_mode_s);
        idle();
        assertEquals(0x31, CarBox.dealer[1]);
        assertEquals("运动模式", text(jxs, R.id.jxs_gear));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // CarBox no longer answers dealer commands, so no reply comes for the start choice.
        CarBox.dealerAnswers = false;
        choose(jxs, R.id.jxs_start, R.id.jxs_start_hw);
        // The clock is moved five seconds so the wait for an answer runs out and the failure toast
        // appears.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void beforeTheDealerStatusArrivesTheVoltageDialogsSendNothing() {
        BleJobsTest.home(app, true);
        CarBox.disconnect(); // the page's status query goes unanswered
        idle();
        // The page is built after the link is down, so it never receives the dealer status.
        Activity jxs = Robolectric.buildActivity(JinXiaoShangSetActivity.class).setup().get();
        jxs.findViewById(R.id.jxs_under_voltage).performClick();
        // Entering 100 in the under-voltage dialog sends nothing: a failure toast follows, and a
        // message dialog about the controller's range opens.
        confirm("100");
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        assertEquals("数值不得超过控制器实际范围", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
    }

    @Test
    public void theControllerPageReadsAndChangesTheBoxConfigAndOldFirmwareGetsItsToast() {
        BleJobsTest.home(app, true);
        // show_mode 1 shows the mileage and voltage rows (CarSetActivity opens the page without it)
        Activity bt = Robolectric.buildActivity(BtSetActivity.class, new Intent(app, BtSetActivity.class).putExtra("show_mode", 1)).setup().get();
        idle();
        // The page fills from CarBox's config: a full voltage of 48.0 and a mileage ratio of
        // 1:1.5.
        assertEquals("48.0", ((TextView) bt.findViewById(R.id.edi_voltage_ele_full)).getText().toString());
        assertEquals("1:1.5", ((TextView) bt.findViewById(R.id.txt_mili)).getText().toString());

        // Marked pressed like the auto-lock switch, then clicked to flip it.
        Switch limit = bt.findViewById(R.id.limit_speech);
        limit.setPressed(true);
        limit.performClick(); // speed limit off: command 12, 1
        // The battery row opens a popup window, where battery_type_4 sets the row to 锂电池60V.
        bt.findViewById(R.id.txt_power_beterry).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.battery_type_4).performClick();
        assertEquals("锂电池60V", ((TextView) bt.findViewById(R.id.txt_power_beterry)).getText().toString());
        // refresh_speech both starts and saves the speed steps, with add and sub between; only the
        // idle after the loop lets the replies arrive.
        for (int id : new int[]{R.id.refresh_speech, R.id.add, R.id.add, R.id.sub, R.id.refresh_speech}) {
            bt.findViewById(id).performClick(); // start, two steps up, one down, save
        }
        idle();
        // battery kind and volts, speed steps, controller 60 V, speed limit off
        assertArrayEquals(new byte[]{1, 60, 1, 3, 1}, Arrays.copyOfRange(CarBox.config, 9, 14));

        ((Switch) bt.findViewById(R.id.voltage_ele_switch)).setChecked(true);
        ((EditText) bt.findViewById(R.id.edi_voltage_ele_full)).setText("54");
        ((EditText) bt.findViewById(R.id.edi_voltage_ele_under)).setText("42");
        // The OK button asks for confirmation first, and confirm(null) accepts it without typing.
        bt.findViewById(R.id.btn_voltage_ele_ok).performClick();
        confirm(null);
        // Bytes 2 to 5 hold both voltages in tenths, low byte first: 54 becomes 540 = 0x021C, sent
        // as 0x1C, 2, and 42 becomes 420 = 0x01A4, sent as 0xA4, 1.
        assertArrayEquals(new byte[]{0x1C, 2, (byte) 0xA4, 1}, Arrays.copyOfRange(CarBox.config, 2, 6));
        assertEquals("54.0", ((TextView) bt.findViewById(R.id.edi_voltage_ele_full)).getText().toString());
        // A ratio of 2 reads back as 1:2.0.
        bt.findViewById(R.id.rel_militer).performClick();
        confirm("2");
        assertEquals("1:2.0", ((TextView) bt.findViewById(R.id.txt_mili)).getText().toString());
        bt.findViewById(R.id.rel_militer).performClick();
        confirm("15"); // 150 tenths, above a signed byte
        // Fifteen, written as 150 tenths, still reads back as 1:15.0.
        assertEquals("1:15.0", ((TextView) bt.findViewById(R.id.txt_mili)).getText().toString());
        // After the factory reset the ratio byte holds 15, not the 150 just written.
        bt.findViewById(R.id.rel_reset_factry).performClick();
        confirm(null);
        assertEquals(15, CarBox.config[8]);

        // With the config-support byte cleared in the next status, the reset row shows an update
        // toast instead.
        CarBox.status[BleCTools.CONFIG_SUPPORT_BYTE] = 0;
        app.getBleCTools().queryCarStatus();
        idle();
        bt.findViewById(R.id.rel_reset_factry).performClick();
        assertEquals("当前版本不支持，请更新到最新版本", ShadowToast.getTextOfLatestToast());
    }

    /** Confirms the latest CustomDialog, with this input when not null. */
    private static void confirm(String input) {
        // Works on whichever dialog was shown last, so it must be called right after the action
        // that opens the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null input only presses confirm, for dialogs that ask a question without a text field.
        if (input != null) {
            ((EditText) dialog.findViewById(R.id.edi_dialog_msg)).setText(input);
        }
        dialog.findViewById(R.id.dialog_confirm_btn).performClick();
        // Idles so that the confirmed command's reply is handled before the caller asserts.
        idle();
    }

    @Test
    public void theAmbientLightSendsColoursAndEffectsAndRefusesOutOfRangeValues() {
        BleJobsTest.home(app, true);
        // LampActivity hosts its page as a fragment in lamp_container; the fragment is rebuilt
        // near the end.
        Activity lamp = Robolectric.buildActivity(LampActivity.class).setup().get();
        idle();
        ((EditText) lamp.findViewById(R.id.edi_color_red)).setText("255");
        ((EditText) lamp.findViewById(R.id.edi_color_green)).setText("16");
        ((EditText) lamp.findViewById(R.id.edi_color_blue)).setText("0");
        // The set button sends T_LAMP with a leading 209, followed by the red, green and blue
        // values.
        lamp.findViewById(R.id.grb_color_set).performClick();
        idle();
        assertArrayEquals(new byte[]{(byte) 209, (byte) 255, 16, 0}, CarBox.last(BleCTools.T_LAMP));
        ((EditText) lamp.findViewById(R.id.edi_color_blue)).setText("256");
        // Blue 256 is above the 0 to 255 range, so a toast refuses it.
        lamp.findViewById(R.id.grb_color_set).performClick();
        assertEquals("颜色范围必须是0-255", ShadowToast.getTextOfLatestToast());

        android.widget.ListView effects = lamp.findViewById(R.id.list_anim);
        // The third effect, at position 2, goes out as 210 followed by 3.
        effects.performItemClick(null, 2, 2);
        idle();
        assertArrayEquals(new byte[]{(byte) 210, 3}, CarBox.last(BleCTools.T_LAMP));

        View wheel = lamp.findViewById(R.id.color_picker_view); // a touch left of the rim picks cyan for the entry
        // The touch is at x -1000, far left of the wheel, at half its height.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1000, wheel.getHeight() / 2f, 0));
        // The clock moves 200 ms after the touch; the next press of the set button then sends 0,
        // 255, 255.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        lamp.findViewById(R.id.grb_color_set).performClick();
        idle();
        assertArrayEquals(new byte[]{(byte) 209, 0, (byte) 255, (byte) 255}, CarBox.last(BleCTools.T_LAMP));
        ((ViewGroup) lamp.findViewById(R.id.lin_color)).getChildAt(3).performClick(); // the yellow swatch
        idle();
        // A swatch sends its colour at once, without the set button.
        assertArrayEquals(new byte[]{(byte) 209, (byte) 255, (byte) 255, 0}, CarBox.last(BleCTools.T_LAMP));

        // the page's view rebuilt (back from the back stack): its list and swatches are its own
        FragmentManager fragments = ((FragmentActivity) lamp).getSupportFragmentManager();
        Fragment page = fragments.findFragmentById(R.id.lamp_container);
        // Detaching and then attaching rebuilds the fragment's view, as on return from the back
        // stack, while keeping the same fragment.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        // The rebuilt list holds 4 effects, and the new swatches answer clicks.
        assertEquals(4, ((android.widget.ListView) lamp.findViewById(R.id.list_anim)).getAdapter().getCount());
        ViewGroup swatches = lamp.findViewById(R.id.lin_color);
        swatches.getChildAt(0).performClick();
        swatches.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Only the last tapped swatch keeps the highlight stroke: swatch 0 falls back to light
        // gray once swatch 3 is tapped.
        assertEquals(Color.LTGRAY, ((ShadowGradientDrawable) shadowOf(swatches.getChildAt(0).getBackground())).getStrokeColor());
        assertEquals(Color.parseColor("#FA7254"), ((ShadowGradientDrawable) shadowOf(swatches.getChildAt(3).getBackground())).getStrokeColor());
    }
}
