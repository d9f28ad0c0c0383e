/*
 * Supplies the three onboarding fragments to a ViewPager by position, building a new fragment each
 * time the pager asks; FragmentPagerAdapter keeps the pages it has made in the FragmentManager, so
 * getItem runs only for a page not yet made.
 */
package com.elvavel.keeper.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elvavel.keeper.fragments.FirstScanFragment;
import com.elvavel.keeper.fragments.PrivacyPolicyFragment;
import com.elvavel.keeper.fragments.StoragePermissionFragment;

/**
 * The onboarding pages in the order navigateToPage walks them: privacy notice, storage
 * permission, first scan.
 */
public class OnboardingPagerAdapter extends FragmentPagerAdapter {

    public OnboardingPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new PrivacyPolicyFragment();
            case 1:
                return new StoragePermissionFragment();
            // Every position other than 0 or 1 lands here; getCount keeps the pager from asking
            // past position 2.
            default:
                return new FirstScanFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
