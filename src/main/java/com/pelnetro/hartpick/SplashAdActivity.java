/*
 * Shows an advertising image read from the database and, after a fixed delay, moves on to the main
 * screen. One read of the database root supplies the image address under SplashAds; Glide loads it
 * into the image view and a handler posts the switch to MainActivity. The handler is shared
 * between the read callback, which posts to it, and onDestroy, which clears it.
 */
package com.pelnetro.hartpick;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class SplashAdActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before MainActivity opens; it counts from when the read returns, so
     * the screen stays up for the read time plus 4000 ms.
     */
    private static final int SPLASH_SCREEN = 4000;
    private ImageView mImageView;
    private DatabaseReference mRef;
    private TextView mLoad;
    /**
     * Created with the activity on the main thread, so the runnable posted to it runs there too.
     */
    private final Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        mLoad = (TextView) findViewById(R.id.loadingAds);
        // The root reference, so the single read below fetches the whole tree, of which only
        // SplashAds is used.
        mRef = FirebaseDatabase.getInstance().getReference();
        mImageView = (ImageView) findViewById(R.id.SplashImageAd);

        // Read once so later database changes don't relaunch MainActivity
        mRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

               // With the key missing there is no image to show; MainActivity still opens.
               Object image = dataSnapshot.child("SplashAds").getValue();
                if (image != null) {
                    // The application context ties the load to the app's lifecycle rather than
                    // this activity's; the value's text form is used as the address.
                    Glide.with(SplashAdActivity.this.getApplicationContext()).asBitmap().load(image.toString()).into(mImageView);
                }
               // Hidden once the read returns, whether or not an image was found.
               mLoad.setVisibility(View.INVISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mIntent = new Intent(SplashAdActivity.this, MainActivity.class);
                        startActivity(mIntent);
                        finish();
                    }
                }, SPLASH_SCREEN);
            }

            // A cancelled read shows no ad and goes straight on to MainActivity.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                startActivity(new Intent(SplashAdActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    /** Leaving the splash screen cancels the pending start of MainActivity. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
