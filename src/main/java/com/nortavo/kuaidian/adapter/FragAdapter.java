package com.nortavo.kuaidian.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Pages of MainActivity's tabs (home, supermarket, cart, me), in list order: the name MainActivity
 * uses for FragmentAdapter.
 */
public class FragAdapter extends FragmentAdapter {

    public FragAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments);
    }
}
