/*
 * Reacts to a broadcast by reading the "pref_checkbox_screen" setting and reporting it to Firebase
 * Analytics as a user property. Only when the setting is on does it start PowerButtonService,
 * which then handles the screen events itself.
 */
package de.velsalor.wifimanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.velsalor.wifimanager.services.PowerButtonService;

public class PowerButtonReceiver extends BroadcastReceiver {

  private final String TAG = PowerButtonReceiver.class.getSimpleName();
  private FirebaseAnalytics mFirebaseAnalytics;

  @Override
  public void onReceive (Context context, Intent intent) {

      SharedPreferences prefs =
          PreferenceManager.getDefaultSharedPreferences(context);

      mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

      Log.i(TAG, "Intent received...");

      // Defaults to false, so the service is not started until the setting has been stored as
      // true.
      boolean booIsActive =
              prefs.getBoolean("pref_checkbox_screen", false);

      // Reported on every broadcast, whatever its value, before the start decision is made.
      mFirebaseAnalytics.setUserProperty("vb_wifi_powerbutton", String.valueOf(booIsActive));

      if (booIsActive) {
          Intent serviceIntent = new Intent(context, PowerButtonService.class);
          context.startService(serviceIntent);
      }
  }
}
