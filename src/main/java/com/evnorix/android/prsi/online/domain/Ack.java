/*
 * Holds the id of the acknowledged message, which Gson reads and writes under the key MessageId.
 */
package com.evnorix.android.prsi.online.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Id of the confirmed message.
 **/
public class Ack {

    @SerializedName("MessageId")
    private String messageId;

    public Ack(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
