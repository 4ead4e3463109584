/*
 * Registers a new account from an email, password and name form, then sets up the user's records
 * and opens the map screen. A click on the sign-up button copies the three inputs into fields and,
 * when none is empty, calls SignUp(), whose callbacks read those fields later. SignUp() chains
 * asynchronous Firebase tasks: account creation, a verification email, then a write under Users
 * and a separate write under notifications. A link below the form opens the sign-in screen
 * instead.
 */
package com.pelnetro.hartpick;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

public class SignUpActivity extends AppCompatActivity {

    /**
     * Shared with the callbacks in SignUp(); after a successful creation its current user is the
     * new account, whose uid keys both record writes.
     */
    private FirebaseAuth mAuth;
    private Toolbar mToolbar;
    /**
     * Built once here and shown for the whole chain of tasks in SignUp(); a touch outside can't
     * cancel it, so only the code's dismiss() calls close it.
     */
    private ProgressDialog mProgressDailog;
    /**
     * Filled on each click and read again in the asynchronous callbacks, so they carry the values
     * from the click that started the sign-up.
     */
    private String email, password, name;
    private TextInputLayout mEmail, mPassword, mFullname;
    private Button mSignUp;
    private TextView mHaveccount;

    /**
     * Assigned only in the verification callback, where it points at the Users node.
     */
    private DatabaseReference mDatabase;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        mAuth = FirebaseAuth.getInstance();

        mToolbar = (Toolbar) findViewById(R.id.ToolbarSignUp);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Sign Up:");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressDailog = new ProgressDialog(this);
        mProgressDailog.setTitle("Signing up");
        mProgressDailog.setMessage("please wait...");
        mProgressDailog.setCanceledOnTouchOutside(false);

        mEmail = (TextInputLayout) findViewById(R.id.EmailAddress);
        mPassword = (TextInputLayout) findViewById(R.id.Password);
        mFullname = (TextInputLayout) findViewById(R.id.FullName);

        mSignUp = (Button) findViewById(R.id.SignUp);
        mSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = mEmail.getEditText().getText().toString();
                password = mPassword.getEditText().getText().toString();
                name = mFullname.getEditText().getText().toString();
                // Per click only the first empty field, checked in the order email, password,
                // name, gets an error; text made only of spaces is not empty and passes.
                if (email.isEmpty()) {
                    mEmail.setError("Email Missing");
                } else if (password.isEmpty()) {
                    mPassword.setError("Password Missing");
                } else if (name.isEmpty()){
                    mFullname.setError("Name Missing");
                }else {
                    SignUp();

                }

            }
        });

        mHaveccount = (TextView) findViewById(R.id.Already_have_account);
        final String first = "Already have an account? ";
        // Html.fromHtml renders the font tag, so only "Log in" shows in the given colour.
        mHaveccount.setText(Html.fromHtml(first + "<font color='#7674fd'>Log in </font>"));
        mHaveccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This activity is not finished, so Back from the sign-in screen returns to this
                // form.
                Intent mIntent = new Intent(SignUpActivity.this,SignInActivity.class);
                startActivity(mIntent);

            }
        });
    }

    /**
     * Steps run in order: create account, send verification, write records, open the map. Each
     * failure dismisses the dialog and shows a toast; a failed verification mail also deletes the
     * new account, so that signing up again with the same email works. Success dismisses the
     * dialog before finish().
     */
    private void SignUp() {

        mProgressDailog.show();
        // A successful creation also signs the new account in, which is why getCurrentUser() below
        // returns it.
        mAuth.createUserWithEmailAndPassword(email,password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {

                if (task.isSuccessful()){
                    final FirebaseUser user = mAuth.getCurrentUser();

                    user.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            if (task.isSuccessful()) {
                                Toast.makeText(SignUpActivity.this, "Email Verification Sent to :" + email, Toast.LENGTH_SHORT).show();

                                // Records are written only after the verification email is sent.
                                // If sending fails, the new account is deleted again.
                                mDatabase = FirebaseDatabase.getInstance().getReference().child("Users");
                                final String tokenId = FirebaseInstanceId.getInstance().getToken();

                                  HashMap<String,String> userMap = new HashMap<>();
                                  userMap.put("name",name);
                                  userMap.put("email",email);
                                  // The map is HashMap<String,String>, so every value is stored as
                                  // text: userVerify starts as "false" and score as "1,000".
                                  userMap.put("userVerify","false");
                                  userMap.put("profile", "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET.appspot.com/o/user-male-circle-blue-512.png?alt=media&token=YOUR_DOWNLOAD_TOKEN");
                                  userMap.put("tokenId", tokenId);
                                  userMap.put("score","1,000");


                                // Three notification flags, each starting as "no", stored under
                                // notifications/Users/<uid> with the same uid as the user record.
                                HashMap<String,String> notiCheck = new HashMap<>();
                                notiCheck.put("payment", "no");
                                notiCheck.put("notify", "no");
                                notiCheck.put("chat", "no");
                                // This write is not awaited; its outcome neither holds back nor
                                // changes the steps below.
                                FirebaseDatabase.getInstance().getReference().child("notifications").child("Users")
                                        .child(mAuth.getCurrentUser().getUid()).setValue(notiCheck);

                                    // Only this write's result decides between opening the map and
                                    // showing the error toast.
                                    mDatabase.child(mAuth.getCurrentUser().getUid()).setValue(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {

                                            if (task.isSuccessful()) {

                                                Toast.makeText(SignUpActivity.this, "Welcome to Hartpick+", Toast.LENGTH_SHORT).show();



                                                Intent mIntent = new Intent(SignUpActivity.this, MapsActivity.class);
                                                // NEW_TASK together with CLEAR_TASK empties the back
                                                // stack, so Back from the map does not return to
                                                // sign-up or any earlier screen.
                                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(mIntent);
                                                // Dismissing before finish() keeps the dialog's
                                                // window from outliving the activity.
                                                mProgressDailog.dismiss();
                                                finish();

                                            } else {

                                                mProgressDailog.dismiss();
                                                Toast.makeText(SignUpActivity.this, "Error please try again", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                            } else {
                                // The deletion is started without waiting for it; the toast and
                                // dismissal follow at once.
                                user.delete();
                                Toast.makeText(SignUpActivity.this, "Error please try again", Toast.LENGTH_SHORT).show();
                                mProgressDailog.dismiss();
                            }
                        }
                    });
                }else {
                    mProgressDailog.dismiss();
                    Toast.makeText(SignUpActivity.this, "Error please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
