// Stand-in for the Firebase SDK's FirebaseCrash: messages and reports go to the Android log only.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    public static void log(String message) {
        Log.i(TAG, message);
    }

}
