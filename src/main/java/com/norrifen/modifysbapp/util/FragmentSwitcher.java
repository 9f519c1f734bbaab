/*
 * Shows one fragment at a time from a fixed list inside a single container. The constructor adds
 * every fragment hidden and then selects index 0; selectFragment shows the chosen fragment, hides
 * all others and records the index that the two getters read.
 */
package com.norrifen.modifysbapp.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * Multiple fragment switcher
 */
public class FragmentSwitcher {
    
    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;
    private int containerId;
    private int selectedIndex;

    public FragmentSwitcher(FragmentManager fm, int containerId, ArrayList<Fragment> fragments) {
        fragmentManager = fm;
        this.containerId = containerId;
        this.fragments = fragments;
        initFragments();
    }

    private void initFragments() {
        for (Fragment fragment : fragments) {
            // Each fragment is added and hidden in the same transaction, so none appears until
            // selectFragment shows it.
            fragmentManager.beginTransaction().add(containerId, fragment).hide(fragment).commit();
        }

        selectFragment(0);
    }

    /**
     * Select fragment
     * @param position
     */
    public void selectFragment(int position) {
        // Each fragment gets its own committed transaction; commit is asynchronous, so the changes
        // take effect when the FragmentManager runs its pending transactions.
        for (int i = 0; i < fragments.size(); i++) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = fragments.get(i);
            if (i == position) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }

            transaction.commit();
        }
        // getCurrentFragment reads the list at this stored index.
        selectedIndex = position;
    }

    /**
     * Get selected index
     * @return selected index
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Get selected fragment
     * @return selected fragment
     */
    public Fragment getCurrentFragment() {
        return fragments.get(selectedIndex);
    }
}
