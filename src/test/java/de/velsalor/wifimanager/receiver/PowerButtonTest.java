/*
 * Checks the boot path of the screen option. On ACTION_BOOT_COMPLETED the app reports
 * vb_wifi_powerbutton through FirebaseAnalytics.setUserProperty, whose log line is read back. It
 * starts PowerButtonService only when pref_checkbox_screen is true. Once created, that service
 * turns Wi-Fi off on screen off and on again on screen on.
 */
package de.velsalor.wifimanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import de.velsalor.wifimanager.services.PowerButtonService;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PowerButtonTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);

    /**
     * sendBroadcast only queues the intent; idling the main looper delivers it before the caller's
     * asserts.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastReported() {
        // setUserProperty logs each call under this tag, so the last entry holds the value from
        // the latest broadcast.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void screenOptionStartsTheServiceThatFollowsTheScreen() {
        send(Intent.ACTION_BOOT_COMPLETED);
        // With the option unset, boot starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("setUserProperty vb_wifi_powerbutton=false", lastReported());

        // commit writes synchronously, so the next broadcast already sees true.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_checkbox_screen", true).commit();
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(PowerButtonService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("setUserProperty vb_wifi_powerbutton=true", lastReported());

        // The service is only created, not started. Screen on and off can only be received through
        // a receiver registered at run time, so onCreate must set that up.
        Robolectric.buildService(PowerButtonService.class).create();
        wifi.setWifiEnabled(true);
        send(Intent.ACTION_SCREEN_OFF);
        assertFalse(wifi.isWifiEnabled());
        send(Intent.ACTION_SCREEN_ON);
        assertTrue(wifi.isWifiEnabled());
    }
}
