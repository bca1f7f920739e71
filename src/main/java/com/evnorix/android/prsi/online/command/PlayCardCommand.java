/*
 * Records the opponent's played card in the context and clears takeCard, then lets aiOpponent
 * carry out the move; TakeCardCommand is the counterpart that sets takeCard true.
 */
package com.evnorix.android.prsi.online.command;

import com.evnorix.android.prsi.online.MessageSender;
import com.evnorix.android.prsi.online.OnlineGameContext;
import com.evnorix.android.prsi.online.message.PlayCardMessage;

public class PlayCardCommand extends BaseCommand<PlayCardMessage> {

  @Override
  public void execute(PlayCardMessage message, OnlineGameContext onlineGameContext, MessageSender messageSender) {
    onlineGameContext.setTakeCard(false);
    onlineGameContext.setPlayedCard(message.getCard());
    gameLayer().aiOpponent.play();
  }

}
