/*
 * Start screen fragment that turns button taps into calls on its host activity and shows the peers
 * it has found in a spinner. The activity runs discovery when Find is tapped and feeds the result
 * back through updateSpinner. The devices and the adapter's names are kept in the same order, so a
 * spinner position picks the matching device for connect. The one- and two-player buttons go
 * straight to the activity, while a connect request goes through PeerListFragment's connect.
 */
package com.dorvedor.tic_tac_toe.wifi.fragment;

import android.app.Activity;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dorvedor.tic_tac_toe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Start screen: find a player and connect to the one chosen in the spinner, or start a game on
 * this device.
 */
public class StartFragment extends PeerListFragment implements View.OnClickListener {

    private static final String TAG = "StartFragment";

    /**
     * Set in onAttach; the cast fails there if the activity does not implement
     * StartFragmentListener.
     */
    private StartFragmentListener listener;
    private Spinner peerSpinner;
    private ArrayAdapter<String> peerNames;
    /**
     * The devices in spinner order; the adapter holds only their names, so this list is how a
     * selected position maps back to a device address.
     */
    private final List<WifiP2pDevice> peers = new ArrayList<>();

    /**
     * The host activity must implement this; onAttach fails otherwise.
     */
    public interface StartFragmentListener {
        public void findPeersStart();

        public void oneStart();

        public void twoStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (StartFragmentListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.start_view, container, false);

        peerSpinner = view.findViewById(R.id.peer_spinner);
        // The adapter starts empty, so the spinner shows nothing until updateSpinner runs, which
        // StartActivityTest checks at launch.
        peerNames = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        peerNames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        peerSpinner.setAdapter(peerNames);

        view.findViewById(R.id.find_player_button).setOnClickListener(this);
        view.findViewById(R.id.connect_button).setOnClickListener(this);
        view.findViewById(R.id.one_player_button).setOnClickListener(this);
        view.findViewById(R.id.two_player_button).setOnClickListener(this);

        return view;
    }

    /**
     * Shows the names of the given peers. An empty list empties the spinner.
     */
    public void updateSpinner(List<WifiP2pDevice> peerList) {
        // The devices are copied into this fragment's own list, so later changes to the caller's
        // list cannot shift positions away from the names shown. onCreateView must have run, since
        // peerNames is created there.
        peers.clear();
        peers.addAll(peerList);
        // Names are rebuilt from scratch in the same order as peers. Example: Alice then Bob gives
        // positions 0 and 1 for both.
        peerNames.clear();
        for (WifiP2pDevice device : peers) {
            peerNames.add(device.deviceName);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.find_player_button) {
            listener.findPeersStart();
        } else if (id == R.id.one_player_button) {
            listener.oneStart();
        } else if (id == R.id.two_player_button) {
            listener.twoStart();
        } else if (id == R.id.connect_button) {
            // With no peer listed there is nobody to connect to.
            int position = peerSpinner.getSelectedItemPosition();
            // getSelectedItemPosition gives INVALID_POSITION when nothing is selected, and the
            // size check keeps the index inside peers.
            if (position != Spinner.INVALID_POSITION && position < peers.size()) {
                connect(peers.get(position));
            }
        }
    }
}
