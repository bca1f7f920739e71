/*
 * Builds the menu screen from a shared sprite sheet with a background image and nine menu layers
 * held in one CCMultiplexLayer, which shows one layer at a time. Each layer gets a back-reference
 * to this scene and calls its public methods. Those methods play the button sound when sounds are
 * on, switch the multiplex layer to a fixed index and log an event. The start methods hand off to
 * SceneManager to leave the menu for a game, and back() maps the current layer index to its parent
 * layer.
 */
package com.evnorix.android.prsi;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evnorix.android.prsi.online.message.HighScoreMessage;

import java.io.IOException;

import org.cocos2d.layers.CCMultiplexLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;

public class MenuScene extends CCScene{
	private CCSpriteSheet sprSheet;
	public ChallengeLayer challengeLayer;
	private MainMenuLayer mainMenuLayer;
	private CreditsLayer creditsLayer;
	private HighScoreLayer highScoreLayer;
	private PreferencesLayer preferencesLayer;
	private NewGameLayer newGameLayer;
	
	public OnlineGameLayer onlineGameLayer;
	public WaitingForOpponentLayer waitingForOpponentLayer;
	public OnlineScoreLayer onlineHighScoreLayer;
		
	/**
	 * Holds every menu layer; its enabledLayer index drives back(), and the indices passed to
	 * switchTo must match the order given in initLayers.
	 */
	public CCMultiplexLayer mainLayer;
	
	public MenuScene(){
		super();
		init();
	}

	private void init() {
		sprSheet = CCSpriteSheet.spriteSheet("texture-hd.png");
		sprSheet.getTexture().setAntiAliasTexParameters();
		// The sheet sits at z-order 0 and the multiplex layer is added at 1, so the background
		// always draws behind the menus.
		addChild(sprSheet, 0);
		
		// The parser maps image names from coordinates.plist to rectangles in texture-hd.png, and
		// it is passed on so the challenge layer can cut its background from the same texture.
		LPTextureParser parser = LPTextureParser.parse("coordinates.plist");
	
		CCSprite bgr = CCSprite.sprite(sprSheet.getTexture(), parser.rectForImage("menu.png"));		
		bgr.setPosition(CGPoint.ccp(240, 160));
		sprSheet.addChild(bgr, 0);
		
		initLayers(parser);
	}

	private void initLayers(LPTextureParser parser) {
		mainMenuLayer = new MainMenuLayer();
		mainMenuLayer.scene = this;
		mainMenuLayer.initMenu();
		
		creditsLayer = new CreditsLayer();
		creditsLayer.setIsTouchEnabled(true);
		creditsLayer.scene = this;
		
		highScoreLayer = new HighScoreLayer();
		highScoreLayer.scene = this;
		
		// Unlike the other layers, preferences come from a shared instance, which the switch
		// methods also read for the soundsOn flag.
		preferencesLayer = PreferencesLayer.sharedLayer();
		preferencesLayer.scene = this;
		
		newGameLayer = new NewGameLayer();
		newGameLayer.scene = this;
		
		onlineGameLayer = new OnlineGameLayer();
		onlineGameLayer.scene = this;
		
		waitingForOpponentLayer = new WaitingForOpponentLayer();
		waitingForOpponentLayer.scene = this;
		
		onlineHighScoreLayer = new OnlineScoreLayer();
		onlineHighScoreLayer.scene = this;
		
		// The challenge layer starts hidden, with touches off on the layer itself but on for its
		// own menu; back() checks its on flag before any index.
		challengeLayer = new ChallengeLayer("texture-hd.png");
		challengeLayer.addBgrWithRect(parser.rectForImage("tacek.png"), CGPoint.ccp(-8, -16));
		challengeLayer.setPosition(CGPoint.ccp(230, 170));
		challengeLayer.setVisible(false);
		challengeLayer.challengeMenu.setIsTouchEnabled(true);
		challengeLayer.setIsTouchEnabled(false);
		challengeLayer.scene = this;
		
		// layer order defines the indices used with switchTo: 0 main, 1 credits, 2 preferences, 3 high score,
		// 4 new game, 5 online game, 6 waiting for opponent, 7 online high score, 8 challenge
		mainLayer = CCMultiplexLayer.node(mainMenuLayer, creditsLayer, preferencesLayer, highScoreLayer, newGameLayer, onlineGameLayer, waitingForOpponentLayer, onlineHighScoreLayer, challengeLayer);
		addChild(mainLayer, 1);
	}

	/**
	 * The three start methods differ only in the game type given to SceneManager and the event
	 * name; the type is set before runScene(1), and an IOException from either call skips the
	 * logging.
	 */
	public void startSoloGame() throws IOException {
		if (PreferencesLayer.sharedLayer().soundsOn)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
		
		SceneManager.sharedManager().prepareGame(Config.GameType.SOLO);
		SceneManager.sharedManager().runScene(1);
		
		PrsiApplication.instance().logEvent("START_SOLO_GAME");
	}
	
