package network;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Registered by MvpMDApp for all networks; keeps count of the networks currently available, so
 * isConnected() answers without a new system query.
 */
public class NetworkMonitorCallback extends ConnectivityManager.NetworkCallback {
    private static int availableNetworks = 0;

    public static synchronized boolean isConnected() {
        return availableNetworks > 0;
    }

    @Override
    public void onAvailable(Network network) {
        synchronized (NetworkMonitorCallback.class) {
            availableNetworks++;
        }
    }

    @Override
    public void onLost(Network network) {
        synchronized (NetworkMonitorCallback.class) {
            if (availableNetworks > 0) {
                availableNetworks--;
            }
        }
    }
}
