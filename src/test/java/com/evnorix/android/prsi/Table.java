package com.evnorix.android.prsi;

import static com.evnorix.android.prsi.AppDriver.game;
import static com.evnorix.android.prsi.AppDriver.tap;
import static com.evnorix.android.prsi.AppDriver.touch;
import static com.evnorix.android.prsi.AppDriver.waitFor;

import android.view.MotionEvent;

import com.evnorix.android.prsi.Config.GameState;
import com.evnorix.android.prsi.game.Card;
import com.evnorix.android.prsi.game.Hand;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;

/** The card table of the solo and hotseat tests; cards are named as their images: "ceso", "zkral", "a7". */
class Table {

    static Card c(String name) {
        for (Card c : game().allCards) if (Config.cards[c.index].imgName.equals(name + ".png")) return c;
        throw new AssertionError(name);
    }

    static List<Card> cards(String names) {
        List<Card> out = new ArrayList<>();
        for (String n : names.split(" ")) if (!n.isEmpty()) out.add(c(n));
        return out;
    }

    /** A pile of every card but the others and the top, with the top card last. */
    static List<Card> pileOfTheRest(String others, String top) {
        List<Card> pile = new ArrayList<>(game().allCards);
        pile.removeAll(cards(others + " " + top));
        pile.add(c(top));
        return pile;
    }

    static String names(Hand hand) {
        StringBuilder b = new StringBuilder();
        for (Card c : new ArrayList<>(hand.cards)) b.append(b.length() > 0 ? " " : "").append(Config.cards[c.index].imgName.replace(".png", ""));
        return b.toString();
    }

    /** From the main menu through Play Prší to Solo (y 210) or Hotseat (y 165), up to its first turn. */
    static GameLayer open(float itemY) {
        tap(240, 225); // menu (240, 145) + item (0, 80)
        waitFor("new game layer", () -> AppDriver.menu().mainLayer.enabledLayer == 4);
        tap(240, itemY); // menu (240, 180) + item (0, 30) or (0, -15)
        waitFor("the game scene", () -> SceneManager.sharedManager().activeScene == 1);
        GameLayer g = game();
        waitFor("the first turn", () -> (g.currentGameState == GameState.PLAYER_TURN
                || g.currentGameState == GameState.AI_TURN) && g.playGround.cards.size() > 0);
        return g;
    }

    static void lay(String player, String opponent, String pile, String deckTop) {
        lay(GameState.PLAYER_TURN, cards(player), cards(opponent), cards(pile), cards(deckTop));
    }

    /**
     * Lays the table on the director thread: both hands, the pile (top last), the deck (deckTop's
     * first card on top, all cards left under them); the pile's colour and value are its top
     * card's, nothing pending, and the given state.
     */
    static void lay(GameState turn, List<Card> player, List<Card> opponent, List<Card> pile, List<Card> deckTop) {
        GameLayer g = game();
        onDirector(() -> {
            for (Card c : g.allCards) c.sprite.stopAllActions();
            g.playerHand.removeAllCards();
            g.opponentHand.removeAllCards();
            g.playGround.removeAllCards();
            g.deck.removeAllCards();
            List<Card> deck = new ArrayList<>(g.allCards);
            for (List<Card> l : List.of(player, opponent, pile, deckTop)) deck.removeAll(l);
            for (int i = deckTop.size() - 1; i >= 0; i--) deck.add(deckTop.get(i));
            for (Card c : deck) g.deck.addCard(c, false);
            for (Card c : pile) g.playGround.addCard(c, false);
            for (Card c : player) g.playerHand.addCard(c, false);
            for (Card c : opponent) g.opponentHand.addCard(c, false);
            g.playGround.color = g.playGround.getTopCard().color;
            g.playGround.value = g.playGround.getTopCard().value;
            g.playGround.sevenMultiplier = 0;
            g.playGround.nextPlayerShouldStay = false;
            g.currentGameState = turn;
        });
    }

    static void onDirector(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        CCDirector.sharedDirector().queueTask(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        waitFor("the director thread", () -> done.getCount() == 0);
    }

    /** Touch down on the card, wait until it is lifted (40 up or down), move, up. */
    static void drag(Card card, float toX, float toY) {
        CGPoint from = card.sprite.getPosition();
        touch(MotionEvent.ACTION_DOWN, from.x, from.y);
        waitFor("the card lifted", () -> {
            CGPoint p = card.sprite.getPosition();
            return game().selectedCard == card && Math.abs(p.x - from.x) < 0.5f && Math.abs(Math.abs(p.y - from.y) - 40) < 0.5f;
        });
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        waitFor("the card let go", () -> game().selectedCard == null);
    }

    /** The first player drops a card on the pile (held 40 above the finger). */
    static void play(String card) {
        drag(c(card), 80, game().playGround.position.y - 30);
    }

    /** The first player draws the deck's top card into their strip. */
    static void draw() {
        drag(game().deck.getTopCard(), 240, 20);
    }
}
