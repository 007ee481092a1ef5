/*
 * Checks AppDatabase rows and the PhoneApplication methods that read them or the stored version
 * string, with no screen involved. setUp takes the database singleton from the Robolectric
 * application. Each test writes rows directly with updateUser, saveUserDevice or insertLog before
 * it calls the method under test. The rules covered are login restore, which device binding picks,
 * how a device save merges into an existing row, per-user log order and the reading of the version
 * string.
 */
package com.jaltato.sijixing;

import com.jaltato.sijixing.bean.OperationLog;
import com.jaltato.sijixing.common.UserInfo;
import com.jaltato.sijixing.db.AppDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of the app's local data (AppDatabase) and of PhoneApplication's version checks. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest extends AppTestCase {

    private PhoneApplication app;
    private AppDatabase db;

    @Before
    public void setUp() {
        app = (PhoneApplication) RuntimeEnvironment.getApplication();
        db = AppDatabase.getInstance(app);
    }

    /**
     * Saves one device row for user rider with MAC AA:BB and version HB-518-1; only the login id,
     * device number, nickname, type and selector flag vary.
     */
    private void saveDevice(String loginId, String number, String nickname, String type, String selector) {
        db.saveUserDevice("rider", loginId, null, "AA:BB", null, null, false, 0, number, 10000, null, "HB-518-1", nickname, type, null, selector);
    }

    @Test
    public void theLoginRowRestoresASessionUntilTheLogoutBlanksIt() {
        // A full login row restores the session's user name, login id and token.
        db.updateUser("rider", "17", "t-1", "pw");
        assertTrue(app.restoreLoginSession());
        assertEquals("rider", app.session.userName);
        assertEquals("17", app.session.loginId);
        assertEquals("t-1", app.session.token);

        // A blank token and a null password make restore fail; the session is reset first so that
        // nothing from the earlier restore remains.
        db.updateUser("rider", "17", "", null);
        app.session = new UserInfo();
        assertFalse(app.restoreLoginSession());
    }

    @Test
    public void bindDeviceByLoginPrefersTheSelectedDeviceThenTheFirstAndCountsThem() {
        // Login 17 has two devices with the second one selected, while the selected row of login
        // 18 must not count.
        saveDevice("17", "860000000001", "一号", "0", "0");
        saveDevice("17", "860000000002", "二号", "20", "1");
        saveDevice("18", "860000000003", "别人的", "0", "1");
        // The selected device wins, its type string 20 becomes deviceType 20, and the count covers
        // only login 17's two rows.
        assertTrue(app.bindDeviceByLogin("17"));
        assertEquals("860000000002", app.session.deviceNumber);
        assertEquals(20, app.session.deviceType);
        assertEquals(2, app.boundDeviceCount);

        // Re-saving device 2 with selector 0 leaves no device selected, so binding falls back to
        // the first row of login 17 and its nickname.
        saveDevice("17", "860000000002", null, null, "0");
        app.session = new UserInfo();
        assertTrue(app.bindDeviceByLogin("17"));
        assertEquals("860000000001", app.session.deviceNumber);
        assertEquals("一号", app.session.deviceNickname);

        app.session = new UserInfo();
        // Login 19 has no rows, so binding fails and the session stays unbound.
        assertFalse(app.bindDeviceByLogin("19"));
        assertFalse(app.session.isBound);
    }

    @Test
    public void theDeviceSaveUpdatesItsOwnRowAndKeepsColumnsPassedAsNull() {
        saveDevice("17", "860000000001", "一号", "0", "1");
        saveDevice("17", "860000000002", "二号", "0", "0");
        // This save passes null for nearly everything except the login id, the device number and a
        // new nickname.
        db.saveUserDevice(null, "17", null, null, null, null, false, 0, "860000000001", 10000, null, null, "新名字", null, null, null);
        // Only the nickname changes in the matching row: the MAC and the selector 1 from the first
        // save stay, and the other device's row is untouched.
        assertEquals("新名字", db.queryValue("user_message", "login_id", "17", "device_nike", "860000000001"));
        assertEquals("AA:BB", db.queryValue("user_message", "login_id", "17", "bt_mac", "860000000001"));
        assertEquals("1", db.queryValue("user_message", "login_id", "17", "device_selector", "860000000001"));
        assertEquals("二号", db.queryValue("user_message", "login_id", "17", "device_nike", "860000000002"));
        // A null device number makes queryList return every row of login 17, still two, so the
        // save updated a row instead of adding one.
        assertEquals(2, db.queryList("user_message", "login_id", "17", "bind_device_number", null).size());
    }

    @Test
    public void logsAreReadBackPerUserNewestFirst() {
        // Logs go in with times 1000, 2000 and 3000, and queryLogs for 17 returns only that
        // login's two entries, with time 3000 first.
        db.insertLog(new OperationLog("rider", "17", "设防成功", 1000L), 0);
        db.insertLog(new OperationLog("other", "18", "解防成功", 2000L), 0);
        db.insertLog(new OperationLog("rider", "17", "退出登录", 3000L), 1);
        assertEquals(2, db.queryLogs("17").size());
        assertEquals("退出登录", db.queryLogs("17").get(0).getContent());
    }

    @Test
    public void theStoredVersionDecidesTheVersionRules() {
        // HB-518-A2-1-105 counts as 4G with type 1, version number 105 from its last part and
        // model code hb_518 from its first two parts in lower case.
        app.getSpHelper().putString("sp_t_version", "HB-518-A2-1-105");
        assertTrue(app.is4GDevice());
        assertEquals(1, app.getDeviceType());
        assertEquals(105, app.getVersionNumber());
        assertEquals("hb_518", app.getModelCode());

        // A short string without those parts gives type 0, the number 511 and an empty model code.
        app.getSpHelper().putString("sp_t_version", "HB-511");
        assertFalse(app.is4GDevice());
        assertEquals(0, app.getDeviceType());
        assertEquals(511, app.getVersionNumber());
        assertEquals("", app.getModelCode());

        // Once a device is bound, its number alone gives type 1, even though the stored version
        // still gives 0.
        app.session.isBound = true;
        app.session.deviceNumber = "FBE4000001";
        assertEquals(1, app.getDeviceType());

        // isRechargeDue is true for a two-year gap, false for a one-year gap, and false when the
        // first date is only a year.
        assertTrue(app.isRechargeDue("2023-01-01", "2025-01-01"));
        assertFalse(app.isRechargeDue("2024-01-01", "2025-01-01"));
        assertFalse(app.isRechargeDue("2023", "2025-01-01"));
    }
}
