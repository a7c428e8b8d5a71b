/*
 * Exercises WifiAndMobileWidget through Robolectric's AppWidgetManager: it places the widget,
 * clicks its Wi-Fi, mobile-data and settings buttons, and reads the drawable each image button
 * shows. WidgetHost passes updates addressed to the provider on to every placed widget id. setUp
 * makes each update rebuild the view from the layout and the latest RemoteViews alone, so a shown
 * icon comes only from that update. placeWidget and iconOf are public and static, and
 * WifiBroadcastReceiverTest uses them. When a click switches one network on while the other is in
 * use, the other is switched off.
 */
package de.velsalor.wifimanager.widget;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import de.velsalor.wifimanager.Networks;
import de.velsalor.wifimanager.R;
import de.velsalor.wifimanager.SettingsActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest {

    /** Completes Robolectric's widget host: updates sent by provider reach its placed widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        public WidgetHost() {
        }

        @Implementation
        public void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds returns every id created for the provider; with none placed the
            // array is empty and nothing is updated.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);
    private final TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
    private int widgetId;

    /** Places the widget as a launcher does: onUpdate runs. */
    public static int placeWidget() {
        // createWidget inflates the given layout for a new id and calls the provider's onUpdate,
        // as a launcher does when a widget is added.
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(WifiAndMobileWidget.class, R.layout.wifi_settings_mobile_widget);
    }

    public static int iconOf(int widgetId, int viewId) {
        // getCreatedFromResId returns the drawable resource the image was loaded from, so callers
        // compare it with R.drawable ids; a view that is not an ImageView throws
        // ClassCastException.
        View view = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .getViewFor(widgetId).findViewById(viewId);
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Before
    public void setUp() {
        // As a home screen that rebuilds the widget shows it: from the last views pushed alone.
        shadowOf(AppWidgetManager.getInstance(app)).setAlwaysRecreateViewsDuringUpdate(true);
        // Each test gets a freshly placed widget to click.
        widgetId = placeWidget();
    }

    private void click(int viewId) {
        // performClick fires the PendingIntent the widget set on the view. Idling the looper lets
        // the receiver handle it and push new views before the asserts.
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(viewId)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSettingsButtonOpensSettings() {
        click(R.id.imageButtonSettings);
        // Checks the activity that was started last.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsButtonOpensSettings() {
        assertSettingsButtonOpensSettings();
    }

    @Test
    public void enabledWidgetShowsTheNetworkInUse() {
        // Each row gives the active network type, the expected Wi-Fi icon and the expected mobile
        // icon. For example, TYPE_MOBILE shows empty Wi-Fi bars and the active swap icon.
        int[][] cases = {
            {TYPE_WIFI, R.drawable.ic_signal_wifi_4_bar_grey600_36dp, R.drawable.ic_swap_vert_0_grey600_36dp},
            {TYPE_MOBILE, R.drawable.ic_signal_wifi_0_bar_grey600_36dp, R.drawable.ic_swap_vert_1_grey600_36dp},
            {Networks.NONE, R.drawable.ic_signal_wifi_0_bar_grey600_36dp, R.drawable.ic_swap_vert_0_grey600_36dp},
        };
        for (int[] c : cases) {
            // Each row places a new widget; WidgetHost updates every placed id, but only the
            // newest is checked.
            int id = placeWidget();
            Networks.use(c[0]);
            // The enable broadcast is addressed to the provider explicitly, as the system sends
            // it.
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
                    .setComponent(new ComponentName(app, WifiAndMobileWidget.class)));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], iconOf(id, R.id.imageButtonWifi));
            assertEquals(c[2], iconOf(id, R.id.imageButtonMobileNetwork));
        }
    }

    @Test
    public void wifiButtonSwitchesWifiAndLeavesMobile() {
        // Nothing in use and Wi-Fi off: a click switches Wi-Fi on and shows the full icon.
        Networks.use(Networks.NONE);
        wifi.setWifiEnabled(false);
        click(R.id.imageButtonWifi);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(R.drawable.ic_signal_wifi_4_bar_grey600_36dp, iconOf(widgetId, R.id.imageButtonWifi));

        // Wi-Fi in use: the same button switches it off.
        Networks.use(TYPE_WIFI);
        click(R.id.imageButtonWifi);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(R.drawable.ic_signal_wifi_0_bar_grey600_36dp, iconOf(widgetId, R.id.imageButtonWifi));

        // Mobile in use with data on: a Wi-Fi click turns data off and Wi-Fi on, and both icons
        // follow.
        Networks.use(TYPE_MOBILE);
        telephony.setDataEnabled(true);
        click(R.id.imageButtonWifi);
        assertFalse(telephony.isDataEnabled());
        assertTrue(wifi.isWifiEnabled());
        assertEquals(R.drawable.ic_signal_wifi_4_bar_grey600_36dp, iconOf(widgetId, R.id.imageButtonWifi));
        assertEquals(R.drawable.ic_swap_vert_0_grey600_36dp, iconOf(widgetId, R.id.imageButtonMobileNetwork));

        // The settings button still works after clicks have rebuilt the views; then, with nothing
        // in use, the mobile button turns data on.
        assertSettingsButtonOpensSettings();
        Networks.use(Networks.NONE);
        click(R.id.imageButtonMobileNetwork);
        assertTrue(telephony.isDataEnabled());
    }

    @Test
    public void mobileButtonSwitchesDataAndLeavesWifi() {
        // Nothing in use: a mobile click turns data on and shows the active swap icon.
        Networks.use(Networks.NONE);
        click(R.id.imageButtonMobileNetwork);
        assertTrue(telephony.isDataEnabled());
        assertEquals(R.drawable.ic_swap_vert_1_grey600_36dp, iconOf(widgetId, R.id.imageButtonMobileNetwork));

        // Mobile in use: the same button turns data off.
        Networks.use(TYPE_MOBILE);
        click(R.id.imageButtonMobileNetwork);
        assertFalse(telephony.isDataEnabled());
        assertEquals(R.drawable.ic_swap_vert_0_grey600_36dp, iconOf(widgetId, R.id.imageButtonMobileNetwork));

        // Wi-Fi in use and on: a mobile click turns Wi-Fi off and data on, and both icons update.
        Networks.use(TYPE_WIFI);
        wifi.setWifiEnabled(true);
        click(R.id.imageButtonMobileNetwork);
        assertFalse(wifi.isWifiEnabled());
        assertTrue(telephony.isDataEnabled());
        assertEquals(R.drawable.ic_signal_wifi_0_bar_grey600_36dp, iconOf(widgetId, R.id.imageButtonWifi));
        assertEquals(R.drawable.ic_swap_vert_1_grey600_36dp, iconOf(widgetId, R.id.imageButtonMobileNetwork));

        // After the settings check, with nothing in use, the Wi-Fi button turns Wi-Fi on.
        assertSettingsButtonOpensSettings();
        Networks.use(Networks.NONE);
        click(R.id.imageButtonWifi);
        assertTrue(wifi.isWifiEnabled());
    }
}
