/*
 * Shows the signed-in user's own posts for the city saved in preferences, as a live two-column
 * grid. onCreateView inflates the views and resolves the city node. onStart builds a query on that
 * node, filtered by the user's uid, and attaches a FirebaseUI adapter; onStop releases that
 * adapter. The progress bar and the "not listed" text stay as the layout sets them until the first
 * post is bound, and then both are hidden. Tapping a post opens MyViewActivity with the post's
 * key.
 */
package com.pelnetro.hartpick.ProfileFrgments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnetro.hartpick.Models.Posts;
import com.pelnetro.hartpick.MyViewActivity;
import com.pelnetro.hartpick.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

public class MyAdsFragment extends Fragment {
    private View mView;
    private RecyclerView mRecyclerView;
    private DatabaseReference mRef;
    private TextView mNotListed;
    private ProgressBar mBar;
    private Query query;
    /**
     * Holds the adapter built in onStart so that onStop can release it.
     */
    private FirebaseRecyclerAdapter<Posts, PostViewHolder> mAdapter;

    public MyAdsFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_my_ads, container, false);

        mBar= (ProgressBar)mView.findViewById(R.id.Bar);

        SharedPreferences prefs = getActivity().getSharedPreferences("CurrentCity", Context.MODE_PRIVATE);
        // "N/A" is used as the node name when no city has been saved.
        String city = prefs.getString("city", "N/A");

        // The city node's children are the posts; their keys are passed on as postKey.
        mRef = FirebaseDatabase.getInstance().getReference().child(city);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.MyAds);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        mNotListed= (TextView)mView.findViewById(R.id.NotListedText);

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Needs a signed-in user. With none, getCurrentUser returns null and this call throws.
        String user = auth.getCurrentUser().getUid();

        // orderByChild together with equalTo keeps only the posts whose uid child equals the
        // current user's id.
        query = mRef.orderByChild("uid").equalTo(user);

        // A new adapter is built on each start, because onStop cleans up the previous one.
        FirebaseRecyclerAdapter<Posts, PostViewHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Posts, PostViewHolder>(
                Posts.class,
                R.layout.content,
                PostViewHolder.class,
                query
        ) {
            @Override
            protected void populateViewHolder(PostViewHolder pPostViewHolder, final Posts posts, final int i) {



                // The database key of this row's snapshot, captured for the click handler.
                final String postKey = getRef(i).getKey();

                pPostViewHolder.setDefault(posts.getDefault_image(),getContext());
                pPostViewHolder.setPrice(posts.getPrice());
                pPostViewHolder.setCategory(posts.getCategory());
                pPostViewHolder.setTime(posts.getTime(), getContext());

                // Runs only once a row binds, so when there are no matching posts these views stay
                // as the layout set them.
                mNotListed.setVisibility(View.INVISIBLE);
                mBar.setVisibility(View.INVISIBLE);

                pPostViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The city here comes from the hosting activity's intent extra, not from
                        // preferences.
                        String city = getActivity().getIntent().getStringExtra("city");
                        Intent next = new Intent(getContext(), MyViewActivity.class);
                        next.putExtra("postKey", postKey);
                        next.putExtra("city", city);
                        startActivity(next);
                    }
                });
            }
        };
        mRecyclerView.setAdapter(firebaseRecyclerAdapter);
        mAdapter = firebaseRecyclerAdapter;
    }

    /** The list stops listening while the screen is stopped; onStart builds a new one. */
    @Override
    public void onStop() {
        super.onStop();
        mAdapter.cleanup();
    }

    /**
     * FirebaseUI creates this holder by reflection from the class passed to it, so it must be
     * public and static and take a View.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        View mView;

        public PostViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        public void setDefault(String default_images, Context ctx) {
            ImageView post_images = (ImageView) mView.findViewById(R.id.Post_Images);
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.post_thumb);
            // Glide shows the placeholder until the image at the given address loads as a bitmap.
            Glide.with(ctx).asBitmap().apply(requestOptions).load(default_images).into(post_images);
        }

        public void setPrice(String price) {
            TextView mPrice = (TextView) mView.findViewById(R.id.Post_Description);
            mPrice.setText(price);
        }

        public void setCategory(String category) {
            TextView mCategory = (TextView) mView.findViewById(R.id.category);
            mCategory.setText(category);
        }

        public void setTime(long time, Context ctx) {
        }


    }

}
