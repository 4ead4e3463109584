package com.pelnetro.hartpick;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * The Payments screen, opened from the drawer; the up arrow leads back to its parent screen.
 */
public class PaymentListActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_list);

        mToolbar = (Toolbar) findViewById(R.id.ScreenToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Payments");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
