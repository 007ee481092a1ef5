package com.jaltato.sijixing.http;

import android.content.Context;

/**
 * Holds the login the server requests are made with: set after a login, cleared with "" on logout.
 */
public class HttpLink {

    private static HttpLink instance;

    private final Context context;
    /** The server's token of the login; "" when logged out. */
    private volatile String token = "";
    /** Always 0 so far. */
    private volatile int type;

    private HttpLink(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized HttpLink getInstance(Context context) {
        if (instance == null) {
            instance = new HttpLink(context);
        }
        return instance;
    }

    public void setLoginInfo(String token, int type) {
        this.token = token == null ? "" : token;
        this.type = type;
    }

    /** The token ApiClient sends with each request. */
    public String getToken() {
        return token;
    }
}
