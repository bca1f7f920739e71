/*
 * Drives the solo game the way a user would, with taps and card drags through AppDriver and Table,
 * and checks the AI's replies, the win payout, the next deal and the save. Each test starts at the
 * main menu, opens Solo, replaces the dealt cards with a fixed table through Table.lay, and then
 * waits on the GameLayer's state after each move. Checks made after reopening read the GameLayer
 * captured first. table() is the snapshot that saved and restored tables are compared by.
 */
package com.evnorix.android.prsi;

import static com.evnorix.android.prsi.AppDriver.app;
import static com.evnorix.android.prsi.AppDriver.tap;
import static com.evnorix.android.prsi.AppDriver.waitFor;
import static com.evnorix.android.prsi.Table.c;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evnorix.android.prsi.Config.CardColor;
import com.evnorix.android.prsi.Config.GameState;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The solo game against the AI, played by touches, and its save. */
@RunWith(RobolectricTestRunner.class)
public class SoloGameTest {
    /**
     * The files a save leaves behind: deleting them forces a new deal, and finding all of them
     * proves a save ran.
     */
    static final List<String> SAVE = List.of("save.dat", "plrhand.dat", "opphand.dat", "deck.dat", "pg.dat");

    @Before
    public void toMainMenu() {
        AppDriver.start();
        // If start lands in the game scene (1), the menu button at (415, 240) returns it to scene
        // 0, so each test opens from the main menu.
        if (SceneManager.sharedManager().activeScene == 1) {
            tap(415, 240); // the menu button
            waitFor("main menu", () -> SceneManager.sharedManager().activeScene == 0);
        }
    }

    @Test
    public void roundIsPlayedAgainstTheAiToTheWinScreenAndTheNextDeal() {
        for (String file : SAVE) app.deleteFile(file); // no save: a new deal
        GameLayer g = Table.open(210);
        // A fresh deal splits the 32 cards into 4 + 4 + 1 on the pile + 23 in the deck.
        assertEquals(List.of(4, 4, 1, 23), List.of(g.playerHand.cards.size(), g.opponentHand.cards.size(),
                g.playGround.cards.size(), g.deck.cards.size()));

        // deckTop's first card goes on top, so the player's draw takes z8 and the AI's later draw
        // takes cspodek.
        Table.lay("zkral", "akral ceso", "a9", "z8 cspodek");
        Table.draw(); // nothing fits a9: the player draws, and the AI answers by colour
        // == holds because c returns the very Card object kept in allCards.
        waitFor("the AI's king", () -> g.playGround.getTopCard() == c("akral") && g.currentGameState == GameState.PLAYER_TURN);
        assertEquals("zkral z8", Table.names(g.playerHand));
        Table.play("zkral"); // same value; the AI has nothing to play and draws
        waitFor("the AI's draw", () -> g.opponentHand.cards.size() == 2 && g.currentGameState == GameState.PLAYER_TURN);
        Table.play("z8"); // same colour, the last card
        waitFor("the win screen", () -> g.winScreenLayer.getVisible());
        assertEquals(13, g.playerMoney); // the AI's eso 11 + spodek 2

        // The next deal starts by itself once the win screen hides, and the money carries over
        // unchanged.
        waitFor("the next deal", () -> !g.winScreenLayer.getVisible() && g.currentGameState == GameState.PLAYER_TURN
                && g.playGround.cards.size() == 1);
        assertEquals(4, g.playerHand.cards.size());
        assertEquals(4, g.opponentHand.cards.size());
        assertEquals(13, g.playerMoney);
        tap(415, 240); // the menu button saves and returns
        waitFor("main menu", () -> SceneManager.sharedManager().activeScene == 0 && AppDriver.menu().isRunning());
        assertTrue(Arrays.asList(app.fileList()).containsAll(SAVE));
    }

    @Test
    public void tableIsSavedOnMenuAndOnPauseAndRestoredByTheNextSolo() {
        GameLayer g = Table.open(210);
        // With no deckTop, the deck holds every other card in allCards order.
        Table.lay("a8 c9", "csvrsek k7 zeso", "a9", "");
        Table.play("a8"); // the AI answers with its svršek and names the colour of its next card
        waitFor("the AI's svršek", () -> g.playGround.getTopCard() == c("csvrsek") && g.currentGameState == GameState.PLAYER_TURN);
        assertEquals(CardColor.KULOVE, g.playGround.color);
        // The menu save and the reopening must give back this snapshot unchanged.
        List<Object> table = table(g);

        tap(415, 240);
        waitFor("main menu", () -> SceneManager.sharedManager().activeScene == 0);
        Table.open(210);
        // Reopening resumes on the player's turn instead of dealing anew.
        assertEquals(GameState.PLAYER_TURN, g.currentGameState);
        assertEquals(table, table(g));

        // With the files deleted, only a save made during the pause can bring them back.
        for (String file : SAVE) app.deleteFile(file);
        AppDriver.controller.pause().resume();
        // Runs the main looper's queued work for one second of test time before the files are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Arrays.asList(app.fileList()).containsAll(SAVE));
    }

    @Test
    public void restoredSevenCanBeAnsweredAndTheRestoredTableIsWhatTheMenuSaves() {
        GameLayer g = Table.open(210);
        Table.lay("a8 z7 c9", "a7 kkral", "a9", "k9 zspodek c10");
        Table.play("a8"); // the AI answers with its seven: the player owes 2
        waitFor("the AI's seven", () -> g.playGround.getTopCard() == c("a7") && g.currentGameState == GameState.PLAYER_TURN);
        // This snapshot, taken with the penalty pending, is what the menu save below writes.
        List<Object> saved = table(g);
        tap(415, 240); // saved
        waitFor("main menu", () -> SceneManager.sharedManager().activeScene == 0);

        Table.open(210);
        // The penalty is drawn one card at a time, k9 and then zspodek from the top of the deck.
        Table.draw();
        waitFor("one drawn", () -> g.playGround.sevenMultiplier == 1 && g.currentGameState == GameState.PLAYER_TURN);
        Table.draw(); // the second: the AI draws too
        waitFor("the AI's draw", () -> g.opponentHand.cards.size() == 2 && g.currentGameState == GameState.PLAYER_TURN);
        AppDriver.pressBack(); // leaves without saving
        waitFor("main menu", () -> SceneManager.sharedManager().activeScene == 0 && AppDriver.menu().isRunning());
        Table.open(210);
        // The draws were never saved, so reopening brings back the table from before them.
        assertEquals(saved, table(g));
        // Saving the restored table and reopening once more must not change it.
        tap(415, 240);
        waitFor("main menu", () -> SceneManager.sharedManager().activeScene == 0);
        Table.open(210);
        assertEquals(saved, table(g));
        Table.play("z7"); // the restored penalty is answered
        waitFor("the player's seven", () -> g.playGround.getTopCard() == c("z7") && g.currentGameState == GameState.PLAYER_TURN);
    }

    /**
     * Holds everything the save must keep, compared by equals: the card names fix the order of
     * each hand, the deck and the pile, followed by the pile's colour, the money and the pending
     * sevens.
     */
    static List<Object> table(GameLayer g) {
        return List.of(Table.names(g.playerHand), Table.names(g.opponentHand), Table.names(g.deck),
                Table.names(g.playGround), g.playGround.color, g.playerMoney, g.playGround.sevenMultiplier);
    }
}
