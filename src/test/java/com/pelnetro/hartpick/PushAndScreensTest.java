/*
 * Runs the push and token services under Robolectric and checks what they post or log, then the
 * drawer's screens and the property pager. deliver() builds the intent a push arrives with,
 * carrying the notification title and body keys and an optional click action, runs
 * FcmMessagingService through create and startCommand, and returns the notification it posted.
 * opens() reads which activity that notification's pending intent targets. The drawer screens are
 * checked for their action-bar title, the up arrow and MainActivity as parent.
 */
package com.pelnetro.hartpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelnetro.hartpick.Models.FcmMessagingService;
import com.pelnetro.hartpick.Models.FirebaseInstanceIDService;
import com.pelnetro.hartpick.Property.RentingFragment;
import com.pelnetro.hartpick.Property.SellingFragment;
import com.pelnetro.hartpick.Utils.PropertyPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Push messages and token refresh, the drawer's own screens, and the property tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndScreensTest {

    /**
     * Without a click action the notification opens MainActivity; with the PAYMENT_LIST_TARGET
     * action it opens PaymentListActivity.
     */
    private static Notification deliver(String clickAction) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Hartpick")
                .putExtra("gcm.notification.body", "A buyer wrote to you");
        if (clickAction != null) {
            push.putExtra("gcm.notification.click_action", clickAction);
        }
        Robolectric.buildService(FcmMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) Fixtures.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted under id 0 with no tag; if the service used another id
        // this returns null.
        return shadowOf(manager).getNotification(0);
    }

    private static String opens(Notification notification) {
        // The shadow keeps the intent the pending intent was made from, so its component names the
        // screen a tap would open.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void aPushBecomesANotificationThatOpensHomeOrThePayments() {
        Notification message = deliver(null);
        assertEquals("Hartpick", shadowOf(message).getContentTitle().toString());
        assertEquals("A buyer wrote to you", shadowOf(message).getContentText().toString());
        assertEquals(MainActivity.class.getName(), opens(message));

        assertEquals(PaymentListActivity.class.getName(), opens(deliver("com.pelnetro.hartpick.PAYMENT_LIST_TARGET")));
    }

    /**
     * The intent carries only a data extra and none of the notification keys, and no notification
     * is posted.
     */
    @Test
    public void aDataOnlyPushShowsNothing() {
        Robolectric.buildService(FcmMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("score", "2,000"))
                .create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) Fixtures.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void aTokenRefreshLogsTheToken() {
        Robolectric.buildService(FirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        boolean logged = false;
        // The service must have logged the current token under the "FCM TOKEN" tag; |= keeps
        // logged true once any log line matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FCM TOKEN")) {
            logged |= item.msg.equals(FirebaseInstanceId.getInstance().getToken());
        }
        assertTrue(logged);
    }

    /**
     * Each of the five screens must show its title, have the up arrow enabled and name
     * MainActivity as its parent activity.
     */
    @Test
    public void eachDrawerScreenOpensTitledAndLeadsBackHome() {
        Class<?>[] screens = {PaymentListActivity.class, NotificationActivity.class, HelpActivity.class, SettingsActivity.class, PrivacyActivity.class};
        String[] titles = {"Payments", "Notifications", "Help", "Settings", "Privacy"};
        for (int i = 0; i < screens.length; i++) {
            AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            assertEquals(titles[i], screen.getSupportActionBar().getTitle().toString());
            assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(screen).getComponent().getClassName());
        }
    }

    @Test
    public void propertyTabsHoldTheSellingAndRentingPages() {
        // HelpActivity only hosts the test: it supplies a fragment manager, and its content is
        // replaced by a bare ViewPager.
        AppCompatActivity host = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        // The id gives the fragment manager a container inside the pager to add the page fragments
        // into.
        pager.setId(R.id.ViewPager);
        host.setContentView(pager);
        PropertyPagerAdapter adapter = new PropertyPagerAdapter(host.getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Idling runs the pending fragment transactions, so the page fragments are added before
        // getFragments is read.
        Fixtures.idle();
        assertEquals("Selling", adapter.getPageTitle(0));
        assertEquals("Renting", adapter.getPageTitle(1));
        assertTrue(host.getSupportFragmentManager().getFragments().get(0) instanceof SellingFragment);
        assertTrue(host.getSupportFragmentManager().getFragments().get(1) instanceof RentingFragment);
        // A non-null view on the Renting fragment shows its page was created, not only added.
        assertTrue(host.getSupportFragmentManager().getFragments().get(1).getView() != null);
    }
}
