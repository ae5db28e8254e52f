/*
 * Keeps one shared record of this device's player for the whole process: its own id, the id of
 * whoever moved last, its figure string and both scores. CentralManager reads myUniqueId and
 * figureString when it places a move. It switches turns by writing dynamicUniqueId: my own id
 * after my move, the peer's id after the peer's. The int figures and scores are plain values kept
 * here for whoever sets and reads them, and reset returns everything to empty or zero.
 */
package com.dorvedor.tic_tac_toe;

import android.content.Context;

/**
 * Process-wide singleton holding this device's player: its ids, figures and scores. The
 * playground activity and its fragments share it.
 */
public class Player {
    /**
     * Created by the first getInstance call and never set back to null by the app; GameTestHelper
     * clears it by reflection so each test starts with a fresh player.
     */
    private static Player instance = null;
    private Context context;
    private String whoAmI;
    private String myUniqueId;
    /**
     * The id of whoever made the last move. Touches are taken only while it differs from
     * myUniqueId.
     */
    private String dynamicUniqueId;
    /**
     * In a peer game this is the figure CentralManager places for my moves, so it must be "x" or
     * "o" for findLine and the winner check to recognise it.
     */
    private String figureString;
    private int playerFigure;
    private int opponentFigure;
    /**
     * Both scores start at 0 from reset and change through setMyScore and setOpponentScore.
     */
    private int myScore;
    private int opponentScore;

    /**
     * Keeps the Context without using it, since the activity's constructor calls this before the
     * activity has a context.
     */
    private Player(Context context) {
        this.context = context;
        reset();
    }

    /**
     * The first caller's Context is kept; the Context passed on later calls is ignored.
     */
    public static Player getInstance(Context context) {
        if (instance == null)
            instance = new Player(context);
        return instance;
    }

    /**
     * Strings become empty rather than null, so equals() calls on them do not throw.
     */
    public void reset() {
        whoAmI = "";
        myUniqueId = "";
        dynamicUniqueId = "";
        figureString = "";
        // Numbers return to 0 as well, so a reused instance starts with no figures and no score.
        playerFigure = 0;
        opponentFigure = 0;
        myScore = 0;
        opponentScore = 0;
    }

    public void setWhoAmI(String whoAmI) {
        this.whoAmI = whoAmI;
    }

    public String getMyUniqueId() {
        return myUniqueId;
    }

    public void setMyUniqueId(String myUniqueId) {
        this.myUniqueId = myUniqueId;
    }

    public String getDynamicUniqueId() {
        return dynamicUniqueId;
    }

    public void setDynamicUniqueId(String dynamicUniqueId) {
        this.dynamicUniqueId = dynamicUniqueId;
    }

    public String getFigureString() {
        return figureString;
    }

    public void setFigureString(String figureString) {
        this.figureString = figureString;
    }

    public int getPlayerFigure() {
        return playerFigure;
    }

    public void setPlayerFigure(int playerFigure) {
        this.playerFigure = playerFigure;
    }

    public int getOpponentFigure() {
        return opponentFigure;
    }

    public void setOpponentFigure(int opponentFigure) {
        this.opponentFigure = opponentFigure;
    }

    public int getMyScore() {
        return myScore;
    }

    public void setMyScore(int myScore) {
        this.myScore = myScore;
    }

    public int getOpponentScore() {
        return opponentScore;
    }

    public void setOpponentScore(int opponentScore) {
        this.opponentScore = opponentScore;
    }
}
