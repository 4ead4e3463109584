// Stand-in for the Firebase SDK's FirebaseInstanceId: this install's id and push token, made
// randomly once for the started app.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static FirebaseInstanceId instance;
    private final FirebaseApp app;
    /**
     * Random per run and never stored, unlike the SDK's persisted id; getToken is never null here,
     * though the SDK's can be before registration.
     */
    private final String id, token;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
        this.id = random(11);
        this.token = id + ":APA91b" + random(134);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseInstanceId(app);
        return instance;
    }

    private static String random(int length) {
        SecureRandom r = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(CHARS.charAt(r.nextInt(CHARS.length())));
        return sb.toString();
    }

    public String getToken() {
        return token;
    }
}
