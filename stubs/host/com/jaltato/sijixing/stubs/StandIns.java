package com.jaltato.sijixing.stubs;

/**
 * Starts the stand-ins for what the app talks to outside itself (servers and the car's box), for the
 * README start and the tests. Each start is idempotent.
 */
public final class StandIns {

    private StandIns() {
    }

    public static void start() {
        UpdateFtpServer.start();
        CarBox.install();
        ApiServer.start();
    }
}
