/*
 * Drives MainActivity under Robolectric against the database and saved city that Fixtures writes,
 * then checks its views and the activities it starts. Most tests sign up an account, save a city,
 * write posts and then build the screen with home(), which idles the main looper so the database
 * callbacks have landed before any assertion. The helpers read a RecyclerView row, an adapter's
 * size and the class of the next started activity. Some steps write to the database again and
 * idle, to check that an open screen follows the change or, after destroy, that it no longer does.
 */
package com.pelnetro.hartpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * The home screen, its navigation, and opening a post from its grid.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * setup() runs create, start and resume; the idle afterwards runs the main-looper work queued
     * by then, such as listener callbacks, so the views show data written before the call.
     */
    private static MainActivity home() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixtures.idle();
        return activity;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that has not been laid out, so
     * asking for a row beyond the bound ones ends in a NullPointerException rather than a failed
     * assertion.
     */
    private static View row(Activity activity, int list, int position) {
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(Activity activity, int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk through the
     * started activities in order; calling it when nothing was started throws a
     * NullPointerException.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Lagos gets Bike (time 1000, Cars) and Phone (time 2000, Mobiles); Abuja gets Desk (time
     * 3000). Only the two Lagos posts are listed, Phone at row 0 and Bike at row 1, so the grid is
     * filtered by the saved city and the larger time comes first. The score shows the stored
     * "1,000" with the "Score: " prefix.
     */
    @Test
    public void homeShowsTheUserTheCategoriesAndTheCityPostsNewestFirst() {
        Fixtures.signUp("ann@example.com", "Ann");
        Fixtures.saveCity("Lagos");
        Fixtures.post("Lagos", "seller", "Bike", "Cars", 1000);
        String phone = Fixtures.post("Lagos", "seller", "Phone", "Mobiles", 2000);
        Fixtures.post("Abuja", "seller", "Desk", "Others", 3000);
        MainActivity activity = home();

        View header = ((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("Ann", ((TextView) header.findViewById(R.id.Navigation_Name)).getText().toString());
        assertEquals("Score: 1,000", ((TextView) header.findViewById(R.id.Navigation_Score)).getText().toString());
        assertEquals(9, count(activity, R.id.CategoryList));
        assertEquals("Cars", ((TextView) row(activity, R.id.CategoryList, 0).findViewById(R.id.CategoryName)).getText().toString());

        assertEquals(2, count(activity, R.id.Posts));
        assertEquals("Mobiles", ((TextView) row(activity, R.id.Posts, 0).findViewById(R.id.category)).getText().toString());
        assertEquals("Cars", ((TextView) row(activity, R.id.Posts, 1).findViewById(R.id.category)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.no_Posts).getVisibility());

        // Deleting the newest post and idling checks that the open grid follows removals,
        // shrinking from 2 rows to 1 with Bike moved up to row 0.
        Fixtures.db().child("Lagos").child(phone).removeValue();
        Fixtures.idle();
        assertEquals(1, count(activity, R.id.Posts));
        assertEquals("Cars", ((TextView) row(activity, R.id.Posts, 0).findViewById(R.id.category)).getText().toString());
    }

    /**
     * With no saved city the screen starts MapsActivity and finishes itself. A second instance
     * built after Lagos is saved, with no posts written, shows the no-posts card and hides the
     * category list.
     */
    @Test
    public void anEmptyCityShowsTheNoPostsCardAndNoCityOpensTheMap() {
        Fixtures.signUp("ann@example.com", "Ann");
        MainActivity noCity = home();
        assertEquals(MapsActivity.class.getName(), started(noCity));
        assertTrue(noCity.isFinishing());

        Fixtures.saveCity("Lagos");
        MainActivity activity = home();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_Posts).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.CategoryList).getVisibility());
    }

    /**
     * Writes the three flags as one map under notifications/Users/uid, replacing the whole earlier
     * set, then idles so the open screen's listener sees it.
     */
    private static void flags(String uid, String payment, String chat, String notify) {
        Map<String, Object> flags = new HashMap<>();
        flags.put("payment", payment);
        flags.put("chat", chat);
        flags.put("notify", notify);
        Fixtures.db().child("notifications").child("Users").child(uid).setValue(flags);
        Fixtures.idle();
    }

    /**
     * The badge is the text inside the menu item's action view, so "" means no badge and "New"
     * means one.
     */
    private static String badge(MainActivity activity, int item) {
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        return ((TextView) navigation.getMenu().findItem(item).getActionView().findViewById(R.id.actionlayouttext)).getText().toString();
    }

    /**
     * The drawable is compared by the resource id it was created from, which Robolectric's shadow
     * records.
     */
    private static int drawerIcon(MainActivity activity) {
        return shadowOf(((ImageButton) activity.findViewById(R.id.drawerOpen)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Traced cases: chat alone set to "yes" marks Chats and swaps the drawer icon to drawer_new;
     * payment and notify "yes" with chat "no" mark those two, clear Chats and keep drawer_new; all
     * "no" clears the badges and brings back the plain menu icon.
     */
    @Test
    public void drawerBadgesFollowTheNotificationFlags() {
        String uid = Fixtures.signUp("ann@example.com", "Ann");
        Fixtures.saveCity("Lagos");
        MainActivity activity = home();

        flags(uid, "no", "yes", "no");
        assertEquals("", badge(activity, R.id.navigation_payment));
        assertEquals("New", badge(activity, R.id.Chats));
        assertEquals("", badge(activity, R.id.Notifications));
        assertEquals(R.drawable.drawer_new, drawerIcon(activity));

        flags(uid, "yes", "no", "yes");
        assertEquals("New", badge(activity, R.id.navigation_payment));
        assertEquals("", badge(activity, R.id.Chats));
        assertEquals("New", badge(activity, R.id.Notifications));
        assertEquals(R.drawable.drawer_new, drawerIcon(activity));

        flags(uid, "no", "no", "no");
        assertEquals("", badge(activity, R.id.navigation_payment));
        assertEquals(R.drawable.ic_menu_black_24dp, drawerIcon(activity));
    }

    /**
     * The drawer item at index 1 is Home and starts checked.
     */
    @Test
    public void drawerAndToolbarOpenTheirScreens() {
        Fixtures.signUp("ann@example.com", "Ann");
        Fixtures.saveCity("Lagos");
        MainActivity activity = home();
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        assertTrue(navigation.getMenu().getItem(1).isChecked());
        assertEquals(R.id.Home, navigation.getMenu().getItem(1).getItemId());

        int[] items = {R.id.profile, R.id.Chats, R.id.navigation_payment, R.id.Notifications, R.id.Help, R.id.Settings, R.id.privacyTerms};
        Class<?>[] screens = {ProfileActivity.class, Messenger.class, PaymentListActivity.class, NotificationActivity.class,
                HelpActivity.class, SettingsActivity.class, PrivacyActivity.class};
        // items and screens are paired by index, so a new drawer entry needs its screen at the
        // same position in both arrays.
        for (int i = 0; i < items.length; i++) {
            activity.onNavigationItemSelected(navigation.getMenu().findItem(items[i]));
            assertEquals(screens[i].getName(), started(activity));
        }
        activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.Home));
        // The earlier started() calls have used up every intent, so null here shows that choosing
        // Home starts nothing new.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(R.id.search);
        assertEquals(SearchActivity.class.getName(), started(activity));
        shadowOf(activity).clickMenuItem(R.id.locationair);
        assertEquals(MapsActivity.class.getName(), started(activity));
    }

    /**
     * Bike (time 1000) belongs to the signed-in user and Phone (time 2000) to "seller", so Phone
     * sits at row 0 and Bike at row 1. Tapping one's own post opens MyViewActivity; tapping
     * another's first records "yes" under its view node for this uid, then opens ViewActivity with
     * the post key and city.
     */
    @Test
    public void aTapOnAPostOpensItsOwnerViewOrRecordsTheViewFirst() {
        String uid = Fixtures.signUp("ann@example.com", "Ann");
        Fixtures.saveCity("Lagos");
        Fixtures.post("Lagos", uid, "Bike", "Cars", 1000);
        String theirs = Fixtures.post("Lagos", "seller", "Phone", "Mobiles", 2000);
        MainActivity activity = home();

        row(activity, R.id.Posts, 1).performClick();
        Fixtures.idle();
        // The intent is taken from the application's shadow, so it is found whichever context the
        // row's click handler used to start it.
        Intent mine = shadowOf(Fixtures.app()).getNextStartedActivity();
        assertEquals(MyViewActivity.class.getName(), mine.getComponent().getClassName());

        row(activity, R.id.Posts, 0).performClick();
        Fixtures.idle();
        assertEquals("yes", Fixtures.read(Fixtures.db().child("Lagos").child(theirs).child("view").child(uid)));
        Intent view = shadowOf(Fixtures.app()).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(theirs, view.getStringExtra("postKey"));
        assertEquals("Lagos", view.getStringExtra("city"));
        // Null here means each tap started exactly one activity.
        assertEquals(null, shadowOf(Fixtures.app()).getNextStartedActivity());
    }

    /**
     * After pause, stop and destroy, the test renames the user, adds a post and sets the chat
     * flag, each followed by an idle. The views still show "Ann", zero posts, the no-posts card
     * and no Chats badge, so the destroyed screen's listeners no longer update it.
     */
    @Test
    public void aClosedHomeScreenFollowsNoMoreChanges() {
        String uid = Fixtures.signUp("ann@example.com", "Ann");
        Fixtures.saveCity("Lagos");
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        Fixtures.idle();
        closed.pause().stop().destroy();
        Fixtures.db().child("Users").child(uid).child("name").setValue("Bea");
        Fixtures.post("Lagos", "seller", "Bike", "Cars", 1000);
        flags(uid, "no", "yes", "no");
        MainActivity activity = closed.get();
        View header = ((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("Ann", ((TextView) header.findViewById(R.id.Navigation_Name)).getText().toString());
        assertEquals(0, count(activity, R.id.Posts));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_Posts).getVisibility());
        assertEquals("", badge(activity, R.id.Chats));
    }
}
