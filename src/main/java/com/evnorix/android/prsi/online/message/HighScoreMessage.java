/*
 * Carries a table of integer scores keyed by string, with message type 13, which Gson reads and
 * writes under "PlayersScore".
 */
package com.evnorix.android.prsi.online.message;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Carries players' scores.
 **/
public class HighScoreMessage extends PrsiMessage {

    public static final int TYPE = 13;

    @SerializedName("PlayersScore")
    private Map<String, Integer> scoreMap;

    public HighScoreMessage() {
        super(TYPE, PrsiMessage.DESTINATION_SERVER);
    }

    /**
     * Returns the stored map itself, so the caller's changes show in the message. It is null when
     * the map was never set.
     */
    public Map<String, Integer> getScore() {
        return scoreMap;
    }

    public void setScore(Map<String, Integer> PlayersScore) {
        this.scoreMap = PlayersScore;
    }
}
