/*
 * Drives the app under Robolectric in the parts a user and the system would play. launch resets
 * the app's singletons and starts StartActivity. joinGroupAsClient fakes a formed Wi-Fi Direct
 * group through the WifiDirectRadio shadow. openPlayground and returnToStart move between the two
 * activities as the framework would, and tap, cellImage and resultDialogText act on the board and
 * read it. Work is posted to the main looper, so most helpers idle it before returning.
 */
package com.dorvedor.tic_tac_toe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvedor.tic_tac_toe.app.CentralManager;
import com.dorvedor.tic_tac_toe.app.activity.PlaygroundActivity;
import com.dorvedor.tic_tac_toe.stubs.WifiDirectRadio;
import com.dorvedor.tic_tac_toe.wifi.ClientData;
import com.dorvedor.tic_tac_toe.wifi.activity.StartActivity;
import com.dorvedor.tic_tac_toe.wifi.data.PoolMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the user's part: launches the app, taps, and reads what the screens show.
 */
public final class GameTestHelper {

    private GameTestHelper() {
    }

    /**
     * The app's singletons outlive a test, so each test starts them anew, as a new process would.
     * ANDROID_ID is set, as a phone always has it.
     */
    public static StartActivity launch(String androidId) throws Exception {
        // Each class must keep a static field named instance, or getDeclaredField throws
        // NoSuchFieldException; setting it to null makes the next getInstance build a fresh
        // object.
        for (Class<?> type : new Class<?>[]{Player.class, ClientData.class, PoolMessage.class,
                CentralManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Written before the activity is built, so the id is already there when the activity
        // starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
        // setup() takes the activity through create, start, resume and becoming visible, so the
        // returned activity is on screen.
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * The radio forms a group with the chosen peer as its owner on 127.0.0.1, and reports this
     * phone connected.
     */
    public static void joinGroupAsClient(StartActivity start, WifiDirectRadio radio)
            throws UnknownHostException {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = false;
        // A loopback owner address, which StartActivityTest later expects to find in ClientData.
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        radio.formGroup(info);
        Intent connected = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // NetworkInfo with a CONNECTED detailed state, type and subtype 0, available set to true
        // and a CONNECTED state.
        connected.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, 0, 0, true, NetworkInfo.State.CONNECTED));
        start.sendBroadcast(connected);
        // Robolectric delivers the broadcast on the main looper, so idling runs the activity's
        // receiver before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the playground that StartActivity asked for, as the system would.
     */
    public static PlaygroundActivity openPlayground(StartActivity start) {
        // getNextStartedActivityForResult also removes the intent it returns, so a later call sees
        // the next request or null, which the tests use to prove nothing new started.
        ShadowActivity.IntentForResult started = shadowOf(start).getNextStartedActivityForResult();
        // Built from that intent, so the playground gets the mode extra it was started with.
        return Robolectric.buildActivity(PlaygroundActivity.class, started.intent).setup().get();
    }

    /**
     * Hands the playground's result back to StartActivity under the request it was started with.
     */
    public static void returnToStart(StartActivity start, PlaygroundActivity playground) {
        // playground.getIntent() is the intent start launched, and receiveResult uses it to find
        // the request code to report.
        shadowOf(start).receiveResult(playground.getIntent(), shadowOf(playground).getResultCode(),
                shadowOf(playground).getResultIntent());
    }

    /**
     * A finger down on a cell, at a user's pace: the grid drops taps less than 600 ms apart by the
     * wall clock.
     */
    public static void tap(Activity activity, int cellId) throws InterruptedException {
        // A real sleep, because idling the looper does not advance the wall clock the grid
        // measures. Each tap therefore costs at least 600 ms of test time.
        Thread.sleep(600);
        // MotionEvent.obtain with downTime 0, eventTime 0, ACTION_DOWN, x 0, y 0 and metaState 0.
        activity.findViewById(cellId).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int cellImage(Activity activity, int cellId) {
        // Reads the resource id the cell's drawable was created from, so tests can compare it with
        // R.drawable values.
        return shadowOf(((ImageView) activity.findViewById(cellId)).getDrawable())
                .getCreatedFromResId();
    }

    public static String resultDialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Throws NullPointerException when no alert dialog has been shown yet.
        return ((TextView) dialog.findViewById(R.id.result_dialog_label)).getText().toString();
    }

    public static void idleFor(long ms) {
        // Advances the looper's fake clock and runs delayed posts that fall due within ms; no
        // wall-clock time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the main looper until the condition holds, for work that another thread hands to it.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and an idle, about five seconds, giving the other
        // thread real time to post its work.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The check is made once more after the loop, so a condition met on the last idle still
        // passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
