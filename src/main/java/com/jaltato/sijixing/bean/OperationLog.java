package com.jaltato.sijixing.bean;

/**
 * One line of the operation log: a control result, a logout or a push message, with the user it
 * belongs to and the time it was written (epoch milliseconds).
 */
public class OperationLog {
    private String userName;
    private String loginId;
    private String content;
    private long time;

    public OperationLog(String userName, String loginId, String content, long time) {
        this.userName = userName;
        this.loginId = loginId;
        this.content = content;
        this.time = time;
    }

    public String getUserName() {
        return userName;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
