/*
 * Serves a list of drawer page fragments, built by the caller, to a view pager. There is one page
 * per list entry, in list order.
 */
package com.tordevio.app.action;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The drawer's pages: the main menu first, then one page per submenu.
 */
public class DrawerPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held as passed, so getCount and getItem always answer from whatever this list contains at
     * the time.
     */
    protected final List<Fragment> mFragments;

    public DrawerPagerAdapter(Activity activity, FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same fragment instance on every call. The position must lie between 0 and
        // getCount() - 1, or the list throws.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
