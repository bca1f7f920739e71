/*
 * Holds a card's value, color and its front and back sprites. Flipping copies position, rotation
 * and scale from the current sprite to the other one, makes that one current and visible, and
 * hides the first.
 */
package com.evnorix.android.prsi.game;

import com.evnorix.android.prsi.Config;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;

public class Card {

	public int index;
	public CCSprite sprite;
	public CCSprite spriteFront, spriteBack;
	public CCSpriteSheet spriteSheet;
	
	public Config.CardValue value;
	public Config.CardColor color;
	
	public float angle;
	/**
	 * Random offset from the deck position, set by Deck when the card joins the pile.
	 */
	public CGPoint deckOffset;
			
	public void flipToFront() {
		spriteFront.setPosition(sprite.getPosition());
		spriteFront.setRotation(sprite.getRotation());
		spriteFront.setScale(sprite.getScale());
		sprite = spriteFront;

		spriteFront.setVisible(true);
		spriteBack.setVisible(false);
	}
	
	public void flipToBack() {
		spriteBack.setPosition(sprite.getPosition());
		spriteBack.setRotation(sprite.getRotation());
		spriteBack.setScale(sprite.getScale());
		sprite = spriteBack;
		
		spriteBack.setVisible(true);
		spriteFront.setVisible(false);
	}
	
}
