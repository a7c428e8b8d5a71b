/*
 * Checks that the app's launcher intent opens SettingsActivity. It also checks that the activity's
 * preference screen writes pref_list_wifi, pref_checkbox_mobile and pref_checkbox_screen into the
 * default SharedPreferences. The test starts the activity with the real launch intent, checks the
 * delay list's values, default and first label, changes all three settings through their
 * Preference objects, and reads them back from the shared store.
 */
package de.velsalor.wifimanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void launcherOpensSettingsWhoseValuesTheServicesRead() {
        Application app = RuntimeEnvironment.getApplication();
        // The component comes from the manifest's launcher entry, so this fails if another
        // activity is the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SettingsActivity.class.getName(), launch.getComponent().getClassName());

        // setup drives the activity through create, start and resume, so the preferences from
        // R.xml.preferences are loaded.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, launch)
                .setup().get();
        ListPreference delay = (ListPreference) activity.findPreference("pref_list_wifi");
        // ListPreference keeps its values as strings, so the services read the delay as a string
        // too.
        assertArrayEquals(new String[] {"60000", "120000", "180000", "300000", "600000", "900000"},
                delay.getEntryValues());
        assertEquals("300000", delay.getValue());
        // Labels and values are paired by index: entry 0 is the label tit60000 for value 60000.
        assertEquals(activity.getString(R.string.tit60000), delay.getEntries()[0].toString());
        // Setting a value on a persistent Preference writes it straight to the shared store, which
        // is read below.
        delay.setValue("60000");
        ((CheckBoxPreference) activity.findPreference("pref_checkbox_mobile")).setChecked(true);
        ((CheckBoxPreference) activity.findPreference("pref_checkbox_screen")).setChecked(true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The empty default makes a key that was never written fail the check.
        assertEquals("60000", prefs.getString("pref_list_wifi", ""));
        assertTrue(prefs.getBoolean("pref_checkbox_mobile", false));
        assertTrue(prefs.getBoolean("pref_checkbox_screen", false));
    }
}
