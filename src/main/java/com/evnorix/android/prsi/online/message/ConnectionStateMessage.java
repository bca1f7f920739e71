/*
 * Reports a player's connection state as an integer under "State", together with the opponent's
 * name, using message type 5 and a server destination. The class gives no meaning to particular
 * state numbers; it only carries them.
 */
package com.evnorix.android.prsi.online.message;

import com.google.gson.annotations.SerializedName;

/**
 * Carries connection state of a player.
 **/
public class ConnectionStateMessage extends PrsiMessage {

    public static final int TYPE = 5;

    @SerializedName("State")
    private int state;

    @SerializedName("OpponentPlayerName")
    private String opponentPlayerName;

    public ConnectionStateMessage() {
        super(TYPE, PrsiMessage.DESTINATION_SERVER);
    }

    public int getState() {
        return state;
    }

    public void setState(int State) {
        this.state = State;
    }

    public String getOpponentPlayerName() {
        return opponentPlayerName;
    }

    public void setOpponentPlayerName(String OpponentPlayerName) {
        this.opponentPlayerName = OpponentPlayerName;
    }
}
