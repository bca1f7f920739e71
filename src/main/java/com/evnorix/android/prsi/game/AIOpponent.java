/*
 * Plays the opponent's turn on shared Deck, Hand and PlayGround objects, which the owner must
 * assign before play is called. play waits 0.2 seconds on the background node and then runs
 * doAction. In SOLO games doAction picks a move by fixed rules: answer a pending Eso with an Eso,
 * answer sevens with a seven or draw the owed cards, otherwise play the first matching non-Svrsek
 * card, then a Svrsek, then draw. In ONLINE games it replays the move held in the
 * OnlineGameContext, and isLastCard then schedules playerLost or ends the turn.
 */
package com.evnorix.android.prsi.game;

import com.evnorix.android.prsi.Config.CardColor;
import com.evnorix.android.prsi.Config.CardValue;
import com.evnorix.android.prsi.Config.GameType;
import com.evnorix.android.prsi.GameLayer;
import com.evnorix.android.prsi.MainActivity;
import com.evnorix.android.prsi.PreferencesLayer;
import com.evnorix.android.prsi.R;
import com.evnorix.android.prsi.online.OnlineGameContext;
import com.evnorix.android.prsi.online.domain.CardSimple;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.sound.SoundEngine;

public class AIOpponent {

	public GameLayer gameLayer;
	public Deck deck;
	public Hand myHand;
	public PlayGround playGround;

	public void play() {
		// CCCallFunc looks up doAction by name, so it must stay public with this name. The delay
		// runs as an action on gameLayer.bgr.
		CCSequence s = CCSequence.actions(CCDelayTime.action(0.2f), CCCallFunc.action(this, "doAction"));
		gameLayer.bgr.runAction(s);
	}

