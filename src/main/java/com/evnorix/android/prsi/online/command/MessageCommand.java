/*
 * Contract for handling one received message type, given the shared game context and a sender for
 * replies.
 */
package com.evnorix.android.prsi.online.command;

import com.evnorix.android.prsi.online.MessageSender;
import com.evnorix.android.prsi.online.OnlineGameContext;
import com.evnorix.android.prsi.online.message.PrsiMessage;

public interface MessageCommand<M extends PrsiMessage> {

  void execute(M message, OnlineGameContext onlineGameContext, MessageSender messageSender);
}
