/*
 * ViewPager2 adapter that serves pages from a caller-supplied fragment list, one page per entry in
 * list order. Either constructor ties it to a host's fragment manager and lifecycle.
 */
package com.tallaria.seven_lockseries.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class SimpleViewPager2Adapter extends FragmentStateAdapter {

    private final List<Fragment> mFragments;

    public SimpleViewPager2Adapter(@NonNull FragmentActivity fragment, List<Fragment> fragments) {
        super(fragment);
        this.mFragments = fragments;
    }

    public SimpleViewPager2Adapter(@NonNull FragmentManager fragmentManager,
                                   @NonNull Lifecycle lifecycle, List<Fragment> fragments) {
        super(fragmentManager, lifecycle);
        this.mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Hands back the stored instance rather than building a new one, so each position's
        // fragment is the list's own object. The position must be within the list size.
        return mFragments.get(position);
    }

    @Override
    public int getItemCount() {
        return mFragments.size();
    }
}
