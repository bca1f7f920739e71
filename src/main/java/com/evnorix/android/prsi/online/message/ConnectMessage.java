package com.evnorix.android.prsi.online.message;

/**
 * Sent to the server to connect.
 **/
public class ConnectMessage extends PrsiMessage {

    public static final int TYPE = 0;

    /**
     * Carries only the envelope fields. Type 0 marks it as a connect request.
     */
    public ConnectMessage() {
        super(TYPE, PrsiMessage.DESTINATION_SERVER);
    }

}
