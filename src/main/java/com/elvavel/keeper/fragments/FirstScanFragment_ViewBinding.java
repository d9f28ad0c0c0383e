/*
 * Routes taps on btnFirstScan to FirstScanFragment.firstScanClick through a debouncing listener;
 * the constructor throws if the layout lacks that id.
 */
package com.elvavel.keeper.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavel.keeper.R;

public class FirstScanFragment_ViewBinding implements Unbinder {
  public FirstScanFragment_ViewBinding(final FirstScanFragment target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.btnFirstScan, "method 'firstScanClick'");
    // Debouncing drops a second tap that arrives before the main thread runs again, so
    // MainActivity is not started twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.firstScanClick();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
