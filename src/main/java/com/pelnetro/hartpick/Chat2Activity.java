/*
 * Runs a one-to-one chat between the signed-in user and the user named by the user_id extra, about
 * the post at city/postKey. onCreate attaches three live listeners: one on Users/user_id for the
 * header name and photo, one on the post for its title, price and image, and one on the pair's
 * message list that appends each message to the adapter's list. Send writes each message to both
 * users' copies in one multi-path update. Only after that succeeds does it record a notification
 * entry and the chat index, first the sender's entry under Seller and then the recipient's under
 * Buyer. onDestroy removes the three listeners.
 */
package com.pelnetro.hartpick;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnetro.hartpick.Models.Messages;
import com.pelnetro.hartpick.Utils.MessengerAdapter;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Chat2Activity extends AppCompatActivity {

    private ImageView mPost_Image;
    private CircularImageView mProfile;
    private TextView mDisplayName,mDisplayTilte,mDisplayPrice;
    private String user_id,postKey;
    private DatabaseReference mDatabase,mInfoDatabase;
    private Toolbar mToolbar;
    private FloatingActionButton mSend;
    private EditText mMessegeText;
    private RecyclerView mRecyclerView;
    private MessengerAdapter adapter;
    /**
     * Backing list shared with MessengerAdapter; only the message listener adds to it, and nothing
     * in this screen removes from it.
     */
    private ArrayList<Messages> messagesArrayList = new ArrayList<>();
    private DatabaseReference mMessages;
    private ValueEventListener mInfoListener, mPostListener;
    private ChildEventListener mMessagesListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat2);
        FirebaseCrash.log("Activity created");


        user_id = getIntent().getStringExtra("user_id");
        postKey = getIntent().getStringExtra("postKey");
        String city = getIntent().getStringExtra("city");
        // Both references are kept synced, so the client holds a local copy of the other user's
        // record and of the post while the app runs.
        mInfoDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child(user_id);
        mInfoDatabase.keepSynced(true);
        // The post lives at city/postKey, so both the city and postKey extras must be present for
        // the header to load.
        mDatabase = FirebaseDatabase.getInstance().getReference().child(city).child(postKey);
        mDatabase.keepSynced(true);

        //adapter and recyclerview
        mRecyclerView = (RecyclerView) findViewById(R.id.Chat_List);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads messagesArrayList directly, so a message appears on screen when it is
        // added to the list and notifyDataSetChanged is called.
        adapter = new MessengerAdapter(messagesArrayList,getApplicationContext());
        mRecyclerView.setAdapter(adapter);

        //button
        mSend = findViewById(R.id.send);
        mMessegeText = findViewById(R.id.messegeText);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected; text made only of spaces, such as "  ", is not
                // empty and is sent as typed.
                if (!mMessegeText.getText().toString().isEmpty()){
                    Send();
                }
            }
        });

        //detail toolbar
        mToolbar = findViewById(R.id.Toolbar_Chat);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_keyboard_backspace_white_24dp);
        // SRC_ATOP paints white over the arrow's opaque pixels, so the back icon turns white and
        // keeps its shape.
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        //chat objects
        mProfile = findViewById(R.id.Seller_Profile);
        mPost_Image = findViewById(R.id.post_Image);
        mDisplayName = findViewById(R.id.Seller_Name);
        mDisplayTilte = findViewById(R.id.post_Name);
        mDisplayPrice = findViewById(R.id.post_price);

        //loading the name of the seller
        mInfoListener = mInfoDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Runs on attach and on every change to the other user's record, so the header
                // always shows their current name and profile picture.
                String mDisplay_name = dataSnapshot.child("name").getValue().toString();
                String mDisplay_Thumb = dataSnapshot.child("profile").getValue().toString();

                //setting profile image
                Glide.with(getApplicationContext()).asBitmap()
                        .load(mDisplay_Thumb).into(mProfile);

                //passing the name to chat display
                mDisplayName.setText(mDisplay_name);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //loading the post image
        mPostListener = mDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A post deleted, or left without one of these fields, while the chat is open
                // leaves the header as it was.
                if (!dataSnapshot.hasChild("title") || !dataSnapshot.hasChild("price") || !dataSnapshot.hasChild("default_image")) {
                    return;
                }

                //converting the vars
                String title = dataSnapshot.child("title").getValue().toString();
                String price = dataSnapshot.child("price").getValue().toString();
                String default_image = dataSnapshot.child("default_image").getValue().toString();

                    //setting the image of the post
                    Glide.with(getApplicationContext()).asBitmap()
                            .load(default_image).into(mPost_Image);

                //setting the title and price
                mDisplayTilte.setText(title);
                mDisplayPrice.setText(price);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The message listener is attached last, after the views and adapter it updates are ready.
        loadMesseges();

    }


    private void loadMesseges() {

        DatabaseReference mRoot = FirebaseDatabase.getInstance().getReference();
        // Needs a signed-in user; their uid is the first key of the message path.
        String mCurrentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        //fetching messeges
        mMessages = mRoot.child("messages")
                .child(mCurrentUid)
                .child(user_id);
        mMessagesListener = mMessages
                .addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        // onChildAdded fires once for each message already stored and then once
                        // for each new one, in key order, so the list follows the order of the
                        // push keys.
                        Messages messages = dataSnapshot.getValue(Messages.class);
                        messagesArrayList.add(messages);
                        adapter.notifyDataSetChanged();
                        // Scrolling to size minus one keeps the newest message in view; with three
                        // messages it scrolls to position 2.
                        mRecyclerView.scrollToPosition(messagesArrayList.size() - 1);
                    }

                    // Changes, removals and moves are ignored here, so the list only grows while
                    // the screen is open.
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

    }

    private void Send () {
        final String messege = mMessegeText.getText().toString();
        String user = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Each user keeps a copy of the conversation under their own uid; for sender u1 and
        // recipient u2 these are messages/u1/u2 and messages/u2/u1.
        String Buyer = "messages/" + user + "/" + user_id;
        String Seller = "messages/" + user_id + "/" + user;

        //path to save messeges
        final DatabaseReference mData = FirebaseDatabase.getInstance().getReference();
        // push() here only creates a new unique, time-ordered key on the client; nothing is
        // written at this reference, and the key names the message in both copies.
        DatabaseReference messege_Push = mData.child("messeges").child(user).child(user_id).push();
        final String messege_id = messege_Push.getKey();

        //passing the values
        Map messageMap = new HashMap();
        messageMap.put("message", messege);
        messageMap.put("seen", false);
        messageMap.put("type", "text");
        // ServerValue.TIMESTAMP is replaced by the server's time in milliseconds when the write is
        // applied, so both copies carry the same time value.
        messageMap.put("time", ServerValue.TIMESTAMP);
        messageMap.put("from", user);
        messageMap.put("to", user_id);

        //uploading
        Map messageUserMap = new HashMap();
        // With key k the map holds messages/u1/u2/k and messages/u2/u1/k; updateChildren applies
        // both paths as one update, so both copies are written together or neither is.
        messageUserMap.put(Buyer + "/" + messege_id, messageMap);
        messageUserMap.put(Seller + "/" + messege_id, messageMap);


        //notifications
        DatabaseReference mNotifications = FirebaseDatabase.getInstance().getReference().child("notifications");
        // The recipient's chat flag becomes yes and the sender's becomes no; these writes are
        // issued before the message update and do not wait for its result.
        mNotifications.child("Users").child(user_id).child("chat").setValue("yes");
        mNotifications.child("Users").child(user).child("chat").setValue("no");

        mData.updateChildren(messageUserMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                    // A failed write keeps the typed text, and nothing else is written.
                    if (databaseError != null) {
                        Toast.makeText(Chat2Activity.this, "Error please try again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The field is cleared only after the server has accepted both copies.
                    mMessegeText.setText("");

                    //saving this for notifications
                    final DatabaseReference mChats =  FirebaseDatabase.getInstance().getReference().child("Chats");
                    // Each successful send adds one new entry under notifications/user_chats
                    // naming the recipient.
                    FirebaseDatabase.getInstance().getReference().child("notifications").child("user_chats").push().child("to").setValue(user_id);

                //path to store chat
                    String city = getSharedPreferences("CurrentCity",MODE_PRIVATE).getString("city","N/A");
                    // image and title come from the launching intent and are stored in both index
                    // entries as given.
                    String image = getIntent().getStringExtra("image");
                    String title = getIntent().getStringExtra("title");
                //saving this for the seller
                    HashMap chatAddMap = new HashMap();
                    chatAddMap.put("postId", postKey);
                    chatAddMap.put("seen",true);
                    chatAddMap.put("image",image);
                    chatAddMap.put("title",title);
                    chatAddMap.put("city",city);
                    // The sender's entry, Chats/Seller/user/user_id, is marked seen; the
                    // recipient's Buyer entry is written only after this write succeeds.
                    mChats.child("Seller").child(user).child(user_id).setValue(chatAddMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        //saving this for the buyer
                            {
                                HashMap chatMap = new HashMap();
                                chatMap.put("postId", postKey);
                                chatMap.put("seen",false);
                                chatMap.put("image",image);
                                chatMap.put("title",title);
                                chatMap.put("city",city);
                                // The recipient's entry, Chats/Buyer/user_id/user, is marked
                                // unseen, so the chat shows as new on their side.
                                mChats.child("Buyer").child(user_id).child(user).setValue(chatMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                    }
                                });
                            }
                        }
                    });

            }
        });

    }

    /** The listeners stop with the screen, so they no longer update its views. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInfoDatabase.removeEventListener(mInfoListener);
        mDatabase.removeEventListener(mPostListener);
        mMessages.removeEventListener(mMessagesListener);
    }
}
