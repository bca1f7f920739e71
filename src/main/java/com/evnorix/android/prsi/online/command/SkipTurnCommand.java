/*
 * Handles the opponent's choice to stay out a turn. It clears nextPlayerShouldStay, plays the
 * dab_stojim clip when dabingOn is set, and passes the turn to the local player exactly as
 * ChooseSuitCommand does.
 */
package com.evnorix.android.prsi.online.command;

import com.evnorix.android.prsi.Config;
import com.evnorix.android.prsi.GameLayer;
import com.evnorix.android.prsi.MainActivity;
import com.evnorix.android.prsi.PreferencesLayer;
import com.evnorix.android.prsi.R;
import com.evnorix.android.prsi.online.MessageSender;
import com.evnorix.android.prsi.online.OnlineGameContext;
import com.evnorix.android.prsi.online.message.SkipTurnMessage;

import org.cocos2d.sound.SoundEngine;

public class SkipTurnCommand extends BaseCommand<SkipTurnMessage> {

  @Override
  public void execute(SkipTurnMessage message, OnlineGameContext onlineGameContext, MessageSender messageSender) {
    GameLayer gameLayer = gameLayer();

    gameLayer.playGround.nextPlayerShouldStay = false;
    if (PreferencesLayer.sharedLayer().dabingOn) {
      SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_stojim);
    }

    // State, timer and token are switched in this order, the same sequence ChooseSuitCommand ends
    // with.
    gameLayer.currentGameState = Config.GameState.PLAYER_TURN;
    gameLayer.timerLabel.startTurn(false, 0);
    gameLayer.showToken(false);
  }

}
