/*
 * Routes taps on btnPermission1 to StoragePermissionFragment.agreeBtnClick, which starts the
 * permission request; the constructor throws if that id is missing.
 */
package com.elvavel.keeper.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavel.keeper.R;

public class StoragePermissionFragment_ViewBinding implements Unbinder {
  public StoragePermissionFragment_ViewBinding(final StoragePermissionFragment target,
      View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.btnPermission1, "method 'agreeBtnClick'");
    // Debouncing drops a quick second tap, so a single press issues a single permission request.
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
