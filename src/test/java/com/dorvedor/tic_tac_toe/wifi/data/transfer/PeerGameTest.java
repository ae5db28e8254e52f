/*
 * Plays one whole Wi-Fi Direct game from the client side under Robolectric, from discovery to a
 * win and a joint disconnect. connectAsClient walks the start screen through finding and joining
 * the owner. After that, each message the app sends shows up as a started service intent.
 * deliverToOwner runs that intent through a FileSendingService it drives by hand and reads the
 * result back from the owner socket. Messages to the app go through sendToClient to the member
 * port, and ack waits until PoolMessage drops the acknowledged message. Each deliverToOwner uses
 * up exactly one started intent, so the test must read the app's messages in the order the app
 * sends them.
 */
package com.dorvedor.tic_tac_toe.wifi.data.transfer;

import static com.dorvedor.tic_tac_toe.GameTestHelper.cellImage;
import static com.dorvedor.tic_tac_toe.GameTestHelper.idleFor;
import static com.dorvedor.tic_tac_toe.GameTestHelper.tap;
import static com.dorvedor.tic_tac_toe.GameTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.dorvedor.tic_tac_toe.GameTestHelper;
import com.dorvedor.tic_tac_toe.R;
import com.dorvedor.tic_tac_toe.app.activity.PlaygroundActivity;
import com.dorvedor.tic_tac_toe.stubs.WifiDirectRadio;
import com.dorvedor.tic_tac_toe.wifi.GlobalWiFi;
import com.dorvedor.tic_tac_toe.wifi.activity.StartActivity;
import com.dorvedor.tic_tac_toe.wifi.data.PoolMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * This phone runs as the client (x). The test plays the group owner's phone with plain sockets on
 * 127.0.0.1, and the host's part by running the FileSendingService intents that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PeerGameTest {

    /**
     * Driven by hand: onHandleIntent is called directly, so each send runs to its end on the test
     * thread before the next step.
     */
    private final FileSendingService service =
            Robolectric.buildService(FileSendingService.class).create().get();
    /**
     * Listens on GROUP_OWNER_PORT for the owner's phone, and must be open before any
     * deliverToOwner; the 5000 ms timeout makes accept throw rather than hang when nothing
     * arrives.
     */
    private ServerSocket owner;
    /**
     * Set by connectAsClient; ack uses it as the Context for PoolMessage.
     */
    private StartActivity start;

    /**
     * Runs the next message the app sent and reads what reached the owner.
     */
    private JsonObject deliverToOwner() throws Exception {
        // getNextStartedService removes the intent it returns, so every call takes one outgoing
        // message; if the app started nothing it gives null and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GlobalWiFi.GROUP_OWNER_PORT, intent.getIntExtra(GlobalWiFi.EXTRAS_PORT, 0));
        // The app's connect lands in the owner's backlog, so accept can run after onHandleIntent
        // returns; readAllBytes then reads until the sending side closes.
        service.onHandleIntent(intent);
        try (Socket socket = owner.accept(); InputStream in = socket.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        }
    }

    /**
     * Writes the text (JSON lines) to the client's port, once its receiver listens again.
     */
    private static void sendToClient(String text) throws Exception {
        // A refused connection means the app's receiver is not listening yet; the loop tries every
        // 10 ms and throws on the 501st refusal, about 5 s in all.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", GlobalWiFi.GROUP_MEMBER_PORT);
                 OutputStream out = socket.getOutputStream()) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
                return;
            } catch (ConnectException e) {
                if (i == 500) {
                    throw e;
                }
                Thread.sleep(10);
                // The test thread is Robolectric's main thread, so work the app has posted there
                // runs only when this loop idles it.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * Sends an ACK for id, then blocks until the app's pool no longer holds that message, so its
     * resends have stopped before the test goes on.
     */
    private void ack(final long id) throws Exception {
        sendToClient("{\"messageId\":" + id + ",\"handler\":\"ACK\"}\n");
        waitFor(() -> PoolMessage.getInstance(start).getMessageObject(id) == null);
    }

    /**
     * Builds one owner MOVE as a JSON line with figure o and winner 0; for example, ownerMove(1,
     * 1, 1) shows up as an o on field_11.
     */
    private static String ownerMove(long id, int x, int y) {
        return "{\"messageId\":" + id + ",\"handler\":\"MOVE\",\"figure\":\"o\",\"id\":\"owner-id\","
                + "\"winner\":0,\"move\":{\"xPosition\":" + x + ",\"yPosition\":" + y + "}}\n";
    }

    /**
     * The radio learns its peer before Find player is tapped. The peers-changed broadcast is sent
     * by the test because the radio never sends it. Idling lets the posted peer list reach the
     * screen before Connect is tapped.
     */
    private PlaygroundActivity connectAsClient() throws Exception {
        start = GameTestHelper.launch("client-id");
        WifiDirectRadio radio = Shadow.extract(start.getSystemService(Context.WIFI_P2P_SERVICE));
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = "Owner";
        device.deviceAddress = "02:00:00:00:00:01";
        radio.setPeers(device);
        start.findViewById(R.id.find_player_button).performClick();
        start.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        start.findViewById(R.id.connect_button).performClick();

        GameTestHelper.joinGroupAsClient(start, radio);
        return GameTestHelper.openPlayground(start);
    }

    @Test
    public void twoPhonesPlayUpToAWinAndDisconnectTogether() throws Exception {
        // The backlog of 50 lets the app's sends queue up while no accept is waiting.
        owner = new ServerSocket(GlobalWiFi.GROUP_OWNER_PORT, 50, InetAddress.getByName("127.0.0.1"));
        owner.setSoTimeout(5000);
        try {
            PlaygroundActivity playground = connectAsClient();

            // The handshake is sent again every 200 ms until the owner acknowledges it.
            JsonObject handshake = deliverToOwner();
            assertEquals("HANDSHAKE", handshake.get("handler").getAsString());
            // idleFor(200) passes the resend delay, so a second intent is waiting; its JSON equals
            // the first, messageId included, which shows it is a resend and not a new message.
            idleFor(200);
            assertEquals(handshake, deliverToOwner());
            ack(handshake.get("messageId").getAsLong());
            // Another 200 ms with no new intent shows that the ACK stopped the resend timer.
            idleFor(200);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

            tap(playground, R.id.field_00);
            JsonObject move = deliverToOwner();
            assertEquals("MOVE", move.get("handler").getAsString());
            assertEquals("x", move.get("figure").getAsString());
            assertEquals("client-id", move.get("id").getAsString());
            assertEquals(0, move.get("winner").getAsInt());
            assertEquals(0, move.getAsJsonObject("move").get("xPosition").getAsInt());
            assertEquals(0, move.getAsJsonObject("move").get("yPosition").getAsInt());
            ack(move.get("messageId").getAsLong());

            // Not my turn: the tap is not taken.
            tap(playground, R.id.field_01);
            assertEquals(R.drawable.baby_blue_border, cellImage(playground, R.id.field_01));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

            // A connection that closes without a line leaves the client listening.
            sendToClient("");
            Thread.sleep(200);
            sendToClient(ownerMove(1, 1, 1));
            waitFor(() -> cellImage(playground, R.id.field_11) == R.drawable.baby_blue_border_o);
            // The app acknowledges the owner's move with the same messageId, 1.
            JsonObject ack = deliverToOwner();
            assertEquals("ACK", ack.get("handler").getAsString());
            assertEquals(1, ack.get("messageId").getAsLong());

            // The same message again is acknowledged but not handled twice.
            sendToClient(ownerMove(1, 2, 2));
            // peek does not consume the intent, so the ACK is still there for deliverToOwner.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
            assertEquals("ACK", deliverToOwner().get("handler").getAsString());
            assertEquals(R.drawable.baby_blue_border, cellImage(playground, R.id.field_22));

            tap(playground, R.id.field_01);
            ack(deliverToOwner().get("messageId").getAsLong());
            sendToClient(ownerMove(2, 1, 2));
            waitFor(() -> cellImage(playground, R.id.field_12) == R.drawable.baby_blue_border_o);
            // Takes the app's ACK for owner message 2.
            deliverToOwner();
            // x now holds field_00, field_01 and field_02, a line of three, so this MOVE carries
            // winner 1 and a three-cell win array.
            tap(playground, R.id.field_02);
            JsonObject win = deliverToOwner();
            assertEquals(1, win.get("winner").getAsInt());
            assertEquals(3, win.getAsJsonArray("win").size());
            assertEquals("You win!", GameTestHelper.resultDialogText());
            assertEquals("1", ((TextView) playground.findViewById(R.id.player_score_number_label))
                    .getText().toString());
            ack(win.get("messageId").getAsLong());

            Button disconnect = playground.findViewById(R.id.disconnect_button_label);
            assertEquals("Disconnect", disconnect.getText().toString());
            disconnect.performClick();
            JsonObject bye = deliverToOwner();
            assertEquals("DISCONNECT", bye.get("handler").getAsString());
            // The second copy goes to this phone's own receiver. Until that listens again the
            // connection is refused, and the host sends it again as the app's redelivery would.
            Intent toMe = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // Up to 50 runs of the same intent, 100 ms apart, with idling between them; the loop
            // stops once the receiver has handled it and the playground is finishing.
            for (int i = 0; i < 50 && !playground.isFinishing(); i++) {
                service.onHandleIntent(toMe);
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(playground.isFinishing());
            assertTrue(shadowOf(playground).getResultIntent()
                    .getBooleanExtra(GlobalWiFi.EXTRAS_DISCONNECT, false));

            GameTestHelper.returnToStart(start, playground);
            // Once the playground has closed, the DISCONNECT has left the pool, so no resend of it
            // remains.
            assertNull(PoolMessage.getInstance(start).getMessageObject(bye.get("messageId").getAsLong()));
        } finally {
            // Closed in finally so the port is freed even when an assertion fails.
            owner.close();
        }
    }
}
