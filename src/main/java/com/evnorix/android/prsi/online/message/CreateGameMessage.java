/*
 * Announces a created game under message type 2. It carries the opponent as a Player, whether the
 * game is a challenge, and whether the receiving player hosts it. Gson maps these to "Opponent",
 * "IsChallenge" and "IsHost".
 */
package com.evnorix.android.prsi.online.message;

import com.google.gson.annotations.SerializedName;
import com.evnorix.android.prsi.online.domain.Player;

/**
 * Notifies that the game is created, with the opponent and whether the player is host.
 **/
public class CreateGameMessage extends PrsiMessage {

    public static final int TYPE = 2;

    @SerializedName("Opponent")
    private Player opponent;

    /**
     * Gson runs the no-arg constructor first, so JSON without "IsChallenge" leaves this field
     * false.
     */
    @SerializedName("IsChallenge")
    private boolean challenge = false;

    @SerializedName("IsHost")
    private boolean host;

    public CreateGameMessage() {
        super(TYPE, PrsiMessage.DESTINATION_SERVER);
    }

    public Player getOpponent() {
        return opponent;
    }

    public void setOpponent(Player Opponent) {
        this.opponent = Opponent;
    }

    public boolean isChallenge() {
        return challenge;
    }

    public void setChallenge(boolean IsChallenge) {
        this.challenge = IsChallenge;
    }

    public boolean isHost() {
        return host;
    }

    public void setHost(boolean host) {
        this.host = host;
    }
}
