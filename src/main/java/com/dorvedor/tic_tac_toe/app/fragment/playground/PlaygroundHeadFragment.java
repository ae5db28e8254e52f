/*
 * Shows both players' figures, their scores and an ad banner at the top of the playground. The
 * figures and score counts live in the Player object. updateScoreView turns a winner code into a
 * point for this player or the opponent, then rewrites both labels from the stored counts. The ad
 * view loads once the activity exists and is paused, resumed and destroyed along with the
 * fragment.
 */
package com.dorvedor.tic_tac_toe.app.fragment.playground;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvedor.tic_tac_toe.Player;
import com.dorvedor.tic_tac_toe.R;

public class PlaygroundHeadFragment extends Fragment {

    private static final String TAG = "PlaygroundHeadFragment";

    private ImageView figureYou;
    private ImageView figureOpponent;
    private TextView playerScore;
    private TextView opponentScore;
    private AdView mAdView;

    private Player player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.playground_head_view, container, false);

        figureYou = view.findViewById(R.id.player_figure_image);
        figureOpponent = view.findViewById(R.id.opponent_figure_image);
        playerScore = view.findViewById(R.id.player_score_number_label);
        opponentScore = view.findViewById(R.id.opponent_score_number_label);

        // The figures are read right away, so the player must be set up before this view is built,
        // as PlaygroundActivity does before setContentView.
        player = Player.getInstance(getActivity());

        setTextViewFigure();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.e(TAG, "Real Add");
        // Looked up here rather than in onCreateView, so the field stays null until this runs; the
        // lifecycle methods below check for that.
        mAdView = getView().findViewById(R.id.realAdView);
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    private void setTextViewFigure() {
        figureYou.setImageResource(player.getPlayerFigure());
        figureOpponent.setImageResource(player.getOpponentFigure());
    }

    public void updateScoreView(int winner) {
        // 1 means the x player won
        if (1 == winner) {
            // For example, as "x" a winner of 1 adds to this player's score, and as "o" it adds to
            // the opponent's.
            if (player.getFigureString().equals("x")) {
                player.setMyScore(player.getMyScore() + 1);
            } else if (player.getFigureString().equals("o")) {
                player.setOpponentScore(player.getOpponentScore() + 1);
                // x player is the winner but we are o
            } else {
                // With a figure that is neither x nor o, an x win counts in the player column and
                // any other win in the opponent column, so the two labels track x and o.
                player.setMyScore(player.getMyScore() + 1);
            }
        } else {
            if (player.getFigureString().equals("o")) {
                player.setMyScore(player.getMyScore() + 1);
            } else if (player.getFigureString().equals("x")) {
                player.setOpponentScore(player.getOpponentScore() + 1);
            } else {
                player.setOpponentScore(player.getOpponentScore() + 1);
            }
        }

        // The labels are written only here, so until the first win they show the layout's initial
        // text.
        playerScore.setText("" + player.getMyScore());
        opponentScore.setText("" + player.getOpponentScore());
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // The ad is paused before the fragment's own pause, resumed after its own resume and
        // destroyed before super.onDestroy.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
