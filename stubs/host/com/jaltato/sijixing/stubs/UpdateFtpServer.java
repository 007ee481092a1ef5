// Stand-in for the app's update server: an FTP server (Apache FtpServer) on 127.0.0.1:21 with the user
// and password FTP.java logs in with, serving a copy of stubs/host/ftp: the update JSON
// home/ftp/app_update/sijixing_update.json, an APK and a firmware file (small plain files), and
// taking uploads.
package com.jaltato.sijixing.stubs;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

public final class UpdateFtpServer {
    /** The served copy's folder, kept as a system property: every Robolectric sandbox in the JVM shares one server. */
    private static final String ROOT = "sijixing.ftp.root";
    private static final Path FILES = Paths.get("stubs/host/ftp");

    private UpdateFtpServer() {
    }

    /** Starts the server once per JVM; every call restores the served files from stubs/host/ftp. */
    public static synchronized void start() {
        try {
            if (System.getProperty(ROOT) == null) {
                Path root = Files.createTempDirectory("sijixing-ftp");
                System.setProperty(ROOT, root.toString());
                listen(root);
            }
            try (Stream<Path> files = Files.walk(FILES)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    Path target = Paths.get(System.getProperty(ROOT)).resolve(FILES.relativize(file).toString());
                    Files.createDirectories(target.getParent());
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void listen(Path root) {
        FtpServerFactory server = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        server.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("guest");
        user.setPassword("YOUR_FTP_PASSWORD");
        user.setHomeDirectory(root.toString());
        user.setAuthorities(java.util.List.of(new WritePermission()));
        try {
            server.getUserManager().save(user);
            server.createServer().start();
        } catch (FtpException | RuntimeException e) {
            // another JVM's stand-in (a parallel test run) already serves the same files there
            System.err.println("UpdateFtpServer: 127.0.0.1:21 not taken here: " + e);
        }
    }

    /** Serves text as home/ftp/app_update/name (null removes the file) until the next start(). */
    public static void serve(String name, String text) throws IOException {
        Path file = Paths.get(System.getProperty(ROOT), "home/ftp/app_update", name);
        if (text == null) {
            Files.deleteIfExists(file);
        } else {
            Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
