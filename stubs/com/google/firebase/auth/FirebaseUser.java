// Stand-in for the Firebase SDK's FirebaseUser: an account of the in-memory FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    /** Removes this account; a current user is signed out. */
    public Task<Void> delete() {
        return FirebaseAuth.getInstance().delete(this);
    }

    /** Succeeds; no mail is sent. */
    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }
}
