package com.elvavel.keeper.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavel.keeper.R;

public class PrivacyPolicyFragment_ViewBinding implements Unbinder {
  public PrivacyPolicyFragment_ViewBinding(final PrivacyPolicyFragment target, View source) {
    View view;
    // Throws if btnAgree is missing from the layout. Repeat taps are debounced to a single
    // agreeBtnClick.
    view = Utils.findRequiredView(source, R.id.btnAgree, "method 'agreeBtnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.agreeBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
