/*
 * Searches the current city's posts by title as the user types, lists matches, and opens the one
 * tapped. The saved city in "CurrentCity" preferences names the top-level database node that holds
 * the posts. Each text change calls Search, which builds a title-prefix query and a new
 * FirebaseRecyclerAdapter that binds rows through PostViewHolder and hides the empty-state views
 * once a row is bound. A tap reads the post's uid once and opens MyViewActivity when it matches
 * the signed-in user, otherwise ViewActivity, passing the post key, city and owner id in both
 * cases.
 */
package com.pelnetro.hartpick;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnetro.hartpick.Models.Posts;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class SearchActivity extends AppCompatActivity {

    private EditText mSearch;
    private Toolbar mToolbar;
    private DatabaseReference mRef;
    private RecyclerView mRecyclerView;
    /**
     * Replaced by every call to Search; only the latest query feeds the list.
     */
    private Query query;
    private ImageView mSearchImage;
    private TextView mSearch_Text;
    /**
     * Kept so the previous adapter can be cleaned up at the next search and in onDestroy; stays
     * null until Search first runs.
     */
    private FirebaseRecyclerAdapter<Posts, PostViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mSearch_Text = (TextView)findViewById(R.id.search_text);
        mSearchImage = (ImageView)findViewById(R.id.search_image);

        SharedPreferences mSharedPreference = getSharedPreferences("CurrentCity",MODE_PRIVATE);
        String city = mSharedPreference.getString("city","N/A");

        // Posts live under a node named after the city, so a user with no saved city queries the
        // "N/A" node.
        mRef = FirebaseDatabase.getInstance().getReference().child(city);
        mToolbar = (Toolbar) findViewById(R.id.ToolbarSearch);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSearch = (EditText)findViewById(R.id.search);
        mRecyclerView = (RecyclerView)findViewById(R.id.SearchList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mSearch = (EditText)findViewById(R.id.Search);

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String search = mSearch.getText().toString().trim();
                // Runs after every edit, so each typed or deleted character rebuilds the query and
                // the adapter.
                Search(search);

            }
        });

    }

    private void Search(String search) {
        // Prefix match on the post title
        query = mRef.orderByChild("title").startAt(search).endAt(search + "\uf8ff");

        // A new adapter is built for each search and replaces the previous one on the list, which
        // stops listening. The empty state shows until a result row is bound.
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
        mSearch_Text.setVisibility(View.VISIBLE);
        mSearchImage.setVisibility(View.VISIBLE);
        // The adapter is given the model class, the row layout, the holder class and the query; it
        // builds PostViewHolder from its class and binds each matching post through
        // populateViewHolder.
        FirebaseRecyclerAdapter<Posts,PostViewHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Posts, PostViewHolder>(
                Posts.class
                ,R.layout.search
                ,PostViewHolder.class
                ,query) {
            @Override
            protected void populateViewHolder(PostViewHolder pPostViewHolder, Posts posts, int position) {

                // The post's key under the city node; final so the click listener can pass it on.
                final String postKey = getRef(position).getKey();
                pPostViewHolder.setDefault(posts.getDefault_image(),getApplicationContext());
                pPostViewHolder.setPrice(posts.getPrice());
                pPostViewHolder.setTitle(posts.getTitle());

                // The first bound row hides the empty-state text and image, and only a later call
                // to Search shows them again.
                mSearch_Text.setVisibility(View.GONE);
                mSearchImage.setVisibility(View.GONE);

                pPostViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The city is read again at tap time, not taken from the one used to build
                        // mRef.
                        final String city = getSharedPreferences("CurrentCity",MODE_PRIVATE).getString("city","N/A");

                        DatabaseReference mRefrence = FirebaseDatabase.getInstance().getReference().child(city)
                                .child(postKey);

                        // A one-time read of the post; no listener remains attached after it
                        // answers.
                        mRefrence.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                String uid = dataSnapshot.child("uid").getValue().toString();
                                String user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();

                                // Owner check: the post's stored uid compared with the signed-in
                                // user's uid decides between MyViewActivity and ViewActivity.
                                if(uid.equals(user_id)){
                                    Intent intent = new Intent(SearchActivity.this,MyViewActivity.class);
                                    intent.putExtra("postKey",postKey);
                                    intent.putExtra("city",city);
                                    intent.putExtra("user_id",uid);
                                    startActivity(intent);
                                }
                                else{
                                    Intent intent = new Intent(SearchActivity.this,ViewActivity.class);
                                    intent.putExtra("postKey",postKey);
                                    intent.putExtra("city",city);
                                    intent.putExtra("user_id",uid);
                                    startActivity(intent);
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
        // Setting the new adapter on the list detaches the previous one from the view.
        mRecyclerView.setAdapter(firebaseRecyclerAdapter);
        mAdapter = firebaseRecyclerAdapter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the user left without typing, because Search never ran.
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
    }

    /**
     * Static so the adapter can build it from its class using only the View constructor, with no
     * outer activity instance.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder{

        View mView;
        public PostViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        /**
         * Loads the post's default image URL into the row's SearchImage, showing posts_background
         * until it arrives.
         */
        public void setDefault(String default_images, Context applicationContext) {

            ImageView mImage = (ImageView)mView.findViewById(R.id.SearchImage);
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.posts_background);
            Glide.with(applicationContext).asBitmap()
                    .apply(requestOptions)
                    .load(default_images)
                    .into(mImage);

        }

        public void setPrice(String price) {

            // Looked up again on every bind, since the holder keeps only the row's root view.
            TextView mPrice = (TextView)mView.findViewById(R.id.price);
            mPrice.setText(price);
        }

        public void setTitle(String title) {

            TextView mTitle  = (TextView)mView.findViewById(R.id.title);
            mTitle.setText(title);

        }
    }

}
