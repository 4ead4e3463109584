// Stand-in for the Firebase SDK's FirebaseDatabase: the default app's in-memory database.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final FirebaseApp app;
    /**
     * Data lives only in memory, unlike the SDK's server-synced store, and a new default app gets
     * an empty one.
     */
    private final Repo repo = new Repo();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseDatabase(app);
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(repo, new String[0]);
    }

}
