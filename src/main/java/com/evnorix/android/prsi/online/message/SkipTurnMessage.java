package com.evnorix.android.prsi.online.message;

/**
 * Sent when opponent is skipped.
 **/
public class SkipTurnMessage extends PrsiMessage {

    public static final int TYPE = 9;

    /**
     * Envelope fields only. Type 9 marks the skip.
     */
    public SkipTurnMessage() {
        super(TYPE, PrsiMessage.DESTINATION_CLIENT);
    }

}
