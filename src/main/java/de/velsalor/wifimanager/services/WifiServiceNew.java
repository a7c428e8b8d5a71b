/*
 * Follows the same two-path timeout flow as WifiService but checks the connection with
 * isUsingWifiNew. It also reports the raw delay setting to Firebase Analytics before parsing it.
 * When the timeout expires without Wi-Fi, it switches Wi-Fi off and posts a notification, with no
 * mobile-data step. It is started from the Wi-Fi receiver for Marshmallow and later, and whenever
 * no Wi-Fi connection exists.
 */
package de.velsalor.wifimanager.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.velsalor.wifimanager.NetworkUtility;
import de.velsalor.wifimanager.R;
import de.velsalor.wifimanager.WifiNotification;

public class WifiServiceNew extends IntentService {

    private final String TAG = "WifiServiceNew";

    /**
     * The warning and the "disabled" notice go through this one notifier and its fixed ID, so the
     * second replaces the first.
     */
    private WifiNotification wifiNotification = new WifiNotification();

    // Sleep Time
    private int sleepTime;

    private FirebaseAnalytics mFirebaseAnalytics;

    public WifiServiceNew() {

        super("WifiServiceNew");

      }

  @Override
  protected void onHandleIntent(Intent intent) {

    // WifiStateEnabled=true picks the path with a 10-second wait before the first check.
    boolean isWifiOn = intent.getBooleanExtra("WifiStateEnabled", false);

    String strDauer = "";

    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

    // Standard Preferences holen
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    try {

      String dataTime = prefs.getString("pref_list_wifi", "");
      // The raw string is reported before parsing, so an empty or invalid value is recorded
      // exactly as stored.
      mFirebaseAnalytics.setUserProperty("vb_wifi_timer", dataTime);
      sleepTime = Integer.parseInt(dataTime);

    } catch (NumberFormatException e) {
        // Five-minute default, used when the setting is empty or not a number.
        sleepTime = 300000;
    }

    // Mobile Data Stuff
    prefs.getBoolean("pref_checkbox_mobile", false);

    // The label inserted into the warning text exists only for these six millisecond values.
    switch (sleepTime) {
        case 60000:
          strDauer = this.getResources().getString(R.string.tit60000);
          break;

        case 120000:
          strDauer = this.getResources().getString(R.string.tit120000);
          break;

        case 180000:
          strDauer = this.getResources().getString(R.string.tit180000);
          break;

        case 300000:
          strDauer = this.getResources().getString(R.string.tit300000);
          break;

        case 600000:
          strDauer = this.getResources().getString(R.string.tit600000);
          break;

        case 900000:
          strDauer = this.getResources().getString(R.string.tit900000);
          break;

    }

    if (isWifiOn) {

        // 10 Sekunden warten
        long futureTime = System.currentTimeMillis() + 10000L;

        // A busy wait of about 10 seconds that holds the worker thread, so later intents for this
        // service queue behind it.
        while (futureTime > System.currentTimeMillis()) {
        }

        if (NetworkUtility.isUsingWifiNew(getApplicationContext())) {

            stopSelf();

        } else {

            String message =
                    String.format(getString(R.string.nmText_wifiService), strDauer);

            wifiNotification.displayBigNotification(
                    getApplicationContext(),
                    getString(R.string.nmTitle),
                    message);

            long futureTime2 = System.currentTimeMillis() + sleepTime;

            // Waits the configured delay before the final check; for example, 60000 gives one
            // minute.
            while (futureTime2 > System.currentTimeMillis()) {
            }

            if (NetworkUtility.isUsingWifiNew(getApplicationContext())) {

                Log.i(TAG, "Netzwerk ist vorhanden. 1");

                stopSelf();

            } else {

                WifiManager wfMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);

                // Reached only when neither check found Wi-Fi in use.
                wfMgr.setWifiEnabled(false);

                wifiNotification.displayNotification(
                        getApplicationContext(), getString(R.string.nmTitle), getString(R.string.nmText));

                Log.i(TAG, "Netzwerk ist nicht vorhanden. 1");

            }

        }
    } else {

        String message =
                String.format(getString(R.string.nmText_disabling), strDauer);

        wifiNotification.displayBigNotification(
                getApplicationContext(),
                getString(R.string.nmTitle),
                message);

        // This path warns first and then waits the whole delay, with no initial 10-second pause.
        long futureTime = System.currentTimeMillis() + sleepTime;

        while (futureTime > System.currentTimeMillis()) {
        }

        if (NetworkUtility.isUsingWifiNew(getApplicationContext())) {

            Log.i(TAG, "Netzwerk ist vorhanden. 2");

            stopSelf();

        } else {

            WifiManager wfMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wfMgr.setWifiEnabled(false);

            wifiNotification.displayNotification(
                    getApplicationContext(),
                    getString(R.string.nmTitle),
                    getString(R.string.nmText));

            Log.i(TAG, "Netzwerk ist nicht vorhanden. 2");

        }

    }

  }

}
