package com.jaltato.sijixing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.jaltato.sijixing.activitys.BtSetActivity;
import com.jaltato.sijixing.activitys.CarSetActivity;
import com.jaltato.sijixing.activitys.JinXiaoShangSetActivity;
import com.jaltato.sijixing.activitys.LampActivity;
import com.jaltato.sijixing.ble.BleCTools;
import com.jaltato.sijixing.stubs.CarBox;
import com.jaltato.sijixing.views.CarSetView_JXS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The grid, the bound-elsewhere warning, the dealer page and the ambient light against the box's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BleMoreJobsTest extends AppTestCase {

    private final PhoneApplication app = (PhoneApplication) RuntimeEnvironment.getApplication();

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int row) {
        return ((TextView) a.findViewById(row).findViewById(R.id.carset_txt_msg)).getText().toString();
    }

    @Test
    public void findTheCarOpenTheSeatLockAndToggleSilentArming() {
        app.getSpHelper().putString("sp_t_version", "B2-001-A21");
        app.getSpHelper().putString("sp_json_type", "{\"card_carFindType\":1}");
        Activity home = BleJobsTest.home(app, true);
        app.findCarSoundType = 1;
        home.findViewById(R.id.carImg_find).performClick();
        idle();
        assertArrayEquals(new byte[]{1, 1}, CarBox.last(BleCTools.T_PARAM));
        GridView grid = home.findViewById(R.id.car_gridview);
        grid.performItemClick(null, 0, 0); // 鞍座锁
        idle();
        assertArrayEquals(new byte[]{9}, CarBox.last(BleCTools.T_KEY));
        assertEquals("开座桶锁", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 1, 1); // 静音设防, off (1) -> on
        idle();
        assertEquals(0, CarBox.mute);
        assertEquals(0, app.getBleCTools().muteState);
    }

    @Test
    public void aBoxBoundToAnotherAccountRaisesTheWarning() {
        CarBox.install();
        CarBox.boundAccount = "other";
        BleJobsTest.home(app, true);
        assertEquals(2, app.getBleCTools().authState);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("车辆已被他人绑定，请解除当前绑定后重新绑定",
                ((TextView) warning.findViewById(R.id.dialog_content)).getText().toString());
    }

    /** Taps the row and picks the item of its (androidx) popup menu, which Robolectric does not track. */
    private static void choose(Activity a, int row, int item) throws Exception {
        a.findViewById(row).performClick();
        Field menu = CarSetView_JXS.class.getDeclaredField("popupMenu");
        menu.setAccessible(true);
        ((PopupMenu) menu.get(a.findViewById(row))).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void theDealerPasswordOpensTheDealerPageWhoseRowsShowAndChangeTheBoxValues() throws Exception {
        BleJobsTest.home(app, true);
        CarSetActivity set = Robolectric.buildActivity(CarSetActivity.class).setup().get();
        idle();
        set.findViewById(R.id.title_black_bar).performLongClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.password_input)).setText("000001"); // last six of the device number
        password.findViewById(R.id.password_confirm).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(JinXiaoShangSetActivity.class.getName(), next.getComponent().getClassName());

        Activity jxs = Robolectric.buildActivity(JinXiaoShangSetActivity.class, next).setup().get();
        idle();
        assertEquals("48V", text(jxs, R.id.jxs_voltage));
        assertEquals("常规模式", text(jxs, R.id.jxs_gear));
        assertEquals("30A", text(jxs, R.id.jxs_current_limit));
        assertEquals("42.0V", text(jxs, R.id.jxs_under_voltage));

        choose(jxs, R.id.jxs_gear, R.id.jxs_gear_mode_s);
        idle();
        assertEquals(0x31, CarBox.dealer[1]);
        assertEquals("运动模式", text(jxs, R.id.jxs_gear));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        CarBox.dealerAnswers = false;
        choose(jxs, R.id.jxs_start, R.id.jxs_start_hw);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theControllerPageReadsTheBoxConfigAndOldFirmwareGetsItsToast() {
        BleJobsTest.home(app, true);
        Activity bt = Robolectric.buildActivity(BtSetActivity.class).setup().get();
        idle();
        assertEquals("48.0", ((TextView) bt.findViewById(R.id.edi_voltage_ele_full)).getText().toString());
        assertEquals("1:1.5", ((TextView) bt.findViewById(R.id.txt_mili)).getText().toString());

        CarBox.status[BleCTools.CONFIG_SUPPORT_BYTE] = 0;
        app.getBleCTools().queryCarStatus();
        idle();
        bt.findViewById(R.id.rel_reset_factry).performClick();
        assertEquals("当前版本不支持，请更新到最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAmbientLightSendsColoursAndEffectsAndRefusesOutOfRangeValues() {
        BleJobsTest.home(app, true);
        Activity lamp = Robolectric.buildActivity(LampActivity.class).setup().get();
        idle();
        ((EditText) lamp.findViewById(R.id.edi_color_red)).setText("255");
        ((EditText) lamp.findViewById(R.id.edi_color_green)).setText("16");
        ((EditText) lamp.findViewById(R.id.edi_color_blue)).setText("0");
        lamp.findViewById(R.id.grb_color_set).performClick();
        idle();
        assertArrayEquals(new byte[]{(byte) 209, (byte) 255, 16, 0}, CarBox.last(BleCTools.T_LAMP));
        ((EditText) lamp.findViewById(R.id.edi_color_blue)).setText("256");
        lamp.findViewById(R.id.grb_color_set).performClick();
        assertEquals("颜色范围必须是0-255", ShadowToast.getTextOfLatestToast());

        android.widget.ListView effects = lamp.findViewById(R.id.list_anim);
        effects.performItemClick(null, 2, 2);
        idle();
        assertArrayEquals(new byte[]{(byte) 210, 3}, CarBox.last(BleCTools.T_LAMP));
    }
}
