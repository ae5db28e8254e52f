/*
 * Draws the three-by-three board and turns cell touches into MOVE broadcasts through
 * CentralManager. Updates arrive through setPlaygroundView, which paints the played figure. On a
 * win it blocks touches, shows a short dialog, highlights the winning cells, asks the host to
 * update the score and clears the board after a delay; on a draw it shows a dialog and clears the
 * board. A touch is sent only when the Player's own id differs from its dynamic id, and taps less
 * than 600 ms apart are dropped.
 */
package com.dorvedor.tic_tac_toe.app.fragment.playground;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvedor.tic_tac_toe.Player;
import com.dorvedor.tic_tac_toe.R;
import com.dorvedor.tic_tac_toe.app.CentralManager;
import com.dorvedor.tic_tac_toe.app.dto.PositionDTO;
import com.dorvedor.tic_tac_toe.app.dto.TicTacToeDTO;
import com.dorvedor.tic_tac_toe.wifi.GlobalWiFi;

public class PlaygroundGridFragment extends Fragment implements View.OnTouchListener {

    private static final String TAG = "PlaygroundGridFragment";

    /**
     * One view per cell, named by its x then y coordinate as used in chooseButtonToSetImage.
     */
    private ImageView button_00;
    private ImageView button_01;
    private ImageView button_02;
    private ImageView button_10;
    private ImageView button_11;
    private ImageView button_12;
    private ImageView button_20;
    private ImageView button_21;
    private ImageView button_22;
    private PlaygroundGridFragmentListener listener;

    /**
     * Smallest gap, in milliseconds, allowed between accepted ACTION_DOWN touches.
     */
    private final long MIN_TIME_BETWEEN_CLICK = 600;
    /**
     * Time of the previous ACTION_DOWN, updated even when that touch was rejected; it starts at 0,
     * so the first touch always passes.
     */
    private long _lastTouch;

    private CentralManager centralManager;

    public interface PlaygroundGridFragmentListener {
        public void updateScoreView(int winner);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PlaygroundGridFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlaygroundGridFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centralManager = CentralManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.playground_grid_view, container, false);

        button_00 = view.findViewById(R.id.field_00);
        button_01 = view.findViewById(R.id.field_01);
        button_02 = view.findViewById(R.id.field_02);
        button_10 = view.findViewById(R.id.field_10);
        button_11 = view.findViewById(R.id.field_11);
        button_12 = view.findViewById(R.id.field_12);
        button_20 = view.findViewById(R.id.field_20);
        button_21 = view.findViewById(R.id.field_21);
        button_22 = view.findViewById(R.id.field_22);

        // Cells take touches from the start; showWinner removes the listeners and the delayed
        // reset puts them back.
        setOnTouchListeners();

        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.e(TAG, "touch event received on view: " + v.getId());
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            long now = System.currentTimeMillis();
            long lastTouch = _lastTouch;
            // Stored before the check, so rapid tapping keeps extending the block: touches at
            // 1000, 1400 and 1900 ms give gaps of 400 and 500, and both later touches are dropped.
            _lastTouch = now;
            long timePassed = now - lastTouch;
            if (timePassed < MIN_TIME_BETWEEN_CLICK) {
                Log.e(TAG, "not valid touch" + timePassed);
            } else if (!Player.getInstance(getActivity()).getMyUniqueId()
                    .equals(Player.getInstance(getActivity()).getDynamicUniqueId())) {
                // The cell's tag from the layout becomes the MOVE payload; nothing is drawn here,
                // and the cell is painted only when an update comes back through
                // setPlaygroundView.
                String tag = v.getTag().toString();
                broadcastMessage(tag);
            }
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    private void broadcastMessage(String move) {
        centralManager.broadcastMessage(GlobalWiFi.Query.MOVE, move);
    }

    public void setPlaygroundView(TicTacToeDTO ticTacToeDTO) {
        Log.e(TAG, "setPlaygroundView");
        showMove(ticTacToeDTO);

        // The draw dialog is checked only when there is no winner, so a winning final move is
        // never also shown as a draw.
        boolean doWeHaveWinner = showWinner(ticTacToeDTO);

        if (!doWeHaveWinner) {
            showDrawDialog(ticTacToeDTO);
        }
    }

    private void showMove(TicTacToeDTO ticTacToeDTO) {

        PositionDTO move = ticTacToeDTO.getMove();

        int image;
        // Any figure other than "x", including the empty default, draws an o.
        if (ticTacToeDTO.getFigure().equals("x")) {
            image = R.drawable.baby_blue_border_x;
        } else {
            image = R.drawable.baby_blue_border_o;
        }

        int x = move.getXPosition();
        int y = move.getYPosition();

        // Coordinates outside 0 to 2 match no cell and are ignored.
        chooseButtonToSetImage(x, y, image, ticTacToeDTO);
    }

    private boolean showWinner(TicTacToeDTO ticTacToeDTO) {
        boolean isWinExist = false;

        int winner = ticTacToeDTO.getWinner();
        if (winner != 0) {
            isWinExist = true;
            // Touches are blocked at once, so no move can be sent between the win and the delayed
            // reset, which attaches the listeners again.
            removeOnTouchListeners();
            showWinnerDialog(winner);
            showWinnerCombination(ticTacToeDTO);
            listener.updateScoreView(winner);
            // The board clears 850 ms later, after the 800 ms result dialog has closed.
            resetPlaygroundView(850);
        }
        return isWinExist;
    }

