// Stand-in for the JPush SDK (cn.jpush.android.api.NotificationMessage): a notification's
// id and content as plain values.
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
    public String notificationContent;

    public NotificationMessage() {
    }

    @Override
    public String toString() {
        return "NotificationMessage{msgId='" + msgId + "', notificationContent='" + notificationContent + "'}";
    }
}
