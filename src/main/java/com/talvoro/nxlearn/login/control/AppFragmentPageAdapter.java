/*
 * Feeds a view pager from a list of fragments handed in at construction; a null list is treated as
 * having no pages.
 */
package com.talvoro.nxlearn.login.control;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class AppFragmentPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference, so changes the caller makes to its list change what getItem and getCount
     * return.
     */
    public List<Fragment> fragments;

    public AppFragmentPageAdapter(FragmentManager fm,List<Fragment> allFragments) {
        super(fm);
        fragments=allFragments;
    }

    @Override
    public Fragment getItem(int position) {
        if(fragments==null)
        {
            return null;
        }
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        if(fragments==null)
        {
            return 0;
        }
        return this.fragments.size();
    }
}