	public void doAction() {

		// True when the previous card was an Eso. Only another Eso answers it; otherwise the
		// opponent sits this turn out.
		boolean odlozim = playGround.nextPlayerShouldStay;

		// hasCard ends the search chain once a card is played or drawn; stopujem marks the Eso
		// skip, which is handled after the rearrange.
		boolean hasCard = false;
		boolean stopujem = false;

		// A gameType other than SOLO or ONLINE falls through and nothing happens.
		if(gameLayer.gameType == GameType.SOLO){
			if(odlozim){
				// Plays the first Eso in hand order. If there is none, stopujem is set and the
				// turn is skipped below.
				for (int i = 0; i<myHand.cards.size(); i++) {
					Card action_card = myHand.cards.get(i);
					if(action_card.value == CardValue.ESO){

						//IMPLEMENTATION PLAY CARD
						playGround.color = action_card.color;
						playGround.value = action_card.value;
						playGround.addCard(action_card, true);
						myHand.removeCard(action_card, true);

						if(PreferencesLayer.sharedLayer().soundsOn){
							SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_played_card);
						}
						
						if(myHand.cards.size()>0){
							if(PreferencesLayer.sharedLayer().dabingOn){
								SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_stojis);
							}
						}

						//SET STOP
						hasCard = true;
						break;

					}
				}

				if(!hasCard){
					stopujem = true;
				}
			}
			else{
				// sevenMultiplier counts the cards owed for pending sevens. Playing a seven from
				// hand adds 2 and passes the debt on; for example, 2 owed becomes 4 and the
				// dab_beres4 clip plays.
				if(playGround.sevenMultiplier > 0){
					for (int i = 0; i<myHand.cards.size(); i++) {
						Card action_card = myHand.cards.get(i);
						if(action_card.value == CardValue.NUM7){

							playGround.color = action_card.color;
							playGround.value = action_card.value;
							playGround.addCard(action_card, true);
							myHand.removeCard(action_card, true);

							if(PreferencesLayer.sharedLayer().soundsOn){
								SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_played_card);
							}
							
							playGround.sevenMultiplier += 2;
							
							if(myHand.cards.size()>0){
								if(playGround.sevenMultiplier == 2){
									if(PreferencesLayer.sharedLayer().dabingOn){
										SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_beres2);
									}
								}
								else if(playGround.sevenMultiplier == 4){
									if(PreferencesLayer.sharedLayer().dabingOn){
										SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_beres4);
									}
								}
								else if(playGround.sevenMultiplier == 6){
									if(PreferencesLayer.sharedLayer().dabingOn){
										SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_beres6);
									}
								}
								else if(playGround.sevenMultiplier == 8){
									if(PreferencesLayer.sharedLayer().dabingOn){
										SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_beres8);
									}
								}
							}


							//SET STOP
							hasCard = true;
							break;

						}
					}

					//ANI JEDNA S MOZNYCH
					if(!hasCard){

						if(PreferencesLayer.sharedLayer().dabingOn){
							SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_beru);
						}
						
						// Draws one card per owed card while the deck lasts and clears the debt
						// after the last one. If the deck empties at step i, only i cards were
						// drawn and i is subtracted: with 4 owed and 3 left in the deck, i reaches
						// 3 and 1 stays owed.
						for (int i = 0; i<playGround.sevenMultiplier; i++) {
							if(deck.cards.size() > 0){
								if(PreferencesLayer.sharedLayer().soundsOn){
									SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_took_card);
								}
								Card action_card = deck.getTopCard();

								//ADD CARD ITEM TO HAND
								myHand.addCard(action_card, true);
								deck.removeCard(action_card, true);
								
								if(i == playGround.sevenMultiplier -1){
									playGround.sevenMultiplier = 0;
								}
							}
							else{
								playGround.sevenMultiplier -= i;
								break;
							}
						}
					}

				}
				//normalny priebeh hry
				else{
					//lets find possitive card
					for (int i = 0; i<myHand.cards.size(); i++) {
						Card action_card = myHand.cards.get(i);
						// Matches by value or colour, leaving Svrsek cards out so they are tried
						// only after no plain match is found. Cards are tried in hand order and
						// the first match wins.
						if((action_card.value == playGround.value || action_card.color == playGround.color) && action_card.value != CardValue.SVRSEK){

							//IMPLEMENTATION PLAY CARD
							playGround.color = action_card.color;
							playGround.value = action_card.value;
							
							playGround.addCard(action_card, true);
							myHand.removeCard(action_card, true);

							if(PreferencesLayer.sharedLayer().soundsOn){
								SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_played_card);
							}

							
							
							if(action_card.value == CardValue.NUM7){
								// A fresh seven sets the debt to 2 rather than adding to it, so
								// only the dab_beres2 branch below can match here.
								playGround.sevenMultiplier = 2;
								playGround.canPlaySeven = true;
								
								if(myHand.cards.size()>0){
									if(playGround.sevenMultiplier == 2){
										if(PreferencesLayer.sharedLayer().dabingOn){
											SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_beres2);
										}
									}
									else if(playGround.sevenMultiplier == 4){
										if(PreferencesLayer.sharedLayer().dabingOn){
											SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_beres4);
										}
									}
									else if(playGround.sevenMultiplier == 6){
										if(PreferencesLayer.sharedLayer().dabingOn){
											SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_beres6);
										}
									}
									else if(playGround.sevenMultiplier == 8){
										if(PreferencesLayer.sharedLayer().dabingOn){
											SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_beres8);
										}
									}
								}
							}
							
							if(action_card.value == CardValue.ESO){
								if(myHand.cards.size()>0){
									if(PreferencesLayer.sharedLayer().dabingOn){
										SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_stojis);
									}
								}

								// The next player must answer with an Eso or sit out; in SOLO this
								// is the flag read at the start of doAction.
								playGround.nextPlayerShouldStay = true;
							}

							//SET STOP
							hasCard = true;
							break;
						}
					}

					//we dont have the card so lets find the Svereka
					if(!hasCard){
						for (int i = 0; i<myHand.cards.size(); i++) {
							Card action_card = myHand.cards.get(i);
							if(action_card.value == CardValue.SVRSEK){
								//get color for ms
								CardColor color = CardColor.SRDCE;
								for (int j = 0; j < myHand.cards.size(); j++) {
									Card card = myHand.cards.get(j);
									if(card.value != CardValue.SVRSEK){
										color = card.color;
										break;
									}
								}	

								//IMPLEMENTATION PLAY CARD
								playGround.color = color;
								playGround.value = action_card.value;
								playGround.addCard(action_card, true);
								myHand.removeCard(action_card, true);

								if(PreferencesLayer.sharedLayer().soundsOn){
									SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_played_card);
								}

								
								if(myHand.cards.size()>0){
									if(playGround.color == CardColor.SRDCE){
										if(PreferencesLayer.sharedLayer().dabingOn){
											SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_cervene);
										}
									}

									else if(playGround.color == CardColor.ZELENE){
										if(PreferencesLayer.sharedLayer().dabingOn){
											SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_zelene);
										}
									}

									else if(playGround.color == CardColor.KULOVE){
										if(PreferencesLayer.sharedLayer().dabingOn){
											SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_kule);
										}
									}

									else if(playGround.color == CardColor.ZALUDOVE){
										if(PreferencesLayer.sharedLayer().dabingOn){
											SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_zaludy);
										}
									}


								}
								//SET STOP
								hasCard = true;
								break;

							}
						}
					}

					//if i still doenst have a card ...
					//danger, we need to get new card ...

					if(!hasCard){

						if(PreferencesLayer.sharedLayer().soundsOn){
							SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_took_card);
						}
						
						// A null top card means the deck is empty; gameLayer.playerWon is called
						// in place of the draw.
						Card action_card = deck.getTopCard();

						if(action_card == null){
							gameLayer.playerWon();

						}
						else{
							//ADD CARD ITEM TO HAND
							myHand.addCard(action_card, true);
							deck.removeCard(action_card, false);
						}
					}

				}
			}

			//rearrange current cards
			deck.rearrangeCards(true);
			myHand.rearrangeCards(true);
			playGround.rearrangeCards(true);

			if(stopujem){

				if(PreferencesLayer.sharedLayer().dabingOn){
					SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_stojim);
				}
				
				// Clearing the flag makes the Eso skip apply once. Within SOLO, this is the only
				// path in doAction that calls aiOpponentFinished.
				playGround.nextPlayerShouldStay = false;

				gameLayer.aiOpponentFinished();
			}
		}
		else if (gameLayer.gameType == GameType.ONLINE) {
			OnlineGameContext onlineGameContext = MainActivity.activity.getOnlineGameContext();
			try {
				// isTakeCard means the remote player drew instead of playing, so one card moves
				// from the deck to this hand on this call.
				if( onlineGameContext.isTakeCard()){
					if(PreferencesLayer.sharedLayer().soundsOn){
						SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_took_card);
					}
					myHand.addCard(deck.getTopCard(), true);
					deck.removeCard(deck.getTopCard(), false);
					if (playGround.sevenMultiplier > 0) {
						if (playGround.canPlaySeven) {
							if (PreferencesLayer.sharedLayer().dabingOn) {
								SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_beru);
							}
						}
						// Each drawn card pays off one owed card. canPlaySeven is cleared so
						// dab_beru sounds only for the first draw against a seven. While debt
						// remains, the method returns before startTurn, the rearrange and
						// isLastCard; for example, 4 owed drops to 3 and returns.
						playGround.sevenMultiplier--;
						playGround.canPlaySeven = false;
						onlineGameContext.setTakeCard(false);
						if (playGround.sevenMultiplier > 0) {
							return;
						}
					}
				} else{
					// Throws when the reported card is not in this hand. The catch below prints
					// the trace, and nothing after the throw runs.
					Card action_card = getCardFromCardSimple(onlineGameContext.getPlayedCard());

					if (PreferencesLayer.sharedLayer().soundsOn) {
						SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_played_card);
					}
					if (action_card.value != CardValue.SVRSEK) {
						playGround.color = action_card.color;
						playGround.value = action_card.value;
						playGround.addCard(action_card, true);
						myHand.removeCard(action_card, true);
						if (playGround.value == CardValue.ESO) {
							if (myHand.cards.size() > 0 && PreferencesLayer.sharedLayer().dabingOn) {
								SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_stojis);
							}
							playGround.nextPlayerShouldStay = true;
						}
						else 
							if (playGround.value == CardValue.NUM7) {
							// Unlike SOLO, a seven here adds 2 to any existing debt: 0 becomes 2,
							// and 2 becomes 4.
							playGround.sevenMultiplier+=2;
							if (myHand.cards.size() > 0) {
								if (playGround.sevenMultiplier == 2) {
									if (PreferencesLayer.sharedLayer().dabingOn) {
										SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_beres2);
									}
								} else if (playGround.sevenMultiplier == 4) {
									if (PreferencesLayer.sharedLayer().dabingOn) {
										SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_beres4);
									}
								} else if (playGround.sevenMultiplier == 6) {
									if (PreferencesLayer.sharedLayer().dabingOn) {
										SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_beres6);
									}
								} else if (playGround.sevenMultiplier == 8) {
									if (PreferencesLayer.sharedLayer().dabingOn) {
										SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.dab_beres8);
									}
								}
							}
							playGround.canPlaySeven = true;
						}
					}else{
						// A Svrsek sets the value; its colour comes by ChooseSuit, and returning
						// skips startTurn and the rearrange below.
						playGround.value = action_card.value;
						playGround.addCard(action_card, true);
						myHand.removeCard(action_card, true);
						isLastCard();
						return;
					}
				}
				// Reached after any non-Svrsek play, or after a draw that leaves no debt.
				gameLayer.timerLabel.startTurn(false, 0);
				deck.rearrangeCards(true);
				myHand.rearrangeCards(true);
				playGround.rearrangeCards(true);
				isLastCard();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void takeRest(){
		// Draws every owed card and then sets sevenMultiplier to 0. If the deck runs short, the
		// player wins the round once.
		for (int i = 0; i < playGround.sevenMultiplier; i++) {
			Card action_card = deck.getTopCard();

			if(action_card != null){
				//ADD CARD ITEM TO HAND
				myHand.addCard(action_card, true);
				deck.removeCard(action_card, false);
			}
			else{
				gameLayer.playerWon();
				break;
			}
		}

		playGround.sevenMultiplier = 0;

		deck.rearrangeCards(true);
		myHand.rearrangeCards(true);
		playGround.rearrangeCards(true);
	}

	/**
	 * Returns the hand's own Card object with the same value and colour as the network card, so
	 * that exact object is moved to the playground. It throws when no card matches.
	 */
	public Card getCardFromCardSimple(CardSimple cardSimple)  throws Exception{
		for (int i = 0; i < myHand.cards.size(); i++) {
			if (cardSimple.intToCardValue() == myHand.cards.get(i).value && cardSimple.intToCardColor() == myHand.cards.get(i).color) {
				return myHand.cards.get(i);
			}
		}
		throw new Exception("no such a card");
	}

	/**
	 * Schedules playerLost when the hand is empty, otherwise ends the opponent's turn
	 * unless a Svrsek lies on top and no card is being taken.
	 */

	public void isLastCard(){
		// playerLost is called by name after 0.6 seconds on the background node; the top card is
		// read only when the hand is not empty.
		if(myHand.cards.size() == 0){
			CCSequence s = CCSequence.actions(CCDelayTime.action(0.6f), CCCallFunc.action(gameLayer, "playerLost"));
			gameLayer.bgr.runAction(s);
		}
		else if (playGround.getTopCard().value == CardValue.SVRSEK && 
				!MainActivity.activity.getOnlineGameContext().isTakeCard()) {

			// a played Svrsek does not end the turn here
		}
		else{
			gameLayer.aiOpponentFinished();
		}		
	}
}
