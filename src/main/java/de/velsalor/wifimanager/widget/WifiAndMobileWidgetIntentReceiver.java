/*
 * Handles the broadcasts sent by the widget's Wi-Fi and mobile buttons. Each click toggles that
 * network according to the current connection and builds a fresh RemoteViews with icons for the
 * requested state. It then reattaches all three click handlers and pushes the views to the widget.
 * Wi-Fi and mobile data are treated as exclusive: switching to one from the other first turns the
 * other off.
 */
package de.velsalor.wifimanager.widget;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.RemoteViews;

import de.velsalor.wifimanager.NetworkUtility;
import de.velsalor.wifimanager.R;
import de.velsalor.wifimanager.SettingsActivity;

public class WifiAndMobileWidgetIntentReceiver extends BroadcastReceiver {
    @Override public void onReceive(final Context context, final Intent intent) {
        // These are two separate checks rather than an else-if. The action strings differ, so at
        // most one branch runs per broadcast.
        if (intent.getAction().equals("wifigap.intent.action.CHANGE_WIDGET_WIFI")) {
            updateWidgetWifi(context);
        }
        if (intent.getAction().equals("wifigap.intent.action.CHANGE_WIDGET_MOBILE")) {
            updateWidgetMobile(context);
        }
    }

    private void updateWidgetWifi(final Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wifi_settings_mobile_widget);
        // For example, with mobile data in use, a Wi-Fi click disables mobile data, enables Wi-Fi,
        // and shows mobile as off and Wi-Fi as full. With no connection it only enables Wi-Fi. The
        // icons show the requested state, because the connection is not read again after the
        // calls.
        if (NetworkUtility.isUsingWiFi(context)) {
            manager.setWifiEnabled(false);
            views.setImageViewResource(R.id.imageButtonWifi, R.drawable.ic_signal_wifi_0_bar_grey600_36dp);
        } else if (NetworkUtility.isUsingMobile(context)) {
            NetworkUtility.setMobileDataEnabled(context, false);
            manager.setWifiEnabled(true);
            views.setImageViewResource(R.id.imageButtonMobileNetwork, R.drawable.ic_swap_vert_0_grey600_36dp);
            views.setImageViewResource(R.id.imageButtonWifi, R.drawable.ic_signal_wifi_4_bar_grey600_36dp);
        } else {
            manager.setWifiEnabled(true);
            views.setImageViewResource(R.id.imageButtonWifi, R.drawable.ic_signal_wifi_4_bar_grey600_36dp);
        }
        // The pushed RemoteViews replaces the widget layout, so the click handlers are attached
        // again to keep the buttons working.
        views.setOnClickPendingIntent(R.id.imageButtonWifi,
                WifiAndMobileWidget.buildButtonPendingIntentWifi(context));
        views.setOnClickPendingIntent(R.id.imageButtonMobileNetwork,
                WifiAndMobileWidget.buildButtonPendingIntentMobile(context));
        views.setOnClickPendingIntent(R.id.imageButtonSettings, PendingIntent.getActivity(
                context, 0, new Intent(context, SettingsActivity.class), 0));
        // Icons not set above fall back to the layout's defaults, because this RemoteViews starts
        // from the plain layout rather than from the widget's last state.
        WifiAndMobileWidget.pushWidgetUpdate(context.getApplicationContext(), views);
    }

    private void updateWidgetMobile(final Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wifi_settings_mobile_widget);
        // This mirrors updateWidgetWifi. If mobile data is in use, it turns mobile data off. If
        // Wi-Fi is in use, it disables Wi-Fi before enabling mobile data and flips both icons.
        // With no connection, it only enables mobile data.
        if (NetworkUtility.isUsingMobile(context)) {
            NetworkUtility.setMobileDataEnabled(context, false);
            views.setImageViewResource(R.id.imageButtonMobileNetwork, R.drawable.ic_swap_vert_0_grey600_36dp);
        } else if (NetworkUtility.isUsingWiFi(context)) {
            manager.setWifiEnabled(false);
            NetworkUtility.setMobileDataEnabled(context, true);
            views.setImageViewResource(R.id.imageButtonWifi, R.drawable.ic_signal_wifi_0_bar_grey600_36dp);
            views.setImageViewResource(R.id.imageButtonMobileNetwork, R.drawable.ic_swap_vert_1_grey600_36dp);
        } else {
            NetworkUtility.setMobileDataEnabled(context, true);
            views.setImageViewResource(R.id.imageButtonMobileNetwork, R.drawable.ic_swap_vert_1_grey600_36dp);
        }
        views.setOnClickPendingIntent(R.id.imageButtonMobileNetwork,
                WifiAndMobileWidget.buildButtonPendingIntentMobile(context));
        views.setOnClickPendingIntent(R.id.imageButtonWifi,
                WifiAndMobileWidget.buildButtonPendingIntentWifi(context));
        views.setOnClickPendingIntent(R.id.imageButtonSettings, PendingIntent.getActivity(
                context, 0, new Intent(context, SettingsActivity.class), 0));
        WifiAndMobileWidget.pushWidgetUpdate(context.getApplicationContext(), views);
    }
}
