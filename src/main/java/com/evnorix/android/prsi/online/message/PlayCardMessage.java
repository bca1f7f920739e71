/*
 * Carries one played card as a CardSimple under "Card", with message type 7 and a client
 * destination. The card's value and suit use the CardSimple integer codes.
 */
package com.evnorix.android.prsi.online.message;

import com.google.gson.annotations.SerializedName;
import com.evnorix.android.prsi.online.domain.CardSimple;

/**
 * Carries the card a player plays.
 **/
public class PlayCardMessage extends PrsiMessage {

    public static final int TYPE = 7;

    @SerializedName("Card")
    private CardSimple card;

    public PlayCardMessage() {
        super(TYPE, PrsiMessage.DESTINATION_CLIENT);
    }

    public CardSimple getCard() {
        return card;
    }

    public void setCard(CardSimple Card) {
        this.card = Card;
    }
}
