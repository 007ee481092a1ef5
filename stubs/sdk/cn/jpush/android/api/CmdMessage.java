// Stand-in for the JPush SDK (cn.jpush.android.api.CmdMessage): a command result; the app only
// logs it.
package cn.jpush.android.api;

public class CmdMessage {
}
