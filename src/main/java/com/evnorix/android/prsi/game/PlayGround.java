/*
 * Holds the face-up pile of played cards. Each added card is turned face up and given a small
 * random tilt and offset so the pile looks scattered, and then every card in the pile is laid out
 * again. Layout either snaps sprites into place or animates them, and animation reports to the
 * game layer once the top card's zoom ends.
 */
package com.evnorix.android.prsi.game;

import com.evnorix.android.prsi.Config;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;

public class PlayGround extends Deck {
	public Config.CardValue value;
	public Config.CardColor color;
	public boolean nextPlayerShouldStay=false;
	public int sevenMultiplier=0;
	public boolean canPlaySeven;
	
	@Override
	public void addCard(Card card,boolean animated) {
		card.flipToFront();
		flipped=false;
		cards.add(card);
		// Tilt lies in [-8, 8) degrees and each offset in [-10, 10) pixels; the loop below redraws
		// only a zero x offset.
		float newAngle=(float)(Math.random()*16-8);
		float newOffsetx=(float)(Math.random()*20-10);
		float newOffsety=(float)(Math.random()*20-10);
		
		while(newOffsetx==0){
			newOffsetx=(float)(Math.random()*20)-10;
		}
		
		card.angle=newAngle;
		card.deckOffset=CGPoint.ccp(newOffsetx, newOffsety);
		rearrangeCards(animated);
		
	}
	
	@Override
	public void rearrangeCards(boolean animated) {
		for(int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			
			// Set target position, should already be centered, so using
			// some nice offsets here.
			CGPoint actualPosition = CGPoint.ccp(
					this.position.x + card.deckOffset.x,
					this.position.y + card.deckOffset.y);
			if(animated) {

				CCFiniteTimeAction moveAction = CCMoveTo.action(0.3f, actualPosition);
				CCFiniteTimeAction zoomAction = CCScaleTo.action(0.3f,Config.ZoomLevel.pgScale);
				CCFiniteTimeAction rotateAction = CCRotateTo.action(0.3f, card.angle);
				CCAction actionNow=zoomAction;
				// Only the topmost card carries the lastCardAddedToPlayGround callback, chained
				// after its zoom so it fires when the 0.3 s scale ends; if that card is already in
				// place it is not animated and the callback does not run.
				if(i==cards.size()-1){
					actionNow=CCSequence.actions(zoomAction,CCCallFunc.action(this.gameLayer, "lastCardAddedToPlayGround"));
				}
				
				// Only animate cards that are not already in place
				if (card.sprite.getPosition().x != actualPosition.x || 
						card.sprite.getPosition().y != actualPosition.y ||
						card.sprite.getScale()!=Config.ZoomLevel.pgScale) {
					
					// Earlier actions are stopped so a half-finished move or scale cannot fight
					// the new targets.
					card.sprite.stopAllActions();
					card.sprite.runAction(moveAction);
					card.sprite.runAction(actionNow);
					card.sprite.runAction(rotateAction);
				}
				
			}
			else {

				card.sprite.setPosition(actualPosition);
				card.sprite.setRotation(card.angle);
				card.sprite.setScale(Config.ZoomLevel.pgScale);
			}
			// Z order follows list order, so a card added later is drawn above the ones before it.
			card.spriteSheet.reorderChild(card.sprite, this.zValue + i);
		}		
	}
	
	
}
