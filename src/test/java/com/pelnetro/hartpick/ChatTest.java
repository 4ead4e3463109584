/*
 * Robolectric tests of the chat flow over the fixture database. The seller signs up first and then
 * the buyer, who stays signed in. A chat screen is opened with the other user's id, the post key,
 * city, title and image as extras. The tests check where a sent message is written: both users'
 * message copies, the Chats index of each role with its seen flag, and the notification nodes.
 * They also check what each Messenger list shows, what a long press and delete remove, and that
 * screens and lists stop updating once left.
 */
package com.pelnetro.hartpick;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * A buyer's chat, both users' Messenger lists, and the seller's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private String mSeller;
    private String mBuyer;
    private String mPost;

    /**
     * Ends with the buyer signed in, because the seller is signed out before the buyer signs up.
     */
    private void people() {
        mSeller = Fixtures.signUp("sam@example.com", "Sam");
        FirebaseAuth.getInstance().signOut();
        mBuyer = Fixtures.signUp("ann@example.com", "Ann");
        Fixtures.saveCity("Lagos");
        mPost = Fixtures.post("Lagos", mSeller, "Bike", "Cars", 1000);
    }

    /**
     * Returns the controller rather than the activity, so a test can drive the screen through
     * pause, stop and destroy.
     */
    private ActivityController<? extends Activity> open(Class<? extends Activity> screen, String other) {
        Intent intent = new Intent().putExtra("user_id", other).putExtra("postKey", mPost).putExtra("city", "Lagos")
                .putExtra("title", "Bike").putExtra("image", "file:///none/Bike1.png");
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        Fixtures.idle();
        return controller;
    }

    private Activity chat(Class<? extends Activity> screen, String other) {
        return open(screen, other).get();
    }

    /**
     * Goes through the screen's own text box and send button, so the test covers what the click
     * handler writes.
     */
    private static void send(Activity activity, String message) {
        ((EditText) activity.findViewById(R.id.messegeText)).setText(message);
        activity.findViewById(R.id.send).performClick();
        Fixtures.idle();
    }

    private static Map<?, ?> map(String path) {
        return (Map<?, ?>) Fixtures.read(Fixtures.db().child(path));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aBuyersMessageIsStoredForBothAndIndexedForBothLists() {
        people();
        // A message from the seller, one second old, is placed only in the buyer's copy, so the
        // thread starts with one received row.
        Map<String, Object> earlier = new HashMap<>();
        earlier.put("message", "Still for sale");
        earlier.put("type", "text");
        earlier.put("time", System.currentTimeMillis() - 1000);
        earlier.put("from", mSeller);
        earlier.put("to", mBuyer);
        Fixtures.db().child("messages").child(mBuyer).child(mSeller).push().setValue(earlier);
        Activity activity = chat(ChatsActivity.class, mSeller);
        assertEquals("Sam", text(activity.getWindow().getDecorView(), R.id.Seller_Name));
        assertEquals("Bike", text(activity.getWindow().getDecorView(), R.id.post_Name));
        // The fixture price 1000 is expected to read "USD 10".
        assertEquals("USD 10", text(activity.getWindow().getDecorView(), R.id.post_price));

        send(activity, "Is it red?");
        assertEquals("", ((EditText) activity.findViewById(R.id.messegeText)).getText().toString());
        Map<?, ?> mine = map("messages/" + mBuyer + "/" + mSeller);
        Map<?, ?> theirs = map("messages/" + mSeller + "/" + mBuyer);
        // The buyer's copy holds the earlier message plus the new one, while the seller's copy
        // holds only the new one, under the same push key and with equal content.
        assertEquals(2, mine.size());
        assertEquals(1, theirs.size());
        Object key = theirs.keySet().iterator().next();
        assertEquals(mine.get(key), theirs.get(key));
        assertEquals("Is it red?", ((Map<?, ?>) theirs.get(key)).get("message"));
        // The notification flag must be "yes" for the receiver and "no" for the sender, and one
        // pushed entry must be addressed to the seller.
        assertEquals("yes", Fixtures.read(Fixtures.db().child("notifications/Users/" + mSeller + "/chat")));
        assertEquals("no", Fixtures.read(Fixtures.db().child("notifications/Users/" + mBuyer + "/chat")));
        Map<?, ?> pushed = map("notifications/user_chats");
        assertEquals(mSeller, ((Map<?, ?>) pushed.values().iterator().next()).get("to"));
        // The sender's index entry must be marked seen and the receiver's must not; the seller's
        // entry must also carry the post key.
        assertEquals(true, map("Chats/Buyer/" + mBuyer + "/" + mSeller).get("seen"));
        assertEquals(false, map("Chats/Seller/" + mSeller + "/" + mBuyer).get("seen"));
        assertEquals(mPost, map("Chats/Seller/" + mSeller + "/" + mBuyer).get("postId"));

        RecyclerView thread = activity.findViewById(R.id.Chat_List);
        assertEquals(2, thread.getAdapter().getItemCount());
        // The earlier received message must be row 0 and the new sent message row 1, and each kind
        // uses its own text view.
        View received = thread.findViewHolderForAdapterPosition(0).itemView;
        View sent = thread.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Still for sale", text(received, R.id.messege));
        // A message one second old is expected to read "just now".
        assertEquals("just now", text(received, R.id.timeone));
        assertEquals("Is it red?", text(sent, R.id.messege2));
    }

    @Test
    public void aChatScreenOutlivesItsDeletedPostAndOnceLeftHearsNoMore() {
        people();
        // Runs once for the buyer's chat screen and once for the seller's reply screen, each time
        // with a fresh post.
        for (Class<? extends Activity> screen : new Class[] {ChatsActivity.class, Chat2Activity.class}) {
            mPost = Fixtures.post("Lagos", mSeller, "Bike", "Cars", 1000);
            ActivityController<? extends Activity> controller = open(screen, mSeller);
            View shown = controller.get().getWindow().getDecorView();
            // The post is deleted while the screen is open, yet the header must keep the title it
            // already showed.
            Fixtures.db().child("Lagos").child(mPost).removeValue();
            Fixtures.idle();
            assertEquals("Bike", text(shown, R.id.post_Name));

            // After destroy, neither a new name nor a new message may reach the header or the
            // thread.
            controller.pause().stop().destroy();
            Fixtures.db().child("Users").child(mSeller).child("name").setValue("Max");
            Fixtures.db().child("messages").child(mBuyer).child(mSeller).push().child("message").setValue("Hi");
            Fixtures.idle();
            assertEquals("Sam", text(shown, R.id.Seller_Name));
            assertEquals(0, ((RecyclerView) shown.findViewById(R.id.Chat_List)).getAdapter().getItemCount());
            // Restores the name and clears the messages, so the next pass starts the same way as
            // the first.
            Fixtures.db().child("Users").child(mSeller).child("name").setValue("Sam");
            Fixtures.db().child("messages").removeValue();
        }
    }

    private static RecyclerView page(Activity messenger, int list) {
        return messenger.findViewById(list);
    }

    /** A finger held on the row for a long press, then lifted. */
    private static void press(View row) {
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper 100 ms past the long-press timeout lets the long-press
        // callback fire before the finger is lifted.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        Fixtures.idle();
    }

    @Test
    public void bothMessengerListsShowTheChatAndDeleteRemovesItForEveryone() {
        people();
        send(chat(ChatsActivity.class, mSeller), "Is it red?");

        // The buyer's Messenger opens on the buying page, where the new chat must be row 0.
        Activity buyer = Robolectric.buildActivity(Messenger.class).setup().get();
        Fixtures.idle();
        View row = page(buyer, R.id.BuyingList).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bike", text(row, R.id.distitle));
        assertEquals("Sam", text(row, R.id.DisplName));
        // The buyer's own entry is seen, so no "New" badge shows.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.countSeen).getVisibility());
        row.performClick();
        Intent open = shadowOf(buyer).getNextStartedActivity();
        assertEquals(ChatsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(mSeller, open.getStringExtra("user_id"));
        assertEquals(mPost, open.getStringExtra("postKey"));
        // A long press must show a dialog and must not also open the chat.
        press(row);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(buyer).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        FirebaseAuth.getInstance().signOut();
        // Signs in as the seller with the fixture password, to see the other side of the same
        // chat.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("sam@example.com", Fixtures.PASSWORD);
        Fixtures.idle();
        Activity seller = Robolectric.buildActivity(Messenger.class).setup().get();
        Fixtures.idle();
        ((ViewPager) seller.findViewById(R.id.ViewPager)).setCurrentItem(1);
        Fixtures.idle();
        // On page 1, the selling tab label is expected at 16sp (text size divided by
        // scaledDensity) and the buying label in #a0beff.
        assertEquals(16f, ((TextView) seller.findViewById(R.id.selling)).getTextSize() / seller.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertEquals(Color.parseColor("#a0beff"), ((TextView) seller.findViewById(R.id.buying)).getCurrentTextColor());
        View sold = page(seller, R.id.Selling).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ann", text(sold, R.id.DisplName));
        // The seller's entry is unseen, so the badge must show "New".
        assertEquals("New", text(sold, R.id.countSeen));
        assertEquals(View.VISIBLE, sold.findViewById(R.id.countSeen).getVisibility());
        sold.performClick();
        assertEquals(Chat2Activity.class.getName(), shadowOf(seller).getNextStartedActivity().getComponent().getClassName());

        press(sold);
        assertNull(shadowOf(seller).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the dialog's first item must remove the whole Chats and messages trees, for
        // both users.
        dialog.getListView().performItemClick(null, 0, 0);
        Fixtures.idle();
        assertNull(Fixtures.read(Fixtures.db().child("Chats")));
        assertNull(Fixtures.read(Fixtures.db().child("messages")));
    }

    @Test
    public void theSellersReplyIsStoredForBothAndIndexedSellerFirst() {
        people();
        // The buyer writes first; the seller then signs in and answers from Chat2Activity, opened
        // with the buyer's id.
        send(chat(ChatsActivity.class, mSeller), "Is it red?");
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("sam@example.com", Fixtures.PASSWORD);
        Fixtures.idle();

        Activity reply = chat(Chat2Activity.class, mBuyer);
        assertEquals("Ann", text(reply.getWindow().getDecorView(), R.id.Seller_Name));
        send(reply, "Yes, red");
        assertEquals(2, map("messages/" + mSeller + "/" + mBuyer).size());
        assertEquals(2, map("messages/" + mBuyer + "/" + mSeller).size());
        // The seller is now the sender, so the seller's index entry must be seen, the buyer's must
        // not, and the buyer's notification flag must turn "yes"; each copy must hold both
        // messages.
        assertEquals(true, map("Chats/Seller/" + mSeller + "/" + mBuyer).get("seen"));
        assertEquals(false, map("Chats/Buyer/" + mBuyer + "/" + mSeller).get("seen"));
        assertEquals("yes", Fixtures.read(Fixtures.db().child("notifications/Users/" + mBuyer + "/chat")));
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnChatAndALeftListHearsNoMore() {
        // Adds twenty other users, user10 to user29, each with a seen entry in both of the
        // signed-in user's indexes, so there are enough rows for scrolling to recycle holders.
        String me = Fixtures.signUp("ann@example.com", "Ann");
        for (int i = 10; i < 30; i++) {
            Fixtures.db().child("Users").child("user" + i).child("name").setValue("Name " + i);
            Map<String, Object> entry = new HashMap<>();
            entry.put("postId", "post" + i);
            entry.put("title", "Title " + i);
            entry.put("image", "file:///none/" + i + ".png");
            entry.put("city", "Lagos");
            entry.put("seen", true);
            Fixtures.db().child("Chats").child("Buyer").child(me).child("user" + i).setValue(entry);
            Fixtures.db().child("Chats").child("Seller").child(me).child("user" + i).setValue(entry);
        }
        ActivityController<Messenger> controller = Robolectric.buildActivity(Messenger.class).setup();
        Fixtures.idle();
        for (int list : new int[] {R.id.BuyingList, R.id.Selling}) {
            RecyclerView rows = page(controller.get(), list);
            RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
            // Scrolls 40 pixels at a time, up to 100 steps, until the first holder is rebound to a
            // later position; getAdapterPosition returns -1 while the holder is detached, hence
            // the "<= 0" check.
            for (int step = 0; step < 100 && first.getAdapterPosition() <= 0; step++) {
                rows.scrollBy(0, 40);
            }
            Fixtures.idle();
            // The holder's position maps back to its user: position 7, for example, is user17,
            // which must show "Name 17" and "Title 17".
            int now = 10 + first.getAdapterPosition();
            // Changing user10, the row this holder showed first, must not overwrite what the
            // holder shows now.
            Fixtures.db().child("Users").child("user10").child("name").setValue("Stale");
            Fixtures.db().child("Chats").child(list == R.id.Selling ? "Seller" : "Buyer").child(me).child("user10").child("title").setValue("Stale");
            Fixtures.idle();
            assertEquals("Name " + now, text(first.itemView, R.id.DisplName));
            assertEquals("Title " + now, text(first.itemView, R.id.distitle));
        }

        // No assertion follows: after destroy, these writes to entries the lists had shown must
        // complete without any failure.
        controller.pause().stop().destroy();
        Fixtures.db().child("Chats").child("Buyer").child(me).child("user11").child("seen").setValue(false);
        Fixtures.db().child("Chats").child("Seller").child(me).child("user11").child("seen").setValue(false);
        Fixtures.idle();
    }
}