    private void showWinnerDialog(int winner) {
        // In peer games "x" or "o" picks a winner or loser message; for example, as "o" a winner
        // of 1 shows the loser text. Any other figure string gives a neutral x-wins or o-wins
        // message.
        String figure = Player.getInstance(getActivity()).getFigureString();

        if (winner == 1) {
            if (figure.equals("x")) {
                showDialog(R.string.winner_dialog_label);
            } else if (figure.equals("o")) {
                showDialog(R.string.loser_dialog_label);
                // x player is the winner but we are o
            } else {
                showDialog(R.string.x_wins_dialog_label);
            }
        } else {
            if (figure.equals("o")) {
                showDialog(R.string.winner_dialog_label);
            } else if (figure.equals("x")) {
                showDialog(R.string.loser_dialog_label);
            } else {
                showDialog(R.string.o_wins_dialog_label);
            }
        }
    }

    private void showDrawDialog(TicTacToeDTO ticTacToeDTO) {
        // Touch listeners stay attached on a draw; the reset still sets them again, which replaces
        // each listener rather than adding a second one.
        if (ticTacToeDTO.getDraw()) {
            showDialog(R.string.draw_dialog_label);
            resetPlaygroundView(850);
        }
    }


    private void showDialog(int res) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.result_dialog_layout, null);
        TextView text = dialogLayout.findViewById(R.id.result_dialog_label);
        text.setText(res);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(dialogLayout);
        dialog.show();

        // The no-argument Handler uses the calling thread's looper, so this must run on a thread
        // with one, such as the UI thread; the dialog closes by itself after 800 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 800);
    }

    private void showWinnerCombination(TicTacToeDTO ticTacToeDTO) {

        PositionDTO[] position = ticTacToeDTO.getWin();

        for (int i = 0; i < position.length; i++) {
            int x = position[i].getXPosition();
            int y = position[i].getYPosition();

            // Each winning cell gets the empty-border image drawn over the animated background set
            // in setImageOnButton.
            int image = R.drawable.baby_blue_border_empty;

            chooseButtonToSetImage(x, y, image, ticTacToeDTO);
        }
    }

    /**
     * Choosing the proper button on GUI to set image resource
     */
    private void chooseButtonToSetImage(int x, int y, int image, TicTacToeDTO ticTacToeDTO) {
        if (x == 0 && y == 0) {
            setImageOnButton(button_00, image, ticTacToeDTO);
        } else if (x == 0 && y == 1) {
            setImageOnButton(button_01, image, ticTacToeDTO);
        } else if (x == 0 && y == 2) {
            setImageOnButton(button_02, image, ticTacToeDTO);
        } else if (x == 1 && y == 0) {
            setImageOnButton(button_10, image, ticTacToeDTO);
        } else if (x == 1 && y == 1) {
            setImageOnButton(button_11, image, ticTacToeDTO);
        } else if (x == 1 && y == 2) {
            setImageOnButton(button_12, image, ticTacToeDTO);
        } else if (x == 2 && y == 0) {
            setImageOnButton(button_20, image, ticTacToeDTO);
        } else if (x == 2 && y == 1) {
            setImageOnButton(button_21, image, ticTacToeDTO);
        } else if (x == 2 && y == 2) {
            setImageOnButton(button_22, image, ticTacToeDTO);
        }
    }

    /**
     * Used both for the played move and for the winning cells, so when the update carries a winner
     * the last move's cell is animated as well.
     */
    private void setImageOnButton(ImageView button, int image, TicTacToeDTO ticTacToeDTO) {
        button.setImageResource(image);

        int winner = ticTacToeDTO.getWinner();
        if (winner != 0) {
            if (winner == 1) {
                button.setBackgroundResource(R.drawable.animation_x_winns);
            } else {
                button.setBackgroundResource(R.drawable.animation_o_winns);
            }
            // The cast expects the background set just above to be an AnimationDrawable; start()
            // then plays it.
            AnimationDrawable animationDrawable = (AnimationDrawable) button.getBackground();
            animationDrawable.start();
        }
    }

    public void resetPlaygroundView(int timeMs) {
        // Posts to a new Handler on the calling thread's looper, as showDialog does.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetPlaygroundView();
            }
        }, timeMs);
    }

    /**
     * Resets both the image and the background of every cell, which also removes the win
     * animation, then attaches the touch listeners again.
     */
    private void resetPlaygroundView() {
        int image = R.drawable.baby_blue_border;
        button_00.setImageResource(image);
        button_00.setBackgroundResource(image);
        button_01.setImageResource(image);
        button_01.setBackgroundResource(image);
        button_02.setImageResource(image);
        button_02.setBackgroundResource(image);
        button_10.setImageResource(image);
        button_10.setBackgroundResource(image);
        button_11.setImageResource(image);
        button_11.setBackgroundResource(image);
        button_12.setImageResource(image);
        button_12.setBackgroundResource(image);
        button_20.setImageResource(image);
        button_20.setBackgroundResource(image);
        button_21.setImageResource(image);
        button_21.setBackgroundResource(image);
        button_22.setImageResource(image);
        button_22.setBackgroundResource(image);

        setOnTouchListeners();
    }

    private void removeOnTouchListeners() {
        button_00.setOnTouchListener(null);
        button_01.setOnTouchListener(null);
        button_02.setOnTouchListener(null);
        button_10.setOnTouchListener(null);
        button_11.setOnTouchListener(null);
        button_12.setOnTouchListener(null);
        button_20.setOnTouchListener(null);
        button_21.setOnTouchListener(null);
        button_22.setOnTouchListener(null);
    }

    private void setOnTouchListeners() {
        button_00.setOnTouchListener(this);
        button_01.setOnTouchListener(this);
        button_02.setOnTouchListener(this);
        button_10.setOnTouchListener(this);
        button_11.setOnTouchListener(this);
        button_12.setOnTouchListener(this);
        button_20.setOnTouchListener(this);
        button_21.setOnTouchListener(this);
        button_22.setOnTouchListener(this);
    }
}
