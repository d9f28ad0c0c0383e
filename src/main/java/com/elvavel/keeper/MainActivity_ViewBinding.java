/*
 * Wires MainActivity's views and click handlers from an inflated layout. Each view is looked up by
 * id and must exist; otherwise the lookup fails with the description string naming the field or
 * method. The scan image is both assigned to imgScan and routed to btnScanClick. The Wi-Fi and RAM
 * cards only get click handlers, which call btnWifiClick and btnRamClick.
 */
package com.elvavel.keeper;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.imgScan, "field 'imgScan' and method 'btnScanClick'");
    target.imgScan = Utils.castView(view, R.id.imgScan, "field 'imgScan'", ImageView.class);
    // A debouncing listener, so a quick double tap on the image runs btnScanClick once rather than
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnScanClick();
      }
    });
    target.tvGradientView = Utils.findRequiredViewAsType(source, R.id.tvGradientView, "field 'tvGradientView'", TextView.class);
    target.animationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'animationView'", LottieAnimationView.class);
    target.llWarning = Utils.findRequiredViewAsType(source, R.id.llWarning, "field 'llWarning'", LinearLayout.class);
    target.tvWarningText = Utils.findRequiredViewAsType(source, R.id.tvWarningText, "field 'tvWarningText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cvWifiSecurity, "method 'btnWifiClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnWifiClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cvRamBooster, "method 'btnRamClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnRamClick();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
