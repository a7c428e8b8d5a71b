/*
 * Runs as a long-lived started service that switches Wi-Fi off when the screen turns off and back
 * on when it turns on. The Wi-Fi manager is obtained and the screen receiver is registered in
 * onCreate, and the receiver is unregistered in onDestroy. START_STICKY asks the system to
 * recreate the service after it has been killed, which registers the receiver again.
 */
package de.velsalor.wifimanager.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

public class PowerButtonService extends Service {

    private final String TAG = PowerButtonService.class.getSimpleName();
    /**
     * Set in onCreate before the receiver is registered, so the receiver never sees it unset.
     */
    private WifiManager wifiManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    /**
     * Hier wird ein Broadcast Receiver implementiert, der wahlweise
     * auf Screen-ON oder Screen-OFF prüft
     */
    BroadcastReceiver bcReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The two filters let through only screen-off and screen-on, so the else branch means
            // the screen came on.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                try {
                    // Any exception from changing the Wi-Fi state is only logged, and the receiver
                    // keeps running.
                    wifiManager.setWifiEnabled(false);

                } catch (Exception e) {
                    Log.i(TAG, "Exception 1");
                }
            } else {
                try {
                    wifiManager.setWifiEnabled(true);
                } catch (Exception e) {
                    Log.i(TAG, "Exception 2");
                }
            }
        }
    };

    @Override
    public void onCreate() {

        super.onCreate();

        Log.i(TAG, "Service created...");

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The same receiver is registered twice, once per filter; unregistering it once in
        // onDestroy removes both registrations.
        registerReceiver(bcReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        registerReceiver(bcReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        return Service.START_STICKY;
    }

    /**
     * Entfernt den BroadcastReceiver wieder
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        // BroadcastReceiver entfernen
        unregisterReceiver(bcReceiver);

    }

}
