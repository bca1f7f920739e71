/*
 * Starts an online game or handles an incoming challenge. A challenge is shown in the menu scene's
 * challenge layer, or refused automatically when scene 1, the game scene, is already active. Any
 * other message records the opponent and the host role in the context and launches the online
 * game.
 */
package com.evnorix.android.prsi.online.command;

import com.evnorix.android.prsi.GameLayer;
import com.evnorix.android.prsi.MenuScene;
import com.evnorix.android.prsi.SceneManager;
import com.evnorix.android.prsi.online.MessageSender;
import com.evnorix.android.prsi.online.OnlineGameContext;
import com.evnorix.android.prsi.online.message.ConnectionStateMessage;
import com.evnorix.android.prsi.online.message.CreateGameMessage;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;

public class CreateGameCommand extends BaseCommand<CreateGameMessage> {

  @Override
  public void execute(CreateGameMessage message, OnlineGameContext onlineGameContext, MessageSender messageSender) {
    if (message.isChallenge()) {
      if (SceneManager.sharedManager().activeScene != 1) {
        ((MenuScene) SceneManager.sharedManager().scenes.get(0)).challengeLayer.showChallenge(message);
      } else {
        // notify opponent about refusal
        ConnectionStateMessage connectionStateMessage = new ConnectionStateMessage();
        // State 3 is the code that ConnectionStateCommand shows with the Opp_Refuse title; the
        // challenger's name is set as the opponent in the reply.
        connectionStateMessage.setState(3);
        connectionStateMessage.setOpponentPlayerName(message.getOpponent().getName());
        messageSender.sendMessage(connectionStateMessage);
      }
    } else {
      onlineGameContext.setOpponentName(message.getOpponent().getName());
      onlineGameContext.setHost(message.isHost());
      GameLayer gameLayer = gameLayer();
      gameLayer.onlineOpponentMoney = message.getOpponent().getCoins();
      if (SceneManager.sharedManager().activeScene != 1) {
        SceneManager.sharedManager().runScene(1);
      }
      // runOnlineGame is looked up by name through CCCallFunc, so renaming that method breaks this
      // call only at run time; it fires 0.3 s after the sequence starts on bgr.
      CCSequence sequence = CCSequence.actions(CCDelayTime.action(0.3f), CCCallFunc.action(gameLayer, "runOnlineGame"));
      gameLayer.bgr.runAction(sequence);
    }
  }
}
