// Stand-in for the JPush SDK (cn.jpush.android.api.CustomMessage): a custom (pass-through) message;
// the app only logs it.
package cn.jpush.android.api;

public class CustomMessage {
}
