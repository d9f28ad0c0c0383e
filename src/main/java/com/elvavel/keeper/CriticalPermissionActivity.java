/*
 * Hosts fragments in R.id.mainFrame and starts with CriticalMainFragment. showFragment swaps the
 * shown fragment with a slide animation, and since it is public, any code holding this activity
 * can call it. On API 21 and later, the status bar is also painted in the app colour.
 */
package com.elvavel.keeper;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.elvavel.keeper.fragments.CriticalMainFragment;

public class CriticalPermissionActivity extends AppCompatActivity {

    // region Internal
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The animations must be set before replace so they apply to it: the new fragment slides
        // in from the left and the old one slides out to the right.
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Nothing is added to the back stack, so Back leaves the activity instead of returning to
        // the previous fragment.
        transaction.replace(R.id.mainFrame, fragment);
        transaction.commit();
    }
    // endregion

    // region LifeCycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_critical_permission);
        ButterKnife.bind(this);

        // setStatusBarColor exists only from API 21 onward. Below that, the status bar keeps its
        // theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.moonlightBlueLight));
        }

        // This runs on every onCreate, including recreation after a configuration change. In that
        // case, the fragment the system restored is replaced with a fresh CriticalMainFragment.
        showFragment(new CriticalMainFragment());
    }
    // endregion
}
