/*
 * Handles the step from a chosen peer to a connection request for fragments that list peers.
 * onAttach keeps the host activity as the listener. A subclass then calls connect with a
 * WifiP2pDevice, and a config holding that device's address goes to the activity.
 */
package com.dorvedor.tic_tac_toe.wifi.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;

/**
 * Base for fragments that list peers. It turns the chosen peer into a WifiP2pConfig and hands it
 * to the activity.
 */
public class PeerListFragment extends Fragment {

    private PeerListFragmentListener peerListListener;

    /**
     * The host activity must implement this; onAttach fails otherwise.
     */
    public interface PeerListFragmentListener {
        public void connect(WifiP2pConfig config);

        public void disconnect();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the activity does not implement the interface,
        // so connect works only after onAttach.
        peerListListener = (PeerListFragmentListener) activity;
    }

    /**
     * Asks the activity to connect to the given peer by its device address.
     */
    protected void connect(WifiP2pDevice device) {
        WifiP2pConfig config = new WifiP2pConfig();
        // Only the address is set; the other WifiP2pConfig fields keep their defaults.
        config.deviceAddress = device.deviceAddress;
        peerListListener.connect(config);
    }
}
