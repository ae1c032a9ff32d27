/*
 * A single shared receiver, registered on the application context for connectivity broadcasts,
 * keeps networkAvailable current. Other code reads this static flag instead of asking the system
 * each time.
 */
package com.bradatra.pregnant.utils.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Follows the connectivity changes and tells whether the network is available.
 */
public class TANetworkStateReceiver extends BroadcastReceiver {
    private static TANetworkStateReceiver receiver;
    /**
     * Starts true, so the network counts as up until the first broadcast arrives.
     */
    public static boolean networkAvailable = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network means there is no connection at all.
        networkAvailable = info != null && info.isConnected();
        Log.d("dure", "network available = " + networkAvailable);
    }

    public static void registerNetworkStateReceiver(Context context) {
        // Reusing one instance lets unregister name the same object that was registered.
        if (receiver == null) {
            receiver = new TANetworkStateReceiver();
        }
        // The application context keeps the registration alive beyond any one screen.
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unRegisterNetworkStateReceiver(Context context) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught below.
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
