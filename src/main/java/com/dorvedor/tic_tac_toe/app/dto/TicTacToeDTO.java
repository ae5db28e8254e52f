/*
 * Carries one game update to the grid view: the move played and its figure, the winning cells, a
 * winner code, draw, reset and disconnect flags, and a sender id.
 */
package com.dorvedor.tic_tac_toe.app.dto;

import com.dorvedor.tic_tac_toe.wifi.data.Entry;

public class TicTacToeDTO extends Entry {

    private PositionDTO move;
    /**
     * Stays null until set; the grid reads it only when winner is non-zero.
     */
    private PositionDTO[] win;
    private boolean disconnect = false;
    private String figure;
    /**
     * 0 means no winner; the grid and head fragments treat 1 as an x win and any other non-zero
     * value as an o win.
     */
    private int winner = 0;
    private String id;		 // Unique id
    private boolean reset;	 // Reset flag
    private boolean draw;    // Draw flag

    public TicTacToeDTO() {
        // Empty strings rather than null, so getFigure().equals(...) in the grid does not fail on
        // a newly built update.
        id = "";
        figure = "";
    }

    public int getWinner() {
        return winner;
    }

    public void setWinner(int winner) {
        this.winner = winner;
    }

    public String getMyUniqueId() {
        return id;
    }

    public void setMyUniqueId(String id) {
        this.id = id;
    }

    public boolean isDisconnect() {
        return disconnect;
    }

    public void setDisconnect(boolean disconnect) {
        this.disconnect = disconnect;
    }

    public String getFigure() {
        return figure;
    }

    public void setFigure(String figure) {
        this.figure = figure;
    }

    public PositionDTO getMove() {
        return move;
    }

    public void setMove(PositionDTO position) {
        this.move = position;
    }

    public PositionDTO[] getWin() {
        return win;
    }

    public void setWin(PositionDTO[] win) {
        this.win = win;
    }

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public void setDraw(boolean draw) {
        this.draw = draw;
    }

    public boolean getDraw() {
        return draw;
    }
}
