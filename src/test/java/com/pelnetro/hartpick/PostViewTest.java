/*
 * Opens ViewActivity or MyViewActivity with postKey and city extras and checks the shown post, the
 * favourite star, the chat intent, the view count and the delete dialog. open() idles after setup
 * so the post loaded from the database is on screen before the checks. A post timed 5 minutes and
 * 1 second ago is expected to read "5 min ago".
 */
package com.pelnetro.hartpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A buyer's view of a post with its favourite star and chat button, and the owner's view with its
 * view count and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class PostViewTest {

    /**
     * The city is always "Lagos", matching where these tests write their posts.
     */
    private static Activity open(Class<? extends Activity> screen, String key) {
        Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("postKey", key).putExtra("city", "Lagos")).setup().get();
        Fixtures.idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Expects the Bike post as Fixtures.post writes it; the pager count 2 comes from the two
     * entries under images.
     */
    private static void checkDetails(Activity activity) {
        assertEquals("Bike", text(activity, R.id.title));
        assertEquals("USD 10", text(activity, R.id.price));
        assertEquals("Cars", text(activity, R.id.category));
        assertEquals("Bike for sale", text(activity, R.id.descriptions));
        assertEquals("5 min ago", text(activity, R.id.time));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.ViewPagerss)).getAdapter().getCount());
    }

    /**
     * The first star click writes Favorites/uid/key/postId with the key and shows the filled star;
     * the second removes the whole Favorites/uid/key node and brings back the outline star. Send
     * then starts ChatsActivity with the seller's uid, the key, the city, the title and the
     * default image.
     */
    @Test
    public void aBuyerSeesThePostStarsItBothWaysAndOpensTheChat() {
        String uid = Fixtures.signUp("ann@example.com", "Ann");
        Fixtures.saveCity("Lagos");
        String key = Fixtures.post("Lagos", "seller", "Bike", "Cars", System.currentTimeMillis() - 5 * 60 * 1000 - 1000);
        Activity activity = open(ViewActivity.class, key);
        checkDetails(activity);

        ImageButton star = activity.findViewById(R.id.Favorite);
        star.performClick();
        Fixtures.idle();
        assertEquals(key, Fixtures.read(Fixtures.db().child("Favorites").child(uid).child(key).child("postId")));
        assertEquals(R.drawable.ic_star_black_48dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        Fixtures.idle();
        assertNull(Fixtures.read(Fixtures.db().child("Favorites").child(uid).child(key)));
        assertEquals(R.drawable.ic_star_border_white_48dp, shadowOf(star.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.send).performClick();
        Fixtures.idle();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatsActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("seller", chat.getStringExtra("user_id"));
        assertEquals(key, chat.getStringExtra("postKey"));
        assertEquals("Lagos", chat.getStringExtra("city"));
        assertEquals("Bike", chat.getStringExtra("title"));
        assertEquals("file:///none/Bike1.png", chat.getStringExtra("image"));
    }

    /**
     * Clicks Delete, takes the newest dialog and picks list item choice; the tests use 0 to delete
     * and 1 to keep the post. It is package-private static so other tests in this package can
     * reuse it.
     */
    static void delete(Activity activity, int choice) {
        activity.findViewById(R.id.Delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // A null view is passed; position and id are both the choice.
        dialog.getListView().performItemClick(null, choice, choice);
        Fixtures.idle();
    }

    /**
     * Two entries, "bob" and "cat", under the post's view node make the count read "2".
     */
    @Test
    public void theOwnerSeesTheViewsAndDeletesOnlyOnYes() {
        String uid = Fixtures.signUp("ann@example.com", "Ann");
        Fixtures.saveCity("Lagos");
        String key = Fixtures.post("Lagos", uid, "Bike", "Cars", System.currentTimeMillis() - 5 * 60 * 1000 - 1000);
        Fixtures.db().child("Lagos").child(key).child("view").child("bob").setValue("yes");
        Fixtures.db().child("Lagos").child(key).child("view").child("cat").setValue("yes");
        Fixtures.idle();
        Activity activity = open(MyViewActivity.class, key);
        checkDetails(activity);
        assertEquals("2", text(activity, R.id.count));

        delete(activity, 1);
        // Choosing item 1 keeps the screen open and the post in the database.
        assertFalse(activity.isFinishing());
        assertNotNull(Fixtures.read(Fixtures.db().child("Lagos").child(key)));

        // Choosing item 0 removes the post and finishes the screen.
        delete(activity, 0);
        assertTrue(activity.isFinishing());
        assertNull(Fixtures.read(Fixtures.db().child("Lagos").child(key)));
    }

    /**
     * Removing the post while it is viewed leaves the title on screen, and send then starts
     * nothing. The second screen is built with only a postKey extra; after it is destroyed, a new
     * title, a third image and a starred favourite all leave it showing "Lamp", 2 images and the
     * outline star.
     */
    @Test
    public void aPostDeletedWhileSeenStaysShownAndALeftScreenHearsNoMore() {
        String uid = Fixtures.signUp("ann@example.com", "Ann");
        Fixtures.saveCity("Lagos");
        String gone = Fixtures.post("Lagos", "seller", "Bike", "Cars", 1000);
        Activity viewer = open(ViewActivity.class, gone);
        Fixtures.db().child("Lagos").child(gone).removeValue();
        Fixtures.idle();
        assertEquals("Bike", text(viewer, R.id.title));
        viewer.findViewById(R.id.send).performClick();
        Fixtures.idle();
        assertNull(shadowOf(viewer).getNextStartedActivity());

        String key = Fixtures.post("Lagos", "seller", "Lamp", "Others", 1000);
        ActivityController<ViewActivity> left = Robolectric.buildActivity(ViewActivity.class, new Intent().putExtra("postKey", key)).setup();
        Fixtures.idle();
        left.pause().stop().destroy();
        Fixtures.db().child("Lagos").child(key).child("title").setValue("Desk");
        Fixtures.db().child("Lagos").child(key).child("images").child("image3").setValue("file:///none/Lamp3.png");
        Fixtures.db().child("Favorites").child(uid).child(key).child("postId").setValue(key);
        Fixtures.idle();
        assertEquals("Lamp", text(left.get(), R.id.title));
        assertEquals(2, ((ViewPager) left.get().findViewById(R.id.ViewPagerss)).getAdapter().getCount());
        assertEquals(R.drawable.ic_star_border_white_48dp, shadowOf(((ImageButton) left.get().findViewById(R.id.Favorite)).getDrawable()).getCreatedFromResId());
    }
}
