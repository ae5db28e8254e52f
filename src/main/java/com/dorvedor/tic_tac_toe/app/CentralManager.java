/*
 * Runs the tic-tac-toe rules for all three modes and relays moves between this phone and its peer.
 * A tapped cell's tag reaches broadcastMessage as a MOVE. move checks the cell and the mode, then
 * play writes the figure, looks for a winning line or a full board and builds the TicTacToeDTO
 * that the listener draws; in a peer game the same DTO is also queued for sending through the
 * inherited addMessageObjectAndSend. The peer's moves arrive as JSON in updateData, which mirrors
 * them onto the same board. setGameMode must run before the first move and registerListener before
 * the first move or message, since every path calls the listener.
 */
package com.dorvedor.tic_tac_toe.app;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorvedor.tic_tac_toe.GameMode;
import com.dorvedor.tic_tac_toe.Player;
import com.dorvedor.tic_tac_toe.app.dto.PositionDTO;
import com.dorvedor.tic_tac_toe.app.dto.TicTacToeDTO;
import com.dorvedor.tic_tac_toe.wifi.GlobalWiFi;
import com.dorvedor.tic_tac_toe.wifi.data.Entry;
import com.dorvedor.tic_tac_toe.wifi.data.P2pInterMediator;
import com.dorvedor.tic_tac_toe.wifi.data.transfer.DataReceiverInterface;

/**
 * Holds the game's rules and the 3x3 board. Moves from the grid come in through broadcastMessage,
 * the other phone's messages through the DataReceiverInterface methods, and every move goes out
 * to the registered listener as a TicTacToeDTO.
 */
public class CentralManager extends P2pInterMediator implements DataReceiverInterface {

    private static final String TAG = "CentralManager";

    /**
     * Tests clear this field by reflection, so each test gets a fresh board and no mode.
     */
    private static CentralManager instance = null;

    private Context context;

    /**
     * Null until setGameMode runs; while it is null, move places nothing and a DISCONNECT goes
     * straight to disconnect().
     */
    private GameMode gameMode;

    private CentralManagerListener listener;

    /**
     * board[x][y] holds "x", "o" or null for a free cell.
     */
    private String[][] board = new String[3][3];

    private CentralManager(Context context) {
        this.context = context;
    }

    /**
     * The first caller's Context is kept; the Context passed on later calls is ignored.
     */
    public static CentralManager getInstance(Context context) {
        if (instance == null)
            instance = new CentralManager(context);
        return instance;
    }

