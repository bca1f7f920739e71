/*
 * Tells that a player picked a new suit, sent as an integer under "Suit" with message type 8 and a
 * client destination. intToCardColor reads the number with the same 0 to 3 table that CardSimple
 * uses, so both tables must change together.
 */
package com.evnorix.android.prsi.online.message;

import com.google.gson.annotations.SerializedName;
import com.evnorix.android.prsi.Config;

/**
 * Sent when player chooses new suit.
 **/
public class ChooseSuitMessage extends PrsiMessage {

    public static final int TYPE = 8;

    @SerializedName("Suit")
    private int suit;

    public ChooseSuitMessage() {
        super(TYPE, PrsiMessage.DESTINATION_CLIENT);
    }

    public int getSuit() {
        return suit;
    }

    public void setSuit(int Suit) {
        this.suit = Suit;
    }

    /**
     * A suit of 3 yields ZELENE. The int field defaults to 0, so a message parsed without "Suit"
     * reads as SRDCE rather than failing. Values outside 0 to 3 throw.
     */
    public Config.CardColor intToCardColor() {
        Config.CardColor result;
        switch (this.suit) {
            case 0:
                result = Config.CardColor.SRDCE;
                break;
            case 1:
                result = Config.CardColor.KULOVE;
                break;
            case 2:
                result = Config.CardColor.ZALUDOVE;
                break;
            case 3:
                result = Config.CardColor.ZELENE;
                break;
            default:
                throw new RuntimeException("this code should never be hit unless someone updated the enum");
        }

        return result;
    }
}
