/*
 * Shows the signed-in user's name, profile photo and saved city above a tabbed pager, and lets the
 * user replace the photo. onCreate takes the user id from FirebaseAuth and attaches a listener on
 * Users/<uid> that fills the name and loads the photo with Glide. The toolbar menu opens a dialog:
 * "Change Photo" starts an image picker with GALLERY_PICK, and onActivityResult uploads the picked
 * file to Firebase Storage and writes its download URL to Users/<uid>/profile. That write triggers
 * the same listener, so the new photo appears without extra code; "Settings" opens
 * SettingsActivity.
 */
package com.pelnetro.hartpick;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnetro.hartpick.Utils.ProfilePagerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.mikhaellopez.circularimageview.CircularImageView;

public class ProfileActivity extends AppCompatActivity {

    private TextView mName;
    private TextView mCity;
    private CircularImageView mProfile_Image;
    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ProfilePagerAdapter adapter;

    /**
     * Root of the database; onCreate calls keepSynced(true) on it, so the whole tree stays
     * mirrored in the local cache even when no listener is attached.
     */
    private DatabaseReference mRef;
    private DatabaseReference mProfileDatabase;
    private StorageReference mStorage;
    private FirebaseAuth mAuth;

    /**
     * Read once in onCreate; onDestroy needs the same value to detach the listener from the same
     * Users/<uid> path.
     */
    private String User_Id;
    /**
     * Kept so onDestroy can remove exactly this listener and no other.
     */
    private ValueEventListener mUserListener;

    /**
     * Request code passed to startActivityForResult; onActivityResult checks it to pick out the
     * image picker's result.
     */
    private static final int GALLERY_PICK = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mProfileDatabase = FirebaseDatabase.getInstance().getReference();
        mStorage = FirebaseStorage.getInstance().getReference().child("Profile_Images");
        mRef = FirebaseDatabase.getInstance().getReference();
        mRef.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() must be non-null here, so the activity can only be opened by a
        // signed-in user.
        User_Id = mAuth.getCurrentUser().getUid();

        mToolbar = (Toolbar) findViewById(R.id.Toolbar_Profile);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        mName = (TextView) findViewById(R.id.Profile_Name);
        mCity = (TextView) findViewById(R.id.Profile_City);
        mProfile_Image = (CircularImageView) findViewById(R.id.Profile_image);
        mTabLayout = (TabLayout)findViewById(R.id.Profile_TabLayout);
        mViewPager = (ViewPager)findViewById(R.id.Profile_ViewPager);

        adapter = new ProfilePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);

        SharedPreferences mSharedPreference = getSharedPreferences("CurrentCity",MODE_PRIVATE);
        // "N/A" is shown when no city has been saved under the "CurrentCity" preferences.
        String city = mSharedPreference.getString("city","N/A");
        mCity.setText(city);

        // This stays attached for the activity's life, so it fires again when onActivityResult
        // writes a new "profile" URL and the photo refreshes. onDestroy removes it.
        mUserListener = mRef.child("Users").child(User_Id).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                String name = dataSnapshot.child("name").getValue().toString();
                String profile_image = dataSnapshot.child("profile").getValue().toString();

                mName.setText(name);

                // The primary dark colour fills the circle until the image has loaded.
                RequestOptions requestOptions = RequestOptions.placeholderOf(R.color.colorPrimaryDark);

                // Using the application context ties the Glide request to the application's
                // lifetime, not this activity's.
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(profile_image)
                        .apply(requestOptions)
                        .into(mProfile_Image);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRef.child("Users").child(User_Id).removeEventListener(mUserListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == GALLERY_PICK && resultCode == RESULT_OK){
            Toast.makeText(this,"Uploading Photo...",Toast.LENGTH_SHORT).show();
            // Content URI of the image the user picked.
            Uri image = data.getData();

            // Final so the upload callback below can use it to build the database path.
            final String user_id = mAuth.getCurrentUser().getUid();

            // The object name is the URI's last path segment, so for a picked URI ending in
            // /media/42 the file goes to Profile_Images/<uid>/42. A later pick with the same
            // segment lands on the same path.
            StorageReference mStore = mStorage.child(user_id).child(image.getLastPathSegment());

            mStore.putFile(image).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                    // The URL comes from the finished upload's snapshot, so it is only read after
                    // putFile succeeds.
                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                    // Writing Users/<uid>/profile fires the listener attached in onCreate, which
                    // reloads the photo from this URL.
                    mProfileDatabase.child("Users").child(user_id).child("profile").setValue(downloadUrl.toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The confirmation appears only when the database write succeeds; a
                            // failed write shows nothing.
                            if(task.isSuccessful()){
                                Toast.makeText(ProfileActivity.this,"Updated Profile Photo+",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_toolbar,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case R.id.Profile_Settings:

                // Each array index is the "which" value onClick receives: 0 for Change Photo, 1
                // for Settings.
                final CharSequence[] options = new CharSequence[2];
                options[0] = "Change Photo";
                options[1] = "Settings";
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);

                builder.setTitle("Select Option");

                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(which==0){
                            Intent galleryIntent = new Intent();
                            galleryIntent.setType("image/*");
                            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

                            // The chosen image comes back through onActivityResult with
                            // GALLERY_PICK as the request code.
                            startActivityForResult(galleryIntent,GALLERY_PICK);
                        }

                        if(which==1){
                            Intent settings = new Intent(ProfileActivity.this,SettingsActivity.class);
                            startActivity(settings);
                        }
                    }
                });
                builder.show();
                return false;
        }

        // Any item other than Profile_Settings, such as the up arrow, is left to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
