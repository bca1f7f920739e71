package com.evnorix.android.prsi.online;

import android.util.Log;

import com.evnorix.android.prsi.CommonTools;
import com.evnorix.android.prsi.Config.CardColor;
import com.evnorix.android.prsi.Config.CardValue;
import com.evnorix.android.prsi.online.domain.CardSimple;

import java.util.concurrent.CountDownLatch;

/**
 * Encapsulates state information for one game instance.
 * 
 */
public class OnlineGameContext {

  /**
   * Fields here are read and written from both the network thread and the UI thread, so getters
   * and setters lock on this instance.
   */
  private static final String LOG_TAG = OnlineGameContext.class.getName();

  private boolean isHost;

  private String opponentName;

  /**
   * Parallel to cardColor: index i of both arrays describes the same card, as filled by
   * StartGameCommand.
   */
  private CardValue[] cardValue;

  private CardColor[] cardColor;

  private CardSimple playedCard;

  /**
   * True when the opponent took a card instead of playing one; PlayCardCommand resets it to false.
   */
  private boolean takeCard;

  /**
   * Null when no shuffle is pending; a fresh count-1 latch is used for each shuffle.
   */
  private CountDownLatch shuffleLatch;

  /**
   * @return the isHost
   */
  public synchronized boolean isHost() {
    return isHost;
  }

  /**
   * @param isHost the isHost to set
   */
  public synchronized void setHost(boolean isHost) {
    this.isHost = isHost;
  }

  /**
   * @return the opponentName
   */
  public synchronized String getOpponentName() {
    return opponentName;
  }

  /**
   * @param opponentName the opponentName to set
   */
  public synchronized void setOpponentName(String opponentName) {
    this.opponentName = opponentName;
  }

  /**
   * @param cardValue the cardValue to set
   */
  public synchronized void setCardValue(CardValue[] cardValue) {
    this.cardValue = cardValue;
  }

  /**
   * @param cardColor the cardColor to set
   */
  public synchronized void setCardColor(CardColor[] cardColor) {
    this.cardColor = cardColor;
  }

  /**
   * @return the cardValue
   */
  public synchronized CardValue[] getCardValue() {
    return cardValue;
  }

  /**
   * @return the cardColor
   */
  public synchronized CardColor[] getCardColor() {
    return cardColor;
  }

  /**
   * @return the playedCard
   */
  public synchronized CardSimple getPlayedCard() {
    return playedCard;
  }

  /**
   * @param playedCard the playedCard to set
   */
  public synchronized void setPlayedCard(CardSimple playedCard) {
    this.playedCard = playedCard;
  }

  /**
   * @return the takeCard
   */
  public synchronized boolean isTakeCard() {
    return takeCard;
  }

  /**
   * @param takeCard the takeCard to set
   */
  public synchronized void setTakeCard(boolean takeCard) {
    this.takeCard = takeCard;
  }

  /**
   * Creates the latch that waitToShuffleReady blocks on until shuffleReady is called.
   */
  public synchronized void setShuffleLatch() {
    // A count of 1 means a single shuffleReady call releases every waiting thread.
    shuffleLatch = new CountDownLatch(1);
    Log.i(LOG_TAG, "setting shuffle latch: " + shuffleLatch);
  }

  /**
   * To be called on network thread, to wait for the shuffle command to complete.
   */
  public void waitToShuffleReady() {
    CommonTools.ensureNotMainThread();
    // Read once under the lock: shuffleReady may clear the field meanwhile.
    CountDownLatch latch;
    synchronized (this) {
      latch = shuffleLatch;
    }
    Log.i(LOG_TAG, "waiting for shuffle ready: " + latch);
    // With no latch set, returns at once instead of blocking. An interrupt also ends the wait.
    if (latch != null) {
      try {
        latch.await();
      } catch (InterruptedException e) {
        // continue
      }
    }
  }

  /**
   * To be called from UI thread, when shuffle is completed.
   */
  public synchronized void shuffleReady() {
    CommonTools.ensureMainThread();
    Log.i(LOG_TAG, "awake shuffle thread: " + shuffleLatch);
    if (shuffleLatch != null) {
      shuffleLatch.countDown();
      // Cleared so a second shuffleReady does nothing and later waits return at once until a new
      // latch is set.
      shuffleLatch = null;
    }
  }

}
