/*
 * Signs a user in with email and password through Firebase Auth, or sends a password-reset email
 * from a dialog. A user who is already signed in when the screen is created skips the form and
 * goes to SplashAdActivity. A successful sign-in opens MapsActivity as the root of a new task,
 * while a failure keeps the user here with a Toast.
 */
package com.pelnetro.hartpick;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class SignInActivity extends AppCompatActivity {

    // perform all initializations
    private TextView mSignUp, mResetPassword;
    private TextInputLayout mEmail, mPassword;
    private Button mSignIn;
    private String email, password;
    private FirebaseAuth mAuth;
    private ProgressDialog mProgressDailog;
    private Toolbar mToolbar;

    // create activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A signed-in user goes straight on to the splash ad.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            startActivity(new Intent(this, SplashAdActivity.class));
            finish();
            // return skips setContentView and every view lookup, so none of the fields below are
            // set on this path.
            return;
        }
        setContentView(R.layout.activity_sign_in);

        // progress bar

        mProgressDailog = new ProgressDialog(this);
        mProgressDailog.setTitle("Logging in");
        mProgressDailog.setMessage("please wait...");

        // authentication instance

        mAuth = FirebaseAuth.getInstance();

        // tool bar

        mToolbar = (Toolbar)findViewById(R.id.Toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("SIGN IN:");

        // find sign up text view id

        mSignUp = (TextView)findViewById(R.id.createnewaccount);

        // html text view

        String first = "Don't have an account? ";
        // Html.fromHtml renders the font tag, so only "Sign Up" is coloured, but a tap anywhere on
        // the view opens SignUpActivity.
        mSignUp.setText(Html.fromHtml(first + "<font color='#7674fd'>Sign Up </font>"));

        mSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Signup = new Intent(SignInActivity.this,SignUpActivity.class);
                startActivity(Signup);
            }
        });    

        // other id's

        mEmail = (TextInputLayout)findViewById(R.id.Email);
        mPassword = (TextInputLayout)findViewById(R.id.password);
        mResetPassword = (TextView)findViewById(R.id.ResetPassword);

        mResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // create dailog

                ResetPass();

            }
        });

        mSignIn = (Button)findViewById(R.id.signin);



        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SignIn();

            }
        });

        }


        // dailog box & logic

    private void ResetPass() {
        // Each tap on the reset link builds and shows a new dialog with its own email field and
        // button.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(SignInActivity.this);
        View mDailogview = getLayoutInflater().inflate(R.layout.reset_pass_dailog, null);
        final EditText mResetEmail = (EditText)mDailogview.findViewById(R.id.resetemail);
        final Button mReset = (Button)mDailogview.findViewById(R.id.reset);
        mReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String resetEmail = mResetEmail.getText().toString();
                // An empty address only sets an error on the field. Otherwise the button and field
                // are disabled before sending and are not enabled again, so each dialog sends at
                // most one request and another try needs a new dialog.
                if(resetEmail.isEmpty()){
                    mResetEmail.setError("Email Missing");
                }else{
                    mReset.setEnabled(false);
                    mResetEmail.setEnabled(false);
                    mAuth.sendPasswordResetEmail(resetEmail).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Only a Toast reports the result; the dialog stays open until the
                            // user closes it.
                            if(task.isSuccessful()){
                                Toast.makeText(SignInActivity.this,"Link Sent to You're email",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(SignInActivity.this,"Error Sending Link / email not registered...",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        mBuilder.setView(mDailogview);
        AlertDialog dailog = mBuilder.create();
        dailog.show();
    }

    // sign in

    private void SignIn() {

        // get values from edit text

        email = mEmail.getEditText().getText().toString();
        password = mPassword.getEditText().getText().toString();

        // Email is checked first, so a tap with both fields empty marks only the email field.
        if(email.isEmpty()){
            mEmail.setError("Missing");
        }else if (password.isEmpty()){
            mPassword.setError("Missing");
        }else{

            // log in user
            mProgressDailog.show();
            mAuth.signInWithEmailAndPassword(email,password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if(task.isSuccessful()){
                        Intent Signin = new Intent(SignInActivity.this,MapsActivity.class);
                        // NEW_TASK with CLEAR_TASK makes MapsActivity the only activity in its
                        // task, so Back from it does not return to this screen.
                        Signin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(Signin);
                        Toast.makeText(SignInActivity.this,"Signed In",Toast.LENGTH_SHORT).show();
                        mProgressDailog.dismiss();
                    }else {
                        // On failure the dialog closes and the form keeps what was typed, so the
                        // user can try again straight away.
                        mProgressDailog.dismiss();
                        Toast.makeText(SignInActivity.this,"Error please try again",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
