package com.pelnetro.hartpick.Models;

/**
 * One chat message as stored under messages/<uid>/<other uid>/<key>, filled by
 * DataSnapshot.getValue(Messages.class).
 */
public class Messages {

    private String message, type, from, to;
    private long time;

    public Messages() {
        // Needed by DataSnapshot.getValue(Messages.class)
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
