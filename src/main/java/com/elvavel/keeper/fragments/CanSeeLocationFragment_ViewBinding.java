/*
 * Links a CanSeeLocationFragment to its inflated layout: fills its list view field and routes
 * back-button taps to backBtnClick.
 */
package com.elvavel.keeper.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavel.keeper.R;

public class CanSeeLocationFragment_ViewBinding implements Unbinder {
  public CanSeeLocationFragment_ViewBinding(final CanSeeLocationFragment target, View source) {
    // Throws when lvAppList is missing from the layout or is not a ListView; the quoted text names
    // the field in that error.
    target.lvAppList = Utils.findRequiredViewAsType(source, R.id.lvAppList, "field 'lvAppList'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.imgBtnBack, "method 'backBtnClick'");
    // The debouncing listener ignores a repeat tap arriving before the main thread has run again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
