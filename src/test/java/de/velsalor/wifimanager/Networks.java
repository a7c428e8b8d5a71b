/*
 * Makes Robolectric's ConnectivityManager report one connected network as active, or none. Code
 * that reads the active NetworkInfo, the Wi-Fi NetworkInfo or NetworkCapabilities then gets the
 * same answer. Tests call use before acting, and each call overwrites the NetworkInfo set by the
 * previous one.
 */
package de.velsalor.wifimanager;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Sets the network that Robolectric's ConnectivityManager reports as in use. */
public final class Networks {

    /**
     * Marks that no network is active.
     */
    public static final int NONE = -1;

    /** type is ConnectivityManager.TYPE_WIFI, TYPE_MOBILE or NONE. */
    public static void use(int type) {
        ConnectivityManager manager =
                RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // NONE gives a null NetworkInfo, which NetworkUtility.isUsing reads as not in use.
        NetworkInfo info = type == NONE ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
        // The Wi-Fi slot is set as well, so isWifiConnected agrees; it is null for TYPE_MOBILE and
        // NONE.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                type == ConnectivityManager.TYPE_WIFI ? info : null);
        Network network = manager.getActiveNetwork();
        // Capabilities are attached only when the shadow reports an active network. They carry one
        // transport, so isUsingWifiNew matches isUsingWiFi.
        if (network != null) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(type == ConnectivityManager.TYPE_WIFI
                    ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
            shadowOf(manager).setNetworkCapabilities(network, capabilities);
        }
    }
}
