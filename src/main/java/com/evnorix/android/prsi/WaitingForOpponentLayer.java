/*
 * Builds a layer with an Online title, a Looking message and a cancel button, each drawn twice: a
 * black copy 3 points down and left sits behind the coloured text as a shadow. Tapping the button
 * calls switchToOnlineGame, which plays the button sound if sounds are on, sends a
 * ConnectionStateMessage with state 3 through the online client and asks the owning MenuScene to
 * switch. The scene field must be set by the owner before the button is tapped.
 */
package com.evnorix.android.prsi;

import com.evnorix.android.prsi.online.message.ConnectionStateMessage;

import java.io.IOException;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class WaitingForOpponentLayer extends CCLayer {

	public CCLabel lookingShadow;
	public CCLabel looking;
	public MenuScene scene;

	public WaitingForOpponentLayer() {
		init();
	}

	private void init() {

		CCLabel title = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Online), "markerfeltnormal.ttf", 18);
		CCLabel titleShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Online), "markerfeltnormal.ttf", 18);
		
		titleShadow.setColor(ccColor3B.ccc3(0,0,0));
		title.setPosition(CGPoint.ccp(240, 265));
		title.setColor(ccColor3B.ccc3(200,200,200));
		titleShadow.setPosition(CGPoint.ccp(237, 262));

		addChild(title,2);
		addChild(titleShadow,1);
		
		looking = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Looking), "markerfeltnormal.ttf", 25);
		lookingShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Looking), "markerfeltnormal.ttf", 25);

		lookingShadow.setColor(ccColor3B.ccc3(0,0,0));
		looking.setPosition(CGPoint.ccp(240, 225));
		lookingShadow.setPosition(CGPoint.ccp(237, 222));

		addChild(looking,2);
		addChild(lookingShadow,1);

		// cancel button, goes back to the online menu
		CCMenuItemLabel cancel = CCMenuItemLabel.item(CCLabel.makeLabel(MainActivity.activity.getString(R.string.No), "markerfeltnormal.ttf", 25), this, "switchToOnlineGame");

		// This position is relative to the menu, which sits at (240, 180), so the button lands at
		// (240, 65).
		cancel.setPosition(CGPoint.ccp(0, -115));

		CCLabel cancelShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.No), "markerfeltnormal.ttf", 25);

		cancelShadow.setColor(ccColor3B.ccc3(0,0,0));

		// The position is in the menu item's own space: half the texture size centres the shadow
		// on the label, and minus 3 gives the same down-left offset as the other shadows.
		cancelShadow.setPosition(CGPoint.ccp(cancelShadow.getTextureRect().size.width/2-3, cancelShadow.getTextureRect().size.height/2-3));

		// A z-order of -1 draws the shadow behind the item's own label.
		cancel.addChild(cancelShadow, -1);
		
		CCMenu menu = CCMenu.menu(cancel);
		menu.setPosition(CGPoint.ccp(240, 180));

		addChild(menu,1);
	}

	/**
	 * CCMenuItemLabel.item finds this method by its name string, so renaming it or changing its
	 * parameter breaks the button.
	 */
	public void switchToOnlineGame(Object sender) throws IOException {

		if(PreferencesLayer.sharedLayer().soundsOn) {
			//PLAY SOUND OF BUTTON
			SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
		}
		
		ConnectionStateMessage cancelGame = new ConnectionStateMessage();
		cancelGame.setState(3);
		MainActivity.activity.getOnlineClient().sendMessage(cancelGame);
		
		scene.switchToOnlineGame(this);
	}
}
