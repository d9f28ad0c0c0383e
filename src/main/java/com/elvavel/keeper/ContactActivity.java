/*
 * Contact screen: it binds the privacy-policy text view with ButterKnife, shows a back arrow where
 * an action bar exists, and makes the links in that text tappable.
 */
package com.elvavel.keeper;

import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ContactActivity extends AppCompatActivity {

    // region BindViews
    @BindView(R.id.tvPrivacyPolicy) TextView tvPrivacyPolicy;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Binding has to come after setContentView so the views exist; until this call,
        // tvPrivacyPolicy is null.
        ButterKnife.bind(this);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
            } catch (NullPointerException ne){
                Log.d("ContactActivity", "NullPointer setDisplayHomeAsUpEnabled(Back Arrow).."); // sometimes there is null pointer
            }

        }


        // Without LinkMovementMethod, links in the text are displayed but do nothing when tapped.
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
