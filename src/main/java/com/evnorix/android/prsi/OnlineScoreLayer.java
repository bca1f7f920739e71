/*
 * Builds the online scoreboard layer: a title, the player's own score, a "Top" header, five ranked
 * name and score rows, and a back item that returns to the online menu. The rows start as "1" to
 * "5" and "????"; setScores and setYourScore replace the text and re-align each label. Names are
 * left-aligned at x 155 and scores right-aligned at x 325, so both are repositioned after every
 * text change. The owning MenuScene must be set before the back item is pressed.
 */
package com.evnorix.android.prsi;

import java.util.Map;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class OnlineScoreLayer extends CCLayer {

	private CCLabel[] onlineScores, onlineNames;
	private CCLabel plrScore;
	public MenuScene scene;
	
	public OnlineScoreLayer() {

		CCLabel title = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.ScoreBoard),
				"markerfeltnormal.ttf", 20);
		CCLabel titleShadow = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.ScoreBoard),
				"markerfeltnormal.ttf", 20);
		titleShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		title.setPosition(CGPoint.ccp(240, 265));
		title.setColor(ccColor3B.ccc3(200, 200, 200));
		titleShadow.setPosition(CGPoint.ccp(237, 262));
		addChild(title, 2);
		addChild(titleShadow, 1);


		plrScore = CCLabel.makeLabel("0",
				"markerfeltnormal.ttf", 15);
		// Subtracting half the width right-aligns the score at x 325, because a label's position
		// is its centre.
		plrScore.setPosition(CGPoint.ccp(
				(int) (325 - plrScore.getTextureRect().size.width / 2), 240));
		addChild(plrScore);
			
		
		CCLabel yourScore = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.Your_Score2),
				"markerfeltnormal.ttf", 15);
		yourScore.setPosition(CGPoint.ccp(
				(int) (100 + 55 + yourScore.getTextureRect().size.width / 2), 240));
		addChild(yourScore);
		
		
		CCLabel title2 = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.Top),
				"markerfeltnormal.ttf", 20);
		CCLabel title2Shadow = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.Top),
				"markerfeltnormal.ttf", 20);
		title2Shadow.setColor(ccColor3B.ccc3(0, 0, 0));
		title2.setPosition(CGPoint.ccp(240, 215));
		title2.setColor(ccColor3B.ccc3(200, 200, 200));
		title2Shadow.setPosition(CGPoint.ccp(237, 212));
		addChild(title2, 2);
		addChild(title2Shadow, 1);

		
		
		CCMenuItemLabel backLabel = CCMenuItemLabel.item(CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.Back),
				"markerfeltnormal.ttf", 25), this, "switchToOnlineGame");
		backLabel.setPosition(CGPoint.ccp(0, -30));

		CCLabel backLabelShadow = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.Back),
				"markerfeltnormal.ttf", 25);
		backLabelShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		backLabelShadow.setPosition(CGPoint.ccp((int) (-3
				+ backLabelShadow.getTextureRect().size.width / 2), (int) (-3
				+ backLabelShadow.getTextureRect().size.height / 2)));
		backLabel.addChild(backLabelShadow, -1);
		// The back item's offset (0, -30) under a menu at (240, 90) puts it at (240, 60).
		CCMenu menu = CCMenu.menu(backLabel);
		menu.setPosition(CGPoint.ccp(240, 90));
		addChild(menu, 1);
		
		onlineNames = new CCLabel[5];
		for (int i = 0; i < 5; i++) {
			CCLabel lbl = CCLabel.makeLabel(Integer.toString(i + 1),
					"markerfeltnormal.ttf", 15);
			lbl.setPosition(CGPoint.ccp((int) (100 + 55 + lbl.getTextureRect().size.width / 2), 190
					- (i * 18)));
			addChild(lbl, 2);
			onlineNames[i] = lbl;
		}
		onlineScores = new CCLabel[5];
		for (int i = 0; i < 5; i++) {
			CCLabel lbl = CCLabel.makeLabel("????",
					"markerfeltnormal.ttf", 15);
			lbl.setPosition(CGPoint.ccp((int) (325 - lbl.getTextureRect().size.width / 2), 190
					- (i * 18)));
			addChild(lbl, 2);
			onlineScores[i] = lbl;
		}
	}

	/**
	 * Ranks follow the map's iteration order, so the caller must pass a map already ordered from
	 * best to worst.
	 */
	public void setScores(Map<String, Integer> highScores) {

		// With fewer than five entries, the unused slots stay null and are shown blank.
		String[] names = highScores.keySet().toArray(new String[5]);
		// Keys and values of one map iterate in the same order, so names[i] and scores[i] belong
		// together; with more than five entries only the first five are shown.
		Integer[] scores = highScores.values().toArray(new Integer[5]);
		for (int i = 0; i < 5; i++) {
			CCLabel lbl = onlineNames[i];
			CCLabel lblScore = onlineScores[i];
			// The rank comes from the row index, so the first entry "Eva" reads "1. Eva"; the x
			// position is recomputed because the text width has changed.
			lbl.setString(names[i] == null ? " " : (i + 1) + ". " + names[i]);
			lbl.setPosition(CGPoint.ccp((int) (100 + 55 + lbl.getTextureRect().size.width / 2), 
					lbl.getPosition().y));
			// A score of 150 reads "150 Kč", right-aligned at x 325 like the initial "????".
			lblScore.setString(scores[i] == null ? " " : scores[i] + " Kč");
			lblScore.setPosition(CGPoint.ccp((int) (325 - lblScore.getTextureRect().size.width / 2), 
					lblScore.getPosition().y));
		}
	}

	public void setYourScore(int score){
		plrScore.setString(score+" Kč");
		plrScore.setPosition(CGPoint.ccp((int) (325 - plrScore.getTextureRect().size.width / 2), 240));
	}
	
	public void switchToOnlineGame(Object sender) {
		if (PreferencesLayer.sharedLayer().soundsOn == true)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity,
					R.raw.snd_button);
		// The scene is responsible for leaving this layer; nothing here resets the displayed
		// scores.
		scene.switchToOnlineGame(this);
	
	}

}
