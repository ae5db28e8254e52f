/*
 * Checks StartActivity from launch to the start of a peer game under Robolectric. The Wi-Fi P2P
 * system service is shadowed by WifiDirectRadio. Each test sets the peers the radio reports, reads
 * the config passed to connect, and fakes a formed group. Results are read from the spinner, the
 * progress dialogs, ClientData and the intent the activity starts for a result.
 */
package com.dorvedor.tic_tac_toe.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.Spinner;

import com.dorvedor.tic_tac_toe.GameTestHelper;
import com.dorvedor.tic_tac_toe.R;
import com.dorvedor.tic_tac_toe.app.activity.PlaygroundActivity;
import com.dorvedor.tic_tac_toe.stubs.WifiDirectRadio;
import com.dorvedor.tic_tac_toe.wifi.ClientData;
import com.dorvedor.tic_tac_toe.wifi.GlobalWiFi;
import com.dorvedor.tic_tac_toe.wifi.fragment.StartFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private StartActivity start;
    private WifiDirectRadio radio;

    @Before
    public void launch() throws Exception {
        start = GameTestHelper.launch("client-id");
        // Shadow.extract returns the shadow behind the system's WifiP2pManager, which is the fake
        // radio the tests set up.
        radio = Shadow.extract(start.getSystemService(Context.WIFI_P2P_SERVICE));
    }

    private Spinner spinner() {
        return start.findViewById(R.id.peer_spinner);
    }

    private static WifiP2pDevice device(String name, String address) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        return device;
    }

    /**
     * The click starts discovery, and a PEERS_CHANGED broadcast is then sent as the system would
     * send one. Each step idles the main looper so the work it posted runs before the test checks
     * the spinner.
     */
    private void findPlayers() {
        start.findViewById(R.id.find_player_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        start.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsStartFragmentWithItsButtonsAndMenu() {
        assertNotNull(start.getActionBar());
        assertTrue(start.getFragmentManager().findFragmentById(R.id.start_view_fragment)
                instanceof StartFragment);
        assertNotNull(start.findViewById(R.id.find_player_button));
        assertNotNull(start.findViewById(R.id.connect_button));
        assertNotNull(start.findViewById(R.id.one_player_button));
        assertNotNull(start.findViewById(R.id.two_player_button));
        // No peers have been found yet, so the spinner is empty at launch.
        assertEquals(0, spinner().getCount());
        Menu menu = new RoboMenu(start);
        assertTrue(start.onCreateOptionsMenu(menu));
        assertEquals("How to use", menu.findItem(R.id.how_to_use_label).getTitle());
    }

    @Test
    public void howToUseMenuItemShowsItsDialog() {
        shadowOf(start).clickMenuItem(R.id.how_to_use_label);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Find Player"));
    }

    @Test
    public void findPlayersFillsTheSpinnerAndAnEmptyListEmptiesIt() {
        radio.setPeers(device("Alice", "02:00:00:00:00:01"), device("Bob", "02:00:00:00:00:02"));
        start.findViewById(R.id.find_player_button).performClick();
        // The searching dialog shows at the click, before any peers arrive, and the test later
        // checks that it closes once they do.
        ProgressDialog searching = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(searching.isShowing());
        assertEquals(start.getString(R.string.searching_players),
                shadowOf(searching).getMessage().toString());

        findPlayers();
        assertFalse(searching.isShowing());
        assertEquals(2, spinner().getCount());
        // The spinner's order is not assumed; only that both names are in it.
        String names = spinner().getItemAtPosition(0) + " " + spinner().getItemAtPosition(1);
        assertTrue(names.contains("Alice") && names.contains("Bob"));

        // setPeers with no devices reports an empty list, which updateSpinner turns into an empty
        // spinner.
        radio.setPeers();
        findPlayers();
        assertEquals(0, spinner().getCount());
    }

    @Test
    public void connectingToTheChosenPeerOpensAPeerGame() throws Exception {
        radio.setPeers(device("Alice", "02:00:00:00:00:01"), device("Bob", "02:00:00:00:00:02"));
        findPlayers();
        spinner().setSelection(1);
        // The expected address is worked out from the name at position 1, so the test holds
        // whatever order the spinner uses.
        String chosen = spinner().getItemAtPosition(1).equals("Alice")
                ? "02:00:00:00:00:01" : "02:00:00:00:00:02";

        start.findViewById(R.id.connect_button).performClick();
        ProgressDialog connecting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(start.getString(R.string.connecting), shadowOf(connecting).getMessage().toString());
        // The chosen device's address reached the radio through PeerListFragment's connect.
        assertEquals(chosen, radio.getConnectConfig().deviceAddress);

        GameTestHelper.joinGroupAsClient(start, radio);

        assertFalse(connecting.isShowing());
        ShadowActivity.IntentForResult started = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(PlaygroundActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(GlobalWiFi.REQUEST_CODE_START_PLAYGROUND, started.requestCode);
        // A peer game starts with extra value 1, while the one- and two-player buttons use 2 and
        // 3, as the last test checks.
        assertEquals(1, started.intent.getIntExtra(GlobalWiFi.EXTRAS_START_PLAYGROUND, -1));
        assertEquals("127.0.0.1", ClientData.getInstance(start).getGroupOwnerAddress());
        // This phone joined as a client, so it is not the group owner and stores the owner's
        // loopback address.
        assertFalse(ClientData.getInstance(start).getIsGroupOwner());

        // The connection broadcast again, with the group still formed, opens no second playground.
        GameTestHelper.joinGroupAsClient(start, radio);
        assertNull(shadowOf(start).getNextStartedActivityForResult());
    }

    @Test
    public void localGameButtonsStartTheirModesAndConnectWithoutPeersDoesNothing() {
        // With no peers listed, StartFragment's bounds check stops the request before any config
        // reaches the radio.
        start.findViewById(R.id.connect_button).performClick();
        assertNull(radio.getConnectConfig());
        assertNull(shadowOf(start).getNextStartedActivityForResult());

        start.findViewById(R.id.one_player_button).performClick();
        PlaygroundActivity playground = GameTestHelper.openPlayground(start);
        assertEquals(2, playground.getIntent().getIntExtra(GlobalWiFi.EXTRAS_START_PLAYGROUND, -1));
        playground.onBackPressed();
        GameTestHelper.returnToStart(start, playground);
        // A second of looper time after the return, as in PlaygroundActivityTest, before the next
        // game can start.
        GameTestHelper.idleFor(1000);
        start.findViewById(R.id.two_player_button).performClick();
        assertEquals(3, shadowOf(start).getNextStartedActivityForResult().intent
                .getIntExtra(GlobalWiFi.EXTRAS_START_PLAYGROUND, -1));
    }
}
