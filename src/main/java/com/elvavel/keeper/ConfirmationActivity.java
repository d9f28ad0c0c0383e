/*
 * Shows the onboarding pager only on the first launch, which is tracked by the boolean preference
 * "firstTime". Every later launch forwards straight to MainActivity and closes this screen. Paging
 * is switched off on the pager, so moving between pages is done in code through navigateToPage.
 */
package com.elvavel.keeper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elvavel.keeper.adapters.OnboardingPagerAdapter;
import com.elvavel.keeper.classes.ConfirmationViewPager;

public class ConfirmationActivity extends FragmentActivity {

    // region Variables
    private ConfirmationViewPager viewPager;
    private OnboardingPagerAdapter pagerAdapter;
    // endregion

    public void navigateToPage(int page, boolean isSmooth) {
        // Works only after the first-launch branch of onCreate has run. On the other branch,
        // viewPager is never assigned and stays null.
        viewPager.setCurrentItem(page, isSmooth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing key defaults to false, so it counts as a first launch. The flag is written as
        // true straight away, so the next launch skips onboarding even if the user leaves partway
        // through.
        if (!sharedPreferences.getBoolean("firstTime", false)) {

            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("firstTime", true);
            editor.apply();

            viewPager = findViewById(R.id.viewPager);
            viewPager.setPagingEnabled(false);

            // With this behaviour, only the page currently on screen is resumed; the other
            // fragments stop at the started state.
            pagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

            viewPager.setAdapter(pagerAdapter);

        } else {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);

            // Finishing removes this screen from the task, so pressing Back in MainActivity does
            // not return here.
            finish();
        }
    }
}
