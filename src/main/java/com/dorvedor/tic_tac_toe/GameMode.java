/*
 * Lists the three ways a game runs: against another phone, against this device, or two players on
 * one device.
 */
package com.dorvedor.tic_tac_toe;

/**
 * The game modes a playground can run in, chosen by the EXTRAS_START_PLAYGROUND extra.
 */
public enum GameMode {
    PEER_GAME,
    ONE_PLAYER_GAME,
    TWO_PLAYER_GAME
}
