/*
 * Shows one post whose key arrives in the "postKey" extra, read from the node <saved
 * city>/<postKey>, with a Delete button. Three listeners stay attached until onDestroy removes
 * them: one arms the Delete button once the post exists, one appends image URLs to the pager, and
 * one fills the title, price, category, description and relative time. A single read counts the
 * children of "view" for the view count. Confirming a delete removes the whole post node and
 * closes the screen.
 */
package com.pelnetro.hartpick;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnetro.hartpick.Models.TimeStamp;
import com.pelnetro.hartpick.Utils.ImagesAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;

public class MyViewActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView mTitle,mDescription,mPrice,mTime,mCategory,mCount;
    private String title, price, category, time,description;
    private DatabaseReference mDatabase,mRef;
    private String postKey;
    private ViewPager mImages;
    private StorageReference mStorage;
    /**
     * URLs shared with ImagesAdapter; the images listener appends to this same list before
     * notifying it.
     */
    private ArrayList<String> mImageUrls = new ArrayList<>();
    private ImagesAdapter adapter;
    private Button mDelete;
    private int mViewsCounter = 0;
    private ValueEventListener mDeleteListener, mPostListener;
    private ChildEventListener mImagesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_view);

        mCount = (TextView)findViewById(R.id.count);
        FirebaseCrash.log("Activity created");

        mToolbar = (Toolbar)findViewById(R.id.ViewToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_keyboard_backspace_white_24dp);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // The post's key under the city node; every database path on this screen is built from it.
        postKey = getIntent().getStringExtra("postKey");

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        String uid = mAuth.getCurrentUser().getUid();

        mTitle = (TextView)findViewById(R.id.title);
        mPrice = (TextView)findViewById(R.id.price);
        mCategory = (TextView)findViewById(R.id.category);
        mTime = (TextView)findViewById(R.id.time);
        mDescription = (TextView)findViewById(R.id.descriptions);
        mImages = (ViewPager)findViewById(R.id.ViewPagerss);

        adapter = new ImagesAdapter(mImageUrls,getApplicationContext(),getLayoutInflater());
        mImages.setAdapter(adapter);

        // Same city preference as the home screen, with "N/A" as the default when none is stored.
        final SharedPreferences shared = getSharedPreferences("CurrentCity", MODE_PRIVATE);
        String City = (shared.getString("city", "N/A"));

        mDatabase  = FirebaseDatabase.getInstance().getReference().child(City).child(postKey);
        // The Delete button gets its click handler only after the post node is seen to exist, and
        // again on each later change, each time replacing the previous handler; until then,
        // tapping it does nothing.
        mDeleteListener = mDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()){

                    String title = dataSnapshot.child("title").getValue().toString();
                    Delete(title);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        mDelete = (Button)findViewById(R.id.Delete);

        mImagesListener = mDatabase.child("images").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // Each child of "images" is read as a URL string and appended in arrival order;
                // changed or removed children are ignored.
                String images = dataSnapshot.getValue(String.class);
                mImageUrls.add(images);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        mRef = FirebaseDatabase.getInstance().getReference();


        DatabaseReference mCountViews = FirebaseDatabase.getInstance().getReference();

        Query query = mCountViews.child(City).child(postKey).child("view");

        // Reset before the single read, which counts the children of "view". For example, three
        // children show "3". The count is not updated afterwards.
        mViewsCounter = 0;

        query.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot sn:dataSnapshot.getChildren()){

                    mViewsCounter ++;

                }

                mCount.setText(String.valueOf(mViewsCounter));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


       // This reference is built from mRef but points to the same path as mDatabase, which
       // onDestroy uses to remove this listener. "title", "price", "category", "time" and
       // "description" must all be present when the node exists, or toString() throws.
       mPostListener = mRef.child(City).child(postKey).addValueEventListener(new ValueEventListener() {
           @Override
           public void onDataChange(DataSnapshot dataSnapshot) {

               if (dataSnapshot.exists()){

                   title = dataSnapshot.child("title").getValue().toString();
                   price = dataSnapshot.child("price").getValue().toString();
                   category = dataSnapshot.child("category").getValue().toString();
                   time = dataSnapshot.child("time").getValue().toString();
                   description = dataSnapshot.child("description").getValue().toString();

                   getSupportActionBar().setTitle(title);
                   mTitle.setText(title);
                   mPrice.setText(price);
                   mCategory.setText(category);
                   mDescription.setText(description);

                   // "time" is stored as text of a long; a non-numeric value makes parseLong throw
                   // NumberFormatException. TimeStamp.getTimeAgo turns the value into the text
                   // shown.
                   long lastTime = Long.parseLong(time);
                   String lastPosted = TimeStamp.getTimeAgo(lastTime, getApplicationContext());

                   mTime.setText(lastPosted);


               }

           }

           @Override
           public void onCancelled(DatabaseError databaseError) {

           }
       });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDatabase.removeEventListener(mDeleteListener);
        mDatabase.child("images").removeEventListener(mImagesListener);
        mDatabase.removeEventListener(mPostListener);
    }

    private void Delete(String title) {


        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The progress dialog appears before the confirmation list and is dismissed by
                // "No" or when the delete task completes.
                final ProgressDialog mProc = new ProgressDialog(MyViewActivity.this);
                mProc.setTitle("Deleting");
                mProc.setMessage("please wait...");
                mProc.show();

                CharSequence[] options ={"Yes","No"};
                AlertDialog.Builder builder = new AlertDialog.Builder(MyViewActivity.this);
                builder.setTitle("Are you sure to Delete this Post?");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        if (i==0){

                            // removeValue deletes the whole post node, including its images and
                            // views. On success the screen closes; the value listeners then see a
                            // missing node and leave the views unchanged.
                            mDatabase.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {

                                    if (task.isSuccessful()){

                                        mProc.dismiss();
                                        finish();

                                    } else {

                                        mProc.dismiss();
                                        // The Snackbar is anchored to the tapped Delete button.
                                        Snackbar.make(view,"Error Deleting +",Snackbar.LENGTH_LONG).show();

                                    }

                                }
                            });

                        }

                        if (i==1){

                            mProc.dismiss();

                        }

                    }
                });

                builder.show();

            }
        });

    }
}
