/*
 * Watches connectivity broadcasts and keeps the messaging connection and its receive service in
 * step with the network. On a connectivity change, onReceive checks isOnline and the shared
 * Connector.connected flag. If the device is online but not connected, it starts
 * EtherReceiveMsgServiceClass or reconnects directly, once stored profile flags allow it. If
 * offline, it tears the connection down. It then broadcasts INTERNET_LOST and records the
 * connection kind through ApplicationLoader. The static helpers isConnectedFast and isOnline can
 * also be called on their own, without a receiver instance.
 */
package utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import services.Connector;
import services.EtherReceiveMsgServiceClass;

public class ConnectionDetector extends BroadcastReceiver {

    // Method to get the active network information.
    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = 
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is null when no network is active, so callers must check it, as
        // isConnectedFast does.
        return cm.getActiveNetworkInfo();
    }

    // Checks if the device is connected to a fast network.
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // Short-circuiting returns false for a null or disconnected network before its type and
        // subtype are looked at.
        return (info != null && info.isConnected() && isConnectionFast(
                info.getType(), info.getSubtype()));
    }

    // Checks if the network connection is considered fast based on type and subtype.
    private static boolean isConnectionFast(int type, int subType) {
        // Only two network types can ever count as fast: Wi-Fi always, and mobile only for the
        // subtypes marked true below.
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true; // Wi-Fi is always considered fast.
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // For example, a mobile network reporting NETWORK_TYPE_LTE returns true, while
            // NETWORK_TYPE_EDGE or GPRS returns false.
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return false;
                // Any mobile subtype not listed here counts as slow.
                default:
                    return false;
            }
        } else {
            // Types such as Ethernet or Bluetooth fall here and count as slow.
            return false; // Default case for other network types.
        }
    }

    /**
     * Returns true only when both arguments are non-null and a running service's class name
     * matches serviceClass exactly.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        if (serviceClass != null && context != null) {
            try {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                // Iterate through the list of running services to check if the given service is running.
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    // Compares fully qualified class names, so a service with the same simple name
                    // in another package does not match.
                    if (serviceClass.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // After an exception the loop is abandoned and the method reports the service as
                // not running.
                ApplicationLoader.trackException(e); // Log any unexpected exceptions.
            }
        }
        return false; // Service is not running.
    }

    // Checks if the device is online.
    public static boolean isOnline(Context context) {
        // A null context, a missing ConnectivityManager or any thrown exception all count as
        // offline.
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo active = cm.getActiveNetworkInfo();
            // The active network counts as online even if it is only available and not yet
            // connected, so this is looser than isConnectedFast.
            if (active != null && (active.isConnected() || active.isAvailable())) {
                return true;
            }

            // Fallback when the active network gives no answer: a connected mobile network, then a
            // connected Wi-Fi network, each counts as online.
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null && info.isConnected()) {
                return true;
            }

            info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.isConnected()) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Runs on each broadcast this receiver is registered for; every exception is caught and
     * tracked rather than rethrown.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            if (context == null) return;
            if (intent == null) return;

            // Any action other than a connectivity change is ignored with no side effects.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Returns early when already connected and still online, which also skips the
                // broadcast and the connection-type update below.
                if (Connector.connected && isOnline(context)) return;
                if (isOnline(context)) {
                    if (!Connector.connected) {
                        // The service is started or a reconnect attempted only when all three
                        // stored flags hold: the exact profileverified string, the inserted-data
                        // flag and the loaded flag.
                        SharedPreferences preferences = context.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
                        String verified = preferences.getString("profileVerified", "");
                        boolean dataVerified = preferences.getBoolean("user_data_successfully_inserted", false);
                        boolean loaded = preferences.getBoolean("loaded", false);

                        if (verified.equals("profileverified") && dataVerified && loaded) {
                            Boolean isServiceRunning = isMyServiceRunning(EtherReceiveMsgServiceClass.class, context);
                            // When the receive service is not running, starting it is the only
                            // step taken; no direct web connection is made here.
                            if (!isServiceRunning) {
                                Intent serviceIntent = new Intent(context, EtherReceiveMsgServiceClass.class);
                                // Android O and later need a foreground-service start; a failure
                                // there is only printed, and no plain startService is tried
                                // instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    try {
                                        ContextCompat.startForegroundService(ApplicationLoader.getContext(), serviceIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ApplicationLoader.getContext().startService(serviceIntent);
                                }

                            } else {
                                // A missing name defaults to empty and skips this block;
                                // lowercasing makes the substring checks case-insensitive.
                                String deviceName = preferences.getString("deviceName", "").toLowerCase();
                                if (deviceName != null && !deviceName.isEmpty()) {
                                    // Only names that contain one of the listed substrings go down
                                    // the direct-reconnect path. A name that also contains the
                                    // excluded substring does not qualify through the last clause.
                                    if (deviceName.contains("xiaomi") ||
                                            deviceName.contains("oneplus") ||
                                            deviceName.contains("oppo") ||
                                            (!deviceName.contains("nexus") && deviceName.contains("huawei"))) {
                                        if (!Connector.connected) {
                                            // A stored uid must be non-empty before webConnection
                                            // is called with the preferences.
                                            if (preferences.getString("uid", "") != null &&
                                                    !preferences.getString("uid", "").isEmpty()) {
                                                try {
                                                    Connector.webConnection(preferences);
                                                } catch (Exception e) {
                                                    ApplicationLoader.trackException(e);
                                                }
                                            }
                                        }
                                        // On these devices the method ends here, whether or not a
                                        // reconnect was tried, so no INTERNET_LOST broadcast is
                                        // sent and the connection type is not updated.
                                        return;
                                    }
                                }
                            }
                        }

                    }
                } else {
                    // Offline path: pending file uploads in the shared map are dropped before the
                    // connector is closed.
                    Constant.fileMap.clear();
                    Connector.close();
                }

                // Any path that reaches this point sends the INTERNET_LOST broadcast, including
                // the online path where the service was started or nothing needed doing.
                Intent noInternetIntent = new Intent("INTERNET_LOST");
                context.sendBroadcast(noInternetIntent);

                ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (conMgr != null) {
                    TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                    if (telephonyManager != null && telephonyManager.isNetworkRoaming()) {
                        // Roaming is written first and is overwritten below if mobile or Wi-Fi is
                        // connected or connecting. So "roaming" remains only when neither is.
                        ApplicationLoader.editSharedString("connection", "roaming");
                    }
                    android.net.NetworkInfo gprs = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    // A device without a mobile radio gives no mobile state, so only Wi-Fi is
                    // checked then.
                    android.net.NetworkInfo.State gprsState = gprs != null ? gprs.getState() : null;
                    android.net.NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    android.net.NetworkInfo.State wifiState = wifi.getState();
                    // Mobile takes precedence: with mobile CONNECTING and Wi-Fi CONNECTED,
                    // "mobile" is stored.
                    if (gprsState == android.net.NetworkInfo.State.CONNECTED || gprsState == android.net.NetworkInfo.State.CONNECTING) {
                        ApplicationLoader.editSharedString("connection", "mobile");
                    } else if (wifiState == android.net.NetworkInfo.State.CONNECTED || wifiState == android.net.NetworkInfo.State.CONNECTING) {
                        ApplicationLoader.editSharedString("connection", "wifi");
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions from any step above, including the system-service lookups, end up here
            // and are reported to the tracker.
            ApplicationLoader.trackException(e);
        }
    }
}
