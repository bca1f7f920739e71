/*
 * Shows a 30-second turn countdown, placed at the top of the screen for the opponent and at the
 * bottom for the local player. A java.util.Timer ticks once per second on its own thread, and each
 * tick hands the label update to the cocos2d action loop; at zero a state message goes to the
 * online client and the menu scene is shown.
 */
package com.evnorix.android.prsi.game;

import com.evnorix.android.prsi.GameScene;
import com.evnorix.android.prsi.MainActivity;
import com.evnorix.android.prsi.MenuScene;
import com.evnorix.android.prsi.SceneManager;
import com.evnorix.android.prsi.online.message.ConnectionStateMessage;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.ccColor3B;

public class TimerLabel {
	public CCLabel timeLabel;
	public CCLabel timeShadow;
	long startTime;
	public Timer timer;


	public void startTurn(boolean isOpp,int miliDelay){
		// Start time in whole seconds; integer division drops part of the delay, e.g. 1500 ms adds
		// 1 s.
		startTime=System.currentTimeMillis()/1000+miliDelay/1000;
		// Cancelling the old timer keeps a restarted turn from running two countdowns at once.
		if(timer!=null){
			timer.cancel();
			timer.purge();
		}
		timer=new Timer();
		this.timer.scheduleAtFixedRate(this.new TurnTask(),miliDelay,1000);
		
		timeLabel.setVisible(true);
		timeShadow.setVisible(true);
		timeLabel.setString("30");
		timeLabel.setColor(ccColor3B.ccGREEN);
		timeShadow.setString("30");
		if(isOpp){
			timeLabel.setPosition(412, 239);
			timeShadow.setPosition(410, 237);
		}else{
			timeLabel.setPosition(412, 29);
			timeShadow.setPosition(410, 27);
		}
	}
	
	class TurnTask extends TimerTask{
		@Override
		public void run() {
			// Hand the update over to the cocos2d action loop
			CCFiniteTimeAction delayAction=CCDelayTime.action(0);
			// Runs executeTimerTask on this task through a zero-delay sequence on the game scene's
			// background node, so the labels change inside the cocos2d loop and not on the timer
			// thread.
			CCCallFunc afterDelay=CCCallFunc.action(this, "executeTimerTask");
			CCSequence ccseq=CCSequence.actions(delayAction,afterDelay);
			GameScene gs=((GameScene)SceneManager.sharedManager().scenes.get(1));
			gs.gameLayer.bgr.runAction(ccseq);
		}
		public void executeTimerTask(){
			// Seconds left, from the scheduled time of this tick: the first tick gives 30 and ten
			// ticks later 20; 30 to 21 shows green, 20 to 11 orange, 10 to 0 red.
			long counter=30-(this.scheduledExecutionTime()/1000-startTime);
			timeLabel.setString(counter+"");
			timeShadow.setString(counter+"");
			if(counter>20){
				timeLabel.setColor(ccColor3B.ccGREEN);
			}
			else if(counter>10){
				timeLabel.setColor(ccColor3B.ccORANGE);
			}
			else	{
				timeLabel.setColor(ccColor3B.ccRED);		
			}
			if(counter==0){
				ConnectionStateMessage msg=new ConnectionStateMessage();
				msg.setState(2);
				MainActivity.activity.getOnlineClient().sendMessage(msg);
				SceneManager.sharedManager().runScene(0);
				((MenuScene)SceneManager.sharedManager().scenes.get(0)).switchToOnlineGame(this);
			}
				
		}
	}
}
