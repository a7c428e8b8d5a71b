/*
 * Checks how the app answers Wi-Fi state and connectivity broadcasts: which icon the widget shows
 * and which of WifiService and WifiServiceNew it starts. The send helper delivers one broadcast,
 * then records each started service with its WifiStateEnabled extra. It clears the record so each
 * call sees only its own starts. WidgetTest.WidgetHost is installed so icon updates addressed to
 * the provider reach the placed widget.
 */
package de.velsalor.wifimanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import de.velsalor.wifimanager.Networks;
import de.velsalor.wifimanager.R;
import de.velsalor.wifimanager.services.WifiServiceNew;
import de.velsalor.wifimanager.widget.WidgetTest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WifiBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the broadcast and returns the services started, as "Class:WifiStateEnabled". */
    private List<String> send(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        // The services are listed in start order, and the expected lists below depend on that
        // order.
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            started.add(service.getComponent().getShortClassName() + ":"
                    + service.getBooleanExtra("WifiStateEnabled", false));
        }
        // Clearing here keeps starts from an earlier send out of the next result.
        shadowOf(app).clearStartedServices();
        return started;
    }

    private static Intent wifiState(int state) {
        return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, state);
    }

    @Test
    public void wifiStatesSetTheIconAndStartTheService() {
        int widgetId = WidgetTest.placeWidget();
        Networks.use(ConnectivityManager.TYPE_WIFI);

        // ENABLING starts nothing but already shows the full Wi-Fi icon.
        assertEquals(List.of(), send(wifiState(WifiManager.WIFI_STATE_ENABLING)));
        assertEquals(R.drawable.ic_signal_wifi_4_bar_grey600_36dp,
                WidgetTest.iconOf(widgetId, R.id.imageButtonWifi));

        // DISABLED switches to the empty-bars icon; the services it starts are dropped by send and
        // not checked.
        send(wifiState(WifiManager.WIFI_STATE_DISABLED));
        assertEquals(R.drawable.ic_signal_wifi_0_bar_grey600_36dp,
                WidgetTest.iconOf(widgetId, R.id.imageButtonWifi));

        // Only ENABLED starts a service: WifiServiceNew with WifiStateEnabled true.
        assertEquals(List.of(".services.WifiServiceNew:true"),
                send(wifiState(WifiManager.WIFI_STATE_ENABLED)));
    }

    @Test
    public void wifiNotConnectedStartsTheServicesNotYetRunning() {
        Networks.use(Networks.NONE);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        Intent noConnectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);

        // With Wi-Fi enabled and no connectivity both services start, WifiService first; only
        // WifiServiceNew carries the flag true.
        assertEquals(List.of(".services.WifiService:false", ".services.WifiServiceNew:true"),
                send(noConnectivity));

        // The shadow ActivityManager now lists WifiServiceNew as running, and
        // NetworkUtility.isServiceRunning reads that list, so only WifiService is started again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, WifiServiceNew.class);
        shadowOf(app.getSystemService(ActivityManager.class))
                .setServices(Collections.singletonList(running));
        assertEquals(List.of(".services.WifiService:false"), send(noConnectivity));

        // With Wi-Fi disabled, the same broadcast starts neither service.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        assertEquals(List.of(), send(noConnectivity));
    }
}
