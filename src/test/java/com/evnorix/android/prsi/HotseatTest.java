package com.evnorix.android.prsi;

import static com.evnorix.android.prsi.AppDriver.tap;
import static com.evnorix.android.prsi.AppDriver.waitFor;
import static com.evnorix.android.prsi.Table.c;
import static com.evnorix.android.prsi.Table.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnorix.android.prsi.Config.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two players on one device, each seeing only their own hand, until one runs out of money. */
@RunWith(RobolectricTestRunner.class)
public class HotseatTest {

    @Test
    public void handsStayHiddenUntilTheirStripIsTappedAndTheMatchEndsWhenMoneyRunsOut() {
        AppDriver.start();
        GameLayer g = Table.open(165);
        assertEquals(GameState.PLAYER_TURN, g.currentGameState);
        assertEquals(50, g.playerMoney);
        assertEquals(50, g.opponentMoney);

        // Round 1: the first player (bottom) starts and wins; the second keeps 30 in cards.
        Table.lay("zkral a8", "akral ceso c10 c9", "z9", "");
        assertTrue(g.playerHand.flipped && g.opponentHand.flipped);
        tap(240, 290); // the other player's strip
        tap(240, 50);
        waitFor("the first hand face up", () -> !g.playerHand.flipped);
        assertTrue(g.opponentHand.flipped);
        Table.play("zkral");
        waitFor("the second player's turn", () -> g.currentGameState == GameState.AI_TURN && g.playerHand.flipped);
        tap(240, 290);
        waitFor("the second hand face up", () -> !g.opponentHand.flipped);
        Table.drag(c("akral"), 80, 210); // held 40 below the finger
        waitFor("the first player's turn", () -> g.currentGameState == GameState.PLAYER_TURN && g.opponentHand.flipped);
        assertEquals(c("akral"), g.playGround.getTopCard());
        tap(240, 50);
        waitFor("the first hand face up", () -> !g.playerHand.flipped);
        Table.play("a8");
        waitFor("the win screen", () -> g.winScreenLayer.getVisible());
        assertEquals(80, g.playerMoney);
        assertEquals(20, g.opponentMoney);

        // Round 2 deals itself; the loser starts, and ends it with 23 in cards, more than the 20 left.
        waitFor("the second player's turn", () -> g.currentGameState == GameState.AI_TURN && g.playGround.cards.size() == 1);
        assertEquals(20, g.opponentMoney);
        Table.lay(GameState.AI_TURN, cards("kkral"), cards("ceso z10"), cards("k9"), cards("zspodek"));
        tap(240, 290);
        waitFor("the second hand face up", () -> !g.opponentHand.flipped);
        Table.drag(g.deck.getTopCard(), 240, 300); // the second player draws into their strip
        waitFor("the first player's turn", () -> g.currentGameState == GameState.PLAYER_TURN);
        tap(240, 50);
        waitFor("the first hand face up", () -> !g.playerHand.flipped);
        Table.play("kkral");
        waitFor("the last win screen", () -> g.winScreenLayer.getVisible());
        assertEquals(0, g.opponentMoney);
        assertEquals(103, g.playerMoney);
        waitFor("the main menu", () -> SceneManager.sharedManager().activeScene == 0 && AppDriver.menu().isRunning());
    }

    @Test
    public void theFirstHandTurnsFaceDownWhenThePenaltysLastDrawEmptiesTheDeck() {
        AppDriver.start();
        GameLayer g = Table.open(165);
        Table.lay(GameState.PLAYER_TURN, cards("zkral a8"), cards("akral ceso"), Table.pileOfTheRest("zkral a8 akral ceso c10", "z7"), cards("c10"));
        Table.onDirector(() -> g.playGround.sevenMultiplier = 1);
        tap(240, 50);
        waitFor("the first hand face up", () -> !g.playerHand.flipped);
        Table.draw(); // the deck's last card pays the penalty; the pile refills the deck
        waitFor("the second player's turn", () -> g.currentGameState == GameState.AI_TURN && g.deck.cards.size() > 1);
        boolean faceDown = g.playerHand.flipped;
        tap(415, 160); // back to the main menu, where the other case begins
        waitFor("the main menu", () -> SceneManager.sharedManager().activeScene == 0 && AppDriver.menu().isRunning());
        assertTrue(faceDown);
    }
}
