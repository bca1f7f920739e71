/*
 * Carries a version number, read from "Version", under message type 15 with a client destination.
 */
package com.evnorix.android.prsi.online.message;

import com.google.gson.annotations.SerializedName;

/**
 * A parsed message whose JSON lacks "Version" reports 0.
 */
public class ServerInfoMessage extends PrsiMessage {

    public static final int TYPE = 15;

    @SerializedName("Version")
    private int version;

    public ServerInfoMessage() {
        super(TYPE, PrsiMessage.DESTINATION_CLIENT);
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int Version) {
        this.version = Version;
    }
}
