/*
 * Starts the app the way the launcher does and checks the sign-in screen. A signed-in user goes
 * straight to the splash. The sign-in button checks the email, then the password, then the
 * account, and the reset dialog checks its field and reports whether the address is registered.
 * Accounts live in the in-memory FirebaseAuth stub, so signing up and then signing out leaves a
 * registered account with no current user.
 */
package com.pelnetro.hartpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start's two routes, sign-in and the password reset dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static Activity launch() {
        Intent launcher = Fixtures.app().getPackageManager().getLaunchIntentForPackage(Fixtures.app().getPackageName());
        // Resolving the package's launcher intent also pins SignInActivity as the manifest's
        // launcher entry.
        assertEquals(SignInActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SignInActivity.class, launcher).setup().get();
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees only starts
        // since the last call; null means nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launcherShowsSignInToANewUserAndTheSplashToASignedInOne() {
        Activity first = launch();
        assertFalse(first.isFinishing());
        assertNull(started(first));

        Fixtures.signUp("ann@example.com", "Ann");
        Activity again = launch();
        // With a current user, the sign-in screen finishes itself and opens the splash.
        assertTrue(again.isFinishing());
        assertEquals(SplashAdActivity.class.getName(), started(again));
    }

    @Test
    public void signInChecksEmailThenPasswordThenTheAccount() {
        Fixtures.signUp("ann@example.com", "Ann");
        // Signing out keeps the account but leaves no current user, so launch shows the form.
        FirebaseAuth.getInstance().signOut();
        Activity activity = launch();
        TextInputLayout email = activity.findViewById(R.id.Email);
        TextInputLayout password = activity.findViewById(R.id.password);
        Button signIn = activity.findViewById(R.id.signin);

        signIn.performClick();
        assertEquals("Missing", String.valueOf(email.getError()));
        // Only the first failing field gets an error; the password is not checked while the email
        // is missing.
        assertNull(password.getError());

        email.getEditText().setText("ann@example.com");
        signIn.performClick();
        assertEquals("Missing", String.valueOf(password.getError()));

        password.getEditText().setText("wrong-one");
        signIn.performClick();
        Fixtures.idle();
        // The stub refuses the wrong password, which the screen reports with a toast and no
        // navigation.
        assertEquals("Error please try again", ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));

        password.getEditText().setText(Fixtures.PASSWORD);
        signIn.performClick();
        Fixtures.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        // Masking with the two flags checks that both are set, whatever other flags the intent
        // has; together they clear the task, so back does not return to sign-in.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void signUpTextOpensSignUp() {
        Activity activity = launch();
        activity.findViewById(R.id.createnewaccount).performClick();
        assertEquals(SignUpActivity.class.getName(), started(activity));
    }

    private static AlertDialog resetDialog(Activity activity, String address) {
        // Works on the latest dialog shown, then idles so the stub's result is delivered.
        activity.findViewById(R.id.ResetPassword).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.resetemail)).setText(address);
        dialog.findViewById(R.id.reset).performClick();
        Fixtures.idle();
        return dialog;
    }

    @Test
    public void resetDialogWantsAnEmailAndSendsOnlyToARegisteredOne() {
        Fixtures.signUp("ann@example.com", "Ann");
        FirebaseAuth.getInstance().signOut();
        Activity activity = launch();

        AlertDialog empty = resetDialog(activity, "");
        // An empty address is marked on the dialog's own field, not by a toast.
        assertEquals("Email Missing", String.valueOf(((EditText) empty.findViewById(R.id.resetemail)).getError()));

        resetDialog(activity, "ann@example.com");
        assertEquals("Link Sent to You're email", ShadowToast.getTextOfLatestToast());

        resetDialog(activity, "nobody@example.com");
        // The stub fails the reset only for an unregistered address.
        assertEquals("Error Sending Link / email not registered...", ShadowToast.getTextOfLatestToast());
    }
}
