// Stand-in for the app's API server (http://<host>:8099/api/..., what http.ApiClient calls) and for the
// JT808 link server the LinkService channel 0 reaches (TCP 4999), both on 127.0.0.1, data in memory.
package com.jaltato.sijixing.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The server. start() (idempotent) listens and seeds it with reset(): the demo account DEMO_USER /
 * DEMO_PASSWORD (login id 1001) with its 4G box DEMO_BOX bound (last position, two trips, a SIM card
 * recharged for two years), and the car's box CarBox (device number BOX, not bound), each with its
 * firmware version (DEMO_BOX_VERSION, BOX_VERSION), IMEI and ICCID. Each request
 * is a JSON object; each answer {"code": 0 | 1, "msg": error, "data": result}. What the boxes were
 * sent is in commands ("remoteControl <number> <controlType> <msgType> <operType>", "passThrough
 * <number> <hex>", "fxft/sync <userId>", "fxft/unbind <userId> <deviceId>"); links counts the JT808
 * connections open now.
 */
public final class ApiServer {

    public static final String DEMO_USER = "demo";
    public static final String DEMO_PASSWORD = "123456";
    public static final String DEMO_BOX = "FBE400000009";
    public static final String BOX = "860000000001";
    /** A 4G model's firmware (PhoneApplication.is4GDevice), older than the update server's. */
    public static final String DEMO_BOX_VERSION = "HB-518-A2-1-105";
    /**
     * A Bluetooth model with silent arming and auto-lock (digit 9 above 0), the seat lock (B2-001)
     * and model code b2_001; 105 is older than the update server's ota_version (106).
     */
    public static final String BOX_VERSION = "B2-001-A21-105";
    public static final int PORT = 8099;
    public static final int LINK_PORT = 4999;

    public static final class Account {
        public String password;
        public String loginId;
        public String token;
        public String registrationId;
        int fxftUserId;
        /** fxft device ids by device number; the ids count from 1 for each user. */
        final Map<String, Integer> fxftDevices = new LinkedHashMap<>();
    }

    public static final class Box {
        /** The login id it is bound to; null = not bound. */
        public String owner;
        public String deviceId;
        public String name;
        /** Firmware version, IMEI and ICCID, as the device list gives them. */
        public String version;
        public String imei;
        public String iccid;
        public boolean online = true;
        public JSONObject position;
        public final JSONArray trips = new JSONArray();
        /** SimCardNo, IMSINo; null = the card is not registered. */
        public JSONObject sim;
        public String aDate;
        public String invDate;
    }

    public static final Map<String, Account> accounts = new LinkedHashMap<>();
    public static final Map<String, Box> boxes = new LinkedHashMap<>();
    public static final List<String> commands = new ArrayList<>();
    public static final AtomicInteger links = new AtomicInteger();
    private static int nextId;

    private ApiServer() {
    }

    /**
     * Listens on 127.0.0.1:8099 and :4999. The servers live in the system properties, so a start
     * from another Robolectric class loader replaces them with its own.
     */
    public static synchronized void start() {
        Object running = System.getProperties().get("sijixing.apiServer");
        if (running != null && running.getClass().getClassLoader() == ApiServer.class.getClassLoader()) {
            return;
        }
        try {
            Object[] old = (Object[]) System.getProperties().get("sijixing.apiServers");
            if (old != null) {
                ((HttpServer) old[0]).stop(0);
                ((ServerSocket) old[1]).close();
            }
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, PORT), 0);
            http.createContext("/api/", ApiServer::handle);
            http.start();
            ServerSocket link = new ServerSocket(LINK_PORT, 10, loopback);
            Thread accept = new Thread(() -> acceptLinks(link), "ApiServer-link");
            accept.setDaemon(true);
            accept.start();
            reset();
            System.getProperties().put("sijixing.apiServers", new Object[]{http, link});
            System.getProperties().put("sijixing.apiServer", new ApiServer());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Back to the seeded data. */
    public static synchronized void reset() {
        accounts.clear();
        boxes.clear();
        commands.clear();
        nextId = 1;
        Account demo = new Account();
        demo.password = DEMO_PASSWORD;
        demo.loginId = "1001";
        accounts.put(DEMO_USER, demo);
        Box box = new Box();
        box.owner = demo.loginId;
        box.deviceId = String.valueOf(nextId++);
        box.name = "我的爱车";
        try {
            box.position = new JSONObject().put("latitude", 30.2741).put("longitude", 120.1551).put("speed", 0.0)
                    .put("voltage", "52.6").put("mileage", "1286.4")
                    .put("gpsTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()))
                    .put("online", true).put("accOn", false).put("armed", true);
            box.trips.put(trip("2025-05-01 08:02:11", "2025-05-01 08:31:45", "6.8"));
            box.trips.put(trip("2025-05-01 18:10:03", "2025-05-01 18:42:20", "7.1"));
            box.sim = new JSONObject().put("SimCardNo", "89860400000000000009").put("IMSINo", DEMO_BOX);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        box.aDate = "2024-06-01";
        box.invDate = "2026-06-01";
        box.version = DEMO_BOX_VERSION;
        box.imei = "864000000000009";
        box.iccid = box.sim.optString("SimCardNo");
        boxes.put(DEMO_BOX, box);
        Box car = new Box();
        car.version = BOX_VERSION;
        car.imei = "864000000000001";
        car.iccid = "89860400000000000001";
        boxes.put(BOX, car);
    }

    private static JSONObject trip(String start, String end, String mileage) throws JSONException {
        return new JSONObject().put("startTime", start).put("endTime", end).put("mileage", mileage);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        JSONObject answer = new JSONObject();
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            Object data;
            synchronized (ApiServer.class) {
                data = answer(name, body, exchange.getRequestHeaders().getFirst("token"));
            }
            answer.put("code", 0).put("msg", "成功").put("data", data == null ? JSONObject.NULL : data);
        } catch (Refused e) {
            try {
                answer.put("code", 1).put("msg", e.getMessage());
            } catch (JSONException ignored) {
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An error the app shows: code 1 with this message. */
    private static final class Refused extends Exception {
        Refused(String msg) {
            super(msg);
        }
    }

    private static Object answer(String name, JSONObject in, String token) throws JSONException, Refused {
        switch (name) {
            case "login": {
                Account account = accounts.get(in.getString("userName"));
                if (account == null || !account.password.equals(in.getString("password"))) {
                    throw new Refused("账号或密码错误");
                }
                account.token = "t" + nextId++;
                account.registrationId = in.optString("registrationId", null);
                return new JSONObject().put("loginId", account.loginId).put("token", account.token);
            }
            case "modifyPassword": {
                Account account = byToken(token);
                if (!account.password.equals(in.getString("oldPassword"))) {
                    throw new Refused("原密码错误");
                }
                account.password = in.getString("newPassword");
                return null;
            }
            case "searchDevice": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, Box> e : boxes.entrySet()) {
                    if (in.getString("loginId").equals(e.getValue().owner)) {
                        list.put(new JSONObject().put("deviceId", e.getValue().deviceId).put("bleName", e.getKey())
                                .put("version", e.getValue().version).put("imei", e.getValue().imei)
                                .put("iccid", e.getValue().iccid));
                    }
                }
                return list;
            }
            case "bindDevice": {
                String number = null;
                for (String n : boxes.keySet()) {
                    if ((n.substring(8) + "-ble-sy").equals(in.getString("bleName"))) {
                        number = n;
                    }
                }
                Box box = box(number);
                if (box.owner != null && !box.owner.equals(in.getString("loginId"))) {
                    throw new Refused("设备已被其他账号绑定");
                }
                box.owner = in.getString("loginId");
                box.deviceId = String.valueOf(nextId++);
                box.name = in.optString("name");
                return null;
            }
            case "unbindDevice":
                for (Box box : boxes.values()) {
                    if (in.getString("loginId").equals(box.owner) && in.getString("deviceId").equals(box.deviceId)) {
                        box.owner = null;
                        return null;
                    }
                }
                throw new Refused("设备不存在");
            case "lastPosition": {
                JSONArray ids = in.getJSONArray("deviceIds");
                JSONArray list = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    Box box = box(ids.optString(i));
                    if (box.position != null) {
                        list.put(box.position);
                    }
                }
                return list;
            }
            case "remoteControl":
                if (!box(in.getString("deviceNumber")).online) {
                    throw new Refused("设备离线");
                }
                commands.add("remoteControl " + in.getString("deviceNumber") + " " + in.getString("controlType") + " "
                        + in.getString("msgType") + " " + in.getInt("operType"));
                return null;
            case "passThrough": {
                String number = in.getJSONArray("deviceNumbers").optString(0);
                if (!box(number).online) {
                    throw new Refused("设备离线");
                }
                commands.add("passThrough " + number + " " + in.getString("data"));
                return null;
            }
            case "trips":
                return box(in.getString("deviceNumber")).trips;
            case "simInfo": {
                Box box = boxes.get(in.optString("carId"));
                return box == null ? null : box.sim;
            }
            case "rechargeInfo":
                for (Box box : boxes.values()) {
                    if (box.sim != null && box.sim.optString("SimCardNo").equals(in.getString("iccid")) && box.aDate != null) {
                        return new JSONObject().put("aDate", box.aDate).put("invDate", box.invDate);
                    }
                }
                throw new Refused("未查询到充值记录");
            case "updateSimInfo": {
                JSONObject record = in.getJSONObject("record");
                box(record.getString("IMSINo")).sim = record;
                return record;
            }
            case "fxft/login": {
                Account account = accounts.get(in.getString("account"));
                String secret = in.optString("password");
                if (account == null || !(secret.equals(account.password) || secret.equals(account.token))) {
                    throw new Refused("账号或密码错误");
                }
                if (account.fxftUserId == 0) {
                    account.fxftUserId = 5000 + nextId++;
                }
                return new JSONObject().put("userId", account.fxftUserId);
            }
            case "fxft/bind": {
                Account account = byFxft(in.getInt("userId"));
                String number = in.getString("deviceNumber");
                box(number);
                if (!account.fxftDevices.containsKey(number)) {
                    account.fxftDevices.put(number, account.fxftDevices.size() + 1);
                }
                return new JSONObject().put("deviceId", account.fxftDevices.get(number));
            }
            case "fxft/sync":
                byFxft(in.getInt("userId"));
                commands.add("fxft/sync " + in.getInt("userId"));
                return null;
            case "fxft/unbind": {
                Account account = byFxft(in.getInt("userId"));
                if (!account.fxftDevices.values().remove(Integer.valueOf(in.getString("deviceId")))) {
                    throw new Refused("设备不存在");
                }
                commands.add("fxft/unbind " + in.getInt("userId") + " " + in.getString("deviceId"));
                return null;
            }
            default:
                throw new Refused("未知请求");
        }
    }

    private static Box box(String number) throws Refused {
        Box box = boxes.get(number);
        if (box == null) {
            throw new Refused("设备不存在");
        }
        return box;
    }

    private static Account byToken(String token) throws Refused {
        for (Account account : accounts.values()) {
            if (account.token != null && account.token.equals(token)) {
                return account;
            }
        }
        throw new Refused("登录已失效，请重新登录");
    }

    private static Account byFxft(int userId) throws Refused {
        for (Account account : accounts.values()) {
            if (account.fxftUserId != 0 && account.fxftUserId == userId) {
                return account;
            }
        }
        throw new Refused("用户不存在");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            text.write(buffer, 0, n);
        }
        return text.toString("UTF-8");
    }

    /** The JT808 side: holds each connection open until the app closes it. */
    private static void acceptLinks(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                links.incrementAndGet();
                Thread reader = new Thread(() -> {
                    try (Socket s = socket; InputStream in = s.getInputStream()) {
                        // A JT808 platform answers a terminal's registration and authentication
                        // messages, but this side never writes to the socket, so nothing the app
                        // sends over the link gets a reply.
                        while (in.read() >= 0) {
                            // the link's data is not read
                        }
                    } catch (IOException ignored) {
                    }
                    links.decrementAndGet();
                }, "ApiServer-link-conn");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }
}
