/*
 * Answers which network the device is using and whether a given service is running, and switches
 * mobile data on or off. isUsingWiFi and isUsingMobile both go through isUsing, which compares the
 * type of the active NetworkInfo. isUsingWifiNew asks the same question through Network and
 * NetworkCapabilities. isWifiConnected looks at the Wi-Fi NetworkInfo whether or not it is the
 * active network. Every method is static and keeps no state: each call fetches the system service
 * anew from the Context it is given.
 */
package de.velsalor.wifimanager;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Asks the platform which network is in use and switches mobile data.
 */
public class NetworkUtility {

    /**
     * Log tag, the simple class name, used only when switching mobile data fails.
     */
    private static final String TAG = NetworkUtility.class.getSimpleName();

    /**
     * The active network is connected and is of the given type.
     */
    private static boolean isUsing(Context context, int type) {
        // A null result means no network is active; the null check on the next line turns that
        // into false instead of an exception.
        NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
        // A network that exists but is only connecting fails isConnected, so it does not count as
        // in use.
        return info != null && info.isConnected() && info.getType() == type;
    }

    public static boolean isUsingWiFi(Context context) {
        return isUsing(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isUsingMobile(Context context) {
        return isUsing(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Same question as isUsingWiFi, asked through the API 23 calls.
     */
    public static boolean isUsingWifiNew(Context context) {
        // The lookup takes two steps: first the active Network, then its capabilities.
        ConnectivityManager manager = getConnectivityManager(context);
        Network network = manager.getActiveNetwork();
        // With no active network the capabilities stay null, so the result is false and
        // getNetworkCapabilities is never called with null.
        NetworkCapabilities capabilities =
                network == null ? null : manager.getNetworkCapabilities(network);
        // An active network whose capabilities lack the Wi-Fi transport also gives false.
        return capabilities != null
                && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * The Wi-Fi network is connected, whether or not it is the active one.
     */
    public static boolean isWifiConnected(Context context) {
        // The lookup is by type, so this can be true while mobile is the active network; a null
        // result, as on a device with no Wi-Fi info, yields false.
        NetworkInfo info = getConnectivityManager(context)
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many entries as the platform will return.
        for (ActivityManager.RunningServiceInfo service
                : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The fully qualified names are compared, so a class of the same simple name in
            // another package does not match.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        // This is also the result when the list is empty.
        return false;
    }

    /**
     * Up to API 20 through ConnectivityManager's hidden setter, from API 21 through
     * TelephonyManager. A refusal by the platform is only logged.
     */
    public static void setMobileDataEnabled(Context context, boolean enabled) {
        try {
            // KITKAT_WATCH is API 20, so API 20 and below take the reflection path.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                ConnectivityManager manager = getConnectivityManager(context);
                // A missing method throws NoSuchMethodException, and setAccessible lets invoke
                // reach a non-public setter; both failures end in the catch below.
                Method setter = ConnectivityManager.class
                        .getDeclaredMethod("setMobileDataEnabled", boolean.class);
                setter.setAccessible(true);
                setter.invoke(manager, enabled);
            } else {
                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                        .setDataEnabled(enabled);
            }
        } catch (Exception e) {
            // Every exception from either path is caught and only logged, for example a
            // SecurityException from setDataEnabled without permission, so callers cannot tell
            // whether data was switched.
            Log.w(TAG, "Mobile data could not be switched", e);
        }
    }

    /**
     * Every lookup of the connectivity service in this class goes through here.
     */
    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
