/*
 * Drives ApiClient's login against ApiServer and records each outcome through a listener that
 * stores the callback's text in results and checks that it runs on the main looper. The login
 * helper clears results, starts one login and polls until a callback lands, so it returns that
 * login's own answer. The host comes from the sijixing.host system property: the second test
 * points it at an address with no server and then at a server that answers in HTML, and
 * restoreHost sets it back after every test.
 */
package com.jaltato.sijixing;

import android.os.Looper;

import com.jaltato.sijixing.db.AppDatabase;
import com.jaltato.sijixing.http.ApiClient;
import com.jaltato.sijixing.http.HttpLink;
import com.jaltato.sijixing.http.interfaces.HttpResultListener;
import com.jaltato.sijixing.stubs.ApiServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The client's rules: results on the main thread, the server's message, no server, an answer that is not JSON. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest extends AppTestCase {

    private final List<String> results = new ArrayList<>();
    private ApiClient client;

    @Before
    public void setUp() {
        ApiServer.start();
        ApiServer.reset();
        client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreHost() {
        // System properties outlive the test, so without this reset a later test would log in
        // against the last host the second test set.
        System.setProperty("sijixing.host", "127.0.0.1");
    }

    private HttpResultListener.HttpLoginListener listener() {
        return new HttpResultListener.HttpLoginListener() {
            @Override
            public void success() {
                // A result delivered on a worker thread fails the test here, before its text is
                // recorded.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                results.add("success");
            }

            @Override
            public void fail(String msg) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                results.add(msg);
            }
        };
    }

    private String login(String password) {
        results.clear();
        client.login(ApiServer.DEMO_USER, password, listener());
        // Polls until a callback adds its text; because the list was cleared just before,
        // results.get(0) is this login's answer.
        AccountJobsTest.waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void theServersErrorIsShownAndOnlyASuccessfulLoginIsSaved() {
        client.login(ApiServer.DEMO_USER, "wrong", null); // a null listener is allowed
        // A wrong password yields the server's own message, and no login info is stored for it.
        assertEquals("账号或密码错误", login("wrong"));
        assertNull(AppDatabase.getInstance(RuntimeEnvironment.getApplication()).queryLoginInfo());

        // Only after a successful login does the demo account's server token appear, both in the
        // stored login row and in HttpLink.
        assertEquals("success", login(ApiServer.DEMO_PASSWORD));
        String token = ApiServer.accounts.get(ApiServer.DEMO_USER).token;
        assertEquals(token, AppDatabase.getInstance(RuntimeEnvironment.getApplication()).queryLoginInfo().get("token"));
        assertEquals(token, HttpLink.getInstance(RuntimeEnvironment.getApplication()).getToken());
    }

    @Test
    public void noServerAndAnAnswerThatIsNotJsonFailWithTheirMessages() throws Exception {
        System.setProperty("sijixing.host", "127.0.0.2"); // nothing listens there
        assertEquals("网络连接失败", login(ApiServer.DEMO_PASSWORD));

        // A second server on another loopback address, on the same port, answers every path with
        // HTML and status 200, so the body alone makes the login fail.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.3", ApiServer.PORT), 0);
        broken.createContext("/", exchange -> {
            byte[] page = "<html>502 Bad Gateway</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        broken.start();
        try {
            System.setProperty("sijixing.host", "127.0.0.3");
            assertEquals("数据解析失败", login(ApiServer.DEMO_PASSWORD));
        } finally {
            // Stopped in finally so that a failed assertion still frees the address and port for
            // later tests.
            broken.stop(0);
        }
    }
}
