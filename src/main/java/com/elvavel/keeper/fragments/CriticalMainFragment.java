/*
 * Shows four cards, each opening a fragment that lists apps for one permission group in the
 * mainFrame container, plus a back button that starts MainActivity. onItemClicked maps the tapped
 * card's id to a new fragment, and showFragment swaps it in with a slide animation. The
 * description text is justified where the platform supports it.
 */
package com.elvavel.keeper.fragments;

import android.content.Intent;
import android.graphics.text.LineBreaker;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvavel.keeper.MainActivity;
import com.elvavel.keeper.R;

public class CriticalMainFragment extends Fragment {

    @BindView(R.id.tvDescriptionCriticalPer) TextView tvDescription;

    /**
     * A public no-argument constructor lets the system recreate the fragment after a configuration
     * change or process restart.
     */
    public CriticalMainFragment() {
    }

    private void showFragment(Fragment fragment){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Custom animations apply only to operations added after this call, so it must come before
        // replace.
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.replace(R.id.mainFrame,fragment);
        // Without addToBackStack, system back does not return to the previous fragment; commit
        // performs the swap later on the main thread.
        transaction.commit();
    }

    @OnClick(R.id.imgBtnBack) public void backBtnClick() {
        Intent intent = new Intent(requireContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_critical_main, container, false);
        ButterKnife.bind(this,root);
        // setJustificationMode exists from API 26 on, so older devices keep the default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tvDescription.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
        }
        return root;
    }

    /**
     * Example: tapping cvCanSeeLocationInfo builds a CanSeeLocationFragment and showFragment puts
     * it into mainFrame.
     */
    @OnClick({R.id.cvCanCostMoney,R.id.cvCanSeeLocationInfo,R.id.cvCanSeePersonelInfo,R.id.cvCanChangeSystem})
    public void onItemClicked(View view){
        Fragment frag;
        switch (view.getId()){
            case R.id.cvCanCostMoney:
                frag = new CanCostMoneyFragment();
                break;
            case R.id.cvCanSeeLocationInfo:
                frag = new CanSeeLocationFragment();
                break;
            case R.id.cvCanSeePersonelInfo:
                frag = new CanSeePersonalFragment();
                break;
            case R.id.cvCanChangeSystem:
                frag = new CanChangeSystemFragment();
                break;
            default:
                // Only the four card ids are bound to this method, so the default is reached only
                // when a caller passes some other view.
                frag = new CanCostMoneyFragment();
                break;
        }
        showFragment(frag);
    }
}
