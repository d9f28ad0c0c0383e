/*
 * Connects URLScanActivity's fields and handlers to its layout. The submit button calls
 * btnSubmitUrlClick through a debouncing click listener. The URL field gets a TextWatcher that
 * calls etURLChanged, and the result text views and row layouts are looked up by id. Each lookup
 * fails with its description string if the view is missing or has the wrong type.
 */
package com.elvavel.keeper;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class URLScanActivity_ViewBinding implements Unbinder {
  /**
   * Holds the watcher attached to the URL field. Only onTextChanged does any work, once per edit,
   * and that includes text set from code.
   */
  private TextWatcher urlTextWatcher;

  public URLScanActivity_ViewBinding(final URLScanActivity target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.btnSubmitURL, "field 'btnSubmitURL' and method 'btnSubmitUrlClick'");
    target.btnSubmitURL = Utils.castView(view, R.id.btnSubmitURL, "field 'btnSubmitURL'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnSubmitUrlClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.etURL, "field 'etURL' and method 'etURLChanged'");
    target.etURL = Utils.castView(view, R.id.etURL, "field 'etURL'", EditText.class);
    urlTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.etURLChanged();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(urlTextWatcher);
    target.tvURL = Utils.findRequiredViewAsType(source, R.id.tvURL, "field 'tvURL'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tvType, "field 'tvType'", TextView.class);
    target.linearLayoutURL = Utils.findRequiredViewAsType(source, R.id.linearLayoutURL, "field 'linearLayoutURL'", LinearLayout.class);
    target.linearLayoutType = Utils.findRequiredViewAsType(source, R.id.linearLayoutType, "field 'linearLayoutType'", LinearLayout.class);
    target.linearLayoutStatus = Utils.findRequiredViewAsType(source, R.id.linearLayoutStatus, "field 'linearLayoutStatus'", LinearLayout.class);
  }

  @Override
  public void unbind() {
  }
}
