/*
 * Keeps the draw pile as a Hand whose last card is on top, with every card face down at the deck
 * position plus a random offset and tilt. Adding a card stores that offset and angle.
 * rearrangeCards then places each card and, when animated, notifies the game layer through
 * lastCardAddedToDeck. shuffle either permutes the cards locally or, for non-host online players
 * and online players in play outside the wiped-deck states, rebuilds the order through
 * cardInReceivedOrder from the order held by the online game context. The host, or a player in
 * play after the deck was wiped, sends the resulting order in a StartGameMessage. Shuffle
 * animations end with a deckShuffled call on the game layer.
 */
package com.evnorix.android.prsi.game;

import com.evnorix.android.prsi.Config;
import com.evnorix.android.prsi.MainActivity;
import com.evnorix.android.prsi.PreferencesLayer;
import com.evnorix.android.prsi.PrsiApplication;
import com.evnorix.android.prsi.R;
import com.evnorix.android.prsi.online.OnlineGameContext;
import com.evnorix.android.prsi.online.domain.CardSimple;
import com.evnorix.android.prsi.online.message.StartGameMessage;

import java.util.ArrayList;
import java.util.Collections;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class Deck extends Hand {
		
	/**
	 * Returns the last card of the list, which is the top of the pile, or null when the deck is
	 * empty.
	 */
	public Card getTopCard() {
		if( cards.size() > 0 )
			return cards.get(cards.size()-1);
		else
			return null;
	}
	
	@Override
	public void addCard(Card card, boolean animated) {
		card.flipToBack();
		flipped = true;
		
		cards.add(card);
		// The angle is drawn from -8 to 8 degrees and the offsets from -10 to 10 on each axis; ox
		// is redrawn until it is nonzero.
		float ra = (float)(Math.random()*16 - 8);
		float ox = (float)(Math.random()*20 - 10);
		float oy = (float)(Math.random()*20 - 10);
		
		while (ox == 0) {
			ox = (float)(Math.random()*20 - 10);
		}
		
		card.angle = ra;
		card.deckOffset = CGPoint.ccp(ox, oy);

		rearrangeCards(animated);
	}
	
	@Override
	public Card tryToSelectCardAtPoint(CGPoint point) {
		Card card = null;
				
		if( cards.size() == 0 )
			return card;
		
		card = cards.get(cards.size()-1);
		
		if (card != null) {
			CGPoint cardPos = card.sprite.getPosition();
			CGRect cardRect = CGRect.make(cardPos.x - card.sprite.getTextureRect().size.width / 2, cardPos.y - card.sprite.getTextureRect().size.height / 2, card.sprite.getTextureRect().size.width, card.sprite.getTextureRect().size.height);
			if (CGRect.containsPoint(cardRect, point)) {
				card.spriteSheet.reorderChild(card.sprite, 500);
				return card;
			}
		}
		
		return null;
	}

	@Override
	public void rearrangeCards(boolean animated) {
		for (int i=0; i < cards.size(); i++) {
			Card cr = cards.get(i);
			// The target is the deck position plus the card's stored offset, e.g. position (200,
			// 150) with offset (3.5, -2) gives (203.5, 148).
			CGPoint pos = CGPoint.ccp(position.x + cr.deckOffset.x, position.y + cr.deckOffset.y);

			if (animated) {
				CCFiniteTimeAction moveAct = CCMoveTo.action(0.3f, pos);
				CCFiniteTimeAction scaleAct = CCScaleTo.action(0.3f, Config.ZoomLevel.deckScale);
				CCFiniteTimeAction rotAct = CCRotateTo.action(0.3f, cr.angle);
				CCAction act;
				// Only the top card's scale action calls lastCardAddedToDeck, and only if that
				// card needs moving or rescaling, since cards already in place get no actions.
				if (i == cards.size()-1) {
					act = CCSequence.actions(scaleAct, CCCallFunc.action(gameLayer, "lastCardAddedToDeck"));	
				} else {
					act = scaleAct;
				}
				
				// run an action only if the card will be relocated
				if (cr.sprite.getPosition().x != pos.x || cr.sprite.getPosition().y != pos.y || cr.sprite.getScale() != Config.ZoomLevel.deckScale) {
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
				cr.sprite.setScale(Config.ZoomLevel.deckScale);
			}
			// set the correct z-value
			cr.spriteSheet.reorderChild(cr.sprite, zValue + i);
		}
	}

	/**
	 * Adds the card on top of the deck without rearranging or animating it.
	 */
	public void addCard(Card card) {
		// Unlike the two-argument overload, this does not set flipped, and the sprite keeps its
		// current place until rearrangeCards runs.
		card.flipToBack();
		
		cards.add(card);
		float ra = (float)(Math.random()*16 - 8);
		float ox = (float)(Math.random()*20 - 10);
		float oy = (float)(Math.random()*20 - 10);
		
		while (ox == 0) {
			ox = (float)(Math.random()*20 - 10);
		}
		
		card.angle = ra;
		card.deckOffset = CGPoint.ccp(ox, oy);
	}
	
	/**
	 * Shuffles the deck. In online games the order may be taken from the online game context.
	 */
	public void shuffle() {
		// Sized to the card count before shuffling; entries are filled only on the side that sends
		// the order.
		CardSimple[] cardsForSend = new CardSimple[cards.size()];
		
		PreferencesLayer.sharedLayer().touchShuffleCount();
		
		if( PreferencesLayer.sharedLayer().soundsOn ) {
			SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_shuffle);
		}
		
		OnlineGameContext ogc = MainActivity.activity.getOnlineGameContext();
		// Online, when not taking a card and not in play, calls waitToShuffleReady on the online
		// context before any card is moved.
		if (gameLayer.gameType == Config.GameType.ONLINE && !ogc.isTakeCard()) {
			if (!gameLayer.inPlay) {
				ogc.waitToShuffleReady();
			}
		}
		
		int count = cards.size();
		ArrayList<Card> cards_supply = new ArrayList<Card>();
		
		for (int i=0; i < count; i++) {
			Card card;
			// Non-host players, and any player in play outside the wiped-deck states, take the
			// received order instead of drawing at random.
			if (gameLayer.gameType == Config.GameType.ONLINE && (!ogc.isHost() || gameLayer.inPlay
					&& gameLayer.currentGameState != Config.GameState.PLAYER_WIPED_DECK
					&& gameLayer.currentGameState != Config.GameState.PLAYER_WIPED_DECK_NEED_MORE)) {
				// take the card in the order given by the online game
				card = cardInReceivedOrder(i);
				cards_supply.add(card);
			}
			else {
				// Picks j uniformly from i to count-1 and swaps it into slot i, a Fisher-Yates
				// pass; e.g. with count 5 and i 1, j ranges from 1 to 4.
				int j = (int) ((count - i) * Math.random()) + i;
				Collections.swap(cards, i, j);
				card = cards.get(i);
				cards_supply.add(card);
			}
			
			// remember the card order so it can be sent to the other player
			if (gameLayer.gameType == Config.GameType.ONLINE && (ogc.isHost() || gameLayer.inPlay
					&& (gameLayer.currentGameState == Config.GameState.PLAYER_WIPED_DECK
					|| gameLayer.currentGameState == Config.GameState.PLAYER_WIPED_DECK_NEED_MORE))) {
				cardsForSend[i] = new CardSimple();
				cardsForSend[i].setValueFromCardValue(card.value);
				cardsForSend[i].setSuitFromCardColor(card.color);
			}
			
        	// The first move slides the card 150 left over 0.1 + 0.05*i seconds, so card 3 takes
        	// 0.25 s and later cards finish later; the second move brings it back in 0.1 s.
        	CCFiniteTimeAction delay = CCMoveBy.action( 0.1f + 0.05f*i, CGPoint.ccp( -150, 0 ) );
        	CCFiniteTimeAction action = CCMoveBy.action( 0.1f, CGPoint.ccp( 150, 0 ) );
        	// The last card has the longest delay, so its deckShuffled call comes after every
        	// other card's animation has ended.
        	if( i == (count - 1) )
        	{
        	  	 CCAction choose = CCSequence.actions( delay, action,
						CCCallFunc.action( gameLayer, "deckShuffled" ));	
        	  	card.sprite.runAction( choose ); 
        	} else {
        	  	 CCAction choose = CCSequence.actions( delay, action );
        	  	card.sprite.runAction( choose );   		
        	}
        	
		}
		// The list is replaced only after the loop, because cardInReceivedOrder searches the old cards
		// list while it runs.
		cards = cards_supply;
		// Restacks the sprites so z order follows the new list, with the top card highest.
		for (int i=0; i < cards.size(); i++) {
			Card card = cards.get(i);
			card.spriteSheet.reorderChild(card.sprite, zValue + i);
		}
		
		PrsiApplication.instance().logEvent("SHUFFLE_DECK");
		
		// Sent after the local order is final, with one CardSimple per card in pile order.
		if (gameLayer.gameType == Config.GameType.ONLINE) {
			if (ogc.isHost() || gameLayer.inPlay
					&& (gameLayer.currentGameState == Config.GameState.PLAYER_WIPED_DECK
					|| gameLayer.currentGameState == Config.GameState.PLAYER_WIPED_DECK_NEED_MORE)) {
				StartGameMessage msg = new StartGameMessage();
				msg.setCards(cardsForSend);
	            MainActivity.activity.getOnlineClient().sendMessage(msg);
			}
		}
	}
	
	/**
	 * Finds the card at the given position of the card order stored in the online game context.
	 * @param id position in the card order
	 * @return the card with the matching value and color
	 */
	public Card cardInReceivedOrder(int id){
		// The received order is read as parallel color and value arrays indexed by position.
		OnlineGameContext ogc = MainActivity.activity.getOnlineGameContext();
		Config.CardColor colors[] = ogc.getCardColor();
		Config.CardValue values[] = ogc.getCardValue();
		
		Card extractedCard = null;
		
		// Returns the first card in the current list whose value and color both match, skipping
		// cards with a null value or color; if no card matches, a RuntimeException is thrown.
		for (Card searchedCard : cards) {
			if ((searchedCard != null)&&(searchedCard.value != null)&&(searchedCard.value.equals(values[id]))&&(searchedCard.color!=null)&&(searchedCard.color.equals(colors[id]))) {
				extractedCard = searchedCard;
				break;
			}
		}
		
		if (extractedCard == null) {
			throw new RuntimeException("Cards array error: requested card doesn't exist");
		}
		
		return extractedCard;
	}
	
}
