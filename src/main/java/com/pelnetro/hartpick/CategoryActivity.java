/*
 * Shows a two-column grid of the posts stored under one city node whose category field equals a
 * category name, both taken from the launching intent. onCreate sets up the toolbar, the grid and
 * the city reference. onStart builds a live FirebaseRecyclerAdapter on the filtered query, and
 * onStop releases it, so each return to the screen gets a fresh adapter. Tapping a card reads that
 * post once and opens either the owner's screen or the public screen, depending on whether the
 * signed-in user posted it.
 */
package com.pelnetro.hartpick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnetro.hartpick.Models.Posts;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class CategoryActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private  static final int MY_PERMISSION_REQUEST_LOCATION = 1;
    private Toolbar mToolbar;
    private DatabaseReference mRef;
    private Query query;
    private String city,name;
    /**
     * Empty-state label; it stays visible until the adapter binds its first row, so it remains on
     * screen only when the query yields no posts.
     */
    private TextView mEmpty;
    /**
     * Holds the adapter built by the latest onStart so that onStop can stop that same instance.
     */
    private FirebaseRecyclerAdapter<Posts, PostViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        mEmpty = findViewById(R.id.empty);
        FirebaseCrash.log("Activity created");
        // The city extra names the top-level node that holds this city's posts; mRef, and the post
        // path built on every tap, depend on it.
        city = getIntent().getStringExtra("city");


        mToolbar = findViewById(R.id.ToolbarCategory);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The name extra is used twice: as the toolbar title and as the exact category value the
        // query in onStart matches.
        name = getIntent().getStringExtra("name");
        getSupportActionBar().setTitle(name);

        //Recyclerview
        mRecyclerView = findViewById(R.id.CategoryList);
        // Two columns, so posts fill the grid left to right, two cards per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,2));
        mRecyclerView.setNestedScrollingEnabled(false);

        // Reference to the whole city node; the category filter is added on top of it in onStart.
        mRef = FirebaseDatabase.getInstance().getReference().child(city);


    }


    @Override
    protected void onStart() {
        super.onStart();

        // Matches posts whose category child equals name exactly; with name "Cars", a post whose
        // category is "cars" is left out, because equalTo compares strings exactly.
        query = mRef.orderByChild("category").equalTo(name);

        //getting data from firebase
        FirebaseRecyclerAdapter<Posts,PostViewHolder> firebaseRecyclerAdapter
                = new FirebaseRecyclerAdapter<Posts, PostViewHolder>(
                Posts.class,
                R.layout.content,
                PostViewHolder.class,
                query
        ) {
            @Override
            protected void populateViewHolder(PostViewHolder pPostViewHolder, Posts posts, int i) {

                // The database key of this row's post, captured as final so the click listener can
                // rebuild the post's path when tapped.
                final String postKey = getRef(i).getKey();

                pPostViewHolder.setDefault(posts.getDefault_image(),getApplicationContext());
                pPostViewHolder.setPrice(posts.getPrice());
                pPostViewHolder.setCategory(posts.getCategory());
                pPostViewHolder.setTime(posts.getTime(),getApplicationContext());
                // Any bound row hides the empty label, and nothing in this screen shows it again
                // while this adapter lives.
                mEmpty.setVisibility(View.INVISIBLE);

                //take to view activity
                pPostViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DatabaseReference mPost = FirebaseDatabase.getInstance().getReference().child(city).child(postKey);
                        // One read of the post per tap.
                        mPost.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // A post removed since it was listed gives a snapshot that does
                                // not exist, and the tap then does nothing.
                                if (dataSnapshot.exists()){
                                    String uid = dataSnapshot.child("uid").getValue().toString();
                                    // Needs a signed-in user; the post's uid is compared with
                                    // theirs to choose the screen.
                                    String user = FirebaseAuth.getInstance().getCurrentUser().getUid();


                                    // The owner's taps open MyViewActivity and everyone else's
                                    // open ViewActivity; both receive postKey, city and user_id,
                                    // and user_id is always the post owner's uid.
                                    if (uid.equals(user)){
                                        Intent myViewIntent = new Intent(CategoryActivity.this,MyViewActivity.class);
                                        myViewIntent.putExtra("postKey",postKey);
                                        myViewIntent.putExtra("user_id",uid);
                                        myViewIntent.putExtra("city",city);
                                        startActivity(myViewIntent);
                                    }else{
                                        Intent viewIntent = new Intent(CategoryActivity.this, ViewActivity.class);
                                        viewIntent.putExtra("user_id",uid);
                                        viewIntent.putExtra("postKey",postKey);
                                        viewIntent.putExtra("city",city);
                                        startActivity(viewIntent);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });


                    }
                });
            }
        };
        // Each onStart attaches a new adapter to the same RecyclerView, replacing the one onStop
        // cleaned up.
        mRecyclerView.setAdapter(firebaseRecyclerAdapter);
        mAdapter = firebaseRecyclerAdapter;

    }

    /** The list stops listening while the screen is stopped; onStart builds a new one. */
    @Override
    protected void onStop() {
        super.onStop();
        mAdapter.cleanup();
    }

    /**
     * Holder for one grid card; mView is the card's root view, and each setter looks up its target
     * child view again on every call.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder{

        View mView;

        public PostViewHolder(View itemView) {
            super(itemView);

            mView = itemView;
        }

        public void setDefault(String default_images, Context applicationContext){
            ImageView mImage = (ImageView) mView.findViewById(R.id.Post_Images);
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.post_thumb);
            // Glide shows the post_thumb placeholder until the image at the given address is
            // loaded, decoded as a bitmap, and placed into Post_Images.
            Glide.with(applicationContext).asBitmap()
                    .apply(requestOptions).load(default_images)
                    .into(mImage);
        }

        public void setPrice(String price) {
            // The price text is shown in the view with id Post_Description.
            TextView mPrice = (TextView) mView.findViewById(R.id.Post_Description);
            mPrice.setText(price);
        }

        public void setTime(long time, Context applicationContext) {
        }

        public void setCategory(String category){
            // The category text goes into the card's category view, so every card in this grid
            // shows the same category as the toolbar title.
            TextView mCategory = (TextView) mView.findViewById(R.id.category);
            mCategory.setText(category);
        }


    }




}
