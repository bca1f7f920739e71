/*
 * Each test lays a known table through Table, then plays it with touches or calls on the director
 * thread and checks the GameLayer fields the rules change: the pile's top card, colour, stay flag
 * and seven multiplier, the hands, the money and the deck. The hands and cards are named as colour
 * letter plus value, and Table.lay takes the player's hand, the AI's hand, the pile and the deck,
 * each listed topmost first. The field g, set before each test, is the layer all the waits poll
 * while the game runs on.
 */
package com.evnorix.android.prsi;

import static com.evnorix.android.prsi.AppDriver.tap;
import static com.evnorix.android.prsi.AppDriver.waitFor;
import static com.evnorix.android.prsi.Table.c;
import static com.evnorix.android.prsi.Table.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evnorix.android.prsi.Config.CardColor;
import com.evnorix.android.prsi.Config.GameState;
import com.evnorix.android.prsi.game.Card;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the solo and hotseat games rest on, played by touches on laid tables. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    GameLayer g;

    @Before
    public void soloTable() {
        AppDriver.start();
        // A game still on screen from an earlier test is left by the menu button at (415, 240),
        // once a player turn with no win screen makes that button answer, so that Table.open
        // starts from the main menu.
        if (SceneManager.sharedManager().activeScene == 1) {
            GameLayer g = AppDriver.game();
            waitFor("a turn", () -> g.currentGameState == GameState.PLAYER_TURN && !g.winScreenLayer.getVisible());
            tap(415, 240);
            waitFor("main menu", () -> SceneManager.sharedManager().activeScene == 0);
        }
        g = Table.open(210);
    }

    /** Drops the player's card on the pile; true if the pile took it (else it is back in hand). */
    boolean plays(String name) {
        Card card = c(name);
        Table.play(name);
        // && binds tighter than ||, so a refused card counts only once it is back in hand, it is
        // the player's turn again and its sprite has sunk below y 40; otherwise the test would
        // read the hand while the card still flies back.
        waitFor("the drop", () -> g.playGround.getTopCard() == card || g.playerHand.cards.contains(card)
                && g.currentGameState == GameState.PLAYER_TURN && card.sprite.getPosition().y < 40);
        return g.playGround.getTopCard() == card;
    }

    /**
     * Every condition waited on here also needs the player's turn, so the AI has finished its
     * answer before the test reads the table.
     */
    void waitTurn(String what, BooleanSupplier condition) {
        waitFor(what, () -> condition.getAsBoolean() && g.currentGameState == GameState.PLAYER_TURN);
    }

    @Test
    public void cardGoesOnThePileBySameColourOrValueAndSvrsekOnAnyWithTheChosenColour() {
        // Against z9 on the pile, ckral shares neither colour nor value and is refused, z8 matches
        // by colour and c9 by value.
        String[][] cases = {{"ckral", "no"}, {"z8", "yes"}, {"c9", "yes"}};
        for (String[] c : cases) {
            Table.lay(c[0] + " aeso", "kkral k10", "z9", "");
            // The case name is the assertion message, so a failure tells which card broke the
            // rule.
            assertEquals(c[0], c[1].equals("yes"), plays(c[0]));
            waitTurn("the AI's answer", () -> true);
        }
        float[][] icons = {{125, 179}, {205, 179}, {125, 119}, {205, 119}}; // layer (165, 170) + (-40|40, 9|-51)
        CardColor[] named = {CardColor.SRDCE, CardColor.ZELENE, CardColor.KULOVE, CardColor.ZALUDOVE};
        String[] svrsek = {"zsvrsek", "ksvrsek", "asvrsek", "csvrsek"};
        for (int i = 0; i < 4; i++) {
            Table.lay(svrsek[i] + " aeso", "kkral k10", "z9", "");
            assertTrue(plays(svrsek[i]));
            waitFor("the colour chooser", () -> g.currentGameState == GameState.CHOOSING_COLOR && g.colorLayer.getVisible());
            tap(icons[i][0], icons[i][1]);
            waitFor("the chosen colour", () -> g.currentGameState != GameState.CHOOSING_COLOR);
            assertEquals(named[i], g.playGround.color);
            waitTurn("the AI's answer", () -> true);
        }
    }

    @Test
    public void esoMakesTheOtherStayUnlessAnsweredByAnEso() {
        Table.lay("zeso ckral", "kkral k10", "z9", "");
        assertTrue(plays("zeso"));
        // The AI cannot answer the eso, so it stays: its two cards are untouched and the stay flag
        // is cleared by its pass.
        waitTurn("the AI staying", () -> !g.playGround.nextPlayerShouldStay);
        assertEquals(c("zeso"), g.playGround.getTopCard());
        assertEquals(2, g.opponentHand.cards.size());

        // This time the AI holds ceso, so it answers eso with eso and the stay passes back to the
        // player, who then can't play even a card of the same colour.
        Table.lay("zeso ckral", "ceso kkral k10", "z9", "a8");
        assertTrue(plays("zeso"));
        waitTurn("the AI's eso", () -> g.playGround.getTopCard() == c("ceso"));
        assertTrue(g.playGround.nextPlayerShouldStay);
        assertFalse(plays("ckral")); // same colour, but the player must stay
        tap(80, 180); // staying: a tap on the pile
        // The AI had three cards, played ceso and drew the a8 from the deck, which brings it back
        // to three.
        waitTurn("the AI's draw", () -> g.opponentHand.cards.size() == 3);
        assertFalse(g.playGround.nextPlayerShouldStay);
        assertEquals("ckral", Table.names(g.playerHand));
    }

    @Test
    public void sevensStackAndTheOtherDrawsTwoForEach() {
        Table.lay("z7 a7 kkral", "k7 ckral c10", "z9", "");
        assertTrue(plays("z7"));
        waitTurn("the AI's seven", () -> g.playGround.getTopCard() == c("k7"));
        // Two sevens on the pile make a multiplier of 4: two cards to draw for each.
        assertEquals(4, g.playGround.sevenMultiplier);
        assertFalse(plays("kkral")); // same colour, but only a seven answers a seven
        assertTrue(plays("a7"));
        // The AI's two cards plus the six for three stacked sevens make eight, and the multiplier
        // is back to 0.
        waitTurn("the AI's six cards", () -> g.opponentHand.cards.size() == 8);
        assertEquals(0, g.playGround.sevenMultiplier);

        Table.lay("kkral a7", "c7 z10 zspodek", "c9", "zkral");
        Table.draw();
        waitTurn("the AI's seven", () -> g.playGround.getTopCard() == c("c7"));
        // The multiplier counts the penalty cards still to draw: 2 after c7, 1 after the first
        // draw, 0 after the second, when the hand has grown from 3 to 5.
        Table.draw(); // a card of the penalty a pass
        waitTurn("one card drawn", () -> g.playerHand.cards.size() == 4 && g.playGround.sevenMultiplier == 1);
        assertFalse(plays("a7")); // once drawing began, a seven no longer answers
        Table.draw();
        waitTurn("the AI's draw", () -> g.opponentHand.cards.size() == 3);
        assertEquals(5, g.playerHand.cards.size());
        assertEquals(0, g.playGround.sevenMultiplier);
    }

    @Test
    public void aiPlaysAFittingCardBeforeItsSvrsekNamesItsNextColourAndElseDraws() {
        Table.lay("c10", "csvrsek a8 kkral c9", "zkral", "z8 cspodek k8 k9 z9");
        // With the deck z8 cspodek k8 k9 z9, the player's four draws take the first four, the AI
        // plays kkral on zkral by value, then csvrsek naming ZALUDOVE, then a8 in that colour,
        // then has only c9 and draws z9.
        String[] answers = {"kkral", "csvrsek", "a8", "a8"};
        for (int turn = 0; turn < answers.length; turn++) {
            int hand = g.playerHand.cards.size();
            Table.draw(); // the player passes by drawing
            waitTurn("the AI's answer", () -> g.playerHand.cards.size() == hand + 1);
            assertEquals("turn " + turn, c(answers[turn]), g.playGround.getTopCard());
            if (turn == 1) assertEquals(CardColor.ZALUDOVE, g.playGround.color);
        }
        assertEquals("c9 z9", Table.names(g.opponentHand)); // it drew with nothing to play
    }

    @Test
    public void roundCostsTheLosersCardsAndHotseatEndsAtNoMoney() {
        // The sum is the worth of this hand, which the loser of the round pays the winner.
        String all8 = "ceso ckral csvrsek cspodek c10 c9 c8 c7"; // 11 + 4 + 3 + 2 + 10 + 9 + 8 + 7 = 54
        Table.lay("z8", all8, "z9", "");
        // Run on the director thread as the game itself would be: 30 coins plus the AI's 54 make
        // 84, which also raises the top score from 40 to 84.
        Table.onDirector(() -> { g.playerMoney = 30; g.moneyTop = 40; g.playerWon(); });
        assertEquals(84, g.playerMoney);
        assertEquals(84, g.moneyTop);
        assertTrue(g.winScreenLayer.getVisible());
        waitTurn("the next deal", () -> !g.winScreenLayer.getVisible());
        Table.lay(all8, "z8", "z9", "");
        // Losing with all8 in hand costs the same 54: 84 back down to 30, while the top score
        // stays at 84.
        Table.onDirector(g::playerLost);
        assertEquals(30, g.playerMoney);
        assertEquals(84, g.moneyTop);
        waitTurn("the next deal", () -> !g.winScreenLayer.getVisible());

        tap(415, 240);
        waitFor("main menu", () -> SceneManager.sharedManager().activeScene == 0);
        Table.open(165); // hotseat: the first player loses just the 50 they have
        // 11 + 10 + 9 + 8 + 7 + 3 + 2 = 50, exactly the first player's coins, so they end at 0,
        // the opponent at 100, and the game returns to the main menu.
        Table.lay("zeso z10 z9 z8 z7 zsvrsek zspodek", "k8", "k9", "");
        Table.onDirector(g::playerLost);
        assertEquals(0, g.playerMoney);
        assertEquals(100, g.opponentMoney);
        waitFor("the main menu", () -> SceneManager.sharedManager().activeScene == 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void changedSaveIsRefusedAndANewGameDealt() throws Exception {
        tap(415, 240); // saves the table
        waitFor("main menu", () -> SceneManager.sharedManager().activeScene == 0);
        Map<String, Integer> save;
        try (ObjectInputStream in = new ObjectInputStream(AppDriver.app.openFileInput("save.dat"))) {
            save = (Map<String, Integer>) in.readObject();
        }
        // Only the money entry changes; the app must then refuse the whole save rather than load
        // the altered amount.
        save.put("money", save.get("money") + 40);
        try (ObjectOutputStream out = new ObjectOutputStream(AppDriver.app.openFileOutput("save.dat", 0))) {
            out.writeObject(save);
        }
        Table.open(210);
        assertEquals(0, g.playerMoney);
        // A fresh deal: 4 cards to each hand, 1 on the pile and 23 in the deck, 32 in all.
        assertEquals(List.of(4, 4, 1, 23), List.of(g.playerHand.cards.size(), g.opponentHand.cards.size(),
                g.playGround.cards.size(), g.deck.cards.size()));
    }

    @Test
    public void emptyDeckIsRefilledFromThePileUnderItsTopOrTheRoundIsDealtAgain() {
        // The pile holds every card not laid elsewhere, with c9 on top, and the deck only aeso, so
        // the player's draw empties the deck.
        Table.lay(GameState.PLAYER_TURN, cards("z8"), cards("kkral k10"), Table.pileOfTheRest("z8 kkral k10 aeso", "c9"), cards("aeso"));
        Table.draw(); // the last card: the pile under its top becomes the deck, and the AI draws from it
        long drawn = System.currentTimeMillis();
        waitTurn("the AI's draw", () -> g.opponentHand.cards.size() == 3);
        assertTrue("the AI waits for the shuffle of 26 cards, 1.45 s", System.currentTimeMillis() - drawn >= 1450);
        assertEquals(cards("c9"), g.playGround.cards);
        // 32 less the pile's c9, the player's 2 cards and the AI's 3 leaves 26 in the deck.
        assertEquals(32 - 1 - 2 - 3, g.deck.cards.size());

        List<Card> rest = new ArrayList<>(g.allCards);
        rest.removeAll(cards("aeso c9"));
        // The 30 other cards go 15 to each hand, leaving only c9 on the pile and aeso in the deck,
        // so after the draw nothing under the pile's top can refill it.
        Table.lay(GameState.PLAYER_TURN, rest.subList(0, 15), rest.subList(15, 30), cards("c9"), cards("aeso"));
        int money = g.playerMoney;
        Table.draw(); // nothing to refill the deck with: the round is dealt again
        waitFor("a new deal", () -> g.playerHand.cards.size() < 10);
        waitTurn("its first turn", () -> g.playGround.cards.size() == 1);
        assertEquals(4, g.opponentHand.cards.size());
        // A deal started again this way charges no one.
        assertEquals(money, g.playerMoney);
    }
}
