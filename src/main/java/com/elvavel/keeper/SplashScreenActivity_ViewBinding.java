/*
 * Assigns SplashScreenActivity's splashView from the layout, failing with the given description if
 * the view is missing or is not a LottieAnimationView.
 */
package com.elvavel.keeper;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

public class SplashScreenActivity_ViewBinding implements Unbinder {
  public SplashScreenActivity_ViewBinding(SplashScreenActivity target, View source) {
    target.splashView = Utils.findRequiredViewAsType(source, R.id.splashView, "field 'splashView'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
  }
}
