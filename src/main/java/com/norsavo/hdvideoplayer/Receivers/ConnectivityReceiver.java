/*
 * Broadcast receiver that reports whether the network is connected to one static listener. The
 * result is true only when ConnectivityManager has an active network and that network reports
 * isConnected. When no listener is set, each broadcast is ignored.
 */
package com.norsavo.hdvideoplayer.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the listener set through MyApplication.setConnectivityListener, at each connectivity
 * broadcast, whether the network is connected.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so one listener is shared by the whole process, and the last one assigned replaces
     * any earlier one.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A null active network means there is no network at all, and it is reported as false.
            connectivityReceiverListener.onNetworkConnectionChanged(activeNetwork != null && activeNetwork.isConnected());
        }
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
