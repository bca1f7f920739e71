/*
 * Confirms receipt of another message by carrying that message's messageId inside an Ack, with
 * message type 1. The copying constructor addresses the acknowledgment back to whichever side the
 * confirmed message came from.
 */
package com.evnorix.android.prsi.online.message;

import com.google.gson.annotations.SerializedName;
import com.evnorix.android.prsi.online.domain.Ack;

/**
 * Represents acknowledgment of message.
 **/
public class AckMessage extends PrsiMessage {

    public static final int TYPE = 1;

    @SerializedName("Ack")
    private Ack ack;

    public AckMessage() {
        super(TYPE, PrsiMessage.DESTINATION_SERVER);
    }

    /**
     * this() first builds the envelope with a fresh id and a server destination. The destination
     * is then overwritten with the confirmed message's source type.
     */
    public AckMessage(PrsiMessage confirmedMessage) {
        this();
        this.setDestinationType(confirmedMessage.getSourceType());
        ack = new Ack(confirmedMessage.getMessageId());
    }

    public Ack getACK() {
        return ack;
    }

    public void setACK(Ack ack) {
        this.ack = ack;
    }

    @Override
    public String toString() {
        return "AckMessage{" + "messageId=" + getMessageId() + ", confirmed messageId = " + ack.getMessageId() + "}";
    }
}
