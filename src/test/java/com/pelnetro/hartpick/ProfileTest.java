/*
 * Checks ProfileActivity against a fixed set of data: profile() signs up, saves Lagos, writes one
 * post for the user and two for "seller", stars the seller's Phone, then builds the screen and
 * idles. The fields keep the uid and post keys that profile() creates so the tests can compare
 * intents and database paths. menu() opens the options dialog from the toolbar's settings item,
 * whose list item 0 picks a photo and item 1 opens settings.
 */
package com.pelnetro.hartpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The profile with its photo change, the My Ads tab and the Favorites tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Filled by profile(); JUnit makes a new instance per test, so a test must call profile()
     * before reading them.
     */
    private String mUid;
    private String mMine;
    private String mTheirs;

    private Activity profile() {
        mUid = Fixtures.signUp("ann@example.com", "Ann");
        Fixtures.saveCity("Lagos");
        mMine = Fixtures.post("Lagos", mUid, "Bike", "Cars", 1000);
        mTheirs = Fixtures.post("Lagos", "seller", "Phone", "Mobiles", 2000);
        Fixtures.post("Lagos", "seller", "Lamp", "Others", 3000);
        Fixtures.db().child("Favorites").child(mUid).child(mTheirs).child("postId").setValue(mTheirs);
        Activity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Fixtures.idle();
        return activity;
    }

    private static AlertDialog menu(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.Profile_Settings);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void profileShowsTheUserAndChangesThePhotoOrOpensSettings() throws Exception {
        Activity activity = profile();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.Profile_Name)).getText().toString());
        assertEquals("Lagos", ((TextView) activity.findViewById(R.id.Profile_City)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.Profile_TabLayout);
        assertEquals("My Ads", tabs.getTabAt(0).getText().toString());
        assertEquals("Favorites", tabs.getTabAt(1).getText().toString());

        // Item 1 of the options dialog starts SettingsActivity.
        menu(activity).getListView().performItemClick(null, 1, 1);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        menu(activity).getListView().performItemClick(null, 0, 0);
        // Item 0 starts a GET_CONTENT request for a result; answering it with a file URI starts
        // the photo upload.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = new File(Fixtures.app().getCacheDir(), "me.png");
        Files.write(photo.toPath(), "me".getBytes());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload finishes off the main thread, so waitFor polls for the toast, giving up after
        // 250 rounds of 20 ms, about 5 seconds, before the next assertion reports it.
        Fixtures.waitFor(() -> "Updated Profile Photo+".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Updated Profile Photo+", ShadowToast.getTextOfLatestToast());
        // The profile field, "none" after signUp, now holds an address whose path is a readable
        // file ending in Profile_Images/uid/me.png with the picked bytes "me".
        String address = (String) Fixtures.read(Fixtures.db().child("Users").child(mUid).child("profile"));
        File stored = new File(Uri.parse(address).getPath());
        assertTrue(stored.getPath().endsWith("Profile_Images/" + mUid + "/me.png"));
        assertEquals("me", new String(Files.readAllBytes(stored.toPath())));
    }

    private static RecyclerView tab(Activity activity, int list) {
        return activity.findViewById(list);
    }

    /**
     * My Ads lists 1 post, the user's own Bike, and tapping it opens MyViewActivity with its key.
     * Favorites lists only the starred Phone, not the unstarred Lamp, and tapping it opens
     * ViewActivity with the key and city. Removing the star from the database empties the list
     * while it is open.
     */
    @Test
    public void myAdsListsTheUsersPostsAndFavoritesTheStarredOnes() {
        Activity activity = profile();
        RecyclerView ads = tab(activity, R.id.MyAds);
        assertEquals(1, ads.getAdapter().getItemCount());
        ads.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent mine = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyViewActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(mMine, mine.getStringExtra("postKey"));

        ((ViewPager) activity.findViewById(R.id.Profile_ViewPager)).setCurrentItem(1);
        // Idling after switching the pager to page 1 lets the Favorites page lay out, so its row 0
        // has a view holder.
        Fixtures.idle();
        RecyclerView favorites = tab(activity, R.id.Favorites);
        assertEquals(1, favorites.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.NoFavoritesText).getVisibility());
        View row = favorites.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mobiles", ((TextView) row.findViewById(R.id.category)).getText().toString());
        row.performClick();
        Intent theirs = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), theirs.getComponent().getClassName());
        assertEquals(mTheirs, theirs.getStringExtra("postKey"));
        assertEquals("Lagos", theirs.getStringExtra("city"));

        Fixtures.db().child("Favorites").child(mUid).child(mTheirs).removeValue();
        Fixtures.idle();
        assertEquals(0, favorites.getAdapter().getItemCount());
    }

    /**
     * After destroy, renaming the user in the database leaves "Ann" on screen, so the closed
     * profile stops listening.
     */
    @Test
    public void aClosedProfileFollowsNoMoreChanges() {
        String uid = Fixtures.signUp("ann@example.com", "Ann");
        ActivityController<ProfileActivity> closed = Robolectric.buildActivity(ProfileActivity.class).setup();
        Fixtures.idle();
        closed.pause().stop().destroy();
        Fixtures.db().child("Users").child(uid).child("name").setValue("Bea");
        Fixtures.idle();
        assertEquals("Ann", ((TextView) closed.get().findViewById(R.id.Profile_Name)).getText().toString());
    }
}
