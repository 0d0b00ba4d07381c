package com.lordelio.keymaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.IOException;

/**
 * following typical style for building broadcast receivers:
 * Remember, broadcast receivers are called by the system.
*/

@IgnoreExtraProperties
public class NetworkReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkReceiver";
    /**
     * Refreshed on every connectivity broadcast. It is true only if the last ping got a reply.
     */
    volatile boolean online;

    interface NetworkStatus {

        boolean isOnline();
    }

    /**
     * Private, so instances come only from newInstance with online already set.
     */
    private NetworkReceiver() {

    }



    /**
     * Runs a one-packet ping and blocks until it exits. Exit code 0 means a reply; interruption or
     * a failed launch gives false.
     */
    static boolean isInternetAvailable() {

        try {
            Process p = Runtime.getRuntime().exec("ping -c 1 " + System.getProperty("network.check.host", "google.com"));
            try {
                return (p.waitFor() == 0);
            } finally {
                // Closes the pipes to the ping, which stay open otherwise.
                p.destroy();
            }
        } catch (InterruptedException e) {
            MyLog.w(TAG, "isInternetAvailable:InterruptedException");
        } catch (IOException e) {
            MyLog.w(TAG, "isInternetAvailable:IOException");
        }
        return false;
    }

    // creates a new receiver with the current connection state
    static NetworkReceiver newInstance() {

        NetworkReceiver status = new NetworkReceiver();
        status.online = isInternetAvailable();
        return status;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Every connectivity broadcast pings again, off the main thread, and only a loss is shown
        // to the user.
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                online = isInternetAvailable();

                if (!online) new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.network_disconnected, Toast.LENGTH_LONG).show();
                    }
                });
                result.finish();
            }
        }).start();
    }

    void register(Context context) {

        // Register BroadcastReceiver to track network connection changes.
        final IntentFilter INTENT_FILTER_NETWORK = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must be paired with unregister on the same context. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        context.registerReceiver(this, INTENT_FILTER_NETWORK);
    }

    void unregister(Context context) {

        context.unregisterReceiver(this);
    }
}
