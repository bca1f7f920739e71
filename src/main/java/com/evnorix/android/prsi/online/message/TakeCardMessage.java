package com.evnorix.android.prsi.online.message;

/**
 * Sent when player takes card from deck.
 */
public class TakeCardMessage extends PrsiMessage {

    public static final int TYPE = 6;

    /**
     * Envelope fields only. Type 6 marks a draw from the deck.
     */
    public TakeCardMessage() {
        super(TYPE, PrsiMessage.DESTINATION_CLIENT);
    }

}
