/*
 * CentralManager calls setPlaygroundView once per placed figure, mine, the device's or the peer's,
 * and disconnect when the game ends.
 */
package com.dorvedor.tic_tac_toe.app;

import com.dorvedor.tic_tac_toe.app.dto.TicTacToeDTO;

/**
 * The screen CentralManager reports to: every move to show, and the end of the game.
 */
public interface CentralManagerListener {
    public void setPlaygroundView(TicTacToeDTO ticTacToeDTO);

    public void disconnect();
}
