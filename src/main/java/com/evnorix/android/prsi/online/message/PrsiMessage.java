/*
 * Forms the common envelope that every message type extends: a numeric type, destination and
 * source kinds, a random message id and the sending Player, all mapped to JSON keys by Gson.
 * Subclasses call the two-argument constructor, which fills in the id, marks the client as source,
 * and reads the device id and player name from app-wide state. MainActivity.activity must
 * therefore be set before any message is built. Parsed messages go through the no-arg constructor
 * instead and keep only what the JSON supplies; isValid then checks that an id arrived.
 */
package com.evnorix.android.prsi.online.message;

import android.provider.Settings;

import com.google.gson.annotations.SerializedName;
import com.evnorix.android.prsi.MainActivity;
import com.evnorix.android.prsi.OnlineGameLayer;
import com.evnorix.android.prsi.PreferencesLayer;
import com.evnorix.android.prsi.online.domain.Player;

import java.util.UUID;

/**
 * Each message travels over the wire in this "envelope". Indicates what is the destination
 * and source of the content of message which is subclass (AckMessage, StartGameMessage, ...).
 **/
public class PrsiMessage {

    /**
     * Holds the subclass's TYPE constant, for example 7 for PlayCardMessage.
     */
    @SerializedName("Type")
    private int type;

    @SerializedName("DestinationType")
    private int destinationType;

    @SerializedName("SourceType")
    private int sourceType;

    @SerializedName("MessageId")
    private String messageId;

    @SerializedName("Player")
    private Player player;

    /**
     * Destination and source share these codes: 1 means server and 0 means client.
     */
    protected static final int DESTINATION_SERVER = 1;
    protected static final int DESTINATION_CLIENT = 0;

    /**
     * Gson parsing requires default no-arg constructor
     */
    public PrsiMessage() {
    }

    /**
     * Each call draws a fresh random UUID, so separately built messages get distinct ids.
     * AckMessage uses this id to name the message it confirms.
     */
    public PrsiMessage(int messageType, int destinationType) {
        this.type = messageType;
        this.destinationType = destinationType;

        // set data that every message should have
        this.messageId = UUID.randomUUID().toString();

        // Messages built here report the client as sender.
        this.sourceType = DESTINATION_CLIENT;

        this.player = new Player();
        // The device id comes from Settings.Secure.ANDROID_ID through MainActivity.activity's
        // content resolver, which needs that static field to be set already.
        this.player.setDeviceId(Settings.Secure.getString(MainActivity.activity.getContentResolver(),
                Settings.Secure.ANDROID_ID));

        // OnlineGameLayer.onlineName takes precedence. Only when it is null does the name fall
        // back to PreferencesLayer's stored playerName.
        if (OnlineGameLayer.onlineName != null) {
            this.player.setName(OnlineGameLayer.onlineName);
        } else {
            this.player.setName(PreferencesLayer.sharedLayer().playerName);
        }
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getDestinationType() {
        return destinationType;
    }

    public void setDestinationType(int destinationType) {
        this.destinationType = destinationType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getMessageType() {
        return type;
    }

    public void setMessageType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "{" + "messageId=" + this.messageId + "}";
    }

    /**
     * A message counts as valid only when it has a messageId. Subclasses such as
     * SetPlayerNameMessage add their own checks on top of this.
     */
    public boolean isValid() {
        return this.messageId != null;
    }
}
