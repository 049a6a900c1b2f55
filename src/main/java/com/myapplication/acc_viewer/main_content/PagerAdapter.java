package com.myapplication.acc_viewer.main_content;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.myapplication.acc_viewer.fragments.LatestTFragment;
import com.myapplication.acc_viewer.fragments.NFTFragment;
import com.myapplication.acc_viewer.fragments.PriceFragment;

/**
 * The pages of AccountDetails' ViewPager, one per tab: 0 latest transactions, 1 price chart,
 * 2 NFTs. The fragments take no arguments; they read AccountDetails' static fields and the
 * activity's files themselves.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    private int numOfTabs;

    public PagerAdapter(@NonNull FragmentManager fm, int numOfTabs) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.numOfTabs = numOfTabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new LatestTFragment();
            case 1:
                return new PriceFragment();
            case 2:
                return new NFTFragment();
            default:
                throw new IllegalArgumentException("No tab at position " + position);
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
