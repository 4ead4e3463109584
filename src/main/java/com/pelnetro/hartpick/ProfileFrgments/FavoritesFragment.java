/*
 * Shows the signed-in user's favourite posts in a two-column grid that follows the database live.
 * The city is read from preferences when the view is made. Each onStart builds a FirebaseUI index
 * adapter whose keys come from Favorites/<uid> and whose rows are the posts with the same keys
 * under the city node, and onStop cleans that adapter up. A tap on a tile opens ViewActivity for
 * that post and city.
 */
package com.pelnetro.hartpick.ProfileFrgments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseIndexRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnetro.hartpick.Models.Posts;
import com.pelnetro.hartpick.R;
import com.pelnetro.hartpick.ViewActivity;

/**
 * Profile tab listing the signed-in user's favourite posts of the saved city, two per row: the keys
 * under Favorites/<uid> joined with the posts under the city node.
 */
public class FavoritesFragment extends Fragment {
    private View mView;
    private RecyclerView mRecyclerView;
    private TextView mNoFavorites;
    /**
     * Falls back to "N/A" when no city was ever saved, and the posts are then looked up under a
     * node of that name.
     */
    private String mCity;
    /**
     * Kept only so onStop can stop the listeners of the adapter made in the latest onStart.
     */
    private FirebaseIndexRecyclerAdapter<Posts, MyAdsFragment.PostViewHolder> mAdapter;

    public FavoritesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_favorites, container, false);
        mCity = getActivity().getSharedPreferences("CurrentCity", Context.MODE_PRIVATE).getString("city", "N/A");
        mNoFavorites = (TextView) mView.findViewById(R.id.NoFavoritesText);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.Favorites);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Needs a signed-in user, since the uid names the favourites node.
        String user = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DatabaseReference mKeys = FirebaseDatabase.getInstance().getReference().child("Favorites").child(user);
        DatabaseReference mPosts = FirebaseDatabase.getInstance().getReference().child(mCity);

        // For each key under the favourites node the adapter reads the child with the same key
        // under the city node and binds it as a Posts object.
        FirebaseIndexRecyclerAdapter<Posts, MyAdsFragment.PostViewHolder> firebaseRecyclerAdapter = new FirebaseIndexRecyclerAdapter<Posts, MyAdsFragment.PostViewHolder>(
                Posts.class,
                R.layout.content,
                MyAdsFragment.PostViewHolder.class,
                mKeys,
                mPosts
        ) {
            @Override
            protected void populateViewHolder(MyAdsFragment.PostViewHolder pPostViewHolder, Posts posts, int i) {

                // The ref's key is the post's key, captured as final for the click listener below.
                final String postKey = getRef(i).getKey();

                pPostViewHolder.setDefault(posts.getDefault_image(), getContext());
                pPostViewHolder.setPrice(posts.getPrice());
                pPostViewHolder.setCategory(posts.getCategory());
                // The empty-list text is hidden as soon as any tile is bound.
                mNoFavorites.setVisibility(View.INVISIBLE);

                pPostViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ViewActivity gets both the post key and the city, because the post lives
                        // under the city node.
                        Intent next = new Intent(getContext(), ViewActivity.class);
                        next.putExtra("postKey", postKey);
                        next.putExtra("city", mCity);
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
}
