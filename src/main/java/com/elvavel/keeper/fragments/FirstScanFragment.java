/*
 * Shows a layout whose one bound button opens MainActivity in place of the host activity.
 */
package com.elvavel.keeper.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvavel.keeper.MainActivity;
import com.elvavel.keeper.R;

public class FirstScanFragment extends Fragment {

    /**
     * A public no-argument constructor lets the system recreate the fragment after a configuration
     * change.
     */
    public FirstScanFragment() {
    }

    /**
     * The activity returned by getActivity() is finished after the start, so back from MainActivity does not
     * return here.
     */
    @OnClick(R.id.btnFirstScan) void firstScanClick() {
        startActivity(new Intent(getActivity(),MainActivity.class));
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_first_scan, container, false);
        // Binding connects btnFirstScan to firstScanClick; the layout has no other bound member.
        ButterKnife.bind(this,root);
        return root;
    }


}
