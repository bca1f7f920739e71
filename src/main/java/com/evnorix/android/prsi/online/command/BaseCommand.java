package com.evnorix.android.prsi.online.command;

import com.evnorix.android.prsi.GameLayer;
import com.evnorix.android.prsi.GameScene;
import com.evnorix.android.prsi.MainActivity;
import com.evnorix.android.prsi.SceneManager;
import com.evnorix.android.prsi.online.OnlineGameContext;
import com.evnorix.android.prsi.online.message.PrsiMessage;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.opengl.GLResourceHelper;

/**
 * Base command class with some helpers.
 * 
 * @param <M>
 *          message type.
 */
public abstract class BaseCommand<M extends PrsiMessage> implements MessageCommand<M> {

  /**
   * Named after the concrete subclass, because getClass() is evaluated per instance.
   */
  protected final String LOG_TAG = getClass().getName();

  /**
   * @return main game layer.
   */
  protected GameLayer gameLayer() {
    // Relies on scene index 1 being a GameScene; any other scene there throws ClassCastException.
    return ((GameScene) SceneManager.sharedManager().scenes.get(1)).gameLayer;
  }

  /**
   * Release any locks used by OnlineGameContext. The release itself is posted to the UI thread.
   * 
   * @param onlineGameContext
   */
  protected void releaseLocks(final OnlineGameContext onlineGameContext) {
    // Posted because shuffleReady checks that it runs on the main thread.
    MainActivity.activity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        onlineGameContext.shuffleReady();
      }
    });
  }

  /**
   * Run some cocos2d action on GL thread.
   * 
   * @param action
   *         action to be executed.
   */
  protected void runCocosAction(final Runnable action) {
    // Queued through GLResourceHelper so the action runs on the GL thread, not on the caller's
    // thread.
    GLResourceHelper.sharedHelper().perform(new GLResourceHelper.GLResorceTask() {

      @Override
      public void perform(GL10 gl) {
        action.run();
      }
    });
  }
}
