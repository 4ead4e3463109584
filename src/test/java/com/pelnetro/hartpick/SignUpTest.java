/*
 * Fills and submits the sign-up form under Robolectric. The tests check the order of validation,
 * the Users and notifications records written for a new account, and the refusal of an email
 * already registered. fill builds a fresh activity on each call, so errors from an earlier attempt
 * never carry over. error reads a field's TextInputLayout error as a String, or null.
 */
package com.pelnetro.hartpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.widget.Button;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Sign-up checks its three fields in order, then makes the account and its records.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private Activity mActivity;

    private void fill(String email, String password, String name) {
        mActivity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((TextInputLayout) mActivity.findViewById(R.id.EmailAddress)).getEditText().setText(email);
        ((TextInputLayout) mActivity.findViewById(R.id.Password)).getEditText().setText(password);
        ((TextInputLayout) mActivity.findViewById(R.id.FullName)).getEditText().setText(name);
        ((Button) mActivity.findViewById(R.id.SignUp)).performClick();
        Fixtures.idle();
    }

    private String error(int id) {
        CharSequence error = ((TextInputLayout) mActivity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void fieldsAreCheckedInOrder() {
        fill("", "", "");
        assertEquals("Email Missing", error(R.id.EmailAddress));
        // Only the first missing field is flagged; later fields stay without an error.
        assertNull(error(R.id.Password));
        fill("bob@example.com", "", "");
        assertEquals("Password Missing", error(R.id.Password));
        fill("bob@example.com", Fixtures.PASSWORD, "");
        assertEquals("Name Missing", error(R.id.FullName));
        // No account is made while any field is missing.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signUpMakesTheAccountAndItsRecordsThenOpensTheMap() {
        fill("bob@example.com", Fixtures.PASSWORD, "Bob");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        Map<?, ?> user = (Map<?, ?>) Fixtures.read(Fixtures.db().child("Users").child(uid));
        assertEquals("Bob", user.get("name"));
        assertEquals("bob@example.com", user.get("email"));
        // userVerify and score are stored as strings, the score formatted with a comma as 1,000.
        assertEquals("false", user.get("userVerify"));
        assertEquals("1,000", user.get("score"));
        // The token saved is the current instance-id token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.get("tokenId"));
        assertNotNull(user.get("profile"));
        // Every notification flag for the new user starts as no.
        Map<?, ?> flags = (Map<?, ?>) Fixtures.read(Fixtures.db().child("notifications").child("Users").child(uid));
        assertEquals("no", flags.get("payment"));
        assertEquals("no", flags.get("notify"));
        assertEquals("no", flags.get("chat"));
        assertEquals(MapsActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmailAlreadyRegisteredIsRefused() {
        Fixtures.signUp("bob@example.com", "Bob");
        // Signing out leaves the account registered but no current user signed in.
        FirebaseAuth.getInstance().signOut();
        fill("bob@example.com", Fixtures.PASSWORD, "Bob again");
        // The stub refuses the duplicate with ERROR_EMAIL_ALREADY_IN_USE, which is shown as this
        // toast, and no screen opens.
        assertEquals("Error please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }
}
