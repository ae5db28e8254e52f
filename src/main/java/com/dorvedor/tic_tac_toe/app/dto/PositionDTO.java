/*
 * One board cell as its first and second index into CentralManager's board[x][y], each from 0 to
 * 2.
 */
package com.dorvedor.tic_tac_toe.app.dto;

/**
 * A cell of the 3x3 board.
 */
public class PositionDTO {
    private int xPosition;
    private int yPosition;

    public PositionDTO(int x, int y) {
        xPosition = x;
        yPosition = y;
    }

    public int getXPosition() {
        return xPosition;
    }

    public int getYPosition() {
        return yPosition;
    }
}
