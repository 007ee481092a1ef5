/*
 * Checks BleCTools against CarBox. Before each test, connect installs the box, connects to its
 * address and requires a live link. lastFrame runs the main looper and returns the newest frame
 * the box received. The frame test compares whole byte frames. The reply test sets the box's
 * status and settings and reads the decoded fields back. The listener test checks how
 * registrations are kept and released.
 */
package com.jaltato.sijixing;

import com.jaltato.sijixing.ble.BleCTools;
import com.jaltato.sijixing.stubs.CarBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** BleCTools' frame layout (what each command family puts on the wire, how each reply is read) and its listener registry. */
@RunWith(RobolectricTestRunner.class)
public class BleFrameTest extends AppTestCase {

    private PhoneApplication app;
    private BleCTools ble;

    @Before
    public void connect() {
        app = (PhoneApplication) RuntimeEnvironment.getApplication();
        CarBox.install();
        ble = app.getBleCTools();
        ble.connect(CarBox.MAC);
        ShadowLooper.idleMainLooper();
        assertTrue(ble.isConnected());
    }

    private byte[] lastFrame() {
        ShadowLooper.idleMainLooper();
        return CarBox.received.get(CarBox.received.size() - 1);
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void eachCommandFamilyHasItsOwnTypeAndEveryFrameEndsInItsSum() {
        ble.sendCommand(12);
        // A frame is 0xA5, a type per command family, the data length, the data, and a last byte
        // holding the low 8 bits of the sum of type, length and data: 0x01 + 1 + 12 = 0x0E.
        assertArrayEquals(bytes(0xA5, 0x01, 1, 12, 0x0E), lastFrame());
        ble.sendCommand(1, 1);
        assertArrayEquals(bytes(0xA5, 0x02, 2, 1, 1, 0x06), lastFrame());
        ble.sendControl(2);
        assertArrayEquals(bytes(0xA5, 0x03, 1, 2, 0x06), lastFrame());
        ble.sendSetCommand(7, 2, 0x58, 0, 0, 0);
        assertArrayEquals(bytes(0xA5, 0x04, 6, 7, 2, 0x58, 0, 0, 0, 0x6B), lastFrame());
        // Only the first 3 bytes of the array follow the command, so 99 is left out; the sum 0x13
        // + 4 + 209 + 255 + 0 + 16 = 503 wraps to 247, which is 0xF7.
        ble.sendCommand(209, bytes(255, 0, 16, 99), 3);
        assertArrayEquals(bytes(0xA5, 0x13, 4, 209, 255, 0, 16, 0xF7), lastFrame());
        // 520 goes out high byte first, as 2 and 8 (2 × 256 + 8).
        ble.sendPassword(520);
        assertArrayEquals(bytes(0xA5, 0x09, 2, 2, 8, 0x15), lastFrame());
        ble.authenticate("ab");
        assertArrayEquals(bytes(0xA5, 0x0B, 2, 'a', 'b', 0xD0), lastFrame());
        ble.writeSetting(12, 20);
        assertArrayEquals(bytes(0xA5, 0x06, 2, 12, 20, 0x28), lastFrame());
        app.hornSoundType = 2;
        ble.sendSettings(0);
        // The settings block carries the setting table after the header: index 12 holds the 20
        // written just before, and index 15 holds the horn sound type set on the application.
        byte[] block = lastFrame();
        assertEquals(BleCTools.T_SETTINGS, block[1]);
        assertEquals(2, block[BleCTools.HEADER_LEN + 15]);
        assertEquals(20, block[BleCTools.HEADER_LEN + 12]);
    }

    @Test
    public void repliesFillTheFieldsAndTheSettingsAndABrokenFrameIsDropped() {
        // Status byte 0 becomes the session's device type, and the voltage in tenths, 605, is read
        // back as 60.5.
        CarBox.status[0] = 10;
        CarBox.status[11] = 0x10;
        CarBox.armed = true;
        CarBox.voltageTenths = 605;
        // Settings 7 and 15 come back as the application's timeSync and hornSoundType.
        CarBox.settings[7] = 0;
        CarBox.settings[15] = 2;
        ble.queryCarStatus();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ble.lockState);
        assertEquals(60.5f, ble.voltage, 0.001f);
        assertEquals(1234, ble.mileage);
        assertEquals(1, ble.headerMsgCount);
        assertTrue(ble.statusReceived);
        assertEquals(0, app.timeSync);
        assertEquals(2, app.hornSoundType);
        assertEquals(1, app.seatLockSupported);          // refreshDeviceStatus ran: bit 11.4
        assertEquals(10, app.session.deviceType);
        assertEquals(1, ble.readConfig());
        ShadowLooper.idleMainLooper();
        assertEquals(480.0, ble.getVoltage(0), 0.01);
        assertEquals(15, ble.readBuffer[8]);

        List<int[]> states = new ArrayList<>();
        ble.addBleListener(new BleJobsTest.Listener() {
            @Override
            public void onBleState(int code, int result) {
                states.add(new int[]{code, result});
            }
        }, "t");
        byte[] broken = BleCTools.frame(BleCTools.HEAD_REPLY, BleCTools.R_CONTROL, (byte) 4, (byte) 1);
        // Raising the last byte breaks the sum, so this reply must be dropped; only the next one,
        // code 5 with result -1, reaches the listener.
        broken[broken.length - 1]++;
        CarBox.send(broken);
        CarBox.send(BleCTools.frame(BleCTools.HEAD_REPLY, BleCTools.R_CONTROL, (byte) 5, (byte) -1));
        ShadowLooper.idleMainLooper();
        assertEquals(1, states.size());
        assertArrayEquals(new int[]{5, -1}, states.get(0));

        // With the config support byte cleared, the next status makes readConfig return 2 instead
        // of 1.
        CarBox.status[BleCTools.CONFIG_SUPPORT_BYTE] = 0;
        ble.queryCarStatus();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ble.readConfig());
    }

    @Test
    public void listenersAreKeptByIdentitySoTwoPagesUnderOneTagBothHearAndLeaveAlone() {
        List<String> heard = new ArrayList<>();
        BleJobsTest.Listener home = new BleJobsTest.Listener() {
            @Override
            public void onBleHealderMsg() {
                heard.add("home");
            }
        };
        BleJobsTest.Listener mine = new BleJobsTest.Listener() {
            @Override
            public void onBleHealderMsg() {
                heard.add("mine");
            }
        };
        ble.addBleListener(home, "activitys.MainActivity");
        ble.addBleListener(mine, "activitys.MainActivity");
        // Adding the same listener again under the same tag adds nothing, so one status reply
        // reaches two listeners, not three.
        ble.addBleListener(mine, "activitys.MainActivity");
        ble.queryCarStatus();
        ShadowLooper.idleMainLooper();
        assertEquals(2, heard.size());
        // Removal matches by identity, so only home goes, and mine, under the same tag, still
        // hears the next status.
        ble.removeBleListener(home, "activitys.MainActivity");
        ble.queryCarStatus();
        ShadowLooper.idleMainLooper();
        assertEquals("mine", heard.get(2));
        assertEquals(3, heard.size());

        ble.setBleDateCallback(data -> heard.add("config"));
        // release drops the data callback without closing the link: a later readConfig reaches no
        // callback, and the connection stays up.
        ble.release();
        ble.readConfig();
        ShadowLooper.idleMainLooper();
        assertFalse(heard.contains("config"));
        assertTrue(ble.isConnected());
    }
}
