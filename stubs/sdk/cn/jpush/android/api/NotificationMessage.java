// Stand-in for the JPush SDK (cn.jpush.android.api.NotificationMessage): a notification's
// content as a plain value.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationContent;

    public NotificationMessage() {
    }

    @Override
    public String toString() {
        return "NotificationMessage{notificationContent='" + notificationContent + "'}";
    }
}
