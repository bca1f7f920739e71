/*
 * Shows the play menu with solo, hotseat and online entries plus back. Each entry is drawn over a
 * black copy of its text that is shifted 3 pixels down and left as a shadow. Solo, hotseat and
 * back forward to the owning MenuScene, which must be assigned to scene before any item is tapped.
 * Each time the layer enters the stage it checks the online connection off the UI thread, then
 * enables or disables the online item with the result.
 */
package com.evnorix.android.prsi;

import android.os.AsyncTask;

import java.io.IOException;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class NewGameLayer extends CCLayer{
	public MenuScene scene;
	private CCMenuItemLabel online;
	public NewGameLayer(){
		super();
		init();
	}
	
	private void init() {	
		CCLabel title = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Play_Prsi), "markerfeltnormal.ttf", 18);
		CCLabel titleShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Play_Prsi), "markerfeltnormal.ttf", 18);
		titleShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		
		title.setPosition(CGPoint.ccp(240, 265));
		title.setColor(ccColor3B.ccc3(200, 200, 200));
		
		titleShadow.setPosition(CGPoint.ccp(title.getPosition().x - 3, title.getPosition().y - 3));
		
		
		addChild(title, 2);
		addChild(titleShadow, 1);
		
		// The selector string names a method on this layer that cocos2d calls by reflection with
		// the tapped item as sender, so renaming those methods breaks the menu.
		CCMenuItemLabel solo = CCMenuItemLabel.item(CCLabel.makeLabel(MainActivity.activity.getString(R.string.Solo), "markerfeltnormal.ttf", 30), this, "startSoloGame");
		solo.setPosition(CGPoint.ccp(0, 30));
		
		CCLabel soloShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Solo), "markerfeltnormal.ttf", 30);
		soloShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		// Child positions are relative to the item's bottom-left corner, so half the label size
		// centres the shadow under the text and the minus 3 shifts it. A 100 by 30 label gives
		// (47, 12). The z-order of -1 draws it behind the item's own label.
		soloShadow.setPosition(CGPoint.ccp(soloShadow.getTextureRect().size.width / 2 - 3, soloShadow.getTextureRect().size.height / 2 - 3));
		
		solo.addChild(soloShadow, -1);
		
		CCMenuItemLabel hotseat = CCMenuItemLabel.item(CCLabel.makeLabel(MainActivity.activity.getString(R.string.Hotseat), "markerfeltnormal.ttf", 30), this, "startHotseatGame");
		hotseat.setPosition(CGPoint.ccp(0, -15));
		
		CCLabel hotseatShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Hotseat), "markerfeltnormal.ttf", 30);
		hotseatShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		hotseatShadow.setPosition(CGPoint.ccp(hotseatShadow.getTextureRect().size.width / 2 - 3, hotseatShadow.getTextureRect().size.height / 2 - 3));
		
		hotseat.addChild(hotseatShadow, -1);
		
		online = CCMenuItemLabel.item(CCLabel.makeLabel(MainActivity.activity.getString(R.string.Online), "markerfeltnormal.ttf", 30), this, "switchToOnlineGame");
		online.setPosition(CGPoint.ccp(0, -60));
		
		CCLabel onlineShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Online), "markerfeltnormal.ttf", 30);
		onlineShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		onlineShadow.setPosition(CGPoint.ccp(onlineShadow.getTextureRect().size.width / 2 - 3, onlineShadow.getTextureRect().size.height / 2 - 3));
		
		online.addChild(onlineShadow, -1);
		
		CCMenuItemLabel backLabel = CCMenuItemLabel.item(CCLabel.makeLabel(MainActivity.activity.getString(R.string.Back), "markerfeltnormal.ttf", 25), this, "switchToMain");
		CCLabel backLabelShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Back), "markerfeltnormal.ttf", 25);
		backLabel.setPosition(CGPoint.ccp(0, -115));
		backLabelShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		backLabelShadow.setPosition(CGPoint.ccp(backLabelShadow.getTextureRect().size.width / 2 - 3, backLabelShadow.getTextureRect().size.height / 2 - 3));
		
		backLabel.addChild(backLabelShadow, -1);
		CCMenu menu = CCMenu.menu(solo, hotseat, online, backLabel);
		// Item offsets are relative to the menu at (240, 180), which places the items at y 210,
		// 165, 120 and 65.
		menu.setPosition(CGPoint.ccp(240, 180));
		
		addChild(menu, 1);
	}
	
	public void startSoloGame(Object sender) throws IOException{
		scene.startSoloGame();
	}
	
	public void startHotseatGame(Object sender) throws IOException{
		scene.startHotseatGame();
	}
	
	public void switchToOnlineGame(Object sender) throws IOException{
		if (PreferencesLayer.sharedLayer().soundsOn)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
		
		scene.switchToOnlineGame(this);
	}
	
	public void switchToMain(Object sender){
		if (PreferencesLayer.sharedLayer().soundsOn)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
		
		scene.switchToMain(this);
	}
	
	@Override
	public void onEnter(){
		super.onEnter();
		verifyOnlineGame();
	}

	/**
	 * doInBackground runs isConnected off the UI thread and stores the answer in the field.
	 * onPostExecute then applies it on the UI thread, using this.result because the parameter of
	 * the same name hides the field. Until the task finishes, the online item keeps its previous
	 * enabled state.
	 */
	private void verifyOnlineGame() {
		new AsyncTask<Void, Void, Void>() {

			boolean result;
			
			@Override
			public Void doInBackground(Void... params) {
				result = MainActivity.activity.getOnlineClient().isConnected();
				return null;
			}

			@Override
			public void onPostExecute(Void result) {
				NewGameLayer.this.online.setIsEnabled(this.result);
			}
		}.execute();
	}
}
