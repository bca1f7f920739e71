/*
 * Ends an online game when the opponent drops out. For state 1, 2 or 3 it shows an OK dialog
 * titled Opp_Offline, Opp_Surrender or Opp_Refuse, releases the shuffle latch and switches to the
 * online menu. Any other state value does nothing.
 */
package com.evnorix.android.prsi.online.command;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evnorix.android.prsi.MainActivity;
import com.evnorix.android.prsi.R;
import com.evnorix.android.prsi.SceneManager;
import com.evnorix.android.prsi.online.MessageSender;
import com.evnorix.android.prsi.online.OnlineGameContext;
import com.evnorix.android.prsi.online.message.ConnectionStateMessage;

public class ConnectionStateCommand extends BaseCommand<ConnectionStateMessage> {

  @Override
  public void execute(ConnectionStateMessage message, OnlineGameContext onlineGameContext, MessageSender messageSender) {
    switch (message.getState()) {
      case 1: {
        // Dialogs must be built and shown on the UI thread, so the builder runs inside a posted
        // Runnable; the title resource is the only difference between the three cases.
        MainActivity.activity.runOnUiThread(new Runnable() {
          public void run() {
            AlertDialog.Builder oppOffline = new AlertDialog.Builder(MainActivity.activity);
            oppOffline.setTitle(R.string.Opp_Offline);
            oppOffline.setPositiveButton("OK", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
              }
            });
            oppOffline.show();
          }
        });
        // releaseLocks posts shuffleReady to the UI thread. That counts down the latch, so a
        // network thread blocked in waitToShuffleReady, which awaits without a timeout, is not
        // left stuck once the game is abandoned.
        releaseLocks(onlineGameContext);
        // This is called directly on the executing thread rather than posted, so the menu switch
        // may happen before the dialog appears.
        SceneManager.sharedManager().switchToOnlineMenu();
        break;
      }

      case 2: {
        MainActivity.activity.runOnUiThread(new Runnable() {
          public void run() {
            AlertDialog.Builder oppSurrender = new AlertDialog.Builder(MainActivity.activity);
            oppSurrender.setTitle(R.string.Opp_Surrender);
            oppSurrender.setPositiveButton("OK", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
              }
            });
            oppSurrender.show();
          }
        });
        releaseLocks(onlineGameContext);
        SceneManager.sharedManager().switchToOnlineMenu();
        break;
      }

      case 3: {
        MainActivity.activity.runOnUiThread(new Runnable() {
          public void run() {
            AlertDialog.Builder oppRefuse = new AlertDialog.Builder(MainActivity.activity);
            oppRefuse.setTitle(R.string.Opp_Refuse);
            oppRefuse.setPositiveButton("OK", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
              }
            });
            oppRefuse.show();
          }
        });
        releaseLocks(onlineGameContext);
        SceneManager.sharedManager().switchToOnlineMenu();
      }
    }
  }

}
