/*
 * Stand-in for the phone's Wi-Fi Direct radio, for tests and runs under Robolectric, whose own
 * WifiP2pManager shadow does not discover peers. discoverPeers reports success and requestPeers
 * answers with the peers a run sets, both on the main looper as the channel would. connect keeps
 * the config it is asked for, then does what Robolectric's shadow does. formGroup is the group
 * that a connection forms, as requestConnectionInfo reports it on the app's channel.
 */
package com.dorvedor.tic_tac_toe.stubs;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;
import java.util.List;

@Implements(WifiP2pManager.class)
public class WifiDirectRadio extends ShadowWifiP2pManager {

    private final List<WifiP2pDevice> peers = new ArrayList<>();
    private WifiP2pConfig connectConfig;
    private WifiP2pManager.Channel channel;

    /**
     * Makes the peers that the radio finds from now on.
     */
    public void setPeers(WifiP2pDevice... devices) {
        peers.clear();
        for (WifiP2pDevice device : devices) {
            peers.add(device);
        }
    }

    public void formGroup(WifiP2pInfo info) {
        setConnectionInfo(channel, info);
    }

    public WifiP2pConfig getConnectConfig() {
        return connectConfig;
    }

    @Implementation
    @Override
    protected WifiP2pManager.Channel initialize(Context context, Looper looper,
                                               WifiP2pManager.ChannelListener listener) {
        channel = super.initialize(context, looper, listener);
        return channel;
    }

    /**
     * Always reports success and never sends WIFI_P2P_PEERS_CHANGED_ACTION, unlike Android, whose
     * discovery can fail and whose found peers are announced by that broadcast; the channel is
     * ignored.
     */
    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel,
                                 final WifiP2pManager.ActionListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel,
                                final WifiP2pManager.PeerListListener listener) {
        // Answers with a copy of the set list taken now, not from a scan; the channel is ignored.
        final WifiP2pDeviceList deviceList = new WifiP2pDeviceList(new ArrayList<>(peers));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPeersAvailable(deviceList);
            }
        });
    }

    @Implementation
    @Override
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config,
                           WifiP2pManager.ActionListener listener) {
        connectConfig = config;
        super.connect(channel, config, listener);
    }
}
