/*
 * Builds the records screen: a title with a black copy behind it shifted 3 points down and left, a
 * score label, and a Back menu item that carries its own shadow. requestScore replaces the score
 * text with the high score of the game scene held at index 1 of the shared SceneManager. Back
 * forwards to the owning MenuScene, so `scene` has to be assigned before the item can be tapped.
 */
package com.evnorix.android.prsi;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

/**
 * Records: the best solo money, read from the solo save.
 */
public class HighScoreLayer extends CCLayer {

	/**
	 * Shows "0 Kč" until requestScore sets the text.
	 */
	private CCLabel score;
	/**
	 * switchToMain dereferences this field, so while it is null a tap on Back throws
	 * NullPointerException.
	 */
	public MenuScene scene;

	public HighScoreLayer() {

		CCLabel title = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.Records),
				"markerfeltnormal.ttf", 20);
		CCLabel titleShadow = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.Records),
				"markerfeltnormal.ttf", 20);
		titleShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		title.setPosition(CGPoint.ccp(240, 265));
		title.setColor(ccColor3B.ccc3(200, 200, 200));
		// The shadow sits at z 1 and the title at z 2, so the grey title is drawn over a copy
		// offset by (-3, -3).
		titleShadow.setPosition(CGPoint.ccp(237, 262));
		addChild(title, 2);
		addChild(titleShadow, 1);

		score = CCLabel.makeLabel("0 Kč", "markerfeltnormal.ttf", 25);
		score.setPosition(CGPoint.ccp(240, 180));
		addChild(score, 2);

		CCMenuItemLabel backLabel = CCMenuItemLabel.item(CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.Back),
				"markerfeltnormal.ttf", 25), this, "switchToMain");
		// Item positions are relative to the menu, so with the menu at (240, 90) Back ends up at
		// (240, 60).
		backLabel.setPosition(CGPoint.ccp(0, -30));

		CCLabel backLabelShadow = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.Back),
				"markerfeltnormal.ttf", 25);
		backLabelShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		// The shadow is a child of the item, so its position is measured from the item's
		// lower-left corner. Half the label's size centres it, and -3 offsets it. For a 60x30
		// label this gives (27, 12), after the int cast truncates.
		backLabelShadow.setPosition(CGPoint.ccp((int) (-3
				+ backLabelShadow.getTextureRect().size.width / 2), (int) (-3
				+ backLabelShadow.getTextureRect().size.height / 2)));
		// A z of -1 draws the shadow behind the item's own label.
		backLabel.addChild(backLabelShadow, -1);
		CCMenu menu = CCMenu.menu(backLabel);
		menu.setPosition(CGPoint.ccp(240, 90));
		addChild(menu, 1);
	}

	public void requestScore() {
		// Throws ClassCastException if scene 1 is not a GameScene.
		score.setString(((GameScene) SceneManager.sharedManager().scenes.get(1)).getHighScore() + " Kč");
	}

	public void switchToMain(Object sender) {
		scene.switchToMain(this);
	}
}
