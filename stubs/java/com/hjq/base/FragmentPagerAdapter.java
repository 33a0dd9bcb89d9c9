// Stand-in for com.hjq.base.FragmentPagerAdapter (its AAR can't be had here): the pages of a ViewPager, each a fragment of the activity.
package com.hjq.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pages in order and shows one of them in the pager: the shown fragment is added to the
 * pager the first time, and the others are hidden.
 */
public class FragmentPagerAdapter<F extends Fragment> {

    private final FragmentManager manager;
    private final List<F> fragments = new ArrayList<>();

    public FragmentPagerAdapter(Activity activity) {
        manager = activity.getFragmentManager();
    }

    public void addFragment(F fragment) {
        fragments.add(fragment);
    }

    public int getCount() {
        return fragments.size();
    }

    /** The position of the page of that class, or -1 when there is none (or no class). */
    public int getFragmentIndex(Class<? extends Fragment> fragmentClass) {
        for (int i = 0; fragmentClass != null && i < fragments.size(); i++) {
            if (fragmentClass.getName().equals(fragments.get(i).getClass().getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Shows the page at {@code position} inside {@code container}, which must have an id. */
    public void setPrimaryItem(ViewGroup container, int position) {
        F fragment = fragments.get(position);
        FragmentTransaction transaction = manager.beginTransaction();
        for (F other : fragments) {
            if (other != fragment && other.isAdded()) {
                transaction.hide(other);
            }
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(container.getId(), fragment);
        }
        transaction.commitNowAllowingStateLoss();
    }
}
