package com.dorvedor.tic_tac_toe.wifi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.dorvedor.tic_tac_toe.R;
import com.dorvedor.tic_tac_toe.app.activity.PlaygroundActivity;
import com.dorvedor.tic_tac_toe.wifi.ClientData;
import com.dorvedor.tic_tac_toe.wifi.GlobalWiFi;
import com.dorvedor.tic_tac_toe.wifi.broadcast.WiFiDirectBroadcastReceiver;
import com.dorvedor.tic_tac_toe.wifi.data.PoolMessage;
import com.dorvedor.tic_tac_toe.wifi.fragment.PeerListFragment;
import com.dorvedor.tic_tac_toe.wifi.fragment.StartFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry screen. It drives Wi-Fi P2P discovery and connection, and launches the playground in peer,
 * one-player or two-player mode.
 */
public class StartActivity extends Activity implements WifiP2pManager.ChannelListener,
        StartFragment.StartFragmentListener, PeerListFragment.PeerListFragmentListener, WifiP2pManager
                .PeerListListener, WifiP2pManager.ConnectionInfoListener {
    private static final String TAG = "StartActivity";
    private final IntentFilter intentFilter = new IntentFilter();
    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel channel;
    private BroadcastReceiver receiver = null;
    private ProgressDialog findingPeersDialog = null;
    private ProgressDialog connectingDialog = null;
    private boolean showPlaygroundActivity = true;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);

        // Indicates a change in the Wi-Fi P2P status.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        // Indicates a change in the list of available peers.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        // Indicates the state of Wi-Fi P2P connectivity has changed.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // Indicates this device's details have changed.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // Channel callbacks are delivered on the main looper, so the listeners below run on the UI
        // thread.
        channel = wifiP2pManager.initialize(this, getMainLooper(), this);

        // After 3 s, writes 100 error-level log lines.
        printDeveloper();
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final boolean handled;
        final int id = item.getItemId();

        if (id == R.id.how_to_use_label) {
            Log.e(TAG, "how_to_use_label");
            showDialogHowToUse();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Show a dialog explaining how to use the application.
     */
    private void showDialogHowToUse() {
        new AlertDialog.Builder(this)
                .setTitle("How to use Find local player")
                .setMessage("You must enable WiFi for successful connection with " +
                        "another phone that is close to you and have the same app installed." +
                        " Both users must press \"Find Player\"." +
                        " Max distance is 20 to 30m between devices." +
                        " You do not need to be connected to any network." +
                        " Enjoy the game.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                    }
                }).show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is made on every resume. It holds this activity, so peer and connection
        // results come back to this instance.
        receiver = new WiFiDirectBroadcastReceiver(wifiP2pManager, channel, this);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the same instance registered in onResume. Broadcasts are not handled while
        // paused.
        unregisterReceiver(receiver);
    }

    @Override
    public void onChannelDisconnected() {
        disconnect();
    }

    /**
     * Called when the list of available peers is known; updates the peer spinner.
     *
     * @param peers the peers
     */
    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        Log.e(TAG, "onPeersAvailable");
        List<WifiP2pDevice> peerList = new ArrayList<>();
        // Peers arriving end the search dialog.
        if (this.findingPeersDialog != null && this.findingPeersDialog.isShowing()) {
            this.findingPeersDialog.dismiss();
        }
        peerList.clear();
        peerList.addAll(peers.getDeviceList());
        // Assumes the layout holds a StartFragment under this id. Any other fragment type fails
        // the cast.
        final StartFragment chosenFragment = (StartFragment) getFragmentManager().findFragmentById(R.id
                .start_view_fragment);
        chosenFragment.updateSpinner(peerList);

        // An empty list is still passed to the spinner, which clears it.
        if (peerList.size() == 0) {
            Log.e(TAG, "No devices found");
        }
    }

    /**
     * Shows the dialog displayed while searching for peers.
     */
    private void onInitiateFindingPeers() {
        if (this.findingPeersDialog != null && this.findingPeersDialog.isShowing()) {
            this.findingPeersDialog.dismiss();
        }
        // Back cancels the dialog. The cancel listener does nothing, so discovery started by
        // findPeersStart is left as is.
        this.findingPeersDialog = ProgressDialog.show(this, getString(R.string
                        .press_back_to_cancel), getString(R.string.searching_players), true,
                true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {}
                }
        );
    }

    /**
     * Action coming from Fragment listener, make initiation for connection
     * with specified peer.
     *
     * @param config the config for this peer to connect to.
     */
    @Override
    public void connect(WifiP2pConfig config) {
        Log.e(TAG, "try to connect");
        // This dialog is dismissed only in onConnectionInfoAvailable or by the user. Both connect
        // callbacks are empty.
        showProgressDialog();
        wifiP2pManager.connect(channel, config, new WifiP2pManager.ActionListener() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
            }
        });
    }

    /**
     * Called from broadcast receiver when connection for peer-to-peer
     * is established and activate PlaygroundActivity for both peers.
     */
    @Override
    public void onConnectionInfoAvailable(final WifiP2pInfo wifiP2pInfo) {
        Log.d(TAG, "onConnectionInfoAvailable");

        if (this.connectingDialog != null && this.connectingDialog.isShowing()) {
            this.connectingDialog.dismiss();
        }

        // If we are connected then start the game
        if (wifiP2pInfo.groupFormed) {
            ClientData.getInstance(this).setGroupOwnerAddress(wifiP2pInfo.groupOwnerAddress
                    .getHostAddress());
            ClientData.getInstance(this).setIsGroupOwner(wifiP2pInfo.isGroupOwner);
            // Connection broadcasts can repeat. startPlaygroundActivity launches only while
            // showPlaygroundActivity is true.
            peerStart();
        }
    }

    /**
     * Show custom dialog window with the message about
     * connection in process.
     */
    private void showProgressDialog() {
        if (this.connectingDialog != null && this.connectingDialog.isShowing()) {
            this.connectingDialog.dismiss();
        }

        this.connectingDialog = ProgressDialog.show(
                this,
                getString(R.string.press_back_to_cancel),
                getString(R.string.connecting),
                true, true);
    }

    /**
     * Initiate disconnection from peer.
     * In this case handler is used for task to be executed after one second and make
     * game conditions to be reset after game is finished.
     */
    @Override
    public void disconnect() {

        // Asynchronous. The outcome is only logged, and the delayed reset below runs either way.
        wifiP2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {

            @Override
            public void onFailure(int reasonCode) {
                Log.e(TAG, "Disconnect failed. Reason :" + reasonCode);
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "Disconnected...");
            }

        });
        // The Handler is bound to the main thread. After 1000 ms it re-allows launching the
        // playground. It then feeds an empty list through onPeersAvailable, which clears the
        // spinner and dismisses any search dialog.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPlaygroundActivity = true;
                onPeersAvailable(new WifiP2pDeviceList());
            }
        }, 1000);
    }

    /**
     * Called when the playground activity returns; if it asks for disconnection,
     * resets the message pool and disconnects.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult - request Code: " + requestCode);
        if (requestCode == GlobalWiFi.REQUEST_CODE_START_PLAYGROUND) {
            if (resultCode == RESULT_OK) {
                boolean result = data.getBooleanExtra(GlobalWiFi.EXTRAS_DISCONNECT, false);
                if (result) {
                    // Order matters: the pool is reset and launching is blocked before disconnect.
                    // That way connection broadcasts during teardown do not reopen the playground
                    // until the delayed reset runs.
                    PoolMessage.getInstance(this).resetPool();
                    showPlaygroundActivity = false;
                    disconnect();
                }
            }
        }
    }

    /**
     * Starts PlaygroundActivity with the selected start mode.
     *
     * @param startMode the start mode
     */
    private void startPlaygroundActivity(int startMode) {
        // False from a launch until the reset 1 s after the playground's disconnect, so repeated
        // connection broadcasts open no second playground.
        if (showPlaygroundActivity) {
            Intent intent = new Intent(this, PlaygroundActivity.class);
            intent.putExtra(GlobalWiFi.EXTRAS_START_PLAYGROUND, startMode);
            // The result comes back to onActivityResult under this request code.
            startActivityForResult(intent, GlobalWiFi.REQUEST_CODE_START_PLAYGROUND);
            showPlaygroundActivity = false;
        }
    }

    private void printDeveloper() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 100; i++) {
                    Log.e("DO NOT DEVELOP!!! ___ ", "DO NOT DEVELOP!!! ___ DO NOT DEVELOP!!! ");
                }
            }
        }, 3000);
    }

    /**
     * Start finding peers considering that all necessary conditions included.
     */
    @Override
    public void findPeersStart() {
        Log.e(TAG, "Discovery started");
        onInitiateFindingPeers();
        wifiP2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "Discovery Initiated");
            }

            @Override
            public void onFailure(int reasonCode) {
                Log.e(TAG, "Discovery Failed : " + reasonCode);
            }
        });
    }

    /**
     * Start game for two players on same device.
     */
    @Override
    public void twoStart() {
        startPlaygroundActivity(GlobalWiFi.START_TWO_PLAYER_GAME);
    }

    /**
     * Start game for one player on one device.
     */
    @Override
    public void oneStart() {
        startPlaygroundActivity(GlobalWiFi.START_ONE_PLAYER_GAME);
    }

    private void peerStart() {
        startPlaygroundActivity(GlobalWiFi.START_PEER_GAME);
    }
}
