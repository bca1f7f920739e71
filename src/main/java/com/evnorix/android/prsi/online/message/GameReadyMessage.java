package com.evnorix.android.prsi.online.message;

/**
 * Sent when the game is ready.
 **/
public class GameReadyMessage extends PrsiMessage {

    public static final int TYPE = 11;

    /**
     * Envelope fields only, addressed with the client destination code 0.
     */
    public GameReadyMessage() {
        super(TYPE, PrsiMessage.DESTINATION_CLIENT);
    }

}
