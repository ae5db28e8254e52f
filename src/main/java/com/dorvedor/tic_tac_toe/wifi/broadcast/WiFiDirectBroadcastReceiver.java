/*
 * Turns Wi-Fi P2P system broadcasts into calls on StartActivity. A peers-changed broadcast asks
 * the manager for the peer list, which the activity receives in onPeersAvailable. A
 * connection-changed broadcast reporting a live connection asks for connection info, which arrives
 * in onConnectionInfoAvailable. State and this-device changes are only logged. StartActivity
 * builds a new receiver in each onResume and unregisters it in onPause.
 */
package com.dorvedor.tic_tac_toe.wifi.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.dorvedor.tic_tac_toe.wifi.activity.StartActivity;

public class WiFiDirectBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "WiFiDirectBroadcastReceiver";

    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    /**
     * Passed as the listener for both requestPeers and requestConnectionInfo, so results reach the
     * activity that registered this receiver.
     */
    private StartActivity activity;

    public WiFiDirectBroadcastReceiver(final WifiP2pManager manager, final WifiP2pManager.Channel channel, final StartActivity activity) {
        super();
        this.manager = manager;
        this.channel = channel;
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            Log.e("TAG", "WIFI_P2P_STATE_CHANGED_ACTION");

        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            Log.e("TAG", "WIFI_P2P_PEERS_CHANGED_ACTION");
            // With no manager, the broadcast is logged and nothing is requested.
            if (manager != null) {
                manager.requestPeers(channel, activity);
            }

        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            Log.e("TAG", "WIFI_P2P_CONNECTION_CHANGED_ACTION");
            if (manager != null) {
                NetworkInfo networkInfo = intent.getParcelableExtra
                        (WifiP2pManager.EXTRA_NETWORK_INFO);
                // A broadcast that reports disconnection skips this request and is only logged.
                if (networkInfo.isConnected()) {
                    Log.e(TAG, "we are connected with other device");
                    manager.requestConnectionInfo(channel, activity);
                }
            }

        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            Log.e("TAG", "WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");
        }
    }
}
