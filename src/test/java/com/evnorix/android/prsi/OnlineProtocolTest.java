/*
 * Serializes messages into a destination digit followed by an encoded JSON body, then decodes them
 * back. deserializeMessage takes the body without the digit. The tests check that the position in
 * VALUES and SUITS is the numeric code on both sides, that codes out of range throw, and how
 * Deck.cardInReceivedOrder matches deck cards to the value and colour arrays held by the
 * activity's OnlineGameContext.
 */
package com.evnorix.android.prsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.evnorix.android.prsi.Config.CardColor;
import com.evnorix.android.prsi.Config.CardValue;
import com.evnorix.android.prsi.game.Card;
import com.evnorix.android.prsi.game.Deck;
import com.evnorix.android.prsi.online.MessageHandler;
import com.evnorix.android.prsi.online.OnlineGameContext;
import com.evnorix.android.prsi.online.domain.CardSimple;
import com.evnorix.android.prsi.online.domain.Player;
import com.evnorix.android.prsi.online.message.ChooseSuitMessage;
import com.evnorix.android.prsi.online.message.CreateGameMessage;
import com.evnorix.android.prsi.online.message.PlayCardMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wire encoding and the card codes both sides of an online game must share. */
@RunWith(RobolectricTestRunner.class)
public class OnlineProtocolTest {
    /**
     * Position is the wire code, so NUM7 is 0 and ESO is 7.
     */
    static final CardValue[] VALUES = {CardValue.NUM7, CardValue.NUM8, CardValue.NUM9, CardValue.NUM10,
            CardValue.SPODEK, CardValue.SVRSEK, CardValue.KRAL, CardValue.ESO};
    /**
     * SRDCE is 0 and ZELENE is 3.
     */
    static final CardColor[] SUITS = {CardColor.SRDCE, CardColor.KULOVE, CardColor.ZALUDOVE, CardColor.ZELENE};

    private final MessageHandler handler = new MessageHandler(new OnlineGameContext());

    @Before
    public void activity() {
        // messages read the device id through MainActivity.activity
        if (MainActivity.activity == null) Robolectric.buildActivity(MainActivity.class).create();
    }

    @Test
    public void messagesTravelAsDestinationDigitAndXoredJsonAndComeBackTheSame() {
        PlayCardMessage play = new PlayCardMessage();
        // Value 5 is SVRSEK and suit 2 is ZALUDOVE, by the tables above.
        play.setCard(new CardSimple(5, 2));
        String wire = handler.serializeMessage(play);
        // A play message goes to destination '0' and has Type 7.
        assertEquals('0', wire.charAt(0));
        JsonObject json = JsonParser.parseString(OnlineTest.xor(wire.substring(1))).getAsJsonObject();
        assertEquals(7, json.get("Type").getAsInt());
        assertEquals(5, json.getAsJsonObject("Card").get("Value").getAsInt());
        // substring(1) removes the destination digit before decoding.
        PlayCardMessage playBack = (PlayCardMessage) handler.deserializeMessage(wire.substring(1));
        assertEquals(play.getMessageId(), playBack.getMessageId());
        assertEquals(CardValue.SVRSEK, playBack.getCard().intToCardValue());
        assertEquals(CardColor.ZALUDOVE, playBack.getCard().intToCardColor());

        CreateGameMessage create = new CreateGameMessage();
        Player opponent = new Player();
        opponent.setName("Bob");
        create.setOpponent(opponent);
        create.setChallenge(true);
        create.setHost(true);
        wire = handler.serializeMessage(create);
        // A create-game message goes to destination '1'.
        assertEquals('1', wire.charAt(0));
        CreateGameMessage createBack = (CreateGameMessage) handler.deserializeMessage(wire.substring(1));
        assertEquals("Bob", createBack.getOpponent().getName());
        assertTrue(createBack.isChallenge() && createBack.isHost());
    }

    @Test
    public void unknownOrMissingTypeIsRefused() {
        // An unknown Type such as 99 and a missing Type both throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> handler.deserializeMessage(OnlineTest.xor("{\"Type\":99}")));
        assertThrows(IllegalStateException.class, () -> handler.deserializeMessage(OnlineTest.xor("{\"Error\":0}")));
    }

    @Test
    public void cardAndSuitCodesShareOneTable() {
        for (int i = 0; i < VALUES.length; i++) {
            CardSimple card = new CardSimple();
            card.setValueFromCardValue(VALUES[i]);
            assertEquals(i, card.getValue());
            assertEquals(VALUES[i], card.intToCardValue());
        }
        for (int i = 0; i < SUITS.length; i++) {
            CardSimple card = new CardSimple();
            card.setSuitFromCardColor(SUITS[i]);
            assertEquals(i, card.getSuit());
            assertEquals(SUITS[i], card.intToCardColor());
            ChooseSuitMessage choose = new ChooseSuitMessage();
            choose.setSuit(i);
            assertEquals(SUITS[i], choose.intToCardColor());
        }
        ChooseSuitMessage choose = new ChooseSuitMessage();
        choose.setSuit(4);
        // Suit 4 and value 8 lie just past the tables and throw.
        assertThrows(RuntimeException.class, choose::intToCardColor);
        assertThrows(RuntimeException.class, () -> new CardSimple(8, 0).intToCardValue());
        assertThrows(RuntimeException.class, () -> new CardSimple(0, 4).intToCardColor());
    }

    /**
     * Sets only colour and value, which is all the matching reads.
     */
    static Card card(CardColor color, CardValue value) {
        Card card = new Card();
        card.color = color;
        card.value = value;
        return card;
    }

    @Test
    public void cardInReceivedOrderTakesTheDeckInTheReceivedOrder() {
        // The context belongs to the static activity, so its arrays are restored in finally for
        // any later test.
        OnlineGameContext context = MainActivity.activity.getOnlineGameContext();
        CardValue[] values = context.getCardValue();
        CardColor[] colors = context.getCardColor();
        try {
            Deck deck = new Deck();
            Card heartsAce = card(CardColor.SRDCE, CardValue.ESO), heartsSeven = card(CardColor.SRDCE, CardValue.NUM7),
                    greenAce = card(CardColor.ZELENE, CardValue.ESO);
            deck.cards.add(heartsAce);
            deck.cards.add(heartsSeven);
            deck.cards.add(greenAce);
            context.setCardValue(new CardValue[] {CardValue.ESO, CardValue.NUM7, CardValue.ESO, CardValue.KRAL});
            context.setCardColor(new CardColor[] {CardColor.ZELENE, CardColor.SRDCE, CardColor.SRDCE, CardColor.SRDCE});
            // Entry 0 is ESO of ZELENE, which gives greenAce. Entry 1 is NUM7 of SRDCE, which
            // gives heartsSeven. Entry 2 is ESO of SRDCE, which gives heartsAce. Deck order does
            // not matter.
            assertSame(greenAce, deck.cardInReceivedOrder(0));
            assertSame(heartsSeven, deck.cardInReceivedOrder(1));
            assertSame(heartsAce, deck.cardInReceivedOrder(2));
            // Entry 3 is KRAL of SRDCE, which no card in the deck matches, so the call throws.
            assertThrows(RuntimeException.class, () -> deck.cardInReceivedOrder(3));
        } finally {
            context.setCardValue(values);
            context.setCardColor(colors);
        }
    }
}
