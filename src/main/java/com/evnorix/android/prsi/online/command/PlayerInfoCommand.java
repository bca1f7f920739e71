/*
 * Applies the player info the server returns. The coin count updates the menu score and the game
 * layer. Error 1 or 2 then shows a dialog; otherwise the server's name is compared with the stored
 * preference. A mismatch sends the stored name back to the server, and a match decides whether the
 * name counts as defined and refreshes the shown name.
 */
package com.evnorix.android.prsi.online.command;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evnorix.android.prsi.MainActivity;
import com.evnorix.android.prsi.MenuScene;
import com.evnorix.android.prsi.OnlineGameLayer;
import com.evnorix.android.prsi.PreferencesLayer;
import com.evnorix.android.prsi.R;
import com.evnorix.android.prsi.SceneManager;
import com.evnorix.android.prsi.online.MessageSender;
import com.evnorix.android.prsi.online.OnlineGameContext;
import com.evnorix.android.prsi.online.message.PlayerInfoMessage;
import com.evnorix.android.prsi.online.message.SetPlayerNameMessage;

public class PlayerInfoCommand extends BaseCommand<PlayerInfoMessage> {

  @Override
  public void execute(PlayerInfoMessage message, OnlineGameContext onlineGameContext, MessageSender messageSender) {
    // This is final because the dialog Runnable below reads it.
    final int error = message.getError();
    ((MenuScene) SceneManager.sharedManager().scenes.get(0)).onlineHighScoreLayer.setYourScore(message.getPlayerInfo().getCoins());
    gameLayer().onlinePlayerMoney = message.getPlayerInfo().getCoins();
    String playerName = message.getPlayerInfo().getName();
    // On an error shown below, the local preference follows the name sent by the server; else a
    // stored name that differs is sent to the server below.
    if ((error == 1 || error == 2) && !PreferencesLayer.sharedLayer().playerName.equals(playerName)) {
      PreferencesLayer.sharedLayer().setPlayerName(playerName);
    }
    if (error == 1 || error == 2) {
      MainActivity.activity.runOnUiThread(new Runnable() {
        public void run() {
          AlertDialog.Builder errorState = new AlertDialog.Builder(MainActivity.activity);
          switch (error) {
            case 1:
              errorState.setTitle(R.string.Error_Azure);
              break;
            case 2:
              errorState.setTitle(R.string.Error_Name_in_use);
              // This runs later on the UI thread, after the preference was already set to the
              // server name above: with stored name A, server name B and error 2, the preference
              // becomes B and then backupPlayerName.
              OnlineGameLayer.onlineName = PreferencesLayer.sharedLayer().backupPlayerName;
              PreferencesLayer.sharedLayer().setPlayerName(PreferencesLayer.sharedLayer().backupPlayerName);
              break;
          }
          errorState.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              dialog.cancel();
            }
          });
          errorState.show();
        }
      });
    } else {
      if (!playerName.equals(PreferencesLayer.sharedLayer().playerName)) {
        // OnlineGameLayer is not updated on this path; with stored name A and server name B, only
        // SetPlayerNameMessage(A) is sent.
        messageSender.sendMessage(new SetPlayerNameMessage(PreferencesLayer.sharedLayer().playerName));
      } else {
        // Error 5 and the Name_Undefined text coming from the server both mark the name undefined
        // and display the Name_Undefined string.
        if (!playerName.equals(MainActivity.activity.getString(R.string.Name_Undefined)) && error != 5) {
          OnlineGameLayer.nameDefined = true;
          OnlineGameLayer.onlineName = playerName;
        } else {
          OnlineGameLayer.nameDefined = false;
          OnlineGameLayer.onlineName = MainActivity.activity.getString(R.string.Name_Undefined);
        }
        OnlineGameLayer.setPlayerName();
      }
    }
  }

}
