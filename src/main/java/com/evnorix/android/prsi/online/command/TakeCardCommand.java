/*
 * Records that the opponent drew a card by setting takeCard, leaves playedCard as it was, then
 * lets aiOpponent carry out the move.
 */
package com.evnorix.android.prsi.online.command;

import com.evnorix.android.prsi.online.MessageSender;
import com.evnorix.android.prsi.online.OnlineGameContext;
import com.evnorix.android.prsi.online.message.TakeCardMessage;

public class TakeCardCommand extends BaseCommand<TakeCardMessage> {

  @Override
  public void execute(TakeCardMessage message, OnlineGameContext onlineGameContext, MessageSender messageSender) {
    onlineGameContext.setTakeCard(true);
    gameLayer().aiOpponent.play();
  }

}
