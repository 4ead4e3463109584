// Stand-in for the Firebase SDK's DatabaseError (the in-memory database itself raises none).
package com.google.firebase.database;

/**
 * Unlike the SDK class, this one has no getCode, getDetails or factory, so code and details are
 * never read.
 */
public class DatabaseError {
    public static final int UNKNOWN_ERROR = -999;
    private final int code;
    private final String message;
    private final String details;

    private DatabaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

}
