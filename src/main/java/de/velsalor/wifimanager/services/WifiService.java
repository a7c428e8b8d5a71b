/*
 * Waits for a configured delay and then, if the device is still not using Wi-Fi, switches Wi-Fi
 * off and posts a notification. The WifiStateEnabled extra selects one of two paths. The true path
 * waits 10 seconds and warns only if there is still no Wi-Fi; the false path warns immediately.
 * Both paths wait the delay read from "pref_list_wifi" and check once more. If mobile data is
 * enabled in the settings and the device runs KitKat or earlier, mobile data is turned on when
 * Wi-Fi is switched off. As an IntentService, it handles each intent in turn on a single worker
 * thread.
 */
package de.velsalor.wifimanager.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import de.velsalor.wifimanager.NetworkUtility;
import de.velsalor.wifimanager.R;
import de.velsalor.wifimanager.WifiNotification;

public class WifiService extends IntentService {

  private final String TAG = "WifiService";

  // Sleep Time
  private int sleepTime;

  /**
   * One notifier per service instance, so the warning and the later "disabled" notice share its
   * fixed ID, and the notice replaces the warning.
   */
  WifiNotification wifiNotification = new WifiNotification();

  public WifiService() {

      super("WifiService");

  }

  @Override
  protected void onHandleIntent(Intent intent) {

    // Defaults to false, so intents without the extra take the path that warns immediately.
    boolean isWifiOn = intent.getBooleanExtra("WifiStateEnabled", false);

    String strDauer = "";

    SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    // Sleep Time aus den Einstellungen lesen

    try {
        // The setting holds milliseconds as a string; an empty or non-numeric value throws
        // NumberFormatException and falls back to 300000, which is five minutes.
        sleepTime = Integer.parseInt(
                prefs.getString(
                        "pref_list_wifi", ""));
    } catch (NumberFormatException e) {
        sleepTime = 300000;
    }

    // Mobile Data Stuff
    boolean isMobileData =
            prefs.getBoolean("pref_checkbox_mobile", false);

    // Only these six delays get a readable label; any other value leaves the label at its initial
    // value when it is inserted into the message.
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

        // Spins until the clock passes the deadline, keeping the worker thread busy, so queued
        // intents wait until it finishes.
        while (futureTime > System.currentTimeMillis()) {
        }

        // Es wird geschaut, ob der Nutzer im WLAN ist.
        if (NetworkUtility.isUsingWiFi(getApplicationContext())) {

            // Already on Wi-Fi after the short wait, so no warning is shown.
            stopSelf();

        } else {

            String message =
                    String.format(getString(R.string.nmText_wifiService), strDauer);

            wifiNotification.displayBigNotification(
                    getApplicationContext(),
                    getString(R.string.nmTitle),
                    message);

            // For example, sleepTime 300000 sets the deadline five minutes after the warning is
            // posted.
            long futureTime2 = System.currentTimeMillis() + sleepTime;

            while (futureTime2 > System.currentTimeMillis()) {
            }

            if (NetworkUtility.isUsingWiFi(getApplicationContext())) {

                Log.i(TAG, "Netzwerk ist vorhanden. 1");
                stopSelf();

            } else {

                WifiManager wfMgr =
                        (WifiManager) getSystemService(Context.WIFI_SERVICE);

                // Wi-Fi is switched off only after the second check still finds it unused.
                wfMgr.setWifiEnabled(false);

                wifiNotification.displayNotification(
                        getApplicationContext(), getString(R.string.nmTitle), getString(R.string.nmText));

                Log.i(TAG, "Netzwerk ist nicht vorhanden. 1");

                // Mobile data is turned on only when both the old API level and the user setting
                // allow it.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && isMobileData) {
                    NetworkUtility.setMobileDataEnabled(this, true);
                }
            }
        }
    } else {

        String message =
                String.format(getString(R.string.nmText_disabling), strDauer);

        wifiNotification.displayBigNotification(
                getApplicationContext(),
                getString(R.string.nmTitle), message);

        // This path has no 10-second wait before the warning; the full delay starts right after
        // it.
        long futureTime = System.currentTimeMillis() + sleepTime;

        while (futureTime > System.currentTimeMillis()) {
        }

        // Es wird geschaut, ob der Nutzer im WLAN ist.
        if (NetworkUtility.isUsingWiFi(getApplicationContext())) {

            Log.i(TAG, "Netzwerk ist vorhanden. 2");
            stopSelf();

        } else {

            WifiManager wfMgr =
                    (WifiManager) getSystemService(Context.WIFI_SERVICE);

            wfMgr.setWifiEnabled(false);

            wifiNotification.displayNotification(
                    getApplicationContext(),
                    getString(R.string.nmTitle), getString(R.string.nmText));

            Log.i(TAG, "Netzwerk ist nicht vorhanden. 2");

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && isMobileData) {
                NetworkUtility.setMobileDataEnabled(this, true);
            }
        }
    }

  }
}
