/*
 * Returns a player's details as a Player under "PlayerInfo" together with an integer "Error",
 * using message type 14 and a client destination. Error stays 0 when absent from the JSON; the
 * class gives no meaning to other codes.
 */
package com.evnorix.android.prsi.online.message;

import com.google.gson.annotations.SerializedName;
import com.evnorix.android.prsi.online.domain.Player;

/**
 * Carries player info or an error code.
 **/
public class PlayerInfoMessage extends PrsiMessage {

    public static final int TYPE = 14;

    @SerializedName("PlayerInfo")
    private Player playerInfo;

    @SerializedName("Error")
    private int error;

    public PlayerInfoMessage() {
        super(TYPE, PrsiMessage.DESTINATION_CLIENT);
    }

    public Player getPlayerInfo() {
        return playerInfo;
    }

    public void setPlayerInfo(Player PlayerInfo) {
        this.playerInfo = PlayerInfo;
    }

    public int getError() {
        return error;
    }

    public void setError(int Error) {
        this.error = Error;
    }
}
