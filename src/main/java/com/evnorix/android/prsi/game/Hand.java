/*
 * Lays out a player's cards in rows of ten around position, face up or down according to flipped,
 * giving each card a random tilt when it is added. addCard and removeCard update the list and call
 * rearrangeCards. rearrangeCards computes each card's target, moves it instantly or with 0.3 s
 * actions, and sets its z order; when animated, the last card reports to the game layer through
 * actionDone. opponents mirrors the vertical row direction, and hotseat changes both z order and
 * hit testing. Deck extends this class and replaces the layout.
 */
package com.evnorix.android.prsi.game;

import com.evnorix.android.prsi.Config;
import com.evnorix.android.prsi.GameLayer;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class Hand {

	/**
	 * List order is layout order: later cards sit further right and, outside hotseat, draw on top.
	 */
	public List<Card> cards = new ArrayList<Card>();
	public int zValue;
	public CGPoint position;
	/**
	 * true shows card backs; rearrangeCards applies it to every card on each call.
	 */
	public boolean flipped;
	public boolean opponents = false;
	public boolean hotseat = false;
	
	public GameLayer gameLayer;
	
	public void addCard(Card card, boolean animated) {
		
		if (flipped)
			card.flipToBack();
		else
			card.flipToFront();
		
		cards.add(card);
		// The tilt, from -8 to 8 degrees, is stored on the card so later rearranges keep the same
		// angle.
		float ra = (float)(Math.random()*16 - 8);
		
		card.angle = ra;
		
		rearrangeCards(animated);
	}
	
	public void removeCard(Card card, boolean animated) {
		cards.remove(card);
		rearrangeCards(animated);
	}
	
	public void rearrangeCards(boolean animated) {
		for (int i=0; i < cards.size(); i++) {
			Card cr = cards.get(i);
			
			if (flipped)
				cr.flipToBack();
			else
				cr.flipToFront();
			
			// Rows hold ten cards; cards_in_current_row is 10 for a full row, otherwise the
			// remainder. E.g. 15 cards and i 12: row 1 has 5 cards, spacing 50 - 5*2 = 40, x =
			// position.x + 40*2 - 40*5/2 = position.x - 20, and y = position.y - 30 + 15/11*10 =
			// position.y - 20.
			int current_row = i / 10;
			int rest_for_row = cards.size() - current_row*10;
			int cards_in_current_row;
			if (rest_for_row/10 >= 1)
				cards_in_current_row = 10;
			else
				cards_in_current_row = rest_for_row%10;
			CGPoint pos;
			// Opponent rows grow upward from 20 below position, the player's rows grow downward,
			// and both shift by 10 for each 11 cards.
			if (opponents) {
				pos = CGPoint.ccp((int)(position.x + (50-cards_in_current_row*2) * (i%10) - (50-cards_in_current_row*2) * cards_in_current_row/2), (int)(position.y - 20 + i/10 * 30 - cards.size()/11 * 10));

			} else {
				pos = CGPoint.ccp((int)(position.x + (50-cards_in_current_row*2) * (i%10) - (50-cards_in_current_row*2) * cards_in_current_row/2), (int)(position.y - i/10 * 30 + cards.size()/11 * 10));
			}

			if (animated) {
				CCFiniteTimeAction moveAct = CCMoveTo.action(0.3f, pos);
				CCFiniteTimeAction scaleAct = CCScaleTo.action(0.3f, Config.ZoomLevel.handScale);
				CCFiniteTimeAction rotAct = CCRotateTo.action(0.3f, cr.angle);
				CCAction act;
				// actionDone fires only when the last card actually needs moving or rescaling.
				if (i == cards.size()-1) {
					act = CCSequence.actions(scaleAct, CCCallFunc.action(gameLayer, "actionDone"));	
				} else {
					act = scaleAct;
				}
	
				// run an action only if the card will be relocated
				if (cr.sprite.getPosition().x != pos.x || cr.sprite.getPosition().y != pos.y || cr.sprite.getScale() != Config.ZoomLevel.handScale) {
					// stop the last action on this card, so we can reuse it 
					cr.sprite.stopAllActions();		
					cr.sprite.runAction(moveAct);			
					cr.sprite.runAction(act);
					cr.sprite.runAction(rotAct);
				}	
			} else {
				// instantly set the new cards positions and rotations
				cr.sprite.setPosition(pos);
				cr.sprite.setRotation(cr.angle);
				cr.sprite.setScale(Config.ZoomLevel.handScale);
			}
			// set the correct z-value

			if (hotseat) {
				// In hotseat, earlier cards are on top within a row and each later row sits above
				// the previous one, e.g. i 0 gives +32, i 9 gives +23 and i 10 gives +33.
				cr.spriteSheet.reorderChild(cr.sprite, zValue + 32-i + (i/10)*11);
			} else {
				cr.spriteSheet.reorderChild(cr.sprite, zValue + i);
			}
		}
	}
	
	/**
	 * Hides both sprites of each card before clearing the list, since the sprites are not removed
	 * from their sheet here.
	 */
	public void removeAllCards() {
		for (Card ca : cards) {
			ca.spriteFront.setVisible(false);
			ca.spriteBack.setVisible(false);
		}
		cards.clear();
	}
	
	/**
	 * Sets flipped only inside the loop, so an empty hand keeps its old flag.
	 */
	public void flip(boolean visible) {
		for (Card cr : cards) {
			if (visible) {
				flipped = false;
				cr.flipToFront();
			} else {
				flipped = true;
				cr.flipToBack();
			}
		}
		
		rearrangeCards(false);
	}
	
	/**
	 * Try to select the card at point
	 * @param point position to check
	 * @return the card or null if nothing was hit
	 */
	public Card tryToSelectCardAtPoint(CGPoint point) {
		
		// Hotseat first checks cards from index cardsintoprow + 9 onward, e.g. with 13 cards it
		// starts at 12, then falls back to a front-to-back scan.
		if (hotseat) {
			int numrows = cards.size()/10;
			int cardsintoprow = cards.size()%10;
			
			if (numrows > 0) {
				for (int i=cardsintoprow + 10 - 1; i < cards.size(); i++) {
					Card card = cards.get(i);
					
					CGPoint cardPos = card.sprite.getPosition();
					// Hit boxes are 20 narrower than the texture, trimmed by 10 on each side.
					CGRect cardRect = CGRect.make(cardPos.x - card.sprite.getTextureRect().size.width / 2 + 10, cardPos.y - card.sprite.getTextureRect().size.height / 2, card.sprite.getTextureRect().size.width - 20, card.sprite.getTextureRect().size.height);
					if (CGRect.containsPoint(cardRect, point)) {
						return card;
					}
				}
			}
			
			for (int i=0; i < cards.size(); i++) {
				Card card = cards.get(i);
				
				CGPoint cardPos = card.sprite.getPosition();
				CGRect cardRect = CGRect.make(cardPos.x - card.sprite.getTextureRect().size.width / 2 + 10, cardPos.y - card.sprite.getTextureRect().size.height / 2, card.sprite.getTextureRect().size.width - 20, card.sprite.getTextureRect().size.height);
				if (CGRect.containsPoint(cardRect, point)) {
					return card;
				}
			}
		} else {
			// Outside hotseat, the scan starts at the last card, which has the highest z, so the
			// card drawn on top wins.
			for (int i=cards.size()-1; i >= 0; i--) {
				Card card = cards.get(i);
	
				CGPoint cardPos = card.sprite.getPosition();
				CGRect cardRect = CGRect.make(cardPos.x - card.sprite.getTextureRect().size.width / 2 + 10, cardPos.y - card.sprite.getTextureRect().size.height / 2, card.sprite.getTextureRect().size.width - 20, card.sprite.getTextureRect().size.height);
				if (CGRect.containsPoint(cardRect, point)) {
					return card;
				}
			}
		}
		
		return null;
	}
	
	
}
