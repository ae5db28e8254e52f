/*
 * Plays whole games on the playground screen under Robolectric, starting from StartActivity's
 * buttons as a user would. Each test launches a fresh StartActivity, opens the playground it
 * requests, and taps cells through GameTestHelper. It then checks cell drawables, the result
 * dialog, the score labels and the exit path. An empty cell shows baby_blue_border, x and o have
 * their own drawables, and a winning cell shows baby_blue_border_empty with a running animation.
 */
package com.dorvedor.tic_tac_toe.app.activity;

import static com.dorvedor.tic_tac_toe.GameTestHelper.cellImage;
import static com.dorvedor.tic_tac_toe.GameTestHelper.idleFor;
import static com.dorvedor.tic_tac_toe.GameTestHelper.openPlayground;
import static com.dorvedor.tic_tac_toe.GameTestHelper.resultDialogText;
import static com.dorvedor.tic_tac_toe.GameTestHelper.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvedor.tic_tac_toe.GameTestHelper;
import com.dorvedor.tic_tac_toe.R;
import com.dorvedor.tic_tac_toe.wifi.GlobalWiFi;
import com.dorvedor.tic_tac_toe.wifi.activity.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PlaygroundActivityTest {

    /**
     * All nine cells; the digits in each id match CentralManager's board[x][y], as the one-player
     * test's traces through findAnswer show.
     */
    private static final int[] CELLS = {R.id.field_00, R.id.field_01, R.id.field_02,
            R.id.field_10, R.id.field_11, R.id.field_12, R.id.field_20, R.id.field_21, R.id.field_22};

    private StartActivity start;

    @Before
    public void launch() throws Exception {
        start = GameTestHelper.launch("my-phone");
    }

    /**
     * The click makes StartActivity request the playground, and openPlayground builds the
     * playground from that request.
     */
    private PlaygroundActivity open(int button) {
        start.findViewById(button).performClick();
        return openPlayground(start);
    }

    private static String score(PlaygroundActivity playground, int label) {
        return ((TextView) playground.findViewById(label)).getText().toString();
    }

    private static void assertBoardClear(PlaygroundActivity playground) {
        for (int cell : CELLS) {
            assertEquals(R.drawable.baby_blue_border, cellImage(playground, cell));
        }
    }

    /**
     * countFigures sets the turn: counts 0, 2 and 4 give x at 00, 01 and 02, while counts 1 and 3
     * give o at 10 and 11. The fifth figure completes x's line, so the player scores.
     */
    @Test
    public void twoPlayersAlternateUpToAnXLine() throws Exception {
        PlaygroundActivity playground = open(R.id.two_player_button);
        tap(playground, R.id.field_00);
        tap(playground, R.id.field_10);
        assertEquals(R.drawable.baby_blue_border_x, cellImage(playground, R.id.field_00));
        assertEquals(R.drawable.baby_blue_border_o, cellImage(playground, R.id.field_10));
        tap(playground, R.id.field_01);
        tap(playground, R.id.field_11);
        tap(playground, R.id.field_02);

        assertEquals("X wins", resultDialogText());
        for (int cell : new int[]{R.id.field_00, R.id.field_01, R.id.field_02}) {
            assertEquals(R.drawable.baby_blue_border_empty, cellImage(playground, cell));
            assertTrue(((AnimationDrawable) playground.findViewById(cell).getBackground()).isRunning());
        }
        assertEquals("1", score(playground, R.id.player_score_number_label));
        assertEquals("0", score(playground, R.id.opponent_score_number_label));

        // Clearing the board on screen is delayed, so it needs looper time rather than the
        // wall-clock sleeps inside tap.
        idleFor(850);
        assertBoardClear(playground);
        // A new round starts with x again.
        tap(playground, R.id.field_11);
        assertEquals(R.drawable.baby_blue_border_x, cellImage(playground, R.id.field_11));
    }

    /**
     * Follows findAnswer move by move. x at 00 gets o at the first free cell, 01. x at 22
     * threatens the diagonal, which o blocks at 11. x at 02 then leaves o a choice between
     * blocking at 12 and completing its column at 21, and the win is taken.
     */
    @Test
    public void theDeviceAnswersBlocksAndCompletesAnOLine() throws Exception {
        PlaygroundActivity playground = open(R.id.one_player_button);
        tap(playground, R.id.field_00);
        assertEquals(R.drawable.baby_blue_border_o, cellImage(playground, R.id.field_01));
        tap(playground, R.id.field_22);
        // x threatens the diagonal, so o takes the centre.
        assertEquals(R.drawable.baby_blue_border_o, cellImage(playground, R.id.field_11));
        tap(playground, R.id.field_02);

        assertEquals("O wins", resultDialogText());
        // The winning cell 21 shows the empty drawable under its animation, as the cells of x's
        // line do.
        assertEquals(R.drawable.baby_blue_border_empty, cellImage(playground, R.id.field_21));
        // In one-player mode the user is x, so o's win scores for the opponent.
        assertEquals("0", score(playground, R.id.player_score_number_label));
        assertEquals("1", score(playground, R.id.opponent_score_number_label));
        idleFor(850);
        assertBoardClear(playground);
    }

    /**
     * After the ignored tap the figures go o01, x02, o11, x10, o12, x21, o20, x22. No line forms,
     * and the ninth figure brings countFigures to 9, which is a draw.
     */
    @Test
    public void aTakenCellIsIgnoredAndAFullBoardIsADraw() throws Exception {
        PlaygroundActivity playground = open(R.id.two_player_button);
        tap(playground, R.id.field_00);
        tap(playground, R.id.field_00);
        // The second tap on 00 hits a taken cell, so the board still holds one figure and the next
        // figure is o.
        assertEquals(R.drawable.baby_blue_border_x, cellImage(playground, R.id.field_00));
        // The ignored tap kept o's turn.
        for (int cell : new int[]{R.id.field_01, R.id.field_02, R.id.field_11, R.id.field_10,
                R.id.field_12, R.id.field_21, R.id.field_20, R.id.field_22}) {
            tap(playground, cell);
        }
        assertEquals(R.drawable.baby_blue_border_o, cellImage(playground, R.id.field_01));
        assertEquals("Draw", resultDialogText());
        // A draw scores for nobody.
        assertEquals("0", score(playground, R.id.player_score_number_label));
        idleFor(850);
        assertBoardClear(playground);
    }

    /**
     * Exit and back both finish the playground with EXTRAS_DISCONNECT true in its result. A click
     * on two_player_button right after returning starts nothing, and after a second of looper time
     * the same click opens a playground again.
     */
    @Test
    public void exitAndBackReturnToStartWhichAllowsANewGameASecondLater() {
        PlaygroundActivity playground = open(R.id.one_player_button);
        Button exit = playground.findViewById(R.id.disconnect_button_label);
        assertEquals("Exit", exit.getText().toString());
        exit.performClick();
        assertTrue(playground.isFinishing());
        assertTrue(shadowOf(playground).getResultIntent()
                .getBooleanExtra(GlobalWiFi.EXTRAS_DISCONNECT, false));

        GameTestHelper.returnToStart(start, playground);
        start.findViewById(R.id.two_player_button).performClick();
        // Too soon after the return, so no playground is requested.
        assertNull(shadowOf(start).getNextStartedActivityForResult());
        idleFor(1000);

        playground = open(R.id.two_player_button);
        playground.onBackPressed();
        assertTrue(playground.isFinishing());
        assertTrue(shadowOf(playground).getResultIntent()
                .getBooleanExtra(GlobalWiFi.EXTRAS_DISCONNECT, false));
    }

    /**
     * The view's class must declare a field named adRequest, which is read by reflection; a
     * missing field makes the test fail with NoSuchFieldException.
     */
    @Test
    public void theHeadsAdViewLoadsAnAdRequest() throws Exception {
        PlaygroundActivity playground = open(R.id.two_player_button);
        View adView = playground.findViewById(R.id.realAdView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        Field adRequest = adView.getClass().getDeclaredField("adRequest");
        adRequest.setAccessible(true);
        assertNotNull(adRequest.get(adView));
    }
}
