/*
 * Assigns ContactActivity's tvPrivacyPolicy field from the given root view and fails if that id is
 * missing or is not a TextView. unbind releases nothing.
 */
package com.elvavel.keeper;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ContactActivity_ViewBinding implements Unbinder {
  public ContactActivity_ViewBinding(ContactActivity target, View source) {
    target.tvPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.tvPrivacyPolicy, "field 'tvPrivacyPolicy'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
