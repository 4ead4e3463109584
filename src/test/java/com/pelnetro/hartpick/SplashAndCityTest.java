/*
 * Checks the splash screen and the city lookup under Robolectric, moving time by hand on the main
 * looper. The splash reads SplashAds from the database and shows the image at that address if
 * there is one. It opens home four seconds after the data arrives, also when there is no ad.
 * MapsActivity asks for fine location, takes the last known GPS fix and turns it into a locality
 * with its geocoder. It then saves that locality as the city in the CurrentCity preferences and
 * opens home; each missing step instead leaves a status message and keeps the screen open.
 */
package com.pelnetro.hartpick;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/**
 * The splash ad, and choosing the city.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAndCityTest {

    @Test
    public void withoutAnAdTheSplashStillOpensHome() {
        Fixtures.signUp("ann@example.com", "Ann");
        Activity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        Fixtures.idle();
        // Time moves only when the test advances the main looper; four seconds reaches the delayed
        // start of home.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashShowsTheAdThenOpensHomeFourSecondsAfterTheData() throws Exception {
        Fixtures.signUp("ann@example.com", "Ann");
        File ad = new File(Fixtures.app().getFilesDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(ad)) {
            // A real PNG is written so the splash has an actual image to decode and show.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The stored value is a file URI string, the address the splash loads its image from.
        Fixtures.db().child("SplashAds").setValue(Uri.fromFile(ad).toString());

        final Activity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        Fixtures.idle();
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.loadingAds).getVisibility());
        Fixtures.waitFor(() -> ((ImageView) splash.findViewById(R.id.SplashImageAd)).getDrawable() != null);
        assertNotNull(((ImageView) splash.findViewById(R.id.SplashImageAd)).getDrawable());
        // Home is not opened before the four seconds have passed.
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * A GPS fix with fixed coordinates and the current time, used as the last known location.
     */
    private static Location location() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(6.45);
        here.setLongitude(3.39);
        here.setTime(System.currentTimeMillis());
        return here;
    }

    @Test
    public void theCityOfTheLastKnownLocationIsSavedAndHomeOpens() {
        // Built before permission is granted, so its startup asks for permission; the grant is
        // then delivered by hand.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) Fixtures.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location());
        Address address = new Address(Locale.getDefault());
        address.setLocality("Lagos");
        // The canned address is set on the activity's own mGeocoder, so it is what that geocoder
        // returns.
        shadowOf(maps.mGeocoder).setFromLocation(Collections.singletonList(address));
        // Calls the permission callback directly, as if the user had just granted fine location
        // for request code 1.
        maps.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        // The status text serves as the assertion message, so a failure shows what the screen said
        // instead of a city.
        assertEquals(((TextView) maps.findViewById(R.id.MapsStatus)).getText().toString(), "Lagos", Fixtures.app().getSharedPreferences("CurrentCity", Context.MODE_PRIVATE).getString("city", null));
        Intent home = shadowOf(maps).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                home.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void withoutPermissionLocationOrAddressTheMapSaysSoAndStays() {
        // The three activities share the app's state, so each step adds one condition: first no
        // permission, then permission but no fix, then a fix but no address.
        Activity noPermission = Robolectric.buildActivity(MapsActivity.class).setup().get();
        assertEquals("Location permission is needed to find your city", ((TextView) noPermission.findViewById(R.id.MapsStatus)).getText().toString());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(noPermission).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity noLocation = Robolectric.buildActivity(MapsActivity.class).setup().get();
        assertEquals("Can't find your location yet", ((TextView) noLocation.findViewById(R.id.MapsStatus)).getText().toString());

        LocationManager locations = (LocationManager) Fixtures.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location());
        Activity noAddress = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // The geocoder shadow was given no address, so no city is saved and the screen stays open.
        assertEquals("Can't tell your city yet", ((TextView) noAddress.findViewById(R.id.MapsStatus)).getText().toString());
        assertFalse(noAddress.isFinishing());
        assertNull(Fixtures.app().getSharedPreferences("CurrentCity", Context.MODE_PRIVATE).getString("city", null));
    }
}
