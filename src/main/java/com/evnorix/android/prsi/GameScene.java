/*
 * Scene that creates a single GameLayer, adds it as its child and passes game setup, high-score
 * reads and state saving straight to it.
 */
package com.evnorix.android.prsi;

import java.io.IOException;

import org.cocos2d.layers.CCScene;

public class GameScene extends CCScene
{
  public GameLayer gameLayer = new GameLayer();

  public GameScene()
  {
    addChild(this.gameLayer);
  }

  public int getHighScore()
  {
    return this.gameLayer.getHighScore();
  }

  public void prepareGame(Config.GameType gameType)
    throws IOException
  {
    this.gameLayer.prepareGame(gameType);
  }

  public void saveGameState()
  {
    this.gameLayer.saveGameState();
  }
}
