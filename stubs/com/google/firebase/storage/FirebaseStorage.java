// Stand-in for the Firebase SDK's FirebaseStorage: files are kept under <app filesDir>/storage/.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private final FirebaseApp app;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseStorage(app);
        return instance;
    }

    public FirebaseApp getApp() {
        return app;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    File rootDir() {
        // Files stay on the device under filesDir/storage, not in a cloud bucket as with the SDK.
        return new File(app.getApplicationContext().getFilesDir(), "storage");
    }
}
