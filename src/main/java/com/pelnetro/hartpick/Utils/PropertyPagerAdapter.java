/*
 * Supplies the two property tabs: position 0 is Selling and position 1 is Renting. getItem builds
 * a new fragment on each call, which FragmentPagerAdapter makes only when a page has no fragment
 * yet. A position other than 0 or 1 gives a null fragment and a null title.
 */
package com.pelnetro.hartpick.Utils;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnetro.hartpick.Property.RentingFragment;
import com.pelnetro.hartpick.Property.SellingFragment;

public class PropertyPagerAdapter extends FragmentPagerAdapter {

    public PropertyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new SellingFragment();
                return fragment;
            case 1:
                fragment = new RentingFragment();
                return fragment;

        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the positions handled in getItem and getPageTitle.
        return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch (position) {
            case 0:
                title = "Selling";
                break;
            case 1:
                title = "Renting";
                break;
        }
        return title;
    }
}
