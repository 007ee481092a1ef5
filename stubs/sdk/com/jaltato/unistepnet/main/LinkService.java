// Stand-in for the unistepnet JT808 link module (com.jaltato.unistepnet.main.LinkService): one TCP
// client per channel, connecting on its own thread and keeping each channel's link state and the
// count of failed connects. Only connection bookkeeping: nothing is sent, what arrives is dropped.
package com.jaltato.unistepnet.main;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LinkService {
    private static final int CONNECT_TIMEOUT_MS = 10000;

    /** Link info per channel. */
    public static final Map<Integer, IpInfo> ipInfoMap = new ConcurrentHashMap<>();
    /** Failed connects since the last successful one. */
    public static volatile int reconnectCount = 0;
    /** Terminal id of the link (the bound device's number). */
    public static volatile String deviceNumber;
    public static final TcpClient client = new TcpClient();

    public static class IpInfo {
        /** 0 down, 1 up. */
        public volatile int linkState;
        String host;
        int port;
        Socket socket;
        boolean connecting;
    }

    public static class TcpClient {

        /**
         * Sets channel ch's server. The host the code names is replaced by the property
         * sijixing.host, as for every server; the last two arguments ("" and 0 at every call) are not used.
         */
        public void setTcpParams(int ch, String host, int port, String s, int n) {
            IpInfo info = ipInfoMap.get(ch);
            if (info == null) {
                info = new IpInfo();
                ipInfoMap.put(ch, info);
            }
            synchronized (info) {
                info.host = System.getProperty("sijixing.host", "203.0.113.10");
                info.port = port;
            }
        }

        /** Connects channel ch on a new thread, unless it is up or already connecting. */
        public void createSocket(final int ch) {
            final IpInfo info = ipInfoMap.get(ch);
            synchronized (info) {
                if (info.connecting || info.linkState == 1) {
                    return;
                }
                info.connecting = true;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connect(info);
                }
            }, "LinkService-" + ch).start();
        }

        /** Closes channel ch; its link goes down. */
        public void closeSocket(int ch) {
            IpInfo info = ipInfoMap.get(ch);
            if (info == null) {
                return;
            }
            Socket socket;
            synchronized (info) {
                socket = info.socket;
                info.socket = null;
                info.linkState = 0;
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void connect(IpInfo info) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(info.host, info.port), CONNECT_TIMEOUT_MS);
            } catch (IOException e) {
                synchronized (info) {
                    info.connecting = false;
                    info.linkState = 0;
                }
                reconnectCount++;
                return;
            }
            synchronized (info) {
                info.connecting = false;
                info.socket = socket;
                info.linkState = 1;
            }
            reconnectCount = 0;
            // Read until the server or closeSocket ends the connection, then mark the link down.
            byte[] buffer = new byte[1024];
            try {
                InputStream in = socket.getInputStream();
                while (in.read(buffer) >= 0) {
                    // nothing reads the link's data
                }
            } catch (IOException ignored) {
            }
            synchronized (info) {
                if (info.socket == socket) {
                    info.socket = null;
                    info.linkState = 0;
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
