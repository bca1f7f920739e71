package com.evnorix.android.prsi.online.message;

import com.google.gson.annotations.SerializedName;
import com.evnorix.android.prsi.online.domain.CardSimple;

/**
 * Carries the dealt cards, so the receiving player knows what his first hand will be.
 **/
public class StartGameMessage extends PrsiMessage {

    public static final int TYPE = 3;

    /**
     * Null when Cards is absent. Neither the array length nor the card codes are checked here.
     */
    @SerializedName("Cards")
    private CardSimple[] cards;

    public StartGameMessage() {
        super(TYPE, PrsiMessage.DESTINATION_CLIENT);
    }

    public CardSimple[] getCards() {
        return cards;
    }

    public void setCards(CardSimple[] Cards) {
        this.cards = Cards;
    }

}
