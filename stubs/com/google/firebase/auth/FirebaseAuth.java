// Stand-in for the Firebase SDK's FirebaseAuth: email/password accounts kept in memory for the
// default app. Creating an account signs it in; mails (reset, verification) go nowhere.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final FirebaseApp app;
    private final Map<String, String> passwords = new HashMap<>(); // normalized email -> password
    private final Map<String, FirebaseUser> users = new HashMap<>(); // normalized email -> user
    private final SecureRandom random = new SecureRandom();
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseAuth(app);
        return instance;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Unlike Firebase, which rejects a malformed email or a password under six characters, this
     * stub accepts an email of any form and a password of any length. Its task is already complete
     * when returned, where Firebase's finishes later.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (users.containsKey(key(email))) {
            return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        FirebaseUser user = new FirebaseUser(uid.toString(), email.trim());
        users.put(key(email), user);
        passwords.put(key(email), password);
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = users.get(key(email));
        // Firebase reports an unknown user and a wrong password with
        // FirebaseAuthInvalidUserException and FirebaseAuthInvalidCredentialsException; here both
        // are plain FirebaseAuthException.
        if (user == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!passwords.get(key(email)).equals(password)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        return signedIn(user);
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    synchronized Task<Void> delete(FirebaseUser user) {
        users.remove(key(user.email));
        passwords.remove(key(user.email));
        if (currentUser == user) currentUser = null;
        return Tasks.forResult(null);
    }

    /** Succeeds only for a registered email; no mail is sent. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!users.containsKey(key(email))) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        return Tasks.forResult(null);
    }
}
