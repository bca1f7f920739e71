/*
 * Stores a newly dealt deck in the context as two parallel arrays, where the value and colour at
 * the same index describe one card. It then either reshuffles the running game or wakes the
 * waiting shuffle thread.
 */
package com.evnorix.android.prsi.online.command;

import com.evnorix.android.prsi.Config;
import com.evnorix.android.prsi.GameLayer;
import com.evnorix.android.prsi.online.MessageSender;
import com.evnorix.android.prsi.online.OnlineGameContext;
import com.evnorix.android.prsi.online.message.StartGameMessage;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;

public class StartGameCommand extends BaseCommand<StartGameMessage> {

  @Override
  public void execute(StartGameMessage message, OnlineGameContext onlineGameContext, MessageSender messageSender) {
    GameLayer gameLayer = gameLayer();
    Config.CardValue[] cardValue = new Config.CardValue[message.getCards().length];
    Config.CardColor[] cardColor = new Config.CardColor[message.getCards().length];
    // A message with three cards yields two arrays of length three; an empty card list yields
    // empty arrays.
    for (int i = 0; i < message.getCards().length; i++) {
      cardValue[i] = message.getCards()[i].intToCardValue();
      cardColor[i] = message.getCards()[i].intToCardColor();
    }
    onlineGameContext.setCardValue(cardValue);
    onlineGameContext.setCardColor(cardColor);
    if (gameLayer.inPlay == true) {
      CCSequence sequence = CCSequence.actions(CCDelayTime.action(0.3f), CCCallFunc.action(gameLayer, "reshuffleDeck"));
      gameLayer.bgr.runAction(sequence);
    } else {
      // No game is in play, so the latch is counted down here directly.
      onlineGameContext.shuffleReady();
    }
  }

}
