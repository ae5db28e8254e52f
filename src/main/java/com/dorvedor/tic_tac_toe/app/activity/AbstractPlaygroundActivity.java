/*
 * Sets up the game's Player state for the chosen game mode and finds the three playground
 * fragments in the inflated layout. A subclass calls one of the set...GameEngine methods, then
 * sets its layout, then calls registerFragments. The peer setup also starts a
 * ReceivingDataAsyncTask and picks the figures from the device's Wi-Fi group role.
 */
package com.dorvedor.tic_tac_toe.app.activity;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.dorvedor.tic_tac_toe.Player;
import com.dorvedor.tic_tac_toe.R;
import com.dorvedor.tic_tac_toe.app.CentralManager;
import com.dorvedor.tic_tac_toe.app.fragment.playground.PlaygroundFootFragment;
import com.dorvedor.tic_tac_toe.app.fragment.playground.PlaygroundGridFragment;
import com.dorvedor.tic_tac_toe.app.fragment.playground.PlaygroundHeadFragment;
import com.dorvedor.tic_tac_toe.wifi.ClientData;
import com.dorvedor.tic_tac_toe.wifi.GlobalWiFi;
import com.dorvedor.tic_tac_toe.wifi.data.transfer.ReceivingDataAsyncTask;

public class AbstractPlaygroundActivity extends Activity {
    protected Player player;
    protected PlaygroundHeadFragment playgroundHeadFragment;
    protected PlaygroundGridFragment playgroundGridFragment;
    protected PlaygroundFootFragment playgroundFootFragment;

    public AbstractPlaygroundActivity() {
        // Filled here so the field is not null before any setup runs; each setPlayerFor method
        // fetches the player again and resets it.
        player = Player.getInstance(this);
    }

    /**
     * Works only after setContentView has inflated the layout that holds these fragment ids; if
     * called earlier, findFragmentById finds nothing and the fields stay null.
     */
    protected void registerFragments() {
        playgroundHeadFragment = (PlaygroundHeadFragment) getFragmentManager().findFragmentById(R.id.playground_head_fragment);
        playgroundGridFragment = (PlaygroundGridFragment) getFragmentManager().findFragmentById(R.id.playground_grid_fragment);
        playgroundFootFragment = (PlaygroundFootFragment) getFragmentManager().findFragmentById(R.id.playground_foot_fragment);
    }

    private void setPlayerForPeerGame() {
        player = Player.getInstance(this);
        player.reset();
        player.setWhoAmI(Build.MODEL);
        // The device's ANDROID_ID becomes this player's id, which the grid fragment compares with
        // the dynamic id to decide whether a touch may send a move.
        player.setMyUniqueId(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));

        // The client plays "x" and the group owner plays "o", so the two devices hold opposite
        // figures.
        if (!ClientData.getInstance(this).getIsGroupOwner()) {
            player.setFigureString("x");
            player.setPlayerFigure(R.drawable.cross_icon);
            player.setOpponentFigure(R.drawable.circle_icon);
            // If we are client we are sending handshake to server
            CentralManager.getInstance(this).broadcastMessage(GlobalWiFi.Query.HANDSHAKE, null);
        } else {
            player.setFigureString("o");
            player.setPlayerFigure(R.drawable.circle_icon);
            player.setOpponentFigure(R.drawable.cross_icon);
            // If we are server we should set the dynamic unique ID, because our GUI should be
            // blocked for touch event.
            player.setDynamicUniqueId(player.getMyUniqueId());
        }
    }

    private void setPlayerForTwoGame() {
        player = Player.getInstance(this);
        player.reset();
        // No figure string is set here, so the score and result-dialog code take their
        // neither-x-nor-o branches unless reset() leaves one of those values.
        player.setMyUniqueId(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
        player.setPlayerFigure(R.drawable.cross_icon);
        player.setOpponentFigure(R.drawable.circle_icon);
    }
    protected void setPeerGameEngine() {
        // Starts the background reader for peer messages; the two-player and one-player setups
        // start none.
        new ReceivingDataAsyncTask(this, CentralManager.getInstance(this)).execute();
        setPlayerForPeerGame();
    }

    protected void setTwoPlayerGameEngine() {
        setPlayerForTwoGame();
    }

    protected void setOnePlayerGameEngine() {
        // One-player games use the same player setup as two-player games.
        setPlayerForTwoGame();
    }
}
