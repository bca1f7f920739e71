package com.evnorix.android.prsi.online;

import com.evnorix.android.prsi.online.message.PrsiMessage;

public interface MessageSender {

    /**
     * Send message to online server
     * @param message Message to send
     */
    public void sendMessage(PrsiMessage message);

}
