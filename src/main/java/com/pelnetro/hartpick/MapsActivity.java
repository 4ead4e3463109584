/*
 * Looks up the device's city once the fine location permission is held, either at start or right
 * after the user grants it. The newest last known fix among the enabled providers goes to
 * Geocoder, and the first address's locality is saved to the "CurrentCity" preferences before
 * MainActivity replaces this task. When there is no fix, no address, no locality or a lookup
 * error, the status line says so and the screen stays open.
 */
package com.pelnetro.hartpick;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the city the device is in (last known location turned into a locality by Geocoder), saves
 * it as "city" in the "CurrentCity" preferences and opens MainActivity. While it cannot tell the
 * city, it says so and stays.
 */
public class MapsActivity extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to this
     * screen's own location request.
     */
    private static final int MY_PERMISSION_REQUEST_LOCATION = 1;
    private TextView mStatus;
    private Toolbar mToolbar;
    Geocoder mGeocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        mToolbar = (Toolbar) findViewById(R.id.MapsToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Your City");
        mStatus = (TextView) findViewById(R.id.MapsStatus);
        mGeocoder = new Geocoder(this, Locale.getDefault());

        // getLastKnownLocation in FindCity needs this permission, so FindCity runs only from here
        // or after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            FindCity();
        } else {
            mStatus.setText("Location permission is needed to find your city");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since just one permission is asked for; a denial leaves
        // the permission message showing and nothing else happens.
        if (requestCode == MY_PERMISSION_REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FindCity();
        }
    }

    private void FindCity() {
        LocationManager mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = null;
        // getProviders(true) returns only enabled providers, and the fix with the largest time
        // wins, e.g. fixes timed 500 and 800 keep the one from 800.
        for (String provider : mLocationManager.getProviders(true)) {
            Location last = mLocationManager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        if (location == null) {
            mStatus.setText("Can't find your location yet");
            return;
        }

        String city = null;
        try {
            // Geocoder.getFromLocation can go to the network and blocks the calling thread; at
            // most one address is asked for.
            List<Address> addresses = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                city = addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            city = null;
        }
        // No addresses, a null locality and an IOException all end here with the same message.
        if (city == null) {
            mStatus.setText("Can't tell your city yet");
            return;
        }

        SharedPreferences.Editor editor = getSharedPreferences("CurrentCity", MODE_PRIVATE).edit();
        editor.putString("city", city);
        editor.apply();

        Intent mIntent = new Intent(MapsActivity.this, MainActivity.class);
        // Clearing the task leaves MainActivity as the only screen, so Back cannot return here;
        // finish() ends this one as well.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
        finish();
    }
}
