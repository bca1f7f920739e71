/*
 * Asks the server to set the player's chosen name, sent as "PlayerName" with message type 12. The
 * convenience constructor runs the envelope setup before storing the name.
 */
package com.evnorix.android.prsi.online.message;

import com.google.gson.annotations.SerializedName;

/**
 * Sent to the server when playerName is set, chosen by player.
 **/
public class SetPlayerNameMessage extends PrsiMessage {

    public static final int TYPE = 12;

    @SerializedName("PlayerName")
    private String playerName;

    public SetPlayerNameMessage() {
        super(TYPE, PrsiMessage.DESTINATION_SERVER);
    }

    public SetPlayerNameMessage(String playerName) {
        this();
        this.playerName = playerName;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String PlayerName) {
        this.playerName = PlayerName;
    }

    @Override
    public boolean isValid() {
        // Adds to the base id check that the name is neither null nor empty. A name made only of
        // spaces still passes.
        return super.isValid() && playerName != null && !"".equals(playerName);
    }
}
