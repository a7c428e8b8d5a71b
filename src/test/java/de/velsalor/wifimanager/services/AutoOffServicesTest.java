/*
 * Runs the intent handling of WifiService and WifiServiceNew on a separate thread while the test
 * advances Robolectric's clock. The delay in pref_list_wifi is 60000 for these tests. With no
 * network in use, the services switch Wi-Fi off, and notification 100 goes from a countdown text
 * to nmText. With Wi-Fi in use, no notification 100 remains and Wi-Fi stays on. setUp writes the
 * delay and enables Wi-Fi before every test, so each starts from the same state.
 */
package de.velsalor.wifimanager.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import de.velsalor.wifimanager.Networks;
import de.velsalor.wifimanager.R;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The services wait in loops on System.currentTimeMillis. Instrumenting the app's package puts
 * that call on Robolectric's clock, which the test moves on while a service waits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "de.velsalor.wifimanager")
public class AutoOffServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);

    @Before
    public void setUp() {
        // commit is synchronous, so the service reads 60000 when it handles the intent.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_list_wifi", "60000").commit();
        wifi.setWifiEnabled(true);
    }

    private static String text(Notification notification) {
        // A missing notification maps to null, which wifiInUseStaysOn checks for; a notification
        // without EXTRA_TEXT would throw here.
        return notification == null ? null
                : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Handles the intent as the service's worker thread does, the clock running a second a
     * millisecond, and returns the texts of the notifications shown: the countdown, then the last.
     */
    private List<String> handle(Class<? extends IntentService> serviceClass, Intent intent)
            throws InterruptedException {
        // create runs onCreate on the test thread before the worker starts.
        IntentService service = Robolectric.buildService(serviceClass, intent).create().get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // onHandleIntent is called directly on a new thread. The test thread must keep moving the
        // clock while the service waits, which it could not do if both ran on one thread.
        Thread worker = new Thread(() -> {
            // handle takes either service class; the cast picks the one that was built.
            if (service instanceof WifiService) {
                ((WifiService) service).onHandleIntent(intent);
            } else {
                ((WifiServiceNew) service).onHandleIntent(intent);
            }
        });
        worker.start();
        String countdown = null;
        // Each pass moves the clock one second, then sleeps a real millisecond so the worker can
        // see the change. The 60000 passes cap the run if the worker never ends.
        for (int i = 0; worker.isAlive() && i < 60000; i++) {
            // The first text seen is kept as the countdown; later updates to notification 100 do
            // not replace it.
            if (countdown == null) {
                countdown = text(shadowOf(notifications).getNotification(100));
            }
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(1);
        }
        // Joining makes sure the worker has finished before the final notification and Wi-Fi state
        // are read.
        worker.join();
        return Arrays.asList(countdown, text(shadowOf(notifications).getNotification(100)));
    }

    @Test
    public void wifiServiceSwitchesUnusedWifiOffAfterTheDelay() throws Exception {
        Networks.use(Networks.NONE);
        List<String> shown = handle(WifiService.class, new Intent(app, WifiService.class));
        // The countdown text is nmText_disabling formatted with the label tit60000 for the 60000
        // delay.
        assertEquals(app.getString(R.string.nmText_disabling, app.getString(R.string.tit60000)),
                shown.get(0));
        assertEquals(app.getString(R.string.nmText), shown.get(1));
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void wifiServiceNewSwitchesUnusedWifiOffAndReportsTheTimer() throws Exception {
        Networks.use(Networks.NONE);
        // WifiServiceNew reads WifiStateEnabled; here it says Wi-Fi is on.
        Intent intent = new Intent(app, WifiServiceNew.class).putExtra("WifiStateEnabled", true);
        List<String> shown = handle(WifiServiceNew.class, intent);
        assertEquals(app.getString(R.string.nmText_wifiService, app.getString(R.string.tit60000)),
                shown.get(0));
        assertEquals(app.getString(R.string.nmText), shown.get(1));
        assertFalse(wifi.isWifiEnabled());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // The service reports the delay it used as the user property vb_wifi_timer.
        assertEquals("setUserProperty vb_wifi_timer=60000", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void wifiInUseStaysOn() throws Exception {
        Networks.use(ConnectivityManager.TYPE_WIFI);
        // The intent names no component, because handle builds the service from the class it is
        // given; the same intent goes to both services.
        Intent intent = new Intent().putExtra("WifiStateEnabled", true);
        // Index 1 is null when no notification 100 is shown at the end of the run.
        assertNull(handle(WifiService.class, intent).get(1));
        assertNull(handle(WifiServiceNew.class, intent).get(1));
        assertTrue(wifi.isWifiEnabled());
    }
}
