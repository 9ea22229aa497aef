/*
 * Feeds a fixed, prebuilt list of fragments to a ViewPager2: createFragment returns the instance
 * already at that position instead of building one, and a null list counts as zero pages.
 * MainActivity builds a new adapter for each curriculum load.
 */
package com.calnelor.education.main.activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.calnelor.baselib.activity.BaseFragment;

import java.util.List;

public class MainPagerAdapter extends FragmentStateAdapter {
    private final List<BaseFragment> pages;

    public MainPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<BaseFragment> pages) {
        super(fragmentManager, lifecycle);
        this.pages = pages;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return pages.get(position);
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }
}
