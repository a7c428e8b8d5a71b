/*
 * Drives a home-screen widget with a Wi-Fi button, a mobile-data button and a settings button.
 * onUpdate builds the layout and wires each button to a PendingIntent: the two network buttons
 * send broadcasts, and the settings button opens SettingsActivity. The static helpers build those
 * broadcast intents, swap button icons and push a RemoteViews to every instance of this provider,
 * and the receiver in this package reuses them. onEnabled picks the starting icons from the
 * current connection.
 */
package de.velsalor.wifimanager.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.widget.RemoteViews;

import de.velsalor.wifimanager.NetworkUtility;
import de.velsalor.wifimanager.R;
import de.velsalor.wifimanager.SettingsActivity;

public class WifiAndMobileWidget extends AppWidgetProvider {
    /**
     * Both onUpdate and onEnabled rebuild this from the plain layout, so neither callback sees
     * views left by the other.
     */
    private RemoteViews views;
    private WifiInfo wifiInfo;

    @Override public void onUpdate(Context context, AppWidgetManager widgetManager,
                                   int[] widgetIds) {
        views = new RemoteViews(context.getPackageName(),
                                R.layout.wifi_settings_mobile_widget);
        views.setOnClickPendingIntent(R.id.imageButtonWifi,
                                      WifiAndMobileWidget.buildButtonPendingIntentWifi(context));
        views.setOnClickPendingIntent(R.id.imageButtonMobileNetwork,
                                      WifiAndMobileWidget.buildButtonPendingIntentMobile(context));
        PendingIntent pending = PendingIntent.getActivity(
                context, 0,
                new Intent(context, SettingsActivity.class), 0
                );
        views.setOnClickPendingIntent(R.id.imageButtonSettings, pending);
        pushWidgetUpdate(context, views);
    }

    /**
     * The Wi-Fi and mobile intents share request code 0 but have different actions, so the system
     * keeps them as two separate PendingIntents. FLAG_UPDATE_CURRENT keeps an existing match and
     * replaces its extras rather than adding another one.
     */
    public static PendingIntent buildButtonPendingIntentWifi(Context context) {
        // Only an action is set, so the click reaches any receiver whose filter matches this
        // string. WifiAndMobileWidgetIntentReceiver compares against the same text.
        Intent intent = new Intent();
        intent.setAction("wifigap.intent.action.CHANGE_WIDGET_WIFI");
        return PendingIntent.getBroadcast(context, 0, intent,
                                          PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent buildButtonPendingIntentMobile(Context context) {
        Intent intent = new Intent();
        intent.setAction("wifigap.intent.action.CHANGE_WIDGET_MOBILE");
        return PendingIntent.getBroadcast(context, 0, intent,
                                          PendingIntent.FLAG_UPDATE_CURRENT);

    }

    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        // Updating by ComponentName rather than by widget id applies the same views to every
        // placed instance of this widget.
        ComponentName myWidget = new ComponentName(context, WifiAndMobileWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }

    public static void statusWifiOn(Context context, RemoteViews views) {
        views.setImageViewResource(R.id.imageButtonWifi,
                                   R.drawable.ic_signal_wifi_4_bar_grey600_36dp);
    }

    public static void statusWifiOff(Context context, RemoteViews views) {
        views.setImageViewResource(R.id.imageButtonWifi,
                                   R.drawable.ic_signal_wifi_0_bar_grey600_36dp);
    }

    public static void statusMobileDataOn(Context context, RemoteViews views) {
        views.setImageViewResource(R.id.imageButtonMobileNetwork,
                                   R.drawable.ic_swap_vert_1_grey600_36dp);
    }

    public static void statusMobileDataOff(Context context, RemoteViews views) {
        views.setImageViewResource(R.id.imageButtonMobileNetwork,
                                   R.drawable.ic_swap_vert_0_grey600_36dp);
    }

    @Override public void onEnabled(Context context) {
        views = new RemoteViews(context.getPackageName(),
                                R.layout.wifi_settings_mobile_widget);
        // Wi-Fi is checked first, so at most one icon changes unless nothing is connected. Active
        // Wi-Fi sets only the Wi-Fi icon, active mobile sets only the mobile icon, and only with
        // neither active are both set to off. Icons left unset keep the layout's defaults.
        if (NetworkUtility.isUsingWiFi(context)) {
            statusWifiOn(context, views);
        } else if (NetworkUtility.isUsingMobile(context)) {
            statusMobileDataOn(context, views);
        } else {
            statusWifiOff(context, views);
            statusMobileDataOff(context, views);
        }
        pushWidgetUpdate(context, views);
     }
}
