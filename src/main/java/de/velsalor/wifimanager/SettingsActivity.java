package de.velsalor.wifimanager;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Lets the user set the values that the services and PowerButtonReceiver read from the default
 * SharedPreferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
