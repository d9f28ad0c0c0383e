/*
 * Inflates the wifi_preferences XML into the screen; PreferenceActivity shows each setting and
 * saves changes with no further code here.
 */
package com.elvavel.privacypolice;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.elvavel.keeper.R;

/**
 * The Wi-Fi security settings, kept in the default preferences.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.wifi_preferences);
    }
}