	public void startHotseatGame() throws IOException {
		if (PreferencesLayer.sharedLayer().soundsOn)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
		
		SceneManager.sharedManager().prepareGame(Config.GameType.HOTSEAT);
		SceneManager.sharedManager().runScene(1);
		
		PrsiApplication.instance().logEvent("START_HOTSEAT_GAME");
	}
	
	public void startOnlineGame() throws IOException {
		if (PreferencesLayer.sharedLayer().soundsOn)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);

		SceneManager.sharedManager().prepareGame(Config.GameType.ONLINE);
		SceneManager.sharedManager().runScene(1);
		
		PrsiApplication.instance().logEvent("START_ONLINE_GAME");
	}
	
	public void switchToCredits(Object sender){
		if (PreferencesLayer.sharedLayer().soundsOn)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
		
		mainLayer.switchTo(1);
		
		PrsiApplication.instance().logEvent("CREDITS");
	}
	
	public void switchToMain(Object sender){
		
		if (PreferencesLayer.sharedLayer().soundsOn)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
		
		mainLayer.switchTo(0);
		
	}
	
	public void switchToHighScore(Object sender){
		if (PreferencesLayer.sharedLayer().soundsOn)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
		
		mainLayer.switchTo(3);
		highScoreLayer.requestScore();
		
		PrsiApplication.instance().logEvent("HIGH_SCORES");
	}
	
	public void switchToPreferences(Object sender){
		if (PreferencesLayer.sharedLayer().soundsOn)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
		
		mainLayer.switchTo(2);
		
		PrsiApplication.instance().logEvent("PREFERENCES");
	}
	
	public void switchToNewGame(Object sender){
		if (PreferencesLayer.sharedLayer().soundsOn)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
		
		PrsiApplication.instance().getAdsProvider().playInterstitialAdIfLoaded();
		
		mainLayer.switchTo(4);
		
		PrsiApplication.instance().logEvent("NEW GAME");
	}
	
	public void switchToOnlineGame(Object sender){
		if (PreferencesLayer.sharedLayer().soundsOn)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
		
		// Both failure branches show a dialog and stay on layer 4 (new game) instead of opening
		// layer 5; the dialogs are built inside runOnUiThread because Android views must be
		// created on the UI thread.
		if(!MainActivity.activity.isNetworkAvailable()){
			MainActivity.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder no_internet = new AlertDialog.Builder(MainActivity.activity);
					no_internet.setTitle(R.string.NoInternet);
					no_internet.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
					    }
					});
					no_internet.show();
				}
			});
			mainLayer.switchTo(4);
			return;
		}else if(!MainActivity.activity.getOnlineClient().isConnected()){
			MainActivity.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder server_idle = new AlertDialog.Builder(MainActivity.activity);
					server_idle.setTitle(R.string.Server_Idle);
					server_idle.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
					    }
					});
					server_idle.show();
				}
			});
			mainLayer.switchTo(4);
			return;
		}
			
		if (PreferencesLayer.sharedLayer().soundsOn)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
		
		mainLayer.switchTo(5);

	}
	
	public void switchToWaitingForOpponent() {
		if (PreferencesLayer.sharedLayer().soundsOn)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
		
		mainLayer.switchTo(6);
	}
	
	public void switchToOnlineHighScore(Object sender) throws IOException {
		if (PreferencesLayer.sharedLayer().soundsOn)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
		
		// The HighScoreMessage is sent only after layer 7 is shown, and a send failure reaches the
		// menu item's caller as an IOException.
		mainLayer.switchTo(7);
		MainActivity.activity.getOnlineClient().sendMessage(new HighScoreMessage());
	}
	
	public void switchToChallenge(Object sender){
		if (PreferencesLayer.sharedLayer().soundsOn)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
		
		mainLayer.switchTo(8);

	}
	
	/**
	 * Returns false only when the main menu (index 0) is active; otherwise it moves one level up
	 * and returns true. Name editing is ended first on both layers that have it, and an open
	 * challenge is declined instead of navigating. Indices 1 to 4 go to main, 5 goes to new game,
	 * and 6 to 8 go to the online layer. For example, from index 7 it calls switchToOnlineGame,
	 * which falls back to index 4 when offline.
	 */
	boolean back(){
		if(mainLayer.enabledLayer == 0)
			return false;
		
		if(onlineGameLayer != null)
			onlineGameLayer.endPlayerNameEditing();
		
		preferencesLayer.endPlayerNameEditing();
		
		if(challengeLayer.on){
			challengeLayer.decline(this);
			return true;
		}
		if(mainLayer.enabledLayer <= 4){
			switchToMain(null);
			return true;
		}
		if(mainLayer.enabledLayer == 5){
			switchToNewGame(null);
			return true;
		}
		if(mainLayer.enabledLayer > 5){
			switchToOnlineGame(null);
			return true;
		}	
		
		return true;
	}
}
