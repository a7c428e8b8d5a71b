/*
 * Declares a background IntentService for the widget whose onHandleIntent does nothing with each
 * intent.
 */
package de.velsalor.wifimanager.widget;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.widget.RemoteViews;

public class WifiAndMobileWidgetIntentService extends IntentService {
    private RemoteViews remoteViews;
    private WifiInfo wifiInfo;

    public WifiAndMobileWidgetIntentService() {
        // The name passed to IntentService labels its worker thread.
        super("WifiAndMobileWidgetIntentService");
    }

    @Override protected void onHandleIntent(Intent intent) {
    }
}
