/*
 * Builds the end-of-game panel: a title and subtitle with the result and amount, plus, for online
 * games, a rematch prompt with accept and decline items and a waiting message. The constructor
 * creates every label and the menu with the rematch parts hidden. showWin fills in the result and,
 * when online, reports it to the server. The accept and decline handlers reached from the menu
 * either request a new game with the same opponent and switch to the waiting view, or send a
 * refusal and return to the menu scene.
 */
package com.evnorix.android.prsi.game;

import com.evnorix.android.prsi.Config;
import com.evnorix.android.prsi.MainActivity;
import com.evnorix.android.prsi.MenuScene;
import com.evnorix.android.prsi.R;
import com.evnorix.android.prsi.SceneManager;
import com.evnorix.android.prsi.online.OnlineClient;
import com.evnorix.android.prsi.online.domain.Player;
import com.evnorix.android.prsi.online.message.ConnectionStateMessage;
import com.evnorix.android.prsi.online.message.CreateGameMessage;
import com.evnorix.android.prsi.online.message.EndGameMessage;

import java.util.concurrent.CountDownLatch;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class WinScreenLayer extends CCLayer{
	private CCLabel titleLabel;
	private CCLabel subtitleLabel;
	public CCSpriteSheet spriteSheet;
	private CCLabel rematchLabel;
	private CCLabel waitingLabel;
	private CCMenu rematchMenu;
	public CountDownLatch rematchLatch;
	
	/**
	 * The sprite sheet sits beneath the labels (z 1 against 10 and 11); the menu items call
	 * acceptRematch and declineRematch on this layer by name, so renaming those methods breaks the
	 * menu.
	 */
	public WinScreenLayer(String spritef){
		spriteSheet=CCSpriteSheet.spriteSheet(spritef);
		addChild(spriteSheet,1);
		titleLabel=CCLabel.makeLabel("Vyhral jsi", "markerfeltnormal.ttf", 30);
		titleLabel.setPosition(10,24);
		subtitleLabel=CCLabel.makeLabel("Zisk:", "markerfeltnormal.ttf", 20);
		this.addChild(titleLabel,10);
		this.addChild(subtitleLabel,11);
		CCLabel acceptL=CCLabel.makeLabel(MainActivity.activity.getString(R.string.Accept), "markerfeltnormal.ttf", 22);
		CCMenuItemLabel accept=CCMenuItemLabel.item(acceptL, this, "acceptRematch");
		accept.setPosition(CGPoint.ccp(-40,0));
		CCLabel declineL=CCLabel.makeLabel(MainActivity.activity.getString(R.string.Decline), "markerfeltnormal.ttf", 22);
		CCMenuItemLabel decline=CCMenuItemLabel.item(declineL, this, "declineRematch");
		decline.setPosition(CGPoint.ccp(40,0));
		rematchLabel=CCLabel.makeLabel(MainActivity.activity.getString(R.string.Rematch), "markerfeltnormal.ttf", 25);
		this.addChild(rematchLabel,10);
		rematchLabel.setVisible(false);
		waitingLabel=CCLabel.makeLabel(MainActivity.activity.getString(R.string.Waiting), CGSize.make(240,140), CCLabel.TextAlignment.CENTER, "markerfeltnormal.ttf", 25);
		this.addChild(waitingLabel,10);
		waitingLabel.setVisible(false);
		rematchMenu=CCMenu.menu(accept,decline);
		this.addChild(rematchMenu,10);
		rematchMenu.setVisible(false);
	}
	/**
	 * Adds a background sprite cut from the sheet at the given rect, shrunk to 0.9 and put at z 0
	 * within the sheet.
	 */
	public void addBgrWithRect(CGRect iconRect,CGPoint pos){
		CCSprite iconSprite = CCSprite.sprite(spriteSheet, iconRect);
		iconSprite.setPosition(pos);
		iconSprite.setScale(0.9f);
		spriteSheet.addChild(iconSprite, 0);
	}
	public void showWin(boolean won,int amount,Config.GameType type){
		this.waitingLabel.setVisible(false);
		this.titleLabel.setVisible(true);
		this.subtitleLabel.setVisible(true);
		if(won){
			
			
			titleLabel.setString(MainActivity.activity.getString(R.string.YouWin));
			subtitleLabel.setString(MainActivity.activity.getString(R.string.Earned)+" "+amount+" K\u010d");
			
		}else{
			
			titleLabel.setString(MainActivity.activity.getString(R.string.YouLose));
			subtitleLabel.setString(MainActivity.activity.getString(R.string.Loss)+" "+amount+" K\u010d");
		}
		
		if(type==Config.GameType.ONLINE){
			EndGameMessage message=new EndGameMessage();
			if(won){
				// The server gets a signed amount: a win of 50 is sent as 50 and a loss of 50 as
				// -50.
				message.setAmount(amount);
			}else{
				message.setAmount(-amount);
			}
			MainActivity.activity.getOnlineClient().sendMessage(message);
			// Labels are stacked from top to bottom to leave room for the rematch prompt and menu
			// below them.
			titleLabel.setPosition(10,55);
			subtitleLabel.setPosition(10,25);
			rematchLabel.setPosition(10,-30);
			rematchLabel.setVisible(true);
			rematchMenu.setPosition(10,-60);
			rematchMenu.setVisible(true);
		}else{
			rematchLabel.setVisible(false);
			rematchMenu.setVisible(false);
		}
	}
	/**
	 * When won is false the labels are turned 180 degrees and their y positions swapped, so viewed
	 * upside down the title still sits above the subtitle.
	 */
	public void flip(boolean won){
		if(won){
			titleLabel.setPosition(10, 24);
			subtitleLabel.setPosition(10,-20);
			titleLabel.setRotation(0);
			subtitleLabel.setRotation(0);
		}
		else{
			titleLabel.setPosition(10, -24);
			subtitleLabel.setPosition(10,20);
			titleLabel.setRotation(180);
			subtitleLabel.setRotation(180);
		}
	}
	/**
	 * Changes only the texts; visibility and layout stay as the last showWin or flip left them.
	 */
	public void showTotalWin() {
		titleLabel.setString(MainActivity.activity.getString(R.string.YouWin));
		subtitleLabel.setString(MainActivity.activity.getString(R.string.GameIsOver));
	}
	public void acceptRematch(Object caller){
		OnlineClient client = MainActivity.activity.getOnlineClient();
		CreateGameMessage message=new CreateGameMessage();
		Player p=new Player();
		p.setName(client.getOnlineGameContext().getOpponentName());
		message.setOpponent(p);
		// Sent as a plain game request, not a challenge, naming the opponent of the game just
		// finished.
		message.setChallenge(false);
		client.sendMessage(message);
		waitForOpponent();
		
	}
	public void declineRematch(Object caller){
		OnlineClient client = MainActivity.activity.getOnlineClient();
		ConnectionStateMessage refuseMessage=new ConnectionStateMessage();
		// The refusal is sent before the scene changes, and names the opponent of the game just
		// finished.
		refuseMessage.setState(3);
		refuseMessage.setOpponentPlayerName(client.getOnlineGameContext().getOpponentName());
		client.sendMessage(refuseMessage);
		SceneManager.sharedManager().runScene(0);
		((MenuScene)SceneManager.sharedManager().scenes.get(0)).switchToOnlineGame(this);
	}
	/**
	 * Hides the result and rematch parts and moves the waiting message to y 0; it stays shown
	 * until showWin hides it again.
	 */
	public void waitForOpponent(){
		rematchMenu.setVisible(false);
		rematchLabel.setVisible(false);
		this.titleLabel.setVisible(false);
		this.subtitleLabel.setVisible(false);
		waitingLabel.setPosition(10,0);
		waitingLabel.setVisible(true);

	}
	
}
