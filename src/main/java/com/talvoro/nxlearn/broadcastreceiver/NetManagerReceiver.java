/*
 * Turns each connectivity broadcast into one yes-or-no callback about whether the device has a
 * connected network. The receiver holds no state except the listener. A broadcast that arrives
 * before a listener is set is read but not passed on.
 */
package com.talvoro.nxlearn.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity receiver registered by BaseActivity for CONNECTIVITY_CHANGE. On each broadcast it
 * reads the active network and tells the listener whether the network is missing.
 */
public class NetManagerReceiver extends BroadcastReceiver {

    /**
     * Null until setNetChangeListener is called; only one listener is kept at a time.
     */
    private NetChangeListener netChangeListener;

    public NetManagerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null check below
        // must come first.
        NetworkInfo info = manager.getActiveNetworkInfo();
        //没有可用的已连接网络即为网络异常
        boolean isNetworkErr = info == null || !info.isConnected();
        // With no listener set, the computed state is dropped and no later replay happens.
        if (netChangeListener != null) {
            netChangeListener.onNetworkChanged(isNetworkErr);
        }
    }

    public void setNetChangeListener(NetChangeListener netChangeListener) {
        // A second call replaces the first listener, and passing null stops callbacks.
        this.netChangeListener = netChangeListener;
    }

    //网络状态变化回调
    public interface NetChangeListener {
        /**
         * True means no connected network, and false means one is connected.
         */
        void onNetworkChanged(boolean isNetworkErr);
    }
}
