/*
 * Applies the suit the opponent named. The suit decoded from the message replaces the play ground
 * colour. The matching spoken clip plays when dabingOn is enabled. The turn then passes back to
 * the local player.
 */
package com.evnorix.android.prsi.online.command;

import android.util.Log;

import com.evnorix.android.prsi.Config;
import com.evnorix.android.prsi.GameLayer;
import com.evnorix.android.prsi.MainActivity;
import com.evnorix.android.prsi.PreferencesLayer;
import com.evnorix.android.prsi.R;
import com.evnorix.android.prsi.online.MessageSender;
import com.evnorix.android.prsi.online.OnlineGameContext;
import com.evnorix.android.prsi.online.message.ChooseSuitMessage;

import org.cocos2d.sound.SoundEngine;

public class ChooseSuitCommand extends BaseCommand<ChooseSuitMessage> {

  @Override
  public void execute(ChooseSuitMessage message, OnlineGameContext onlineGameContext, MessageSender messageSender) {
    GameLayer gameLayer = gameLayer();

    gameLayer.playGround.color = message.intToCardColor();
    Log.d(LOG_TAG, "Opp chooses " + gameLayer.playGround.color);

    // Each of the four suits has its own clip; a colour that matches none of the branches is set
    // silently, and with dabingOn off no clip plays at all.
    if (gameLayer.playGround.color == Config.CardColor.SRDCE) {
      if (PreferencesLayer.sharedLayer().dabingOn) {
        SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_cervene);
      }
    } else if (gameLayer.playGround.color == Config.CardColor.ZELENE) {
      if (PreferencesLayer.sharedLayer().dabingOn) {
        SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_zelene);
      }
    } else if (gameLayer.playGround.color == Config.CardColor.KULOVE) {
      if (PreferencesLayer.sharedLayer().dabingOn) {
        SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_kule);
      }
    } else if (gameLayer.playGround.color == Config.CardColor.ZALUDOVE) {
      if (PreferencesLayer.sharedLayer().dabingOn) {
        SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_zaludy);
      }
    }

    // This is the same three-step hand-back as in SkipTurnCommand: state PLAYER_TURN, the turn
    // timer restarted with startTurn(false, 0), and the token hidden with showToken(false).
    gameLayer.currentGameState = Config.GameState.PLAYER_TURN;
    gameLayer.timerLabel.startTurn(false, 0);
    gameLayer.showToken(false);
  }

}
