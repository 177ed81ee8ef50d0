package com.application.aware.safetylink.data.models;

import com.orm.SugarRecord;

/**
 * A text message from a monitoring-center operator, kept until the user clears the list. Stored
 * by SafetyLinkService on arrival; its id travels in the "message_alert" broadcast.
 */
public class MessageRecord extends SugarRecord {

    private String sender;
    private String message;
    /** Epoch milliseconds of arrival. */
    private long receivedTime;
    private boolean read;

    public MessageRecord() {
    }

    public MessageRecord(String sender, String message, long receivedTime) {
        this.sender = sender;
        this.message = message;
        this.receivedTime = receivedTime;
    }

    /**
     * Null when there is no message with that id.
     */
    public static MessageRecord getMessageById(long id) {
        return findById(MessageRecord.class, id);
    }

    public String getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Marks the message read and stores that.
     */
    public void markRead() {
        read = true;
        save();
    }
}