    /**
     * Starts a new game with an empty board.
     */
    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
        board = new String[3][3];
    }

    public void registerListener(CentralManagerListener listener) {
        this.listener = listener;
    }

    /**
     * HANDSHAKE and DISCONNECT carry no data. A MOVE carries the cell's tag: its x then its y.
     */
    public void broadcastMessage(GlobalWiFi.Query query, String message) {
        Log.e(TAG, "broadcastMessage " + query + " " + message);
        switch (query) {
            case HANDSHAKE:
                // The current time in milliseconds becomes the message id, which comes back as the
                // id string that sendAck parses.
                addMessageObjectAndSend(context, query, new Entry(), System.currentTimeMillis());
                break;

            case MOVE:
                // The tag must start with two digits from 0 to 2. Example: "12" gives x = '1' -
                // '0' = 1 and y = '2' - '0' = 2, so cell board[1][2].
                move(message.charAt(0) - '0', message.charAt(1) - '0');
                break;

            // In the local modes no receiver runs, so the game ends here at once.
            case DISCONNECT:
                if (gameMode == GameMode.PEER_GAME) {
                    addMessageObjectAndSend(context, query, new Entry(), System.currentTimeMillis());
                } else {
                    disconnect();
                }
                break;
        }
    }

    /**
     * A taken cell is ignored. In one-player mode the device answers x's move with an o unless
     * the move ended the round.
     */
    private void move(int x, int y) {
        if (board[x][y] != null) {
            return;
        }
        Player player = Player.getInstance(context);

        if (gameMode == GameMode.PEER_GAME) {
            // The DTO is drawn here first and then queued for the peer with the current time as
            // its message id.
            TicTacToeDTO ticTacToeDTO = play(x, y, player.getFigureString());
            // My taps stop until the other phone's move comes back.
            player.setDynamicUniqueId(player.getMyUniqueId());
            listener.setPlaygroundView(ticTacToeDTO);
            addMessageObjectAndSend(context, GlobalWiFi.Query.MOVE, ticTacToeDTO,
                    System.currentTimeMillis());
        } else if (gameMode == GameMode.TWO_PLAYER_GAME) {
            // x moves first in each round, so an even count of figures means it is x's turn.
            listener.setPlaygroundView(play(x, y, countFigures() % 2 == 0 ? "x" : "o"));
        } else if (gameMode == GameMode.ONE_PLAYER_GAME) {
            TicTacToeDTO ticTacToeDTO = play(x, y, "x");
            listener.setPlaygroundView(ticTacToeDTO);
            // Only an unfinished round gets an answer. After a win or a draw, play has already
            // emptied the board, and an o there would land in the next round. findAnswer always
            // finds a cell here, because a round that is not over after x's move still has a free
            // cell.
            if (ticTacToeDTO.getWinner() == 0 && !ticTacToeDTO.getDraw()) {
                int[] cell = findAnswer();
                listener.setPlaygroundView(play(cell[0], cell[1], "o"));
            }
        }
    }

    /**
     * Puts the figure on the board and describes the move. After a win or a draw the board
     * empties for the next round.
     */
    private TicTacToeDTO play(int x, int y, String figure) {
        // The caller guarantees the cell is free: move checks it and findAnswer picks only free
        // cells.
        board[x][y] = figure;

        TicTacToeDTO ticTacToeDTO = new TicTacToeDTO();
        ticTacToeDTO.setMove(new PositionDTO(x, y));
        ticTacToeDTO.setFigure(figure);
        // The receiver stores this id as its dynamicUniqueId, which differs from its own id and so
        // gives it the turn.
        ticTacToeDTO.setMyUniqueId(Player.getInstance(context).getMyUniqueId());

        PositionDTO[] line = findLine(figure);
        if (line != null) {
            // 1 means x won and 2 means o won; move and updateData read a winner of 0 as no
            // winner.
            ticTacToeDTO.setWinner("x".equals(figure) ? 1 : 2);
            ticTacToeDTO.setWin(line);
        } else {
            // A draw is tested only when no line is found, so a ninth figure that completes a line
            // counts as a win and not as a draw.
            ticTacToeDTO.setDraw(countFigures() == 9);
        }
        if (line != null || ticTacToeDTO.getDraw()) {
            // The board empties at once, so the next move starts a new round; in TWO_PLAYER_GAME
            // countFigures is then 0 and x moves first again.
            board = new String[3][3];
        }
        return ticTacToeDTO;
    }

    /**
     * Returns the three cells of a line the figure holds, or null when it holds none.
     */
    private PositionDTO[] findLine(String figure) {
        // Eight lines, each three {x, y} pairs: three with a fixed x, three with a fixed y, and
        // the two diagonals.
        int[][][] lines = {
                {{0, 0}, {0, 1}, {0, 2}}, {{1, 0}, {1, 1}, {1, 2}}, {{2, 0}, {2, 1}, {2, 2}},
                {{0, 0}, {1, 0}, {2, 0}}, {{0, 1}, {1, 1}, {2, 1}}, {{0, 2}, {1, 2}, {2, 2}},
                {{0, 0}, {1, 1}, {2, 2}}, {{0, 2}, {1, 1}, {2, 0}}};
        for (int[][] line : lines) {
            // equals is called on figure, so a null cell simply fails the test; figure itself must
            // not be null.
            if (figure.equals(board[line[0][0]][line[0][1]])
                    && figure.equals(board[line[1][0]][line[1][1]])
                    && figure.equals(board[line[2][0]][line[2][1]])) {
                return new PositionDTO[]{new PositionDTO(line[0][0], line[0][1]),
                        new PositionDTO(line[1][0], line[1][1]),
                        new PositionDTO(line[2][0], line[2][1])};
            }
        }
        return null;
    }

    private int countFigures() {
        int count = 0;
        for (String[] row : board) {
            for (String cell : row) {
                if (cell != null) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The device's o: a cell that completes an o line, else one that blocks an x line, else the
     * first free cell.
     */
    private int[] findAnswer() {
        // A winning o comes first, even when a blocking cell comes earlier in scan order. Example:
        // with x at 00, 02, 22 and o at 01, 11, the scan reaches 12 first, which blocks x's
        // 02-12-22 column. It then reaches 21, which completes o's 01-11-21 column, so 21 is
        // returned.
        int[] firstFree = null;
        int[] block = null;
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                if (board[x][y] != null) {
                    continue;
                }
                int[] cell = {x, y};
                if (completesLine(cell, "o")) {
                    return cell;
                }
                // The null check keeps the first blocking cell in scan order when x threatens two
                // lines. Example: with x at 00, 22 and o at 01, cell 02 blocks nothing and becomes
                // firstFree, while 11 blocks the diagonal and is returned.
                if (block == null && completesLine(cell, "x")) {
                    block = cell;
                }
                if (firstFree == null) {
                    firstFree = cell;
                }
            }
        }
        // firstFree is null only on a full board, which move never passes here.
        return block != null ? block : firstFree;
    }

    private boolean completesLine(int[] cell, String figure) {
        // The figure is tried and then removed, so the board is the same when this returns; the
        // cell must be free, or the figure in it would be lost to null.
        board[cell[0]][cell[1]] = figure;
        boolean completes = findLine(figure) != null;
        board[cell[0]][cell[1]] = null;
        return completes;
    }

    /**
     * The other phone's move. Its figure goes on the board, and my taps are taken again.
     */
    @Override
    public void updateData(String data) {
        // The peer's figure is written without checking whether the cell is free. The end of the
        // round is taken from the peer's winner and draw flags rather than worked out again here.
        TicTacToeDTO ticTacToeDTO = new Gson().fromJson(data, TicTacToeDTO.class);
        PositionDTO move = ticTacToeDTO.getMove();
        board[move.getXPosition()][move.getYPosition()] = ticTacToeDTO.getFigure();
        // Emptying the board on the same flags as play keeps both phones starting the next round
        // from an empty board.
        if (ticTacToeDTO.getWinner() != 0 || ticTacToeDTO.getDraw()) {
            board = new String[3][3];
        }
        // The peer's id now differs from my own, which under Player's rule gives me the turn.
        Player.getInstance(context).setDynamicUniqueId(ticTacToeDTO.getMyUniqueId());
        listener.setPlaygroundView(ticTacToeDTO);
    }

    /**
     * The ACK goes out under the acknowledged id, so the sender removes that message from its
     * pool.
     */
    @Override
    public void sendAck(GlobalWiFi.Query ack, String id) {
        // id must be a decimal long, as the currentTimeMillis ids are; any other text makes
        // Long.parseLong throw NumberFormatException.
        addMessageObjectAndSend(context, ack, new Entry(), Long.parseLong(id));
    }

    @Override
    public void disconnect() {
        // A local DISCONNECT outside peer mode and a disconnect from the peer both end here, at
        // the listener.
        listener.disconnect();
    }
}
