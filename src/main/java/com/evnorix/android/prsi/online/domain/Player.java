/*
 * Carries a player's name, device id and coins, which Gson maps to the keys Name, DeviceId and
 * Coins. The device id can only be set and the coins can only be read, so coins come from received
 * JSON alone.
 */
package com.evnorix.android.prsi.online.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Player as the server knows it.
 **/
public class Player {

    @SerializedName("Name")
    private String name;

    @SerializedName("DeviceId")
    private String deviceId;

    @SerializedName("Coins")
    private int coins;

    /**
     * Gson parsing requires default no-arg constructor
     */
    public Player() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getCoins() {
        return coins;
    }
}
