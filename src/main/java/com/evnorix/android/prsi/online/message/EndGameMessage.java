package com.evnorix.android.prsi.online.message;

import com.google.gson.annotations.SerializedName;

/**
 * Sent to the server when the game ends, with the amount of points gained.
 **/
public class EndGameMessage extends PrsiMessage {

    public static final int TYPE = 10;

    /**
     * Points gained. No range is enforced here, and it is 0 when Amount is absent.
     */
    @SerializedName("Amount")
    private int amount;

    public EndGameMessage() {
        super(TYPE, PrsiMessage.DESTINATION_SERVER);
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int Amount) {
        this.amount = Amount;
    }
}
