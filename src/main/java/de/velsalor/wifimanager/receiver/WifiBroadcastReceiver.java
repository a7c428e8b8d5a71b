/*
 * Handles broadcasts that carry Wi-Fi state and connectivity extras. It updates the home-screen
 * widget when Wi-Fi turns on or off, and starts one of the two Wi-Fi services once Wi-Fi is
 * enabled. After the switch, two more checks run on every broadcast: one starts WifiService when
 * there is no connectivity, and the other starts WifiServiceNew when no Wi-Fi connection exists
 * and that service is not already running. One broadcast can therefore start more than one
 * service.
 */
package de.velsalor.wifimanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import de.velsalor.wifimanager.NetworkUtility;
import de.velsalor.wifimanager.R;
import de.velsalor.wifimanager.services.WifiService;
import de.velsalor.wifimanager.services.WifiServiceNew;
import de.velsalor.wifimanager.widget.WifiAndMobileWidget;

public class WifiBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = WifiBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "BROADCASTRECEIVER GESTARTET");

        RemoteViews remoteView =
                new RemoteViews(context.getPackageName(), R.layout.wifi_settings_mobile_widget);

        WifiManager wfMgr =
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // A missing extra gives UNKNOWN, so broadcasts without a Wi-Fi state fall into the first
        // case, and only the checks after the switch act on them.
        int wifi_Extra = intent.getIntExtra(
                WifiManager.EXTRA_WIFI_STATE,
                WifiManager.WIFI_STATE_UNKNOWN);

        switch(wifi_Extra) {
            case WifiManager.WIFI_STATE_UNKNOWN: {
                // nun sind wir angerufen worden in unknown
                // aber ich habe keine Ahnung warum. Ignoriere es
                // und gehe auf next
                break;
            }
            // The widget is shown as on as soon as enabling starts, before the connection is up.
            case WifiManager.WIFI_STATE_ENABLING: {
                // WiFi is being switched on
                WifiAndMobileWidget.statusWifiOn(context, remoteView);
                WifiAndMobileWidget.pushWidgetUpdate(context, remoteView);

                break;
            }
            case WifiManager.WIFI_STATE_ENABLED: {

                // Below Marshmallow, WifiService is used, and from Marshmallow on, WifiServiceNew.
                // Both get WifiStateEnabled=true, which selects their branch that first waits 10
                // seconds and then checks the connection.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    // Start Service here
                    Intent wifiService = new Intent(context, WifiService.class);

                    // Pass parameter to service
                    wifiService.putExtra("WifiStateEnabled", true);

                    // Start Service
                    context.startService(wifiService);

                } else {

                    // Starte den WifiServiceNew
                    Intent wifiService = new Intent(context, WifiServiceNew.class);
                    wifiService.putExtra("WifiStateEnabled", true);
                    context.startService(wifiService);

                }

                break;
            }
            // WIFI_STATE_DISABLING has no case, so only the final DISABLED state updates the
            // widget.
            case WifiManager.WIFI_STATE_DISABLED: {

                WifiAndMobileWidget.statusWifiOff(context, remoteView);
                WifiAndMobileWidget.pushWidgetUpdate(context, remoteView);

                break;
            }
        }

        // if there is no connectivity while WiFi is enabled, start the WifiService
        if (intent.getBooleanExtra(
                ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) &&
                wfMgr.isWifiEnabled()) {
            // This intent carries no WifiStateEnabled extra, so WifiService reads false and takes
            // its branch that warns at once and then waits the configured time.
            context.startService(
                    new Intent(context, WifiService.class));
        }

        // Runs for every broadcast, whatever happened in the switch above.
        if (!NetworkUtility.isWifiConnected(context)) {

            // Guards only against a second WifiServiceNew; WifiService may already have been
            // started earlier in this same call.
            if (!NetworkUtility.isServiceRunning(context, WifiServiceNew.class)) {

                // Kein Service ist gestartet

                // Start Service here
                Intent wifiService = new Intent(context, WifiServiceNew.class);

                // Pass parameter to service
                wifiService.putExtra("WifiStateEnabled", true);

                // Start Service
                context.startService(wifiService);

            } else {

                Log.i(TAG, "Service is running...");

            }

        }

    }

}
