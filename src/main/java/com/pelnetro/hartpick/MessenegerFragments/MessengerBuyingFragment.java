/*
 * Lists the signed-in user's chats as buyer. The adapter built in onStart watches
 * Chats/Buyer/{uid}, and each child key there is the uid of the other user. For each row,
 * populateViewHolder reads that chat entry for post id, image, title and city, then the 'seen'
 * flag, then the other user's name from Users. onCreateView must run first, because it sets the
 * references and empty-state views that the adapter callbacks use, and onStop releases the
 * adapter. Tapping a row opens ChatsActivity with the chat details; long-pressing offers to delete
 * the chat and both message threads.
 */
package com.pelnetro.hartpick.MessenegerFragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnetro.hartpick.ChatsActivity;
import com.pelnetro.hartpick.Models.Posts;
import com.pelnetro.hartpick.R;
import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mikhaellopez.circularimageview.CircularImageView;

public class MessengerBuyingFragment extends Fragment {
    private RecyclerView mRecyclerView;
    /**
     * Points at Chats/Buyer/{current uid}; each child key is the uid of the user the chat is with,
     * and the adapter shows one row per child.
     */
    private DatabaseReference mRef;
    /**
     * Root of the user profiles, looked up per row by the other user's uid to show their name.
     */
    private DatabaseReference mUsers;
    private View mView;
    /**
     * Together with mText, this is the empty-list placeholder; it is hidden once any row's chat
     * entry is read with data.
     */
    private ImageView mImageView;
    private TextView mText;
    /**
     * Kept so that onStop can call cleanup on the adapter that the latest onStart created.
     */
    private FirebaseRecyclerAdapter<Posts, PostViewHolder> mAdapter;
    public MessengerBuyingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView =  inflater.inflate(R.layout.fragment_messenger_buying, container, false);
        mImageView = (ImageView) mView.findViewById(R.id.chatIm);
        mText = (TextView) mView.findViewById(R.id.chatImA);
        mRecyclerView = (RecyclerView)mView.findViewById(R.id.BuyingList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A signed-in user is a precondition here, because getCurrentUser() is dereferenced
        // directly.
        String user = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mRef = FirebaseDatabase.getInstance().getReference().child("Chats").child("Buyer").child(user);
        // keepSynced keeps these nodes cached locally and refreshed, so the per-row single-value
        // reads can be answered from the local copy.
        mRef.keepSynced(true);
        mUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mUsers.keepSynced(true);
        return mView;



    }
    @Override
    public void onStart(){
        super.onStart();
        // A new adapter is built on each start, listening on mRef; the row fields below are read
        // from raw snapshots rather than from the mapped Posts value.
        FirebaseRecyclerAdapter<Posts, MessengerBuyingFragment.PostViewHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Posts, MessengerBuyingFragment.PostViewHolder>
                (Posts.class,
                        R.layout.chat_list,
                        MessengerBuyingFragment.PostViewHolder.class,
                        mRef) {
            @Override
            protected void populateViewHolder(final MessengerBuyingFragment.PostViewHolder pPostViewHolder, Posts posts, int position) {
                // The child key is the other user's uid; it keys the Users lookup, the click
                // extras and every path removed on delete.
                final String list_user_id = getRef(position).getKey();
                final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                DatabaseReference mChat = FirebaseDatabase.getInstance().getReference().child("Chats").child("Buyer").child(uid).child(list_user_id);
                // Single reads: the adapter binds the row again whenever its chat entry changes.
                mChat.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            final String postId = dataSnapshot.child("postId").getValue().toString();
                            final String image = dataSnapshot.child("image").getValue().toString();
                            final String title = dataSnapshot.child("title").getValue().toString();
                            final String city = dataSnapshot.child("city").getValue().toString();
                            // This second single read of the same node runs only after the first
                            // one returned data, and it supplies the 'seen' flag that drives the
                            // New badge.
                            mChat.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // The chat node may have been deleted meanwhile
                                    Object seen = dataSnapshot.child("seen").getValue();
                                    if(seen != null){
                                        pPostViewHolder.setCountSeen(seen.toString());
                                    }


                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        // The listener is attached inside this callback, after the post id, city,
                        // image and title it passes are known; these five extras are what
                        // ChatsActivity receives.
                        pPostViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent chatIntent = new Intent(MessengerBuyingFragment.this.getContext(), ChatsActivity.class);
                                chatIntent.putExtra("postKey", postId);
                                chatIntent.putExtra("user_id", list_user_id);
                                chatIntent.putExtra("city", city);
                                chatIntent.putExtra("image", image);
                                chatIntent.putExtra("title", title);
                                startActivity(chatIntent);
                            }
                        });

