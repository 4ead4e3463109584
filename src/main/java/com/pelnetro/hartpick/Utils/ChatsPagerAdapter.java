/*
 * Gives the chat pager its two pages, buying at position 0 and selling at position 1.
 */
package com.pelnetro.hartpick.Utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnetro.hartpick.MessenegerFragments.MessengerBuyingFragment;
import com.pelnetro.hartpick.MessenegerFragments.MessengerSellingFragment;

/**
 * Two chat pages: 0 is Buying, 1 is Selling.
 */
public class ChatsPagerAdapter extends FragmentPagerAdapter {

    public ChatsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields the selling page; a fresh fragment on each call suits
        // FragmentPagerAdapter, which calls getItem only when it holds no fragment for that
        // position.
        if (position == 0) {
            return new MessengerBuyingFragment();
        }
        return new MessengerSellingFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
