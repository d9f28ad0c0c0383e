/*
 * Connects a CriticalMainFragment to its inflated layout: sets the description field, sends taps
 * on each of the four cards to onItemClicked with the tapped view, and sends back-button taps to
 * backBtnClick.
 */
package com.elvavel.keeper.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavel.keeper.R;

public class CriticalMainFragment_ViewBinding implements Unbinder {
  public CriticalMainFragment_ViewBinding(final CriticalMainFragment target, View source) {
    // Throws if the id is absent or the view is not a TextView; each findRequiredView call below
    // fails in the same way when its id is missing.
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescriptionCriticalPer, "field 'tvDescription'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.cvCanCostMoney, "method 'onItemClicked'");
    // Debounced listeners drop a tap that arrives before the main thread runs again, so one quick
    // double tap opens one fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so onItemClicked can choose the fragment by its id.
        target.onItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cvCanSeeLocationInfo, "method 'onItemClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cvCanSeePersonelInfo, "method 'onItemClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cvCanChangeSystem, "method 'onItemClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgBtnBack, "method 'backBtnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backBtnClick();
      }
    });
  }

  /**
   * Clears nothing, so the field and listeners stay set after unbind.
   */
  @Override
  public void unbind() {
  }
}
