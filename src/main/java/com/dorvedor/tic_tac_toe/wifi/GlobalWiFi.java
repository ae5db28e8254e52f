/*
 * Constants shared by the Wi-Fi game. They cover the playground request code and start modes sent
 * as intent extras, the action and extra keys, the two socket ports, and the Query message kinds.
 */
package com.dorvedor.tic_tac_toe.wifi;

public class GlobalWiFi {

    public static final int REQUEST_CODE_START_PLAYGROUND = 1;
    /**
     * Start modes travel in the EXTRAS_START_PLAYGROUND extra. START_PEER_GAME shares the value 1
     * with REQUEST_CODE_START_PLAYGROUND, but the two are read in different places and never
     * compared.
     */
    public static final int START_PEER_GAME = 1;
    public static final int START_ONE_PLAYER_GAME = 2;
    public static final int START_TWO_PLAYER_GAME = 3;

    public static final String ACTION_SEND_MESSAGE = "com.dorvedor.tic_tac_toe.ACTION_SEND_MESSAGE";
    public static final String MESSAGE_ERROR = "MESSAGE_ERROR";
    public static final String EXTRAS_ADDRESS = "com.dorvedor.tic_tac_toe.EXTRAS_ADDRESS";
    public static final String EXTRAS_PORT = "com.dorvedor.tic_tac_toe.EXTRAS_PORT";
    public static final String EXTRAS_MESSAGE = "com.dorvedor.tic_tac_toe.EXTRAS_MESSAGE";
    public static final String EXTRAS_START_PLAYGROUND = "com.dorvedor.tic_tac_toe.EXTRAS_START_PLAYGROUND";
    public static final String EXTRAS_DISCONNECT = "com.dorvedor.tic_tac_toe.EXTRAS_DISCONNECT";

    public static final int GROUP_OWNER_PORT = 8999;
    public static final int GROUP_MEMBER_PORT = 8988;

    // Messages
    public enum Query {
        HANDSHAKE("HANDSHAKE"),
        DISCONNECT("DISCONNECT"),
        MOVE("MOVE"),
        RESET("RESET"),
        ACK("ACK");

        private final String name;

        /**
         * Each constant passes its own name, so toString returns the same text as name(); for
         * example, MOVE gives "MOVE".
         */
        private Query(String value) {
            name = value;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