                            pPostViewHolder.setTitle(title);
                            pPostViewHolder.setProfile(image,pPostViewHolder.itemView.getContext().getApplicationContext());
                            // Any row bound with data hides the empty-state placeholder.
                            mImageView.setVisibility(View.GONE);
                            mText.setVisibility(View.GONE);

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // The name lookup is issued alongside the chat read, and the other user's 'name'
                // field becomes the row's display name.
                mUsers.child(list_user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String sellername = dataSnapshot.child("name").getValue().toString();
                        pPostViewHolder.setDisplaySellerName(sellername);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


                // Returning true below consumes the long press, so the click listener does not
                // also open the chat.
                pPostViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // There is a single option, so 0 is the only index the dialog can report.
                        final CharSequence[] options = {"Yes"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(MessengerBuyingFragment.this.getContext());
                        builder.setTitle("Delete Chat For Everyone");
                        builder.setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if(which == 0){
                                    String user = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                    // The chat is stored under Buyer/{me}/{other} and mirrored
                                    // under Seller/{other}/{me}, and messages are kept under both
                                    // uid orders, so all four paths are built.
                                    DatabaseReference mBuyerChat = FirebaseDatabase.getInstance().getReference().child("Chats").child("Buyer").child(user).child(list_user_id);
                                    DatabaseReference mSellerChat = FirebaseDatabase.getInstance().getReference().child("Chats").child("Seller").child(list_user_id).child(user);
                                    DatabaseReference mMess1 = FirebaseDatabase.getInstance().getReference().child("messages").child(list_user_id).child(user);
                                    DatabaseReference mMess2 = FirebaseDatabase.getInstance().getReference().child("messages").child(user).child(list_user_id);
                                    // Each removal is a separate write; removing this Buyer entry
                                    // is what makes the adapter drop the row.
                                    mBuyerChat.removeValue();
                                    mSellerChat.removeValue();
                                    mMess1.removeValue();
                                    mMess2.removeValue();

                                }

                            }
                        });
                        builder.show();
                        return true;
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
     * Row view holder; each setter looks up its target view inside the row by id on every call.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        View mView;

        public PostViewHolder(View itemView) {
            super(itemView);
            mView = itemView;




        }
        public void setDisplaySellerName(String sellername){
            TextView mName = (TextView) mView.findViewById(R.id.DisplName);
            mName.setText(sellername);

        }

        public void setProfile(String image, Context context) {

            CircularImageView roundedImageView = (CircularImageView) mView.findViewById(R.id.image);
            // Glide loads the image URL as a bitmap into the circular view; the application
            // context it receives ties the load to the app rather than to this fragment.
            Glide.with(context).asBitmap().load(image).into(roundedImageView);

        }
        public void setTitle(String title){
            TextView mTitle = (TextView) mView.findViewById(R.id.distitle);
            mTitle.setText(title);
        }
        public void setCountSeen(String seen){
            final Button mCountB = (Button)mView.findViewById(R.id.countSeen);
            // The value "false" shows the New badge; any other value hides it with INVISIBLE,
            // which keeps its layout space so the row height does not change.
            if(seen.equals("false")){
                mCountB.setVisibility(View.VISIBLE);
                mCountB.setText("New");

            }else{
                mCountB.setVisibility(View.INVISIBLE);
            }
        }



    }
}
