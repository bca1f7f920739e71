/*
 * Forwards the server's high-score table to the online high-score layer of the menu scene (scene
 * 0).
 */
package com.evnorix.android.prsi.online.command;

import com.evnorix.android.prsi.MenuScene;
import com.evnorix.android.prsi.SceneManager;
import com.evnorix.android.prsi.online.MessageSender;
import com.evnorix.android.prsi.online.OnlineGameContext;
import com.evnorix.android.prsi.online.message.HighScoreMessage;

import java.util.Map;

public class HighScoreCommand extends BaseCommand<HighScoreMessage> {

  @SuppressWarnings("unchecked")
  @Override
  public void execute(HighScoreMessage message, OnlineGameContext onlineGameContext, MessageSender messageSender) {
    // The map is passed on as received, without copying or checking, so a null or empty table
    // reaches setScores unchanged.
    Map<String, Integer> highScore = message.getScore();
    ((MenuScene) SceneManager.sharedManager().scenes.get(0)).onlineHighScoreLayer.setScores(highScore);
  }

}
