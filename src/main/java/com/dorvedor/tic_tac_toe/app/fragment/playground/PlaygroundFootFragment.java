/*
 * Shows the bottom bar with one button that broadcasts a DISCONNECT query with no payload through
 * CentralManager; in one-player and two-player games the button is labelled as exit instead.
 */
package com.dorvedor.tic_tac_toe.app.fragment.playground;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvedor.tic_tac_toe.GameMode;
import com.dorvedor.tic_tac_toe.R;
import com.dorvedor.tic_tac_toe.app.CentralManager;
import com.dorvedor.tic_tac_toe.app.activity.PlaygroundActivity;
import com.dorvedor.tic_tac_toe.wifi.GlobalWiFi;

public class PlaygroundFootFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PlaygroundFootFragment";

    private Button disconnectButton;
    private Button resetButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.playground_foot_view, container, false);

        disconnectButton = view.findViewById(R.id.disconnect_button_label);
        disconnectButton.setText(getResources().getString(R.string.disconnect_button_label));
        // Reads the static mode that PlaygroundActivity sets before inflating its layout; in peer
        // mode, or when the mode is null, the disconnect label stays.
        if (PlaygroundActivity.gameMode == GameMode.ONE_PLAYER_GAME || PlaygroundActivity.gameMode == GameMode.TWO_PLAYER_GAME) {
            disconnectButton.setText(getResources().getString(R.string.exit_button_label));
        }
        disconnectButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the disconnect button gets this listener, and the id check keeps any other view
        // from firing it; this fragment only broadcasts and does not finish the activity itself.
        if (disconnectButton.getId() == v.getId()) {
            CentralManager.getInstance(getActivity()).broadcastMessage(GlobalWiFi.Query.DISCONNECT, null);
        }
    }
}
