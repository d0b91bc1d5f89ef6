package org.cocos2dx.TerransForce;

import java.io.Serializable;

/**
 * One local notification: its text, its due time in milliseconds (mark) and its id; passed between
 * TFNotification, TFBroadcastReceiver and TFNotifitionService as a serialised extra.
 */
public class TFNotificationMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;
    private long mark;
    private int id;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getMark() {
        return mark;
    }

    public void setMark(long mark) {
        this.mark = mark;
    }

    public void setId(int id) {
        this.id = id;
    }
}
