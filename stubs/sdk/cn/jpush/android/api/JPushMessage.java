// Stand-in for the JPush SDK (cn.jpush.android.api.JPushMessage): a tag/alias operation result;
// the app only hands it back to the base class.
package cn.jpush.android.api;

public class JPushMessage {
}
