/*
 * Shows posts as tiles with price, category and image, and sends a tapped post to a screen chosen
 * by who owns it. A tap reads the post once from the city node saved in preferences. The owner
 * goes to MyViewActivity; anyone else is first recorded under the post's view node and then sent
 * to ViewActivity. Both screens receive the post id, the owner's uid and the city as extras.
 */
package com.pelnetro.hartpick.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnetro.hartpick.Models.Posts;
import com.pelnetro.hartpick.MyViewActivity;
import com.pelnetro.hartpick.R;
import com.pelnetro.hartpick.ViewActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Posts> list = new ArrayList<>();
    Context context;

    public MainAdapter(List<Posts> list, Context context) {
        // Keeps the caller's list itself, and getItemCount reads its size each time, so items
        // added to it appear after the adapter is notified.
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this ViewHolder type.
        final ViewHolder viewHolder = (ViewHolder) holder;
        final Posts posts = list.get(position);

        viewHolder.mPrice.setText(posts.getPrice());
        viewHolder.mCat.setText(posts.getCategory());

        // A new listener is set on each bind, replacing the one left from the row's previous post.
        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences prefs = context.getSharedPreferences("CurrentCity", Context.MODE_PRIVATE);
                // Final so the inner listeners can use it; "N/A" when no city has been saved.
                final String city = prefs.getString("city", "N/A");


                // The path is city/postId, read once per tap rather than kept live.
                DatabaseReference mRef = FirebaseDatabase.getInstance().getReference().child(city).child(posts.getPost_id());
                // One read of the post per tap.
                mRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // When the post no longer exists, the tap does nothing.
                        if(dataSnapshot.exists()){
                            // The owner's uid is read from the stored post, not from the list
                            // item.
                            final String uid=dataSnapshot.child("uid").getValue().toString();
                            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                            String user=firebaseAuth.getCurrentUser().getUid();

                            // Example: a stored uid equal to the signed-in id opens
                            // MyViewActivity; any other uid takes the viewer path.
                            if(uid.equals(user)){
                                Intent intent = new Intent(context, MyViewActivity.class);
                                intent.putExtra("postKey", posts.getPost_id());
                                intent.putExtra("user_id", uid);
                                intent.putExtra("city",city);
                                // NEW_TASK is set because the context may not be an activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }else {
                                // Writes "yes" at city/postId/view/<viewer uid>. Tapping again
                                // rewrites the same value, so each viewer appears once.
                                mRef.child("view").child(user).setValue("yes").addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // The viewer screen opens only after the write succeeds;
                                        // if the write fails, the user stays on the list.
                                        if(task.isSuccessful()){
                                            Intent intent = new Intent(context, ViewActivity.class);
                                            intent.putExtra("postKey", posts.getPost_id());
                                            intent.putExtra("user_id", uid);
                                            intent.putExtra("city",city);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        }
                                    }
                                });

                            }

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });


        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.post_thumb);
        // The placeholder shows until the post's default image loads.
        Glide.with(context).asBitmap().apply(requestOptions).load(posts.getDefault_image()).into(viewHolder.imageView);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks each view up once, when the holder is created, so binding does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private ImageView imageView;
        private TextView mPrice;
        private TextView mCat;


        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            imageView = (ImageView) mView.findViewById(R.id.Post_Images);
            mPrice = (TextView) mView.findViewById(R.id.Post_Description);
            mCat = (TextView) mView.findViewById(R.id.category);
        }
    }
}
