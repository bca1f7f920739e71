/*
 * Records that the opponent is ready, and ignores messages carrying any other player name.
 */
package com.evnorix.android.prsi.online.command;

import com.evnorix.android.prsi.Config;
import com.evnorix.android.prsi.online.MessageSender;
import com.evnorix.android.prsi.online.OnlineGameContext;
import com.evnorix.android.prsi.online.message.GameReadyMessage;

import org.cocos2d.actions.instant.CCCallFunc;

/**
 * Handles the GameReadyMessage.
 * 
 */
public class GameReadyCommand extends BaseCommand<GameReadyMessage> {

  @Override
  public void execute(GameReadyMessage message, OnlineGameContext onlineGameContext, MessageSender messageSender) {
    // During GIVING_CARDS the readiness is only remembered in the state for later; in
    // WAITING_FOR_GAME_READY gameReady is invoked at once by name; in any other state the message
    // is dropped.
    if (message.getPlayer().getName().equals(onlineGameContext.getOpponentName())) {
      if (gameLayer().currentGameState == Config.GameState.GIVING_CARDS) {
        gameLayer().currentGameState = Config.GameState.GIVING_CARDS_GAME_READY_RECEIVED;
      } else if (gameLayer().currentGameState == Config.GameState.WAITING_FOR_GAME_READY) {
        gameLayer().runAction(CCCallFunc.action(gameLayer(), "gameReady"));
      }
    }
  }

}
