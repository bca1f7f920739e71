/*
 * Keeps one shared SceneManager whose scenes list is indexed by scene ID, with index 0 cast to
 * MenuScene and index 1 to GameScene, so both must be added before any method here runs. runScene
 * records the active index and fades to that scene over one second, and entering the menu also
 * stops the game timer.
 */
package com.evnorix.android.prsi;

import com.evnorix.android.prsi.online.message.ConnectionStateMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCFadeTransition;

public class SceneManager {
	
	public 	List<CCScene> scenes		= new ArrayList<CCScene>(); 
			
	/**
	 * Stays -1 until the first runScene call, and switchToOnlineMenu treats any value up to 0 as
	 * being in the menu.
	 */
	public 	int 			activeScene = -1;
	
	private static SceneManager _manager = new SceneManager();
	
	//  PRIVATE CONSTRUCTOR
	private SceneManager(){
		
	}
	
	public void runScene(int sceneID) {
		
		activeScene = sceneID;
		
		if (sceneID == 0) {
			 ((MenuScene)scenes.get(sceneID)).switchToMain(this);
			 clearTimer();
		}
		
		scenes.get(sceneID).setAnchorPoint(0,0);
		scenes.get(sceneID).setPosition(MainActivity.dx/MainActivity.scaleFactor, MainActivity.dy/MainActivity.scaleFactor);
		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(1, scenes.get(sceneID)));
	}
	
	public void prepareGame(Config.GameType gameType) throws IOException{
		((GameScene)scenes.get(1)).prepareGame(gameType);
	}
	
	//  ACCESSOR METHOD FOR PRIVATE INSTANCE
	public static SceneManager sharedManager(){
		if( _manager == null ) //  CHECK, IF INSTANCE IS NULLED
			_manager = new SceneManager();
		return _manager;
	} 
	
	public void clearTimer(){
		// Does nothing when the game layer's timer was never created; otherwise it cancels and
		// purges the timer and hides the time label and its shadow.
		if(((GameScene)scenes.get(1)).gameLayer.timerLabel.timer != null){
			((GameScene)scenes.get(1)).gameLayer.timerLabel.timer.cancel();
			((GameScene)scenes.get(1)).gameLayer.timerLabel.timer.purge();
			((GameScene)scenes.get(1)).gameLayer.timerLabel.timeLabel.setVisible(false);
			((GameScene)scenes.get(1)).gameLayer.timerLabel.timeShadow.setVisible(false);
		}
	}

	public void switchToOnlineMenu() {
		// Above 0 means a non-menu scene is showing, so the menu is run first; otherwise a
		// ConnectionStateMessage with state 3 goes to the online client.
		if (activeScene > 0) {
			runScene(0);
		} else {
			ConnectionStateMessage cancelGame = new ConnectionStateMessage();
			cancelGame.setState(3);
			MainActivity.activity.getOnlineClient().sendMessage(cancelGame);
		}
		((MenuScene)scenes.get(0)).switchToOnlineGame(this);
	}
}
