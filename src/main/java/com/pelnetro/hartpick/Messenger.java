/*
 * Chat screen with two pages in a ViewPager filled by ChatsPagerAdapter. Tapping the "buying" or
 * "selling" label jumps to page 0 or 1. Every page change, whether from a tap or a swipe, goes
 * through onPageSelected to ChangeTabs, which enlarges and whitens the current label and shrinks
 * and dims the other. The toolbar shows the title "Chats" and a white back arrow.
 */
package com.pelnetro.hartpick;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.pelnetro.hartpick.Utils.ChatsPagerAdapter;

public class Messenger extends AppCompatActivity {

    private ViewPager mViewPager;
    private ChatsPagerAdapter mChatsPagerAdapter;
    private TextView mBuying,mSelling;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messenger);

        mBuying = (TextView)findViewById(R.id.buying);
        mSelling = (TextView)findViewById(R.id.selling);

        mViewPager = (ViewPager) findViewById(R.id.ViewPager);
        mChatsPagerAdapter = new ChatsPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mChatsPagerAdapter);

        mBuying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mViewPager.setCurrentItem(0);

            }
        });

        mSelling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mViewPager.setCurrentItem(1);


            }
        });

        // Label styling is done only here, so taps and swipes update it the same way; until the
        // first page change the labels keep the styling from their layout.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                ChangeTabs(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mToolbar = (Toolbar)findViewById(R.id.MessengerToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Chats");
        // SRC_ATOP paints the arrow's opaque pixels white while keeping its shape.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_keyboard_backspace_white_24dp);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

    }

    /**
     * Position 0 gives buying 16sp in white and selling 13sp in light blue; position 1 gives the
     * reverse. Any other position changes nothing, which fits an adapter with two pages.
     */
    private void ChangeTabs(int position) {

        if (position == 0) {

            mSelling.setTextSize(13);
            mBuying.setTextSize(16);

            mSelling.setTextColor(Color.parseColor("#a0beff"));
            mBuying.setTextColor(Color.parseColor("#ffffff"));

        }

        if (position == 1) {

            mBuying.setTextSize(13);
            mSelling.setTextSize(16);

            mBuying.setTextColor(Color.parseColor("#a0beff"));
            mSelling.setTextColor(Color.parseColor("#ffffff"));

        }

    }
}
