/*
 * Supplies the two profile tabs: position 0 is My Ads and position 1 is Favorites. getItem builds
 * a new fragment on each call, and FragmentPagerAdapter calls it only when a page has no fragment
 * yet. A position other than 0 or 1 gives a null fragment and a null title.
 */
package com.pelnetro.hartpick.Utils;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnetro.hartpick.ProfileFrgments.FavoritesFragment;
import com.pelnetro.hartpick.ProfileFrgments.MyAdsFragment;

public class ProfilePagerAdapter extends FragmentPagerAdapter {
    public ProfilePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new MyAdsFragment();
                return fragment;
            case 1:
                fragment = new FavoritesFragment();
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
                title = "My Ads";
                break;
            case 1:
                title = "Favorites";
                break;
        }
        return title;
    }
}
