// Stand-in for the Firebase SDK's FirebaseApp: holds the started app's Context. FirebaseInitProvider
// initializes it when the app starts; a new default app (so fresh database, auth, storage and
// instance-id state, whose singletons belong to the default app) comes with each new Application,
// i.e. each new process, or each test under Robolectric.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (defaultApp == null || defaultApp.context != app) defaultApp = new FirebaseApp(app);
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        Context current = currentApplication();
        if (current != null && (defaultApp == null || defaultApp.context != current)) {
            defaultApp = new FirebaseApp(current); // started without FirebaseInitProvider (no manifest)
        }
        if (defaultApp == null) throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        return defaultApp;
    }

    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app instanceof Context ? (Context) app : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    public Context getApplicationContext() {
        return context;
    }
}
