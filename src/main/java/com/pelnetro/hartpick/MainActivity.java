/*
 * Home screen that lists the posts of the city saved under "CurrentCity" in a two-column grid,
 * newest first, beside a horizontal category strip and a navigation drawer. The drawer shows the
 * signed-in user's name, score and photo, plus "New" markers on its items. onCreate sets up the
 * views, starts the user-profile listener and calls LoadCity, which starts the posts, empty-state
 * and badge listeners. onDestroy removes all four listeners through the fields they were stored
 * in. onStart runs after onCreate and sends the user to MapsActivity when no city is saved, so
 * LoadCity has by then already been called with "N/A". Drawer and toolbar choices open other
 * screens.
 */
package com.pelnetro.hartpick;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnetro.hartpick.Models.Posts;
import com.pelnetro.hartpick.Utils.Category;
import com.pelnetro.hartpick.Utils.CategoryAdapter;
import com.pelnetro.hartpick.Utils.MainAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private ImageButton open;
    private DrawerLayout mDrawer;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;
    private Toolbar mToolbar;
    private Button mSell;
    private DatabaseReference mDatabase;
    private MainAdapter mainAdapter;
    private RecyclerView mPosts;
    private ProgressBar mProgressBar;
    private TextView mScore, mName;
    private FirebaseAuth mAuth;
    private CircularImageView mProfile_Image;
    private CardView mNo_Posts;
    private DatabaseReference mRef;
    private DatabaseReference mUser, mBadges;
    private ValueEventListener mUserListener, mEmptyListener, mBadgeListener;
    private ChildEventListener mPostsListener;
    private RecyclerView mCategory;
    CategoryAdapter adapter;
    private FirebaseAnalytics mFirebaseAnalytics;
    private View mHeader;

    String[] catName;

    /**
     * Drawable for each category, paired by index with the entries of R.array.Category in
     * onCreate; that string array must have no more than these nine entries, or Img_Res[i] throws
     * ArrayIndexOutOfBoundsException.
     */
    int[] Img_Res = {
            R.drawable.cars,
            R.drawable.mobiles,
            R.drawable.computer,
            R.drawable.tv,
            R.drawable.camera,
            R.drawable.electronics,
            R.drawable.entartienment,
            R.drawable.books,
            R.drawable.others
    };

    /**
     * Category items built once in onCreate and handed to CategoryAdapter.
     */
    private ArrayList<Category> arrayList = new ArrayList<>();


    @Override
    protected void onStart() {
        super.onStart();
        // "N/A" is the default returned when no city has been stored; finish() closes this screen,
        // so going back from the map does not return to it.
        final SharedPreferences shared = getSharedPreferences("CurrentCity", MODE_PRIVATE);
        String city = (shared.getString("city", "N/A"));

        if (city.equals("N/A")) {
            Intent i = new Intent(MainActivity.this, MapsActivity.class);
            startActivity(i);
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mAuth = FirebaseAuth.getInstance();
        mSell = (Button) findViewById(R.id.Sell);
        mNo_Posts = (CardView) findViewById(R.id.no_Posts);
        mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar);
        mPosts = (RecyclerView) findViewById(R.id.Posts);
        // Two posts per row; the post list does not take part in nested scrolling.
        mPosts.setLayoutManager(new GridLayoutManager(this, 2));
        mPosts.setNestedScrollingEnabled(false);
        mToolbar = (Toolbar) findViewById(R.id.ToolbarMain);
        mDrawer = (DrawerLayout) findViewById(R.id.Drawer);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        setSupportActionBar(mToolbar);
        // Marks the drawer entry at position 1 as checked, selecting it by position rather than by
        // id.
        navigationView.getMenu().getItem(1).setChecked(true);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer header at index 0 holds the name, score and profile image views filled by the
        // user listener.
        mHeader = navigationView.getHeaderView(0);
        mScore = (TextView) mHeader.findViewById(R.id.Navigation_Score);
        mProfile_Image = (CircularImageView) mHeader.findViewById(R.id.Navigation_Profile_Image);
        mName = (TextView) mHeader.findViewById(R.id.Navigation_Name);

        open = (ImageButton) findViewById(R.id.drawerOpen);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawer.openDrawer(Gravity.START);
            }
        });

        // Category Recycler

        mCategory = (RecyclerView)findViewById(R.id.CategoryList);
        mCategory.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        catName = getResources().getStringArray(R.array.Category);
        // i walks both arrays in step, so entry i of catName is paired with the image at
        // Img_Res[i].
        int i = 0;
        for (String s1 : catName) {
            Category category = new Category(Img_Res[i],
                    catName[i]);
            arrayList.add(category);
            i++;
        }
        // The strip's size does not depend on its contents, so the RecyclerView can skip
        // re-measuring itself when items change.
        mCategory.setHasFixedSize(true);
        adapter = new CategoryAdapter(MainActivity.this, arrayList);
        mCategory.setAdapter(adapter);


        mSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The city is read at click time rather than in onCreate, so SellActivity gets
                // whatever city is stored when the button is pressed, passed in the "city" extra.
                final SharedPreferences shared = getSharedPreferences("CurrentCity", MODE_PRIVATE);
                String city = (shared.getString("city", "N/A"));
                Intent i = new Intent(MainActivity.this, SellActivity.class);
                i.putExtra("city", city);
                startActivity(i);

            }
        });

        mRef = FirebaseDatabase.getInstance().getReference();

        // Needs a signed-in user; with none, getCurrentUser() returns null and this line throws
        // NullPointerException.
        String user_id = mAuth.getCurrentUser().getUid();
        mUser = mRef.child("Users").child(user_id);
        // Runs once with the current value and again on each change to the user's node. When the
        // node exists, "name", "profile" and "score" must all be present, since getValue() on a
        // missing child returns null and toString() then throws.
        mUserListener = mUser.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()){

                    String name = dataSnapshot.child("name").getValue().toString();
                    String Profile_Image = dataSnapshot.child("profile").getValue().toString();
                    String score = dataSnapshot.child("score").getValue().toString();

                    mName.setText(name);
                    mScore.setText("Score: "+score);

                    RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.profile_image_thumbnail);
                    // Shows the placeholder thumbnail until the profile URL loads. The load is
                    // bound to the application context, so it is not cancelled with this screen.
                    Glide.with(getApplicationContext()).asBitmap().apply(requestOptions).load(Profile_Image).into(mProfile_Image);


                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



        final SharedPreferences preferences = getSharedPreferences("CurrentCity", MODE_PRIVATE);
        // Same preference and default as onStart; with no saved city the feed path becomes the
        // child named "N/A".
        String City = preferences.getString("city", "N/A");

        LoadCity(City);

    }

    /**
     * Posts are the direct children of the database node named after the city. The list and
     * adapter are created here, and each listener below updates them in place.
     */
    private void LoadCity(String City){


        mDatabase = FirebaseDatabase.getInstance().getReference().child(City);

        // Shared by the adapter and the listener callbacks; every change goes into this same list
        // and is followed by notifyDataSetChanged.
        final List <Posts> list = new ArrayList<>();
        mainAdapter = new MainAdapter(list,getApplicationContext());
        mPosts.setAdapter(mainAdapter);

        mPostsListener = mDatabase.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // Each new post goes to index 0, so arrival order is reversed. Existing children
                // a, b, c arriving in that order end up shown as c, b, a, and a post added later
                // appears first. The spinner is hidden as soon as any post arrives.
                Posts posts = dataSnapshot.getValue(Posts.class);
                posts.setKey(dataSnapshot.getKey());
                list.add(0, posts);

                mainAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

                // Removal is a linear search by key. Returning right after list.remove both stops
                // at the first match and leaves the for-each loop before its iterator would next
                // run on the changed list, which would otherwise throw
                // ConcurrentModificationException.
                String key = dataSnapshot.getKey();

                for (Posts p : list){

                    if (key.equals(p.getKey())){
                        list.remove(p) ;
                        mainAdapter.notifyDataSetChanged();
                        return;
                    }

                }

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // Watches the same city node to switch between feed and empty state. With no posts,
        // onChildAdded never fires, so this branch must also hide the spinner, or it would stay
        // visible.
        mEmptyListener = mDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()){

                    mNo_Posts.setVisibility(View.GONE);
                    mCategory.setVisibility(View.VISIBLE);

                } else {

                    mNo_Posts.setVisibility(View.VISIBLE);
                    mCategory.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        String user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The node notifications/Users/<uid> holds three flags. When the node exists, "payment",
        // "chat" and "notify" must all be present, or toString() throws.
        mBadges = FirebaseDatabase.getInstance().getReference().child("notifications").child("Users").child(user_id);
        mBadgeListener = mBadges.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()){

                    String payment = dataSnapshot.child("payment").getValue().toString();
                    String chat = dataSnapshot.child("chat").getValue().toString();
                    String notify = dataSnapshot.child("notify").getValue().toString();

                    // Each of the three drawer items must have an action view containing
                    // actionlayouttext; the views are looked up again on every change.
                    TextView pay = (TextView) navigationView.getMenu().findItem(R.id.navigation_payment).getActionView().findViewById(R.id.actionlayouttext);
                    TextView chats = (TextView) navigationView.getMenu().findItem(R.id.Chats).getActionView().findViewById(R.id.actionlayouttext);
                    TextView notification = (TextView) navigationView.getMenu().findItem(R.id.Notifications).getActionView().findViewById(R.id.actionlayouttext);

                    // A flag equal to "yes" shows "New" on its item; any other value clears the
                    // text.
                    if (payment.equals("yes")){

                        pay.setText("New");

                    } else {

                        pay.setText("");


                    }

                    if (chat.equals("yes")){

                        chats.setText("New");

                    } else {

                        chats.setText("");


                    }

                    if (notify.equals("yes")){

                        notification.setText("New");

                    } else {

                        notification.setText("");

                    }

                    // The chain acts as an OR: the drawer button shows drawer_new if any flag is
                    // "yes". For example, payment "no", chat "yes" gives drawer_new, and all three
                    // "no" gives the plain menu icon.
                    if (payment.equals("yes")){
                        open.setImageResource(R.drawable.drawer_new);
                    } else if (chat.equals("yes")) {

                        open.setImageResource(R.drawable.drawer_new);
                    } else if (notify.equals("yes")){

                        open.setImageResource(R.drawable.drawer_new);
                    } else {

                        open.setImageResource(R.drawable.ic_menu_black_24dp);

                    }


                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }


    /** The listeners stop with the screen, so they no longer hold it or update its views. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each listener is removed from the reference it was added to. mDatabase and mBadges are
        // only set in LoadCity, which onCreate always calls.
        mUser.removeEventListener(mUserListener);
        mDatabase.removeEventListener(mPostsListener);
        mDatabase.removeEventListener(mEmptyListener);
        mBadges.removeEventListener(mBadgeListener);
    }

    /**
     * Independent checks, one per item id; each opens its screen and closes the drawer, while Home
     * only closes the drawer. Returning false tells NavigationView not to show the tapped item as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.profile){

            Intent i = new Intent(this,ProfileActivity.class);
            startActivity(i);
            mDrawer.closeDrawer(Gravity.START);
        }

        if (id ==R.id.Home){

            mDrawer.closeDrawer(Gravity.START);
        }

        if (id ==R.id.Chats){

            Intent i = new Intent(this,Messenger.class);
            startActivity(i);
            mDrawer.closeDrawer(Gravity.START);
        }

        if (id ==R.id.navigation_payment){

            Intent i = new Intent(this,PaymentListActivity.class);
            startActivity(i);
            mDrawer.closeDrawer(Gravity.START);
        }

        if (id ==R.id.Notifications){

            Intent i = new Intent(this,NotificationActivity.class);
            startActivity(i);
            mDrawer.closeDrawer(Gravity.START);
        }

        if (id ==R.id.Help){

            Intent i = new Intent(this,HelpActivity.class);
            startActivity(i);
            mDrawer.closeDrawer(Gravity.START);

        }

        if (id ==R.id.Settings){

            Intent i = new Intent(this,SettingsActivity.class);
            startActivity(i);
            mDrawer.closeDrawer(Gravity.START);

        }

        if (id ==R.id.privacyTerms){

            Intent i = new Intent(this,PrivacyActivity.class);
            startActivity(i);
            mDrawer.closeDrawer(Gravity.START);

        }

        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.toolbar,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MapsActivity is opened here without finishing this screen. LoadCity is only called from
        // onCreate, so this screen keeps the feed it already loaded.
        int id = item.getItemId();

        if (id == R.id.search){

            Intent i = new Intent(this,SearchActivity.class);
            startActivity(i);

        }

        if (id ==R.id.locationair){

            Intent i = new Intent(this,MapsActivity.class);
            startActivity(i);
        }


        return super.onOptionsItemSelected(item);
    }


}
