/*
 * Hosts the playground screen. It reads the requested mode from the launching intent and stores it
 * in CentralManager and in a static field, runs the matching setup, then inflates the layout and
 * keeps the screen on. It receives score, board and disconnect callbacks and passes them to the
 * head and grid fragments. A disconnect or the back key both end it with a result marked as a
 * disconnect.
 */
package com.dorvedor.tic_tac_toe.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.dorvedor.tic_tac_toe.GameMode;
import com.dorvedor.tic_tac_toe.R;
import com.dorvedor.tic_tac_toe.app.CentralManager;
import com.dorvedor.tic_tac_toe.app.CentralManagerListener;
import com.dorvedor.tic_tac_toe.app.dto.TicTacToeDTO;
import com.dorvedor.tic_tac_toe.app.fragment.playground.PlaygroundGridFragment;
import com.dorvedor.tic_tac_toe.wifi.GlobalWiFi;

public class PlaygroundActivity extends AbstractPlaygroundActivity implements CentralManagerListener, PlaygroundGridFragment.PlaygroundGridFragmentListener {

    private static final String TAG = "PlaygroundActivity";

    /**
     * Static so the fragments can read it while building their views; it outlives this activity,
     * so an intent with an unknown code leaves the previous game's value.
     */
    public static GameMode gameMode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().hide();

        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to -1 when the extra is missing, which matches none of the three codes,
            // so no setup runs.
            int code = intent.getIntExtra(GlobalWiFi.EXTRAS_START_PLAYGROUND, -1);
            if (GlobalWiFi.START_PEER_GAME == code) {
                CentralManager.getInstance(this).setGameMode(GameMode.PEER_GAME);
                gameMode = GameMode.PEER_GAME;
                setPeerGameEngine();
            } else if (GlobalWiFi.START_ONE_PLAYER_GAME == code) {
                CentralManager.getInstance(this).setGameMode(GameMode.ONE_PLAYER_GAME);
                gameMode = GameMode.ONE_PLAYER_GAME;
                setOnePlayerGameEngine();
            } else if (GlobalWiFi.START_TWO_PLAYER_GAME == code) {
                CentralManager.getInstance(this).setGameMode(GameMode.TWO_PLAYER_GAME);
                gameMode = GameMode.TWO_PLAYER_GAME;
                setTwoPlayerGameEngine();
            }
        }

        CentralManager.getInstance(this).registerListener(this);

        // Must come after the mode setup: inflating the layout creates the fragments, and while
        // building their views the head fragment reads the player's figures and the foot fragment
        // reads gameMode.
        setContentView(R.layout.playgroung_activity);

        // The fragments exist only after setContentView, so this call has to follow it.
        registerFragments();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    // ///////////////////////////////////////////////
    // ///////////// KOMUNIKACIOS METODUSOK //////////////
    // ///////////////////////////////////////////////

    @Override
    public void updateScoreView(int winner) {
        // Called by the grid fragment when a round is won; the head fragment adds the point and
        // redraws both scores.
        playgroundHeadFragment.updateScoreView(winner);
    }

    @Override
    public void setPlaygroundView(TicTacToeDTO ticTacToeDTO) {
        Log.e(TAG, "setPlaygroundView");
        // Comes through CentralManagerListener, since the grid fragment's listener interface
        // declares only updateScoreView.
        playgroundGridFragment.setPlaygroundView(ticTacToeDTO);
    }

    @Override
    public void disconnect() {
        // A disconnect callback and the back key leave the same way, returning RESULT_OK with
        // EXTRAS_DISCONNECT set to true.
        goToStartActivity();
    }

    // ////////////////////////////////////////////
    // //////////// ACTIVITY METODUSOK ////////////
    // ////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        goToStartActivity();
    }

    /**
     * Sending intent to the StartActivity
     */
    private void goToStartActivity() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(GlobalWiFi.EXTRAS_DISCONNECT, true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
