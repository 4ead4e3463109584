/*
 * Shows one listed post, chosen by the postKey extra, and lets the user favourite it or open a
 * chat with its poster. The post lives under a city node read from the CurrentCity preferences.
 * Three persistent listeners fill the screen: one on the user's favourite entry, one appending
 * image addresses to the pager and one filling the text views; onDestroy detaches all three. The
 * favourite button's click handler is replaced each time the favourite entry changes, which is how
 * the button toggles between adding and removing.
 */
package com.pelnetro.hartpick;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class ViewActivity extends AppCompatActivity {
    private ViewPager mImages;
    private TextView mTitle, mPrice, mTime, mCategory, mDescription;
    private Toolbar mToolbar;
    private DatabaseReference mDatabase, mRef;
    /**
     * postKey comes from the intent and keys the favourite, image and post lookups and the chat;
     * the other strings are refilled on each post update.
     */
    private String postKey, title, price, category, description, time;
    private Button mSend;
    private EditText mMess;
    private String mSeller;
    /**
     * Image addresses in the order onChildAdded reports them; the pager's adapter is built over
     * this list.
     */
    private ArrayList<String> mImageUrls = new ArrayList<>();
    private ImagesAdapter adapter;
    private ImageButton mFavorite;
    private DatabaseReference mFavor;
    /**
     * Kept so onDestroy can detach the same listener objects that were registered.
     */
    private ValueEventListener mFavoriteListener, mPostListener;
    private ChildEventListener mImagesListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);

        // Must be present in the starting intent; each database path below is built from it.
        postKey = getIntent().getStringExtra("postKey");

        // Adds a line to the crash report log sent with any later crash.
        FirebaseCrash.log("Activity created");

        mSend = (Button) findViewById(R.id.send);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenChat();
            }
        });

        mFavorite = (ImageButton) findViewById(R.id.Favorite);
        mToolbar = (Toolbar) findViewById(R.id.ViewToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back-arrow icon is tinted white with SRC_ATOP, which keeps its shape and replaces
        // its colour.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_keyboard_backspace_white_24dp);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Requires a signed-in user: with none, getCurrentUser() is null and this line throws.
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mFavor = FirebaseDatabase.getInstance().getReference().child("Favorites")
                .child(uid);

        // Fires once with the current value and again after each change to
        // Favorites/<uid>/<postKey>, so every add or remove below re-runs it and swaps the click
        // handler.
        mFavoriteListener = mFavor.child(postKey).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    // An entry without postId makes getValue() return null, and toString() then
                    // throws.
                    String id = dataSnapshot.child("postId").getValue().toString();
                    // Entries are written below with postId equal to their own key, so this
                    // normally holds; if it doesn't, the icon and click handler stay as they were.
                    if (id.equals(postKey)) {
                        mFavorite.setImageResource(R.drawable.ic_star_black_48dp);
                        mFavorite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {


                                DatabaseReference mFavorites = FirebaseDatabase.getInstance().getReference()
                                        .child("Favorites").child(uid);

                                // Removing the entry makes the listener above fire with an empty
                                // snapshot, which installs the add handler for the next click.
                                mFavorites.child(postKey).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {

                                            mFavorite.setImageResource(R.drawable.ic_star_border_white_48dp);
                                            Snackbar.make(view, "Removed From Favorites", Snackbar.LENGTH_SHORT).show();
                                        } else {
                                            Snackbar.make(view, "Error", Snackbar.LENGTH_SHORT).show();

                                        }
                                    }

                                });

                            }
                        });

                    }
                } else {

                    // The icon is not set here, so with no favourite the button keeps the layout's
                    // icon or the one set after a removal.
                    mFavorite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                            DatabaseReference mFavorites = FirebaseDatabase.getInstance().getReference().child("Favorites")
                                    .child(userId);

                            // Writes Favorites/<uid>/<postKey>/postId = postKey, the shape the
                            // check above expects; the listener then fires again and installs the
                            // remove handler.
                            mFavorites.child(postKey).child("postId").setValue(postKey).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {

                                    if (task.isSuccessful()) {
                                        Snackbar.make(view, "Added to Favorites", Snackbar.LENGTH_SHORT).show();
                                        mFavorite.setImageResource(R.drawable.ic_star_black_48dp);

                                    } else {
                                        Snackbar.make(view, "Error Failed to add to Favorites", Snackbar.LENGTH_SHORT).show();

                                    }
                                }
                            });
                        }
                    });
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                Toast.makeText(ViewActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
        });

        mTitle = (TextView) findViewById(R.id.title);
        mPrice = (TextView) findViewById(R.id.price);
        mCategory = (TextView) findViewById(R.id.category);
        mTime = (TextView) findViewById(R.id.time);
        mDescription = (TextView) findViewById(R.id.descriptions);

        mImages = (ViewPager) findViewById(R.id.ViewPagerss);
        // The adapter is given mImageUrls, which onChildAdded appends to before notifying the
        // adapter.
        adapter = new ImagesAdapter(mImageUrls, getApplicationContext(), getLayoutInflater());
        mImages.setAdapter(adapter);


        // With no saved city the lookup goes under a node named "N/A". OpenChat() reads the
        // same preference again.
        SharedPreferences mPref = getSharedPreferences("CurrentCity", Context.MODE_PRIVATE);
        String city =  mPref.getString("city", "N/A");
        mDatabase = FirebaseDatabase.getInstance().getReference().child(city).child(postKey);

        // Persistent child listener on the post's images node: each existing child arrives first,
        // then any added later.
        mImagesListener = mDatabase.child("images").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Each image child holds its address as a string.
                String images = dataSnapshot.getValue(String.class);
                mImageUrls.add(images);
                adapter.notifyDataSetChanged();
            }

            // Changes, removals and moves are ignored, so a replaced or deleted image stays in the
            // pager until the screen is opened again.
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
        // This is a persistent listener, so edits to the post refresh the views. All five fields
        // must exist, or toString() on a null value throws; a deleted post leaves the views as
        // they were.
        mPostListener = mRef.child(city).child(postKey).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    return;
                }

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


                // time must be the text of a whole number, or parseLong throws
                // NumberFormatException; TimeStamp.getTimeAgo turns it into the relative text
                // shown.
                long lastTime = Long.parseLong(time);
                String lastPosted = TimeStamp.getTimeAgo(lastTime, getApplicationContext());
                mTime.setText(lastPosted);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(ViewActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /** The listeners stop with the screen, so they no longer hold it or update its views. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal needs the same path and listener object used at registration; postKey and the
        // listener fields still hold the values set in onCreate.
        mFavor.child(postKey).removeEventListener(mFavoriteListener);
        mDatabase.child("images").removeEventListener(mImagesListener);
        // mDatabase is city/postKey, the same path the post listener was added on through mRef, so
        // this detaches it.
        mDatabase.removeEventListener(mPostListener);
    }


    private void OpenChat() {

        // If the stored city changed after onCreate, this reads from the new city's node rather
        // than the one on screen.
        SharedPreferences mPref = getSharedPreferences("CurrentCity", Context.MODE_PRIVATE);
        String city =  mPref.getString("city", "N/A");

        final DatabaseReference mChat = FirebaseDatabase.getInstance().getReference().child(city).child(postKey);
        // Read once so later changes to the post don't reopen the chat
        mChat.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A post deleted meanwhile opens no chat.
                if (!dataSnapshot.exists()) {
                    return;
                }

                // uid is the poster's id and goes out as user_id; all four fields must exist, or
                // toString() throws.
                final String uid = dataSnapshot.child("uid").getValue().toString();
                // This city is the post's own field and shadows the preference value above; it,
                // not the preference, goes into the intent.
                final String city = dataSnapshot.child("city").getValue().toString();
                final String title = dataSnapshot.child("title").getValue().toString();
                final String image = dataSnapshot.child("default_image").getValue().toString();



                Intent mIntent = new Intent(ViewActivity.this , ChatsActivity.class);
                mIntent.putExtra("user_id", uid);
                mIntent.putExtra("postKey", postKey);
                mIntent.putExtra("city", city);
                mIntent.putExtra("title", title);
                mIntent.putExtra("image", image);

                // This screen stays in the back stack, so Back from the chat returns here.
                startActivity(mIntent);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(ViewActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
        });


    }
}
