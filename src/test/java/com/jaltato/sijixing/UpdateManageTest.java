/*
 * Tests UpdateManage's version check and download directly, and the FTP client's folder upload,
 * against UpdateFtpServer. Answers arrive through callbacks from other threads. Each callback puts
 * "code message" into a blocking queue, and the test polls it with a 20 s cap. Type 0 is the app
 * and type 1 the box firmware.
 */
package com.jaltato.sijixing;

import com.jaltato.sijixing.ftp.FTP;
import com.jaltato.sijixing.stubs.UpdateFtpServer;
import com.jaltato.sijixing.update.UpdateManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** UpdateManage's rules against the update FTP stand-in (stubs/host/ftp: app 1.9.6, firmware HB-518-A2-1-106). */
@RunWith(RobolectricTestRunner.class)
public class UpdateManageTest extends AppTestCase {

    /**
     * Shared by check and update; each poll takes the next answer in arrival order.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private PhoneApplication app;
    private UpdateManage manage;

    @Before
    public void setUp() {
        // Started before each test so the checks have the default files to read.
        UpdateFtpServer.start();
        app = (PhoneApplication) RuntimeEnvironment.getApplication();
        manage = UpdateManage.getInstance(app);
    }

    private String check(int type) throws InterruptedException {
        manage.checkUpdate((code, msg) -> answers.add(code + " " + msg), type);
        // Null when no answer arrives within 20 s.
        return answers.poll(20, TimeUnit.SECONDS);
    }

    /** The states startUpdate reports, up to its last (1 or -1). */
    private List<String> update(int type) throws InterruptedException {
        manage.startUpdate((state, msg) -> answers.add(state + " " + msg), type);
        List<String> states = new ArrayList<>();
        do {
            states.add(answers.poll(20, TimeUnit.SECONDS));
        } while (states.get(states.size() - 1).startsWith("3 "));
        return states;
    }

    @Test
    public void onlyANewerVersionIsOffered() throws Exception {
        // A newer version answers 1 with its name, for both the app and the firmware.
        assertEquals("1 1.9.6", check(0));
        assertEquals("1 HB-518-A2-1-106", check(1));
        UpdateFtpServer.serve("sijixing_update.json", "{\"versionCode\":56,\"versionName\":\"1.9.5\"}");
        // Once the JSON names the installed version, the app check answers 0 while the firmware
        // check answers -1.
        assertEquals("0 null", check(0));
        assertEquals("-1 null", check(1));
    }

    @Test
    public void anAbsentJsonIsAnErrorAndLeavesNoUpdateInfo() throws Exception {
        UpdateFtpServer.serve("sijixing_update.json", null);
        assertEquals("-1 null", check(0));
        // A failed check leaves updateInfo null.
        assertNull(manage.updateInfo);
    }

    @Test
    public void aFolderUploadsWithASubfolderListedBeforeSomeOfItsFiles() throws Exception {
        File folder = Files.createTempDirectory("upload").toFile();
        new File(folder, "logs").mkdir();
        Files.write(new File(folder, "logs/1.txt").toPath(), "1".getBytes());
        // Adds numbered files until the listing's last entry is no longer a directory, so the
        // subfolder is listed before at least one file; this follows the file system's own listing
        // order.
        for (int i = 0; folder.listFiles()[folder.listFiles().length - 1].isDirectory(); i++) {
            Files.write(new File(folder, i + ".txt").toPath(), "f".getBytes());
        }
        FTP ftp = new FTP();
        // Host and FTP root come from system properties.
        ftp.updateServerConfig(System.getProperty("sijixing.host"), "guest", "YOUR_FTP_PASSWORD");
        ftp.uploadDirectory(folder, "up");
        File up = new File(System.getProperty("sijixing.ftp.root"), "up");
        assertEquals("1", Files.readString(new File(up, "logs/1.txt").toPath()));
        // Every top-level file must arrive with its content.
        for (File file : folder.listFiles(File::isFile)) {
            assertEquals("f", Files.readString(new File(up, file.getName()).toPath()));
        }
    }

    @Test
    public void theFirmwareLandsUnderUpdateNamedByItsVersionAndAMissingFileFails() throws Exception {
        // The firmware check runs first so startUpdate has version info to download.
        check(1);
        String path = app.getExternalCacheDir().getParent() + "/Update/HB-518-A2-1-106";
        // One progress report at 100, then success with the local path.
        assertEquals(List.of("3 100", "1 " + path), update(1));
        assertEquals(200, new File(path).length());

        // With the APK absent, the app download fails with a single -1 state.
        UpdateFtpServer.serve("sijixing_1.9.6.apk", null);
        assertEquals(List.of("-1 下载失败"), update(0));
    }
}
