/*
 * Writes the device's messaging registration token to the debug log each time the library issues a
 * new one; nothing here stores or sends it.
 */
package com.pelnetro.hartpick.Models;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService{

    @Override
    public void onTokenRefresh() {
        String fcm_token = FirebaseInstanceId.getInstance().getToken();
        Log.d("FCM TOKEN",fcm_token);
    }
}
