/*
 * Robolectric tests of category browsing and title search against the fixture database. Each test
 * seeds one signed-in user and a saved city. It adds two "Cars" posts there, one by another seller
 * and one by the user, plus a "Mobiles" post there and a "Cars" post in another city, so the
 * asserted counts prove both the city filter and the category or prefix filter. A tap on another
 * seller's post must open ViewActivity, and a tap on the user's own post must open MyViewActivity.
 */
package com.pelnetro.hartpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A category's posts and search: each lists just the matching posts of the city and a tap opens
 * the owner's or the buyer's view.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryAndSearchTest {

    private String mUid;
    private String mBike;
    private String mMine;

    /**
     * The user's own post gets the signed-up uid as its owner, which is what must send its tap to
     * MyViewActivity.
     */
    private void city() {
        mUid = Fixtures.signUp("ann@example.com", "Ann");
        Fixtures.saveCity("Lagos");
        mBike = Fixtures.post("Lagos", "seller", "Bike", "Cars", 1000);
        mMine = Fixtures.post("Lagos", mUid, "Bicycle", "Cars", 2000);
        Fixtures.post("Lagos", "seller", "Phone", "Mobiles", 3000);
        Fixtures.post("Abuja", "seller", "Bitumen", "Cars", 4000);
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Clicks the row at the given position and returns the intent of the activity that the click
     * started, or null if none was started.
     */
    private static Intent open(Activity activity, RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Fixtures.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aCategoryListsItsPostsOfTheCityAndOpensThem() {
        city();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixtures.idle();
        // Position 0 of the home category strip must be "Cars", and its intent must pass the saved
        // city along.
        list(home, R.id.CategoryList).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals("Cars", category.getStringExtra("name"));
        assertEquals("Lagos", category.getStringExtra("city"));

        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(CategoryActivity.class, category).setup().get();
        Fixtures.idle();
        assertEquals("Cars", activity.getSupportActionBar().getTitle().toString());
        RecyclerView posts = list(activity, R.id.CategoryList);
        // Two of the four posts remain, because the "Mobiles" post and the other city's post are
        // filtered out; the other seller's post is expected at position 0 and the user's post at
        // 1.
        assertEquals(2, posts.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.empty).getVisibility());
        ImageView picture = posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.Post_Images);
        assertEquals(R.drawable.post_thumb, shadowOf(picture.getDrawable()).getCreatedFromResId());

        Intent theirs = open(activity, posts, 0);
        assertEquals(ViewActivity.class.getName(), theirs.getComponent().getClassName());
        assertEquals(mBike, theirs.getStringExtra("postKey"));
        Intent mine = open(activity, posts, 1);
        assertEquals(MyViewActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(mMine, mine.getStringExtra("postKey"));
    }

    @Test
    public void searchListsTheCityPostsWhoseTitleStartsWithTheText() {
        city();
        Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.Search);
        RecyclerView results = list(activity, R.id.SearchList);

        search.setText("Bi");
        Fixtures.idle();
        // The prefix "Bi" matches the city's "Bike" and "Bicycle" but not "Bitumen" from the other
        // city, and "Bicycle" is expected first.
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("Bicycle", ((TextView) results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.search_text).getVisibility());

        search.setText("Bik");
        Fixtures.idle();
        // Extending the prefix to "Bik" leaves only the other seller's post.
        assertEquals(1, results.getAdapter().getItemCount());
        Intent theirs = open(activity, results, 0);
        assertEquals(ViewActivity.class.getName(), theirs.getComponent().getClassName());
        assertEquals(mBike, theirs.getStringExtra("postKey"));

        // "Bicy" leaves only the user's own post, so tapping it must open MyViewActivity.
        search.setText("Bicy");
        Fixtures.idle();
        Intent mine = open(activity, results, 0);
        assertEquals(MyViewActivity.class.getName(), mine.getComponent().getClassName());

        Activity myView = Robolectric.buildActivity(MyViewActivity.class, mine).setup().get();
        Fixtures.idle();
        // Deleting the post from MyViewActivity must close only that screen: the search screen
        // stays open and starts nothing.
        PostViewTest.delete(myView, 0);
        assertTrue(myView.isFinishing());
        assertFalse(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
