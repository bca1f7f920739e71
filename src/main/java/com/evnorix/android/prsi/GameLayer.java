/*
 * Runs the card table for one round after another in three modes: solo against AIOpponent, two
 * players sharing one device (hotseat), or an online match that exchanges OnlineClient messages.
 * The field currentGameState drives play. Touch handlers move cards and set states, and animation
 * callbacks (actionDone, lastCardAddedToDeck, deckShuffled, lastCardAddedToPlayGround) read that
 * state to choose the next step. A round runs from startNewGame (gather, shuffle) through dealing
 * in actionDone and gameReady's starter card, then turns until a hand empties, when
 * showFinishAlert scores and may schedule the next round. Solo tables are buffered into dict and
 * index lists and written to five private files with a checksum, which restoreGameState and
 * getHighScore recompute before trusting.
 */
package com.evnorix.android.prsi;

import static org.cocos2d.types.CGPoint.ccp;

import android.content.Context;
import android.view.MotionEvent;

import com.evnorix.android.prsi.Config.CardColor;
import com.evnorix.android.prsi.Config.CardSource;
import com.evnorix.android.prsi.Config.CardValue;
import com.evnorix.android.prsi.Config.GameState;
import com.evnorix.android.prsi.Config.GameType;
import com.evnorix.android.prsi.Config.Token;
import com.evnorix.android.prsi.game.AIOpponent;
import com.evnorix.android.prsi.game.Card;
import com.evnorix.android.prsi.game.ColorLayer;
import com.evnorix.android.prsi.game.Deck;
import com.evnorix.android.prsi.game.Hand;
import com.evnorix.android.prsi.game.MoneyLabel;
import com.evnorix.android.prsi.game.PlayGround;
import com.evnorix.android.prsi.game.TimerLabel;
import com.evnorix.android.prsi.game.TokenManager;
import com.evnorix.android.prsi.game.WinScreenLayer;
import com.evnorix.android.prsi.online.OnlineClient;
import com.evnorix.android.prsi.online.OnlineGameContext;
import com.evnorix.android.prsi.online.domain.CardSimple;
import com.evnorix.android.prsi.online.message.ChooseSuitMessage;
import com.evnorix.android.prsi.online.message.ConnectionStateMessage;
import com.evnorix.android.prsi.online.message.GameReadyMessage;
import com.evnorix.android.prsi.online.message.PlayCardMessage;
import com.evnorix.android.prsi.online.message.SkipTurnMessage;
import com.evnorix.android.prsi.online.message.TakeCardMessage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

/**
 * The scene's main layer: it owns every card node, the hands, deck and play ground, and reacts to
 * touches registered in init.
 */
public class GameLayer extends CCLayer {

    /**
     * Sprites and name labels created in initSprites and repositioned or hidden by each prepare
     * method; nameShadow and oppNameShadow are gray copies drawn one layer below their labels.
     */
    public CCSprite menuSprite;
    public CCSprite bgr;
    public CCSpriteSheet cardSpriteSheet;
    public CCSprite walletSprite;
    public CCLabel nameLabel;
    public CCLabel oppNameLabel;
    public CCLabel nameShadow;
    public CCLabel oppNameShadow;

    /**
     * Starting money of each online player.
     */
    public int onlinePlayerMoney = 50;
    /**
     * Copied into opponentMoney by prepareOnlineGame; like onlinePlayerMoney it only seeds the
     * labels, since online results never change the amounts.
     */
    public int onlineOpponentMoney = 50;

    /**
     * Holds every card object once, built in initSprites with card.index equal to its position, so
     * allCards.get(index) turns a saved index back into the same card.
     */
    public List<Card> allCards;
    /**
     * Card indices of the player hand, opponent hand, deck and play ground, filled by
     * bufferGameState and written by saveGameState; empty until the first buffer.
     */
    public List<Integer> plrhand;
    public List<Integer> opphand;
    public List<Integer> deckc;
    public List<Integer> pg;
    /**
     * Solo snapshot values under the keys money, moneytop, multiplier, stop and color, plus check,
     * which saveGameState adds just before writing.
     */
    public Map<String, Integer> dict;

    /**
     * Counts cards dealt during the GIVING_CARDS phase; deckShuffled resets it to 0 and deals the
     * first card itself, and actionDone counts the rest.
     */
    protected int cardsSentToPlayer;

    /**
     * Bottom hand belongs to this device's player; top hand is the AI in solo, the second person
     * in hotseat, and the remote player online.
     */
    public Hand playerHand;
    public Hand opponentHand;

    public PlayGround playGround;

    public AIOpponent aiOpponent;

    public TokenManager tokenManager;
    public ColorLayer colorLayer;
    public WinScreenLayer winScreenLayer;

    // stuff buffered for solo for restoring / resuming game
    public int playerMoney;

    /**
     * Best solo money reached. A value of 0 makes getHighScore read it from the save file, so a
     * real best of 0 causes a file read on each call.
     */
    public int moneyTop;

    /**
     * Builds the table once; prepareGame must run before play to pick a mode and deal.
     */
    public GameLayer() {
        init();
    }

    /**
     * Field setup must come before initSprites, which adds token sprites to tokenManager and reads
     * playerMoney, so the order of these steps matters.
     */
    private void init() {
        plrStartsRound = false;
        selectedCard = null;

        opponentMoney = 0;
        cardsSentToPlayer = 0;
        moneyTop = 0;
        gameType = GameType.SOLO;

        allCards = new ArrayList<Card>();
        dict = new HashMap<String, Integer>();
        plrhand = new ArrayList<Integer>();
        opphand = new ArrayList<Integer>();
        deckc = new ArrayList<Integer>();
        pg = new ArrayList<Integer>();

        // init our player's cards
        playerHand = new Hand();
        // Each component keeps a back reference to this layer so its animations can report to the
        // callbacks below.
        playerHand.gameLayer = this;
        playerHand.position = ccp(190, 15);
        playerHand.zValue = 250;

        // init opponent's cards
        opponentHand = new Hand();
        opponentHand.opponents = true;
        opponentHand.gameLayer = this;
        opponentHand.position = ccp(190, 350);
        opponentHand.flipped = true;
        opponentHand.zValue = 200;

        // init deck
        deck = new Deck();
        // Coordinates throughout are in the fixed 480 by 320 layout space that the touch handlers
        // convert screen points into.
        deck.position = ccp(260, 180);
        deck.gameLayer = this;
        deck.zValue = 100;

        // init play ground :)
        playGround = new PlayGround();
        playGround.position = ccp(80, 180);
        playGround.gameLayer = this;
        playGround.zValue = 150;

        // init our opponent
        aiOpponent = new AIOpponent();
        // The AI works directly on the shared deck, top hand and play ground, so its moves change
        // the same objects this layer reads.
        aiOpponent.deck = deck;
        aiOpponent.myHand = opponentHand;
        aiOpponent.playGround = playGround;
        aiOpponent.gameLayer = this;

        // token manager
        tokenManager = new TokenManager();
        // Centre of the token shown beside the play ground; every prepare method sets it back to
        // this point.
        tokenManager.position = ccp(165, 173);

        playerMoney = 0;

        initSprites();

        // Registers this layer for targeted touches at priority 0 with swallowing on, so a touch
        // it claims in ccTouchesBegan is not passed on.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
    }

    /**
     * Empties all four card holders, hides the win screen and the token, then sets up the chosen
     * mode; any other GameType leaves the table empty.
     */
    public void prepareGame(GameType gametype) throws IOException {
        cleanTable();

        // Resets the win screen orientation that a hotseat round may have changed.
        winScreenLayer.flip(true);
        winScreenLayer.setVisible(false);

        tokenManager.showTokenId(Token.NONE, false);

        if (gametype == GameType.ONLINE) {
            prepareOnlineGame();
        } else if (gametype == GameType.SOLO) {
            prepareSoloGame();
        } else if (gametype == GameType.HOTSEAT) {
            prepareHotSeatGame();
        }

    }

    /**
     * Lays out the solo table with the opponent's money and all names hidden, then either resumes
     * the saved game or starts a fresh one.
     */
    private void prepareSoloGame() {
        gameType = GameType.SOLO;
        walletSprite.setVisible(true);
        menuSprite.setPosition(415, 240);
        opponentHand.position = ccp(190, 350);
        opponentHand.flipped = true;
        playerHand.flipped = false;
        opponentHand.hotseat = false;
        tokenManager.position = ccp(165, 173);
        colorLayer.flip(true);
        moneyLabel.amountLabel.setPosition(moneyLabel.amountLabel.getPosition().x,57);
        moneyLabel.amountShadow.setPosition(moneyLabel.amountShadow.getPosition().x,55);
        oppMoneyLabel.amountLabel.setVisible(false);
        oppMoneyLabel.amountShadow.setVisible(false);

        nameLabel.setVisible(false);
        nameShadow.setVisible(false);
        oppNameLabel.setVisible(false);
        oppNameShadow.setVisible(false);

        moneyLabel.amountLabel.setRotation(0);
        moneyLabel.amountShadow.setRotation(0);

        oppMoneyLabel.amountLabel.setRotation(0);
        oppMoneyLabel.amountShadow.setRotation(0);

        playGround.position = ccp(80, 180);
        currentGameState = GameState.PLAYER_TURN;

        // let's restore game state if we have some
        // returns 1 if we could restore, 0 otherwise
        int couldRestore = restoreGameState();
        // A restored table skips dealing. The token is redrawn for the player's side from the
        // restored stay, seven or color values, and the play ground goes to z 50, the same value
        // gameReady uses.
        if (couldRestore == 1) {
            moneyLabel.setAmount(playerMoney);
            tokenManager.hide();
            showToken(false);
            playGround.zValue = 50;
            currentGameState = GameState.PLAYER_TURN;
        } else {
            // A fresh solo game starts at 0 money; earnings only come from showFinishAlert.
            playerMoney = 0;
            startNewGame();
        }

    }

    /**
     * Two people share the device: both start with 50, both hands are face down until touched, and
     * the bottom player starts the first round. After that, showFinishAlert gives the start to the
     * loser of each round.
     */
    private void prepareHotSeatGame() {
        plrStartsRound = true;
        playerMoney = 50;
        opponentMoney = 50;
        oppMoneyLabel.setAmount(opponentMoney);
        moneyLabel.setAmount(playerMoney);
        walletSprite.setVisible(false);

        menuSprite.setPosition(415, 160);
        moneyLabel.amountLabel.setPosition(moneyLabel.amountLabel.getPosition().x,37);
        moneyLabel.amountShadow.setPosition(moneyLabel.amountShadow.getPosition().x,35);
        oppMoneyLabel.amountLabel.setPosition(oppMoneyLabel.amountLabel
                .getPosition().x, 275);
        oppMoneyLabel.amountShadow.setPosition(
                oppMoneyLabel.amountShadow.getPosition().x, 273);
        oppMoneyLabel.amountLabel.setVisible(true);
        oppMoneyLabel.amountShadow.setVisible(true);
        moneyLabel.amountLabel.setRotation(0);
        moneyLabel.amountShadow.setRotation(0);
        oppMoneyLabel.amountLabel.setRotation(0);
        oppMoneyLabel.amountShadow.setRotation(0);
        nameLabel.setVisible(false);
        nameShadow.setVisible(false);
        oppNameLabel.setVisible(false);
        oppNameShadow.setVisible(false);

        colorLayer.flip(true);
        gameType = GameType.HOTSEAT;
        opponentHand.position = ccp(190, 330);
        opponentHand.flipped = true;
        opponentHand.hotseat = true;
        playerHand.flipped = true;
        playGround.position = ccp(80, 170);
        deck.position = ccp(260, 170);
        tokenManager.position = ccp(165, 173);

        startNewGame();

    }

    /**
     * Sets up an online match from the shared OnlineGameContext: the host starts, the money labels
     * show the configured amounts, and both names are shown. inPlay stays false until deckShuffled
     * starts dealing.
     */
    private void prepareOnlineGame() {
        OnlineGameContext onlineGameContext = MainActivity.activity
                .getOnlineGameContext();
        inPlay = false;
        gameType = GameType.ONLINE;
        plrStartsRound = onlineGameContext.isHost();
        timerLabel.timeLabel.setVisible(false);
        timerLabel.timeShadow.setVisible(false);

        menuSprite.setPosition(415, 160);
        walletSprite.setVisible(false);
        playerMoney = onlinePlayerMoney;
        opponentMoney = onlineOpponentMoney;

        oppMoneyLabel.setAmount(opponentMoney);
        moneyLabel.setAmount(playerMoney);

        moneyLabel.amountLabel.setPosition(moneyLabel.amountLabel.getPosition().x,57);
        moneyLabel.amountShadow.setPosition(moneyLabel.amountShadow.getPosition().x,55);
        oppMoneyLabel.amountLabel.setPosition(oppMoneyLabel.amountLabel
                .getPosition().x, 269);
        oppMoneyLabel.amountShadow.setPosition(
                oppMoneyLabel.amountShadow.getPosition().x, 267);
        oppMoneyLabel.amountLabel.setVisible(true);
        oppMoneyLabel.amountShadow.setVisible(true);
        moneyLabel.amountLabel.setRotation(0);
        moneyLabel.amountShadow.setRotation(0);
        oppMoneyLabel.amountLabel.setRotation(0);
        oppMoneyLabel.amountShadow.setRotation(0);

        // name labels
        nameLabel.setString(OnlineGameLayer.onlineName);
        nameShadow.setString(OnlineGameLayer.onlineName);
        nameShadow.setColor(ccColor3B.ccc3(60, 60, 60));
        String oppName = onlineGameContext.getOpponentName();
        oppNameLabel.setString(oppName);
        oppNameShadow.setString(oppName);
        oppNameShadow.setColor(ccColor3B.ccc3(60, 60, 60));
        nameLabel.setVisible(true);
        nameShadow.setVisible(true);
        oppNameLabel.setVisible(true);
        oppNameShadow.setVisible(true);

        // Online the opponent's hand is shown face down and the bottom hand face up; the color
        // chooser stays hidden until a SVRSEK lands.
        colorLayer.setVisible(false);
        opponentHand.position = ccp(190, 350);
        opponentHand.flipped = true;
        opponentHand.hotseat = false;
        playerHand.flipped = false;
        playGround.position = ccp(80, 170);
        deck.position = ccp(260, 170);
        tokenManager.position = ccp(165, 173);

        startNewGame();

    }

    /**
     * Loads moneytop lazily and only when the save passes the same checksum that saveGameState
     * writes; a mismatch, a missing file or key, or a bad cast leaves moneyTop unchanged, with the
     * exception printed.
     */
    public int getHighScore() {
        if (moneyTop == 0) {
            // lets load this here!
            String filePath = "save.dat";
            // All five files must be present. The whole table is read here only so that the
            // checksum can be recomputed over it.
            String plrHandFilePath = "plrhand.dat";
            String oppHandFilePath = "opphand.dat";
            String deckFilePath = "deck.dat";
            String pgFilePath = "pg.dat";

            try {
                ObjectInputStream oii = new ObjectInputStream(
                        MainActivity.activity.openFileInput(filePath));
                Map<String, Integer> rdict = (Map<String, Integer>) oii
                        .readObject();
                oii.close();
                oii = new ObjectInputStream(
                        MainActivity.activity.openFileInput(plrHandFilePath));
                List<Integer> rplrhand = (List<Integer>) oii.readObject();
                oii.close();

                oii = new ObjectInputStream(
                        MainActivity.activity.openFileInput(oppHandFilePath));
                List<Integer> ropphand = (List<Integer>) oii.readObject();
                oii.close();

                oii = new ObjectInputStream(
                        MainActivity.activity.openFileInput(deckFilePath));
                List<Integer> rdeckc = (List<Integer>) oii.readObject();
                oii.close();

                oii = new ObjectInputStream(
                        MainActivity.activity.openFileInput(pgFilePath));
                List<Integer> rpg = (List<Integer>) oii.readObject();
                oii.close();

                // checksum - start
                int csum = 0;
                // List entries are weighted 2, 3, 4 and 5 by which list holds them; for example a
                // player hand [1, 2] with the other lists empty gives csum 2*1 + 2*2 = 6.
                for (Integer a : rplrhand)
                    csum += 2 * a;
                for (Integer b : ropphand)
                    csum += 3 * b;
                for (Integer c : rdeckc)
                    csum += 4 * c;
                for (Integer d : rpg)
                    csum += 5 * d;
                // With money, multiplier, moneytop and color all 0, this is 5*47 + 18*26 + 11*28 +
                // 28*19 = 1543; doubling and adding 128259 gives 131345, and csum 6 adds 186 for
                // 131531. int overflow wraps the same way when writing and reading, so matching
                // still works.
                int check = (rdict.get("money") + 5) * 47
                        + (rdict.get("multiplier") + 18) * 26
                        + (rdict.get("moneytop") + 11) * 28
                        + (rdict.get("color") + 28) * 19;
                check = check * 2 + 128259 + csum * 31;
                int savedCheck = rdict.get("check");
                if (check == savedCheck) {
                    moneyTop = rdict.get("moneytop");
                }
                // checksum - end

            } catch (Exception de) {
                de.printStackTrace();
            }
        }
        return moneyTop;
    }

    /**
     * Writes the last buffered solo snapshot, not the live table. plrhand is filled only by
     * bufferGameState, which also fills dict, so a non-empty plrhand guarantees the dict keys
     * unboxed below exist.
     */
    public void saveGameState() {

        // lets save this here!
        if (plrhand.size() > 0 && gameType == GameType.SOLO) {

            String filePath = "save.dat";
            String plrHandFilePath = "plrhand.dat";
            String oppHandFilePath = "opphand.dat";
            String deckFilePath = "deck.dat";
            String pgFilePath = "pg.dat";

            // checksum - start
            int csum = 0;
            // Same formula as getHighScore and restoreGameState. Only money, multiplier, moneytop,
            // color and the four index lists enter it; the stop entry does not.
            for (Integer a : plrhand)
                csum += 2 * a;
            for (Integer b : opphand)
                csum += 3 * b;
            for (Integer c : deckc)
                csum += 4 * c;
            for (Integer d : pg)
                csum += 5 * d;
            int check = (dict.get("money") + 5) * 47
                    + (dict.get("multiplier") + 18) * 26
                    + (dict.get("moneytop") + 11) * 28
                    + (dict.get("color") + 28) * 19;
            check = check * 2 + 128259 + csum * 31;
            dict.put("check", check);
            // checksum - end

            try {
                // Each file has its own try, so one failed write does not stop the others.
                // MODE_PRIVATE keeps the files in this app's private storage and replaces any
                // earlier content.
                ObjectOutputStream oos = new ObjectOutputStream(
                        MainActivity.activity.openFileOutput(filePath,
                                Context.MODE_PRIVATE));
                oos.writeObject(dict);
                oos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ObjectOutputStream oos = new ObjectOutputStream(
                        MainActivity.activity.openFileOutput(plrHandFilePath,
                                Context.MODE_PRIVATE));
                oos.writeObject(plrhand);
                oos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ObjectOutputStream oos = new ObjectOutputStream(
                        MainActivity.activity.openFileOutput(oppHandFilePath,
                                Context.MODE_PRIVATE));
                oos.writeObject(opphand);
                oos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ObjectOutputStream oos = new ObjectOutputStream(
                        MainActivity.activity.openFileOutput(deckFilePath,
                                Context.MODE_PRIVATE));
                oos.writeObject(deckc);
                oos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ObjectOutputStream oos = new ObjectOutputStream(
                        MainActivity.activity.openFileOutput(pgFilePath,
                                Context.MODE_PRIVATE));
                oos.writeObject(pg);
                oos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * interval actions
     *
     * @throws IOException
     */
    public void actionDone() throws InterruptedException, IOException {

        // Both dealing states continue the deal; GIVING_CARDS_GAME_READY_RECEIVED means the other
        // device's ready signal arrived while cards were still being dealt.
        if ((currentGameState == GameState.GIVING_CARDS)
                || (currentGameState == GameState.GIVING_CARDS_GAME_READY_RECEIVED)) {

            // deal cards alternately to both hands
            cardsSentToPlayer++;

            // deckShuffled deals card one with the counter at 0. Here counters 1, 3, 5 and 7 go to
            // the top hand and 2, 4 and 6 to the bottom hand, and counter 8 ends the deal, leaving
            // four cards in each hand.
            int cards_to_get = 8;

            if (cardsSentToPlayer < cards_to_get) {
                if (cardsSentToPlayer % 2 == 1) {
                    // give AI opponent card
                    if (PreferencesLayer.sharedLayer().soundsOn) {
                        // When online and this side does not start, each target is swapped, so the
                        // top hand receives the even-numbered cards instead of the odd ones.
                        SoundEngine.sharedEngine().playEffect(
                                MainActivity.activity, R.raw.snd_took_card);
                    }
                    if (gameType == GameType.ONLINE && !plrStartsRound) {
                        playerHand.addCard(deck.getTopCard(), true);
                    } else {
                        opponentHand.addCard(deck.getTopCard(), true);

                    }
                    deck.removeCard(deck.getTopCard(), false);
                } else { // give player card
                    if (PreferencesLayer.sharedLayer().soundsOn) {
                        SoundEngine.sharedEngine().playEffect(
                                MainActivity.activity, R.raw.snd_took_card);
                    }
                    if (gameType == GameType.ONLINE && !plrStartsRound) {
                        opponentHand.addCard(deck.getTopCard(), true);
                    } else {
                        playerHand.addCard(deck.getTopCard(), true);
                    }

                    deck.removeCard(deck.getTopCard(), false);
                }
            } else { // done, put card to playGround
                // The deal is over; the counter is cleared for the next round before the starter
                // card is flipped.
                cardsSentToPlayer = 0;
                if (gameType == GameType.ONLINE) // we need to let other
                // player know we are ready...
                {
                    // Online, the starter card waits for both sides: a side that finishes first
                    // waits in WAITING_FOR_GAME_READY, and one that already had the remote signal
                    // goes straight to gameReady.
                    GameReadyMessage message = new GameReadyMessage();
                    MainActivity.activity.getOnlineClient()
                            .sendMessage(message);
                    if (currentGameState == GameState.GIVING_CARDS) {
                        currentGameState = GameState.WAITING_FOR_GAME_READY;
                    }
                }
                if ((gameType != GameType.ONLINE)
                        || (currentGameState == GameState.GIVING_CARDS_GAME_READY_RECEIVED)) {
                    gameReady();
                }
            }

        } else if (currentGameState == GameState.TOOK_CARD
                && selectedCardSource == CardSource.DECK) { // player takes card
            // from deck

            if (playGround.sevenMultiplier > 0) {
                // While a seven penalty is open the player may keep drawing, since deck drags are
                // accepted only in PLAYER_TURN; this resets the state that the draw set to
                // TOOK_CARD.
                currentGameState = GameState.PLAYER_TURN;
            }

            // check if we can put down multiplier
            if ((playGround.value == CardValue.NUM7)
                    && (playGround.sevenMultiplier > 0)) {
                // Each drawn penalty card lowers the count by one, and answering with a seven is
                // closed once drawing has begun. For example a count of 4 takes four draws, after
                // which the turn passes.
                playGround.sevenMultiplier -= 1;
                playGround.canPlaySeven = false;
                if (playGround.sevenMultiplier == 0) {
                    if (deck.cards.size() == 0) {
                        // When the last penalty card empties the deck, the turn is handed over by
                        // deckShuffled after the reshuffle, not here.
                        currentGameState = GameState.PLAYER_WIPED_DECK;
                        reshuffleDeck();
                    } else {
                        showToken(true);
                        currentGameState = GameState.AI_TURN;
                        if (gameType == GameType.SOLO)
                            aiOpponent.play();
                        if (gameType == GameType.HOTSEAT)
                            playerHand.flip(false);
                    }
                } else {
                    if (deck.cards.size() == 0) {
                        // The deck ran out while penalty cards are still owed, so deckShuffled
                        // returns the player to PLAYER_TURN to finish drawing.
                        currentGameState = GameState.PLAYER_WIPED_DECK_NEED_MORE;
                        reshuffleDeck();
                    }
                }
            } else {
                // An ordinary single draw ends the player's turn; the token is redrawn for the
                // opponent's side.
                showToken(true);
                if (deck.cards.size() == 0) {
                    currentGameState = GameState.PLAYER_WIPED_DECK;
                    reshuffleDeck();
                }

                // reshuffleDeck sets OUT_OF_CARDS when the play ground had nothing to give back
                // and a new game is already scheduled. In that case the turn must not be handed
                // over. In solo, a started reshuffle hands it over in deckShuffled.
                if (currentGameState != GameState.OUT_OF_CARDS && !(gameType == GameType.SOLO
                        && currentGameState == GameState.PLAYER_WIPED_DECK)) {
                    // Solo starts the AI at once, hotseat hides the bottom hand for the hand-over,
                    // and online just waits for the remote move.
                    currentGameState = GameState.AI_TURN;
                    if (gameType == GameType.SOLO)
                        aiOpponent.play();
                    if (gameType == GameType.HOTSEAT)
                        playerHand.flip(false);
                }

            }

        } else if ((gameType == GameType.HOTSEAT)
                && (currentGameState == GameState.TOOK_2CARD)
                && (selectedCardSource == CardSource.DECK)) {

            if (playGround.sevenMultiplier > 0) {
                currentGameState = GameState.AI_TURN;
            }

            // check if we can put down multiplier
            if ((playGround.value == CardValue.NUM7)
                    && (playGround.sevenMultiplier > 0)) {
                // Hotseat mirror of the penalty handling above for the top player, whose turn is
                // kept in AI_TURN and ended through aiOpponentFinished.
                playGround.sevenMultiplier -= 1;
                playGround.canPlaySeven = false; // turn off
                if (playGround.sevenMultiplier == 0) {
                    if (deck.cards.size() == 0) {
                        currentGameState = GameState.AI_WIPED_DECK;
                        reshuffleDeck();
                    } else {
                        showToken(true);
                        aiOpponentFinished();
                    }
                } else {
                    if (deck.cards.size() == 0) {
                        currentGameState = GameState.AI_WIPED_DECK_NEED_MORE;
                        reshuffleDeck();
                    }
                }
            } else {
                showToken(false);
                if (deck.cards.size() == 0) {
                    currentGameState = GameState.AI_WIPED_DECK;
                    reshuffleDeck();
                }
                aiOpponentFinished();

            }

        } else if ((gameType == GameType.SOLO)
                && (currentGameState == GameState.AI_TURN)) {
            // The AI's drawn card has landed. An empty deck is refilled first, and the state
            // chosen here tells deckShuffled whether the AI still owes penalty cards.
            if (deck.cards.size() == 0) { // aiOpponent wipes the deck
                if (playGround.sevenMultiplier > 0) {
                    currentGameState = GameState.AI_WIPED_DECK_NEED_MORE;
                } else {
                    currentGameState = GameState.AI_WIPED_DECK;
                }
                reshuffleDeck();
            } else {
                aiOpponentFinished();
            }

        }

    }

    /**
     * Turns the deck's top card face up as the starter, records its color and value, and picks who
     * moves first. The card's own effect is not applied, since startNewGame cleared the stay flag
     * and the seven count.
     */
    public void gameReady() {

        currentGameState = GameState.PLAYER_TURN;

        // Color and value are copied before the card moves, because deck.getTopCard() returns a
        // different card after removeCard.
        playGround.color = deck.getTopCard().color;
        playGround.value = deck.getTopCard().value;
        if (PreferencesLayer.sharedLayer().soundsOn)
            SoundEngine.sharedEngine().playEffect(MainActivity.activity,
                    R.raw.snd_took_card);
        playGround.addCard(deck.getTopCard(), true);
        deck.removeCard(deck.getTopCard(), false);
        playGround.zValue = 50;

        // Hotseat with the top player starting waits in AI_TO_GET_LAST_CARD, which
        // lastCardAddedToPlayGround changes to AI_TURN once the starter animation has landed.
        if ((gameType == GameType.HOTSEAT) && (!plrStartsRound)) { // aiOpponent
            // starts
            // !!
            currentGameState = GameState.AI_TO_GET_LAST_CARD;
            showToken(true);
        } else if ((gameType == GameType.ONLINE) && (plrStartsRound)) {
            timerLabel.startTurn(false, 0);
            showToken(false);
        } else if ((gameType == GameType.ONLINE) && (!plrStartsRound)) {
            timerLabel.startTurn(true, 500);
            showToken(true);
            currentGameState = GameState.AI_TURN;

        } else { // player starts!
            showToken(false);
        }

        // save the game
        if (gameType == GameType.SOLO) {
            // The first solo snapshot is taken as soon as the table is dealt, so leaving before
            // any move can still be saved.
            bufferGameState();
        }

    }

    /**
     * Runs after the deck has been shuffled and picks the follow-up from the state set earlier:
     * start dealing, or resume whichever turn emptied the deck.
     */
    public void deckShuffled() {
        // Only a shuffle that came from lastCardAddedToDeck starts a deal; shuffles from
        // reshuffleDeck arrive with one of the WIPED_DECK states instead.
        if (currentGameState == GameState.SHUFFLING_DECK) { // adding card to
            // deck finished,
            // now shuffle & give
            // cards
            cardsSentToPlayer = 0;
            // Deals card number one here; actionDone deals the rest as each card animation
            // finishes.
            currentGameState = GameState.GIVING_CARDS;
            if (PreferencesLayer.sharedLayer().soundsOn) {
                SoundEngine.sharedEngine().playEffect(MainActivity.activity,
                        R.raw.snd_took_card);
            }
            if (gameType == GameType.ONLINE && !plrStartsRound) {
                opponentHand.addCard(deck.getTopCard(), true);
                inPlay = true;
            } else {
                playerHand.addCard(deck.getTopCard(), true);
                inPlay = true;
            }
            deck.removeCard(deck.getTopCard(), false);
        } else if ((currentGameState == GameState.PLAYER_WIPED_DECK)) {
            showToken(true);
            currentGameState = GameState.AI_TURN;
            if (gameType == GameType.SOLO)
                aiOpponent.play();
            if (gameType == GameType.HOTSEAT)
                playerHand.flip(false);
        } else if ((currentGameState == GameState.PLAYER_WIPED_DECK_NEED_MORE)) {
            currentGameState = GameState.PLAYER_TURN;
        } else if ((currentGameState == GameState.AI_WIPED_DECK)) {
            aiOpponentFinished();
        } else if ((currentGameState == GameState.AI_WIPED_DECK_NEED_MORE)) {
            currentGameState = GameState.AI_TURN;
            if (gameType == GameType.SOLO)
                aiOpponent.takeRest();
        }
    }

    /**
     * Reacts only to the last card of a new-round gathering; reshuffleDeck also adds cards to the
     * deck while the state is something else.
     */
    public void lastCardAddedToDeck() {

        if (currentGameState == GameState.GATHERING_CARDS) {
            currentGameState = GameState.SHUFFLING_DECK;
            // Waits 0.6 seconds, then calls Deck.shuffle by name through CCCallFunc, with bgr
            // running the sequence.
            CCSequence s = CCSequence.actions(CCDelayTime.action(0.6f),
                    CCCallFunc.action(deck, "shuffle"));
            bgr.runAction(s);
        }
    }

    /*
     * Called when a card put on the playground has finished its animation.
     * Checks whose turn is next.
     */
    public void lastCardAddedToPlayGround() {
        // A bottom-player card has finished moving onto the play ground.
        if (currentGameState == GameState.CARD_ADDED_TO_PG_BY_PLAYER) {

            // An empty hand means the round is won; playerWon runs after 0.5 seconds, and
            // CCCallFunc calls it by name, so it must stay public and take no arguments.
            if (playerHand.cards.size() == 0) { // player just won and it's not
                // handled yet
                CCSequence s = CCSequence.actions(CCDelayTime.action(0.5f),
                        CCCallFunc.action(this, "playerWon"));
                bgr.runAction(s);
            } else {
                // A SVRSEK lets its player pick the required color before the turn passes;
                // playerChooseColor does the hand-over once a color is picked.
                if (playGround.getTopCard().value == CardValue.SVRSEK) {
                    if (gameType == GameType.HOTSEAT) {
                        colorLayer.flip(true);
                    }
                    colorLayer.setVisible(true);
                    currentGameState = GameState.CHOOSING_COLOR;
                } else { // start AI
                    showToken(true);
                    currentGameState = GameState.AI_TURN;
                    if (gameType == GameType.SOLO)
                        aiOpponent.play();
                    if (gameType == GameType.HOTSEAT)
                        playerHand.flip(false);
                }
            }
        } else if (currentGameState == GameState.CARD_ADDED_TO_PG_BY_2PLAYER) {

            // Hotseat mirror for the top player: an empty top hand ends the round as playerLost,
            // and the chooser is turned toward the top side for a SVRSEK.
            if (opponentHand.cards.size() == 0) { // second player just won and
                // it's not handled yet
                CCSequence s = CCSequence.actions(CCDelayTime.action(0.6f),
                        CCCallFunc.action(this, "playerLost"));
                bgr.runAction(s);
            } else {
                if (playGround.getTopCard().value == CardValue.SVRSEK) {
                    colorLayer.flip(false);
                    colorLayer.setVisible(true);
                    currentGameState = GameState.CHOOSING_2COLOR;
                } else {
                    showToken(true);
                    aiOpponentFinished();
                }
            }

        } else if (currentGameState == GameState.AI_TURN) {

            // Online, nothing happens here: remote moves drive the turn, and AIOpponent.isLastCard
            // ends the round.
            if (opponentHand.cards.size() == 0 && gameType != GameType.ONLINE) { // aiOpponent just won an it's
                // not handled yet, so stop
                // activities :D
                CCSequence s = CCSequence.actions(CCDelayTime.action(0.5f),
                        CCCallFunc.action(this, "playerLost"));
                // The AI or hotseat top player emptied its hand, so the round ends as a loss for
                // the bottom player.
                bgr.runAction(s);
            }
            else if (gameType == GameType.SOLO) {

                // In solo the AI's card has landed, so its turn is over and control returns to the
                // player.
                if (PreferencesLayer.sharedLayer().soundsOn)
                    SoundEngine.sharedEngine().playEffect(
                            MainActivity.activity, R.raw.snd_played_card);
                aiOpponentFinished();
            }

        }

        else if (currentGameState == GameState.AI_TO_GET_LAST_CARD) {
            // The hotseat starter card has landed, so the top player may now act.
            currentGameState = GameState.AI_TURN;
        }

    }

    /**
     * Applies the suit picked on the color chooser and passes the turn. The colId numbering here
     * is the chooser's own and differs from the 0 to 3 color code in bufferGameState; an unknown
     * id keeps the color of the SVRSEK just played.
     */
    public void playerChooseColor(int colId) {

        // Online the chosen suit goes to the remote player and the turn timer restarts; the SVRSEK
        // drop itself sent no timer change.
        if (gameType == GameType.ONLINE) {

            ChooseSuitMessage chooseSuit = new ChooseSuitMessage();

            chooseSuit.setSuit(colId);

            MainActivity.activity.getOnlineClient().sendMessage(chooseSuit);

            timerLabel.startTurn(true, 0);
        }
        switch (colId) {
            case 0:
                playGround.color = CardColor.SRDCE;
                break;
            case 1:
                playGround.color = CardColor.KULOVE;
                break;
            case 3:
                playGround.color = CardColor.ZELENE;
                break;
            case 2:
                playGround.color = CardColor.ZALUDOVE;
                break;
            default:
                break;
        }

        colorLayer.setVisible(false);
        // When the hotseat top player chose, the turn goes back to the bottom player; every other
        // choice hands the turn to the top side.
        if ((gameType == GameType.HOTSEAT)
                && (currentGameState == GameState.CHOOSING_2COLOR)) {
            currentGameState = GameState.PLAYER_TURN;
            if (gameType == GameType.HOTSEAT)
                opponentHand.flip(false);
            showToken(false);
        } else {
            currentGameState = GameState.AI_TURN;
            // start AI here!
            if (gameType == GameType.HOTSEAT)
                playerHand.flip(false);
            showToken(true);
        }

        // In solo the AI moves straight after the player's color choice.
        if (gameType == GameType.SOLO)
            aiOpponent.play();
    }

    // hands the turn back to the player
    public void aiOpponentFinished() {

        // In solo the table is buffered before the player acts, so a save made from the menu holds
        // the state after the AI's last move.
        if (gameType == GameType.SOLO)
            bufferGameState();
        currentGameState = GameState.PLAYER_TURN;

        // start player here!
        if (gameType == GameType.HOTSEAT)
            opponentHand.flip(false);
        showToken(false);

    }

    /**
     * Called by name through CCCallFunc from lastCardAddedToPlayGround, like playerLost below.
     */
    public void playerWon() {
        showFinishAlert(true);
    }

    public void playerLost() {
        showFinishAlert(false);
    }

    /**
     * Scores a round and shows the result; isPlayer true means the bottom player emptied their
     * hand. The amount is the sum of the cards the loser still holds.
     */
    public void showFinishAlert(boolean isPlayer) {

        // noMoney records whether a player has been brought down to 0 by this round.
        List<Card> cards = null;
        boolean noMoney = false;

        int amount = 0;
        if (isPlayer)
            cards = opponentHand.cards;
        else
            cards = playerHand.cards;
        // Card points: ESO 11, KRAL 4, NUM7 to NUM10 their number, SPODEK 2, SVRSEK 3, any other
        // value 0. For example KRAL, NUM9 and SVRSEK left in hand cost 4 + 9 + 3 = 16.
        for (Card card : cards) {
            switch (card.value) {
                case ESO:
                    amount += 11;
                    break;
                case KRAL:
                    amount += 4;
                    break;
                case NUM7:
                    amount += 7;
                    break;
                case NUM8:
                    amount += 8;
                    break;
                case NUM9:
                    amount += 9;
                    break;
                case NUM10:
                    amount += 10;
                    break;
                case SPODEK:
                    amount += 2;
                    break;
                case SVRSEK:
                    amount += 3;
                    break;
                default:
                    break;
            }
        }

        if (isPlayer) {

            // Online money never changes here; the labels keep the amounts set by
            // prepareOnlineGame.
            if (gameType != GameType.ONLINE)
                playerMoney += amount;

            // In hotseat the loser pays the winner, floored at 0. Reaching 0 ends the match
            // instead of starting another round.
            if (gameType == GameType.HOTSEAT) {
                opponentMoney -= amount;
                if (opponentMoney <= 0) {
                    opponentMoney = 0;
                    noMoney = true;
                }
            }

            // moneyTop only rises, and only in solo; saveGameState stores it as moneytop.
            if (gameType == GameType.SOLO)
                if (playerMoney > moneyTop)
                    moneyTop = playerMoney;

            // In hotseat the loser starts the next round: a bottom win gives the start to the top
            // player.
            if (gameType == GameType.HOTSEAT) {
                winScreenLayer.flip(true);
                plrStartsRound = false;
                if (!noMoney) {
                    winScreenLayer.showWin(true, amount, gameType);
                } else {
                    winScreenLayer.showTotalWin();
                }
            } else {
                winScreenLayer.showWin(true, amount, gameType);
            }

            if (PreferencesLayer.sharedLayer().soundsOn)
                SoundEngine.sharedEngine().playEffect(MainActivity.activity,
                        R.raw.snd_win);

        } else {

            // A loss costs the same points, floored at 0. noMoney is set in any mode, but only
            // hotseat acts on it.
            if (gameType != GameType.ONLINE)
                playerMoney -= amount;

            if (playerMoney <= 0) {
                playerMoney = 0;
                noMoney = true;
            }

            if (gameType == GameType.HOTSEAT) {
                opponentMoney += amount;
            }

            // A top win gives the next start back to the bottom player.
            if (gameType == GameType.HOTSEAT) {
                plrStartsRound = true;
                winScreenLayer.flip(false);
                if (!noMoney) {
                    winScreenLayer.showWin(true, amount, gameType);
                } else {
                    winScreenLayer.showTotalWin();
                }
            } else {
                winScreenLayer.showWin(false, amount, gameType);
            }

            if (PreferencesLayer.sharedLayer().soundsOn)
                SoundEngine.sharedEngine().playEffect(MainActivity.activity,
                        R.raw.snd_lose);

        }

        winScreenLayer.setVisible(true);

        moneyLabel.setAmount(playerMoney);
        oppMoneyLabel.setAmount(opponentMoney);

        // Hotseat bankruptcy returns to the menu after 3 seconds. Solo and continuing hotseat
        // start a new round after 2.5 seconds, and online schedules nothing from here.
        if ((noMoney) && (gameType == GameType.HOTSEAT)) {
            // << player lost all his money from bank, return to menu
            CCSequence s = CCSequence.actions(CCDelayTime.action(3.0f),
                    CCCallFunc.action(this, "goToMenu"));
            // CCCallFunc calls goToMenu and startNewGame by name, so both must stay public methods
            // that take no arguments.
            bgr.runAction(s);
        } else if ((gameType == GameType.SOLO)
                || ((gameType == GameType.HOTSEAT) && (!noMoney))) {
            // << player or opponent can still play! start new game :)
            CCSequence s = CCSequence.actions(CCDelayTime.action(2.5f),
                    CCCallFunc.action(this, "startNewGame"));
            bgr.runAction(s);
        }
    }

    /**
     * Updates the money label rotation and the rule token for whoever moves next; opp true means
     * the top side. Hotseat uses showTokenIdHotseat, and the other modes use showTokenId.
     */
    public void showToken(boolean opp) {

        // In hotseat the money labels turn 180 degrees for the top player's turn and back to 0 for
        // the bottom player's. Each label gets its own action object, since one cocos2d action
        // drives a single node.
        if (gameType == GameType.HOTSEAT) {
            if (opp) {

                CCAction rot1 = CCRotateTo.action(0.2f, 180);
                CCAction rot2 = CCRotateTo.action(0.2f, 180);
                CCAction rot3 = CCRotateTo.action(0.2f, 180);
                CCAction rot4 = CCRotateTo.action(0.2f, 180);

                moneyLabel.amountLabel.runAction(rot1);
                moneyLabel.amountShadow.runAction(rot2);
                oppMoneyLabel.amountLabel.runAction(rot3);
                oppMoneyLabel.amountShadow.runAction(rot4);

            } else {
                CCAction rot1 = CCRotateTo.action(0.2f, 0);
                CCAction rot2 = CCRotateTo.action(0.2f, 0);
                CCAction rot3 = CCRotateTo.action(0.2f, 0);
                CCAction rot4 = CCRotateTo.action(0.2f, 0);

                moneyLabel.amountLabel.runAction(rot1);
                moneyLabel.amountShadow.runAction(rot2);
                oppMoneyLabel.amountLabel.runAction(rot3);
                oppMoneyLabel.amountShadow.runAction(rot4);

            }
        }

        // The shown token is chosen in order: a pending stay first, then an open seven count, then
        // a required color that differs from the top card.
        if (playGround.nextPlayerShouldStay) {
            if (gameType == GameType.HOTSEAT) {
                tokenManager.showTokenIdHotseat(Token.STAY, opp);
            } else {
                tokenManager.showTokenId(Token.STAY, opp);
            }
        } else if (playGround.sevenMultiplier > 0) {
            // Only counts of 2, 4, 6 and 8 have a token; any other count leaves the current token
            // unchanged.
            switch (playGround.sevenMultiplier) {
                case 2:
                    if (gameType == GameType.HOTSEAT) {
                        tokenManager.showTokenIdHotseat(Token.X2, opp);
                    } else {
                        tokenManager.showTokenId(Token.X2, opp);
                    }
                    break;
                case 4:
                    if (gameType == GameType.HOTSEAT) {
                        tokenManager.showTokenIdHotseat(Token.X4, opp);
                    } else {
                        tokenManager.showTokenId(Token.X4, opp);
                    }
                    break;
                case 6:
                    if (gameType == GameType.HOTSEAT) {
                        tokenManager.showTokenIdHotseat(Token.X6, opp);
                    } else {
                        tokenManager.showTokenId(Token.X6, opp);
                    }
                    break;
                case 8:
                    if (gameType == GameType.HOTSEAT) {
                        tokenManager.showTokenIdHotseat(Token.X8, opp);
                    } else {
                        tokenManager.showTokenId(Token.X8, opp);
                    }
                    break;
                default:
                    break;
            }
        } else {

            // A color token appears only when a chosen color differs from the top card's color.
            // For example a green SVRSEK followed by choosing SRDCE shows the RED token.
            if (playGround.color != playGround.getTopCard().color) {
                if (playGround.color == CardColor.SRDCE) {
                    if (gameType == GameType.HOTSEAT) {
                        tokenManager.showTokenIdHotseat(Token.RED, opp);
                    } else {
                        tokenManager.showTokenId(Token.RED, opp);
                    }
                } else if (playGround.color == CardColor.ZELENE) {
                    if (gameType == GameType.HOTSEAT) {
                        tokenManager.showTokenIdHotseat(Token.GREEN, opp);
                    } else {
                        tokenManager.showTokenId(Token.GREEN, opp);
                    }
                } else if (playGround.color == CardColor.KULOVE) {
                    if (gameType == GameType.HOTSEAT) {
                        tokenManager.showTokenIdHotseat(Token.KULE, opp);
                    } else {
                        tokenManager.showTokenId(Token.KULE, opp);
                    }
                } else if (playGround.color == CardColor.ZALUDOVE) {
                    if (gameType == GameType.HOTSEAT) {
                        tokenManager.showTokenIdHotseat(Token.ZALUDY, opp);
                    } else {
                        tokenManager.showTokenId(Token.ZALUDY, opp);
                    }
                }
            } else {
                // hide the token
                if (gameType == GameType.HOTSEAT) {
                    tokenManager.showTokenIdHotseat(Token.NONE, opp);
                } else {
                    tokenManager.showTokenId(Token.NONE, opp);
                }
            }

        }

    }

    /**
     * Refills an empty deck from the play ground, keeping the play ground's top card. Callers set
     * a WIPED_DECK state first, and deckShuffled branches on that state after the shuffle.
     */
    public void reshuffleDeck() {
        // remove all playGround's cards except top one
        // put those to deck

        for (int i = playGround.cards.size() - 2; i >= 0; i--) {
            // The loop walks down from the second-to-last index, so each removal leaves the
            // indices still to visit in place and the top card at the last index stays.
            Card card = playGround.cards.get(i);
            deck.addCard(card, false);
            playGround.removeCard(card, false);
        }

        // When the play ground had only its top card, nothing comes back. The round is abandoned
        // with OUT_OF_CARDS, which actionDone checks so that it does not pass the turn, and a new
        // game starts after 0.1 seconds.
        if (deck.cards.isEmpty()) {
            currentGameState = GameState.OUT_OF_CARDS;
            CCSequence s = CCSequence.actions(CCDelayTime.action(0.1f),
                    CCCallFunc.action(this, "startNewGame"));
            bgr.runAction(s);
        } else {
            // check online
            OnlineGameContext onlineGameContext = MainActivity.activity
                    .getOnlineGameContext();
            // As in startNewGame, an online non-host sets the shuffle latch on the shared context
            // before shuffling.
            if (gameType == GameType.ONLINE && !onlineGameContext.isHost()) {
                onlineGameContext.setShuffleLatch();
            }

            deck.shuffle();
        }
    }

    /**
     * Builds every node once: table, menu, wallet, labels, all cards, tokens, the color chooser
     * and the win screen, each placed by a named rectangle in coordinates.plist.
     */
    public void initSprites() {
        // Every sprite made from this sheet must be added to cardSpriteSheet itself; labels and
        // layers are added to this layer.
        cardSpriteSheet = CCSpriteSheet.spriteSheet("texture-hd.png");
        cardSpriteSheet.getTextureAtlas().getTexture()
                .setAntiAliasTexParameters();
        addChild(cardSpriteSheet, 1);

        // The parser looks up each named image's rectangle inside texture-hd.png.
        LPTextureParser parser = LPTextureParser.parse("coordinates.plist");

        // table
        bgr = CCSprite.sprite(cardSpriteSheet, parser.rectForImage("desk.png"));
        // The table sprite at z 0 is also the node that runs the delayed CCCallFunc sequences in
        // this class.
        bgr.setPosition(ccp(240, 160));
        cardSpriteSheet.addChild(bgr, 0);

        menuSprite = CCSprite.sprite(cardSpriteSheet,
                parser.rectForImage("tacekmenu.png"));
        menuSprite.setPosition(ccp(415, 240));
        cardSpriteSheet.addChild(menuSprite, 1);

        walletSprite = CCSprite.sprite(cardSpriteSheet,
                parser.rectForImage("wallet.png"));
        walletSprite.setPosition(ccp(405, 53));
        cardSpriteSheet.addChild(walletSprite, 2);

        // name labels
        nameLabel = CCLabel.makeLabel(" ", "markerfeltnormal.ttf", 24);
        // Name labels at z 11 sit over their shadows at z 10; the text is set by
        // prepareOnlineGame, and the other modes hide the labels.
        nameLabel.setPosition(ccp(412, 87));
        addChild(nameLabel, 11);
        nameShadow = CCLabel.makeLabel(" ", "markerfeltnormal.ttf", 24);
        nameShadow.setPosition(ccp(410, 85));
        addChild(nameShadow, 10);
        oppNameLabel = CCLabel.makeLabel(" ", "markerfeltnormal.ttf", 24);
        oppNameLabel.setPosition(ccp(412, 299));
        addChild(oppNameLabel, 11);
        oppNameShadow = CCLabel.makeLabel(" ", "markerfeltnormal.ttf", 24);
        oppNameShadow.setPosition(ccp(410, 297));
        addChild(oppNameShadow, 10);

        // player's money
        CCLabel moneyLbl = CCLabel.makeLabel("500 K\u010d",
                "markerfeltnormal.ttf", 20);
        // The gray shadow is offset by (-2, -2) from the white label; the placeholder text is
        // replaced by setAmount.
        moneyLbl.setPosition(ccp(410, 55));
        moneyLbl.setColor(ccColor3B.ccc3(60, 60, 60));
        addChild(moneyLbl, 10);
        CCLabel moneyLbl2 = CCLabel.makeLabel("500 K\u010d",
                "markerfeltnormal.ttf", 20);
        moneyLbl2.setPosition(ccp(412, 57));
        moneyLbl2.setColor(ccColor3B.ccc3(255, 255, 255));
        addChild(moneyLbl2, 11);
        // moneyLabel ends up with the white label as amountLabel and the gray one as amountShadow;
        // prepare methods move both by their y values.
        moneyLabel = new MoneyLabel();

        // turn timer
        timerLabel = new TimerLabel();
        // The turn timer labels start hidden; prepareOnlineGame hides them again when a match
        // starts.
        timerLabel.timeLabel = CCLabel.makeLabel("20", "markerfeltnormal.ttf",
                24);
        timerLabel.timeLabel.setVisible(false);
        addChild(timerLabel.timeLabel, 11);
        timerLabel.timeShadow = CCLabel.makeLabel("20",
                "markerfeltnormal.ttf", 24);
        timerLabel.timeShadow.setVisible(false);
        timerLabel.timeShadow.setColor(ccColor3B.ccc3(60, 60, 60));
        addChild(timerLabel.timeShadow, 10);

        moneyLabel.amountLabel = moneyLbl2;
        moneyLabel.amountShadow = moneyLbl;
        moneyLabel.setAmount(playerMoney);

        // opponent's money
        CCLabel omoneyLbl = CCLabel.makeLabel("500 K\u010d",
                "markerfeltnormal.ttf", 20);
        // The opponent's money pair is built the same way as the player's, higher on the table.
        omoneyLbl.setPosition(ccp(410, 275));
        omoneyLbl.setColor(ccColor3B.ccc3(60, 60, 60));
        addChild(omoneyLbl, 10);
        CCLabel omoneyLbl2 = CCLabel.makeLabel("500 K\u010d",
                "markerfeltnormal.ttf", 20);
        omoneyLbl2.setPosition(ccp(412, 273));
        omoneyLbl2.setColor(ccColor3B.ccc3(255, 255, 255));
        addChild(omoneyLbl2, 11);
        oppMoneyLabel = new MoneyLabel();
        oppMoneyLabel.amountLabel = omoneyLbl2;
        oppMoneyLabel.amountShadow = omoneyLbl;
        // setAmount here only fills the label; each prepare method sets or hides the real opponent
        // amount.
        oppMoneyLabel.setAmount(playerMoney);

        // cards
        for (int counter = 0; counter < Config.cards.length; counter++) {
            // One card per Config.cards entry, each with a front and a back sprite.
            String imgName = Config.cards[counter].imgName;
            CCSprite spr = CCSprite.sprite(cardSpriteSheet,
                    parser.rectForImage(imgName));
            cardSpriteSheet.addChild(spr);
            CCSprite back = CCSprite.sprite(cardSpriteSheet,
                    parser.rectForImage("back.png"));
            cardSpriteSheet.addChild(back);
            // New cards start parked off screen at (-20, -180) and upside down until startNewGame
            // gathers them.
            spr.setPosition(ccp(-20, -180));
            spr.setRotation(180);

            // index is the position in allCards and is the number the save files store.
            Card card = new Card();
            card.index = counter;
            card.sprite = spr;
            card.spriteFront = spr;
            card.spriteBack = back;
            card.color = Config.cards[counter].color;
            card.value = Config.cards[counter].value;
            card.flipToBack();
            card.spriteSheet = cardSpriteSheet;
            allCards.add(card);
        }

        // tokens
        CCSprite tokenStay = CCSprite.sprite(cardSpriteSheet,
                parser.rectForImage("stop.png"));
        // Eleven token sprites are appended at z 20, above the cards, in the order shown, and
        // hidden until showToken picks one.
        cardSpriteSheet.addChild(tokenStay, 20);
        tokenManager.tokens.add(tokenStay);
        CCSprite tokenClock = CCSprite.sprite(cardSpriteSheet,
                parser.rectForImage("clock.png"));
        cardSpriteSheet.addChild(tokenClock, 20);
        tokenManager.tokens.add(tokenClock);
        CCSprite tokenRed = CCSprite.sprite(cardSpriteSheet,
                parser.rectForImage("hearts.png"));
        cardSpriteSheet.addChild(tokenRed, 20);
        tokenManager.tokens.add(tokenRed);
        CCSprite tokenGreen = CCSprite.sprite(cardSpriteSheet,
                parser.rectForImage("green.png"));
        cardSpriteSheet.addChild(tokenGreen, 20);
        tokenManager.tokens.add(tokenGreen);
        CCSprite tokenKule = CCSprite.sprite(cardSpriteSheet,
                parser.rectForImage("kule.png"));
        cardSpriteSheet.addChild(tokenKule, 20);
        tokenManager.tokens.add(tokenKule);
        CCSprite tokenZaludy = CCSprite.sprite(cardSpriteSheet,
                parser.rectForImage("zaludy.png"));
        cardSpriteSheet.addChild(tokenZaludy, 20);
        tokenManager.tokens.add(tokenZaludy);
        CCSprite token2x = CCSprite.sprite(cardSpriteSheet,
                parser.rectForImage("2x.png"));
        cardSpriteSheet.addChild(token2x, 20);
        tokenManager.tokens.add(token2x);
        CCSprite token4x = CCSprite.sprite(cardSpriteSheet,
                parser.rectForImage("4x.png"));
        cardSpriteSheet.addChild(token4x, 20);
        tokenManager.tokens.add(token4x);
        CCSprite token6x = CCSprite.sprite(cardSpriteSheet,
                parser.rectForImage("6x.png"));
        cardSpriteSheet.addChild(token6x, 20);
        tokenManager.tokens.add(token6x);
        CCSprite token8x = CCSprite.sprite(cardSpriteSheet,
                parser.rectForImage("8x.png"));
        cardSpriteSheet.addChild(token8x, 20);
        tokenManager.tokens.add(token8x);
        CCSprite tokennone = CCSprite.sprite(cardSpriteSheet,
                parser.rectForImage("none.png"));
        cardSpriteSheet.addChild(tokennone, 20);
        tokenManager.tokens.add(tokennone);
        tokenManager.hide();

        // colour chooser
        colorLayer = new ColorLayer("texture-hd.png");
        // The chooser calls back into this layer; its icon offsets place hearts and green on the
        // upper row and kule and zaludy on the lower row.
        colorLayer.gameLayer = this;
        colorLayer.addBgrWithRect(parser.rectForImage("tacek.png"),
                ccp(-8, -16));
        // All four icons reuse the images of the color tokens.
        colorLayer.addIconWithRect(parser.rectForImage("hearts.png"),
                ccp(-40, 9));
        colorLayer.addIconWithRect(parser.rectForImage("green.png"),
                ccp(40, 9));
        colorLayer.addIconWithRect(parser.rectForImage("kule.png"),
                ccp(-40, -51));
        colorLayer.addIconWithRect(parser.rectForImage("zaludy.png"),
                ccp(40, -51));
        // At z 500 the chooser sits over the table, and the win screen at 501 sits over the
        // chooser.
        addChild(colorLayer, 500);
        colorLayer.setPosition(ccp(165, 170));
        colorLayer.setVisible(false);

        // win screen
        winScreenLayer = new WinScreenLayer("texture-hd.png");
        // The win screen shares the chooser's tray image and position.
        winScreenLayer.addBgrWithRect(parser.rectForImage("tacek.png"),
                ccp(-8, -16));
        winScreenLayer.setPosition(ccp(165, 170));
        winScreenLayer.setVisible(false);
        // Added last, so it is drawn over every other node in the layer.
        addChild(winScreenLayer, 501);
    }

    /*
     * Gathers all cards back to the deck; the deck then gets shuffled and
     * the cards are dealt.
     */
    public void startNewGame() {

        // Gathers every card onto the deck with animation; lastCardAddedToDeck then schedules the
        // shuffle, and dealing continues from deckShuffled. Hotseat hides both hands for the new
        // round.
        if (gameType == GameType.HOTSEAT) {
            opponentHand.flipped = true;
            playerHand.flipped = true;
        }

        // Hides the win screen, which stays visible after showFinishAlert until this runs.
        winScreenLayer.setVisible(false);

        // this will animate cards to gather on deck center
        currentGameState = GameState.GATHERING_CARDS;

        // remove existing cards from all detectors (don't do it by animation,
        // just replace cards)
        deck.removeAllCards();
        // Holders are emptied without animation and the stay and seven state is reset, so nothing
        // from the last round carries over.
        playerHand.removeAllCards();
        opponentHand.removeAllCards();
        playGround.removeAllCards();
        playGround.zValue = 150;
        playGround.sevenMultiplier = 0;
        playGround.nextPlayerShouldStay = false;

        // An online non-host sets the shuffle latch before gathering, as reshuffleDeck does.
        OnlineGameContext onlineGameContext = MainActivity.activity
                .getOnlineGameContext();
        boolean isServer = onlineGameContext.isHost();
        if (gameType == GameType.ONLINE && !isServer) {
            onlineGameContext.setShuffleLatch();
        }
        // bring all cards back to the deck
        for (Card card : allCards) {
            // allCards holds every card, so the deck ends up with the whole set in allCards order
            // before shuffling.
            deck.addCard(card);
        }

        // Clears the online take-card flag for the new round.
        if (gameType == GameType.ONLINE) {
            onlineGameContext.setTakeCard(false);
        }
        // The animated rearrangement triggers lastCardAddedToDeck while the state is
        // GATHERING_CARDS.
        deck.rearrangeCards(true); // animated

    }

    // buffers the solo game state so it can be saved; called when a game is
    // dealt and after the opponent has finished his move
    public void bufferGameState() {

        // Copies the live solo table into dict and the four index lists, in the form that
        // saveGameState writes and restoreGameState reads back; other modes leave the buffers
        // unchanged.
        int col;

        if (gameType == GameType.SOLO) {

            // Color code for the save: SRDCE 0, ZELENE 1, KULOVE 2, ZALUDOVE 3; any other color is
            // stored as 0.
            if (playGround.color == CardColor.SRDCE)
                col = 0;
            else if (playGround.color == CardColor.ZELENE)
                col = 1;
            else if (playGround.color == CardColor.KULOVE)
                col = 2;
            else if (playGround.color == CardColor.ZALUDOVE)
                col = 3;
            else
                col = 0;

            // dict is rebuilt from scratch, which drops the check entry, so saveGameState must
            // always compute a new one.
            dict.clear();
            dict.put("money", playerMoney);
            dict.put("moneytop", moneyTop);
            dict.put("multiplier", playGround.sevenMultiplier);
            dict.put("stop", playGround.nextPlayerShouldStay ? 1 : 0);
            dict.put("color", col);

            // Each list holds card indices in holder order, so the last play ground index is the
            // top card on restore.
            plrhand.clear();
            for (Card card : playerHand.cards)
                plrhand.add(card.index);

            opphand.clear();
            for (Card card : opponentHand.cards)
                opphand.add(card.index);

            deckc.clear();
            for (Card deckCard : deck.cards)
                deckc.add(deckCard.index);

            // Inside this loop the name playGround refers to the loop's Card, not the field.
            pg.clear();
            for (Card playGround : playGround.cards)
                pg.add(playGround.index);
        }

    }

    /**
     * Returns 1 after rebuilding the saved solo table, or 0 on any failure. A checksum mismatch
     * returns before any card is placed; an exception after cards were placed leaves them, but
     * prepareSoloGame then calls startNewGame, which clears them.
     */
    public int restoreGameState() {

        try {

            // lets load this here!

            String filePath = "save.dat";
            String plrHandFilePath = "plrhand.dat";
            String oppHandFilePath = "opphand.dat";
            String deckFilePath = "deck.dat";
            String pgFilePath = "pg.dat";

            // Reads the five files in the same order saveGameState writes them.
            ObjectInputStream oii = new ObjectInputStream(
                    MainActivity.activity.openFileInput(filePath));
            Map<String, Integer> rdict = (Map<String, Integer>) oii
                    .readObject();
            oii.close();

            oii = new ObjectInputStream(
                    MainActivity.activity.openFileInput(plrHandFilePath));
            List<Integer> rplrhand = (List<Integer>) oii.readObject();
            oii.close();

            oii = new ObjectInputStream(
                    MainActivity.activity.openFileInput(oppHandFilePath));
            List<Integer> ropphand = (List<Integer>) oii.readObject();
            oii.close();

            oii = new ObjectInputStream(
                    MainActivity.activity.openFileInput(deckFilePath));
            List<Integer> rdeckc = (List<Integer>) oii.readObject();
            oii.close();

            oii = new ObjectInputStream(
                    MainActivity.activity.openFileInput(pgFilePath));
            List<Integer> rpg = (List<Integer>) oii.readObject();

            oii.close();

            // checksum - start
            int csum = 0;
            // Recomputes the checksum exactly as saveGameState did; see getHighScore for a worked
            // example.
            for (Integer a : rplrhand)
                csum += 2 * a;
            for (Integer b : ropphand)
                csum += 3 * b;
            for (Integer c : rdeckc)
                csum += 4 * c;
            for (Integer d : rpg)
                csum += 5 * d;
            int check = (rdict.get("money") + 5) * 47
                    + (rdict.get("multiplier") + 18) * 26
                    + (rdict.get("moneytop") + 11) * 28
                    + (rdict.get("color") + 28) * 19;
            check = check * 2 + 128259 + csum * 31;
            int savedCheck = rdict.get("check");
            // Any edited value or list changes the result, and the save is then ignored.
            if (check != savedCheck) {
                return 0;
            }

            // Cards are added without animation in saved order, so the play ground's top card is
            // the last pg index.
            for (Integer num : rplrhand) {
                playerHand.addCard(allCards.get(num), false);
            }

            for (Integer num : ropphand) {
                opponentHand.addCard(allCards.get(num), false);
            }
            for (Integer num : rdeckc) {
                deck.addCard(allCards.get(num), false);
            }
            for (Integer num : rpg) {
                playGround.addCard(allCards.get(num), false);
            }

            // Money, seven count, stay flag and best score come straight from the dict; stop is
            // stored as 1 for true.
            playerMoney = rdict.get("money");
            playGround.sevenMultiplier = rdict.get("multiplier");
            // Saved on the player's turn, where a pending penalty may still be answered by a seven.
            playGround.canPlaySeven = playGround.sevenMultiplier > 0;
            // A stop value other than 1 restores as no pending stay.
            playGround.nextPlayerShouldStay = (rdict.get("stop") == 1) ? true
                    : false;
            moneyTop = rdict.get("moneytop");

            // Reverses the color code of bufferGameState; an unknown code leaves playGround.color
            // as it was.
            switch (rdict.get("color")) {
                case 0:
                    playGround.color = CardColor.SRDCE;
                    break;
                case 1:
                    playGround.color = CardColor.ZELENE;
                    break;
                case 2:
                    playGround.color = CardColor.KULOVE;
                    break;
                case 3:
                    playGround.color = CardColor.ZALUDOVE;
                    break;
                default:
                    break;
            }

            // restore the value
            playGround.value = playGround.getTopCard().value;
            // The next save writes the table shown now, not one buffered before it.
            bufferGameState();

            // The caller sets PLAYER_TURN after a successful restore.
            return 1;

        } catch (Exception de) {
            de.printStackTrace();
        }

        // Reached only when an exception was caught and printed.
        return 0;
    }

    /**
     * Called by name through CCCallFunc after hotseat bankruptcy; scene 0 is the one
     * ccTouchesEnded's menu button also opens.
     */
    public void goToMenu() {
        SceneManager.sharedManager().runScene(0);
    }

    /**
     * Set by the prepare methods; nearly every branch below tests it.
     */
    public GameType gameType;

    /**
     * The card being dragged between touch began and touch ended; ccTouchesEnded sets it back to
     * null after each drop.
     */
    public Card selectedCard;
    /**
     * Whether selectedCard came from a hand or from the deck, which decides which drop rules
     * apply.
     */
    public CardSource selectedCardSource;
    /**
     * Which side makes the first move: online it means this device is the host, and in hotseat it
     * means the bottom player.
     */
    public boolean plrStartsRound;
    public int opponentMoney;

    /**
     * Shared turn state read by touches, animation callbacks and AIOpponent; hotseat uses AI_TURN
     * for the top player's turn.
     */
    public Config.GameState currentGameState;

    public Deck deck;

    public MoneyLabel moneyLabel;
    public MoneyLabel oppMoneyLabel;

    public TimerLabel timerLabel;

    /**
     * Set false by prepareOnlineGame and true once dealing begins in deckShuffled.
     */
    public boolean inPlay;

    /**
     * Maps a network card to the local card object by linear search on value and color, returning
     * the first match; an unmatched card throws.
     */
    public Card getCardFromCardSimple(CardSimple cardSimple) throws Exception {
        for (int i = 0; i < allCards.size(); i++) {
            if (cardSimple.intToCardValue() == allCards.get(i).value
                    && cardSimple.intToCardColor() == allCards.get(i).color) {
                return allCards.get(i);
            }
        }
        throw new Exception("no such a card");
    }

    /**
     * Only empties the four holders; the stay and seven state is reset by startNewGame.
     */
    private void cleanTable() {
        deck.removeAllCards();
        playerHand.removeAllCards();
        opponentHand.removeAllCards();
        playGround.removeAllCards();
    }

    /**
     * Describes selectedCard for the remote player, so it must run before ccTouchesEnded sets
     * selectedCard to null.
     */
    private void sendPlayCard() {
        PlayCardMessage playCard = new PlayCardMessage();
        CardSimple playedCard = new CardSimple();
        playedCard.setSuitFromCardColor(selectedCard.color);
        playedCard.setValueFromCardValue(selectedCard.value);
        playCard.setCard(playedCard);
        MainActivity.activity.getOnlineClient().sendMessage(playCard);
    }

    /**
     * Sets up an online match; an IOException is printed, and the start event is logged either
     * way.
     */
    public void runOnlineGame() {
        try {
            prepareGame(GameType.ONLINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        PrsiApplication.instance().logEvent("START_ONLINE_GAME");
    }

    /**
     * Only acts online: posts shuffleReady on the Android UI thread, tells the remote player this
     * side is leaving with connection state 2, and switches to the online menu.
     */
    public void exitOnline() {
        if (gameType == GameType.ONLINE) {
            final OnlineClient onlineClient = MainActivity.activity
                    .getOnlineClient();

            MainActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onlineClient.getOnlineGameContext().shuffleReady();
                }
            });

            ConnectionStateMessage surrenderMessage = new ConnectionStateMessage();
            surrenderMessage.setState(2);
            surrenderMessage.setOpponentPlayerName(onlineClient
                    .getOnlineGameContext().getOpponentName());
            onlineClient.sendMessage(surrenderMessage);

            SceneManager.sharedManager().switchToOnlineMenu();
        }
    }

    // ccTouches
    @Override
    public boolean ccTouchesBegan(MotionEvent e) {

        // Claims a touch for this layer by returning true. The only selection happens here: a card
        // from the current hand or the deck starts a drag, and a hidden hand or a menu touch is
        // claimed for ccTouchesEnded.
        boolean handled = false;

        // Only scene 1 with one finger is handled; anything else returns false and is not claimed.
        if (SceneManager.sharedManager().activeScene == 1
                && e.getPointerCount() <= 1) {

            // Converts the screen point to layout space by removing the letterbox offset and then
            // the scale; for example with no offset and scaleFactor 2, a GL point (400, 200)
            // becomes (200, 100).
            CGPoint point = CCDirector.sharedDirector().convertToGL(
                    ccp(e.getX(), e.getY()));

            point.x -= MainActivity.dx;
            point.y -= MainActivity.dy;
            point.x /= MainActivity.scaleFactor;
            point.y /= MainActivity.scaleFactor;

            // hidden hands are revealed when the touch ends
            if ((currentGameState == GameState.PLAYER_TURN)
                    && (playerHand.flipped)) {
                // A hidden hand on its own turn takes no card selection; the touch is claimed so
                // ccTouchesEnded can reveal the hand.
                handled = true;
            }
            else if ((currentGameState == GameState.AI_TURN)
                    && (gameType == GameType.HOTSEAT)
                    && (opponentHand.flipped)) {
                handled = true;
            } else {

                // player touched on screen
                if ((currentGameState == GameState.PLAYER_TURN)
                        || (currentGameState == GameState.TAKING_SEVENS)) {

                    // verify card selection on playerHand
                    Card selCard = playerHand.tryToSelectCardAtPoint(point);

                    // The hand is tested before the deck, so a point over both selects the hand
                    // card.
                    if (selCard != null) {
                        selectedCard = selCard;
                        selectedCardSource = CardSource.HAND;
                        selectedCard.flipToFront();
                    } else { // validate on deck
                        selCard = deck.tryToSelectCardAtPoint(point);
                        if (selCard != null) {
                            selectedCard = selCard;
                            selectedCardSource = CardSource.DECK;
                        }
                    }

                    // selectedCard may also be a deck card, which stays face down while dragged.
                    if (selectedCard != null) {
                        if (PreferencesLayer.sharedLayer().soundsOn)
                            SoundEngine.sharedEngine()
                                    .playEffect(MainActivity.activity,
                                            R.raw.snd_took_card);

                        // The lifted card grows to the selected scale, straightens, and moves 40
                        // points above the finger, toward the table centre.
                        CCAction s = CCScaleTo.action(0.2f, Config.ZoomLevel.selectedScale);
                        CCAction r = CCRotateTo.action(0.2f, 0);
                        CCAction m = CCMoveTo.action(0.1f,
                                ccp(point.x, point.y + 40));
                        selectedCard.sprite.runAction(s);
                        selectedCard.sprite.runAction(r);
                        selectedCard.sprite.runAction(m);

                        return true;
                    }
                }

                // second player touched on screen
                if ((gameType == GameType.HOTSEAT)
                        && (currentGameState == GameState.AI_TURN)) {

                    // verify card selection on opponentHand
                    Card selCard = opponentHand.tryToSelectCardAtPoint(point);

                    // Hotseat top-player selection mirrors the bottom one, with the card placed 40
                    // points below the finger.
                    if (selCard != null) {
                        selectedCard = selCard;
                        selectedCardSource = CardSource.HAND;
                        selectedCard.flipToFront();
                    } else { // validate on deck
                        selCard = deck.tryToSelectCardAtPoint(point);
                        if (selCard != null) {
                            selectedCard = selCard;
                            selectedCardSource = CardSource.DECK;
                        }
                    }

                    if (selectedCard != null) {

                        if (PreferencesLayer.sharedLayer().soundsOn)
                            SoundEngine.sharedEngine()
                                    .playEffect(MainActivity.activity,
                                            R.raw.snd_took_card);

                        CCAction s = CCScaleTo.action(0.2f, Config.ZoomLevel.selectedScale);
                        CCAction r = CCRotateTo.action(0.2f, 0);
                        CCAction m = CCMoveTo.action(0.1f,
                                ccp(point.x, point.y - 40));
                        selectedCard.sprite.runAction(s);
                        selectedCard.sprite.runAction(r);
                        selectedCard.sprite.runAction(m);

                        return true;
                    }
                }

                // allow menu pressing only when not choosing colour
                if ((currentGameState != GameState.CHOOSING_COLOR)
                        && (currentGameState != GameState.CHOOSING_2COLOR)) {

                    // The menu button grows to 1.1 while pressed with no card selected; online it
                    // also reacts during the remote player's turn.
                    if ((selectedCard == null)
                            && ((currentGameState == GameState.PLAYER_TURN) || ((gameType == GameType.ONLINE) && (currentGameState == GameState.AI_TURN)))) {
                        // The button's rectangle is its texture size centred on its position.
                        CGRect mRect = CGRect.make(menuSprite.getPosition().x
                                        - menuSprite.getTextureRect().size.width / 2,
                                menuSprite.getPosition().y
                                        - menuSprite.getTextureRect().size.height
                                        / 2,
                                menuSprite.getTextureRect().size.width,
                                menuSprite.getTextureRect().size.height);
                        if (CGRect.containsPoint(mRect, point)) {
                            if (menuSprite.getScale() == 1)
                                menuSprite.setScale(1.1f);
                        } else {
                            if (menuSprite.getScale() == 1.1f)
                                menuSprite.setScale(1.0f);
                        }
                    }

                    // While the color chooser is open, this stays false and the touch is not
                    // claimed here.
                    handled = true;
                }
            }
        }

        return handled;
    }

    /**
     * Moves the dragged card with the finger and updates the menu highlight; the touch is always
     * reported as handled.
     */
    @Override
    public boolean ccTouchesMoved(MotionEvent e) {
        // Uses the same screen-to-layout conversion as ccTouchesBegan.
        CGPoint point = CCDirector.sharedDirector().convertToGL(
                ccp(e.getX(), e.getY()));

        point.x -= MainActivity.dx;
        point.y -= MainActivity.dy;
        point.x /= MainActivity.scaleFactor;
        point.y /= MainActivity.scaleFactor;

        // do we have a selected card? just move with it!
        if (selectedCard != null) {
            // The 40-point offset keeps the lift from ccTouchesBegan: above the finger on the
            // bottom player's turn and below it otherwise.
            if (currentGameState == GameState.PLAYER_TURN) {
                selectedCard.sprite.setPosition(point.x, point.y + 40);
            } else {
                selectedCard.sprite.setPosition(point.x, point.y - 40);
            }
        }

        // Menu highlight follows the finger; in hotseat and online it also works on the top side's
        // turn.
        if (((selectedCard == null) && (currentGameState == GameState.PLAYER_TURN))
                || ((gameType == GameType.ONLINE) && (currentGameState == GameState.AI_TURN))
                || ((gameType == GameType.HOTSEAT) && (currentGameState == GameState.AI_TURN))) {
            CGRect mRect = CGRect.make(
                    menuSprite.getPosition().x
                            - menuSprite.getTextureRect().size.width / 2,
                    menuSprite.getPosition().y
                            - menuSprite.getTextureRect().size.height / 2,
                    menuSprite.getTextureRect().size.width,
                    menuSprite.getTextureRect().size.height);

            if (CGRect.containsPoint(mRect, point)) {
                menuSprite.setScale(1.1f);
            } else {
                menuSprite.setScale(1.0f);
            }
        }

        return true;
    }

    /**
     * Ends a touch: reveals a hidden hand, applies a dropped card or deck draw, or handles a tap
     * on the stay token or the menu. The touch is always reported as handled.
     */
    @Override
    public boolean ccTouchesEnded(MotionEvent e) {

        // A hidden bottom hand is revealed only if the finger lifts inside the bottom strip, 480
        // by 100 from the origin.
        if ((currentGameState == GameState.PLAYER_TURN) && (playerHand.flipped)) {

            CGRect hand = CGRect.make(0, 0, 480, 100);

            CGPoint point = CCDirector.sharedDirector().convertToGL(
                    ccp(e.getX(), e.getY()));
            point.x -= MainActivity.dx;
            point.y -= MainActivity.dy;
            point.x /= MainActivity.scaleFactor;
            point.y /= MainActivity.scaleFactor;

            if (CGRect.containsPoint(hand, point))
                playerHand.flip(true);

        }

        if ((currentGameState == GameState.AI_TURN)
                && (gameType == GameType.HOTSEAT) && (opponentHand.flipped)) {

            // The top player's strip starts at y 220 and reaches past the top of the 320-high
            // layout.
            CGRect ohand = CGRect.make(0, 220, 480, 320);

            CGPoint point = CCDirector.sharedDirector().convertToGL(
                    ccp(e.getX(), e.getY()));
            point.x -= MainActivity.dx;
            point.y -= MainActivity.dy;
            point.x /= MainActivity.scaleFactor;
            point.y /= MainActivity.scaleFactor;

            if (CGRect.containsPoint(ohand, point))
                opponentHand.flip(true);

        }

        if (selectedCard != null) {

            // Drops are judged by where the card sprite sits, which is 40 points from the finger,
            // not by the finger itself.
            CGPoint cardPosition = selectedCard.sprite.getPosition();

            // A bottom-hand card counts when the sprite is within 60 points sideways of the play
            // ground and from 70 below to 130 above its position.
            if (selectedCardSource == CardSource.HAND
                    && currentGameState == GameState.PLAYER_TURN) {
                CGRect playGroundRect = CGRect.make(playGround.position.x - 60,
                        playGround.position.y - 70, 120, 200);

                if (CGRect.containsPoint(playGroundRect, cardPosition)) {
                    // check and do put on playGround
                    if ((playGround.value == CardValue.ESO)
                            && (playGround.nextPlayerShouldStay)) {
                        // A pending ace stay can only be answered with another ESO, which keeps
                        // the stay in force for the next player.
                        if (selectedCard.value == CardValue.ESO) {
                            playGround.color = selectedCard.color;
                            playGround.value = selectedCard.value;
                            playGround
                                    .addCard(selectedCard, true);// animated
                            playerHand.removeCard(selectedCard, true);
                            currentGameState = GameState.CARD_ADDED_TO_PG_BY_PLAYER;
                            if (PreferencesLayer.sharedLayer().soundsOn)
                                SoundEngine.sharedEngine().playEffect(
                                        MainActivity.activity,
                                        R.raw.snd_played_card);
                            if (gameType == GameType.ONLINE) {
                                timerLabel.startTurn(true, 1400);
                                sendPlayCard();
                            }
                        }
                    } else if ((playGround.value == CardValue.NUM7)
                            && (playGround.sevenMultiplier > 0)) {
                        // An open seven count accepts only a NUM7, and only before drawing began;
                        // each answered seven adds 2, so 2 becomes 4.
                        if ((selectedCard.value == CardValue.NUM7)
                                && (playGround.canPlaySeven)) {
                            playGround.color = selectedCard.color;
                            playGround.value = selectedCard.value;
                            playGround
                                    .addCard(selectedCard, true);// animated
                            playerHand.removeCard(selectedCard, true);
                            // A stacked count of 4, 6 or 8 is later shown by showToken; the draw
                            // branch of actionDone pays it back one card at a time.
                            playGround.sevenMultiplier += 2; // increase the
                            // stack
                            currentGameState = GameState.CARD_ADDED_TO_PG_BY_PLAYER;
                            if (PreferencesLayer.sharedLayer().soundsOn)
                                SoundEngine.sharedEngine().playEffect(
                                        MainActivity.activity,
                                        R.raw.snd_played_card);
                            if (gameType == GameType.ONLINE) {
                                timerLabel.startTurn(true, 1400);
                                sendPlayCard();
                            }
                        }
                    } else if (selectedCard.value == CardValue.SVRSEK) {
                        // A SVRSEK goes on any card; its color is replaced by the choice made in
                        // lastCardAddedToPlayGround and playerChooseColor.
                        playGround.color = selectedCard.color;
                        playGround.value = selectedCard.value;
                        playGround.addCard(selectedCard, true); // animated
                        playerHand.removeCard(selectedCard, true);
                        currentGameState = GameState.CARD_ADDED_TO_PG_BY_PLAYER;
                        if (PreferencesLayer.sharedLayer().soundsOn)
                            SoundEngine.sharedEngine().playEffect(
                                    MainActivity.activity,
                                    R.raw.snd_played_card);
                        // Online a SVRSEK is sent without starting the timer; playerChooseColor
                        // starts it once the color is chosen.
                        if (gameType == GameType.ONLINE) {
                            sendPlayCard();
                        }
                    } else if ((selectedCard.color == playGround.color)
                            || (selectedCard.value == playGround.value)) {
                        // An ordinary card must match the required color or the top value; for
                        // example a red NUM9 on a green NUM9 matches by value and sets the color
                        // to red.
                        playGround.color = selectedCard.color;
                        playGround.value = selectedCard.value;
                        playGround.addCard(selectedCard, true); // animated
                        playerHand.removeCard(selectedCard, true);
                        // Playing an ESO sets a pending stay, and playing a NUM7 opens a seven
                        // count of 2 that may still be answered.
                        if (selectedCard.value == CardValue.ESO) {
                            playGround.nextPlayerShouldStay = true;
                        } else if (selectedCard.value == CardValue.NUM7) {
                            playGround.sevenMultiplier = 2;
                            playGround.canPlaySeven = true;
                        }
                        currentGameState = GameState.CARD_ADDED_TO_PG_BY_PLAYER;
                        if (PreferencesLayer.sharedLayer().soundsOn)
                            SoundEngine.sharedEngine().playEffect(
                                    MainActivity.activity,
                                    R.raw.snd_played_card);
                        if (gameType == GameType.ONLINE) {
                            // Online every accepted card starts the turn timer and is sent to the
                            // remote player.
                            timerLabel.startTurn(true, 1400);
                            sendPlayCard();
                        }
                    }
                }

            }

            // Hotseat drop rules for the top player, checked against a shorter area from 70 below
            // to 70 above the play ground.
            if (gameType == GameType.HOTSEAT
                    && selectedCardSource == CardSource.HAND
                    && currentGameState == GameState.AI_TURN) {
                CGRect playGroundRect = CGRect.make(playGround.position.x - 60,
                        playGround.position.y - 70, 120, 140);

                if (CGRect.containsPoint(playGroundRect, cardPosition)) {
                    // check and do put on playGround
                    if ((playGround.value == CardValue.ESO)
                            && (playGround.nextPlayerShouldStay)) {
                        if (selectedCard.value == CardValue.ESO) {
                            playGround.color = selectedCard.color;
                            playGround.value = selectedCard.value;
                            playGround
                                    .addCard(selectedCard, true);// animated
                            opponentHand.removeCard(selectedCard, true);
                            currentGameState = GameState.CARD_ADDED_TO_PG_BY_2PLAYER;
                            if (PreferencesLayer.sharedLayer().soundsOn)
                                SoundEngine.sharedEngine().playEffect(
                                        MainActivity.activity,
                                        R.raw.snd_played_card);
                        }
                    } else if ((playGround.value == CardValue.NUM7)
                            && (playGround.sevenMultiplier > 0)) {
                        if ((selectedCard.value == CardValue.NUM7)
                                && (playGround.canPlaySeven)) {
                            playGround.color = selectedCard.color;
                            playGround.value = selectedCard.value;
                            playGround
                                    .addCard(selectedCard, true);// animated
                            opponentHand.removeCard(selectedCard, true);
                            playGround.sevenMultiplier += 2; // increase the
                            // stack
                            currentGameState = GameState.CARD_ADDED_TO_PG_BY_2PLAYER;
                            if (PreferencesLayer.sharedLayer().soundsOn)
                                SoundEngine.sharedEngine().playEffect(
                                        MainActivity.activity,
                                        R.raw.snd_played_card);
                        }
                    } else if (selectedCard.value == CardValue.SVRSEK) {
                        playGround.color = selectedCard.color;
                        playGround.value = selectedCard.value;
                        playGround.addCard(selectedCard, true); // animated
                        opponentHand.removeCard(selectedCard, true);
                        currentGameState = GameState.CARD_ADDED_TO_PG_BY_2PLAYER;
                        if (PreferencesLayer.sharedLayer().soundsOn)
                            SoundEngine.sharedEngine().playEffect(
                                    MainActivity.activity,
                                    R.raw.snd_played_card);
                    } else if ((selectedCard.color == playGround.color)
                            || (selectedCard.value == playGround.value)) {
                        playGround.color = selectedCard.color;
                        playGround.value = selectedCard.value;
                        playGround.addCard(selectedCard, true); // animated
                        opponentHand.removeCard(selectedCard, true);
                        if (selectedCard.value == CardValue.ESO) {
                            playGround.nextPlayerShouldStay = true;
                        } else if (selectedCard.value == CardValue.NUM7) {
                            playGround.sevenMultiplier = 2;
                            playGround.canPlaySeven = true;
                        }
                        currentGameState = GameState.CARD_ADDED_TO_PG_BY_2PLAYER;
                        if (PreferencesLayer.sharedLayer().soundsOn)
                            SoundEngine.sharedEngine().playEffect(
                                    MainActivity.activity,
                                    R.raw.snd_played_card);
                    }
                }

            }

            // check if we want to pull from deck
            if ((selectedCardSource == CardSource.DECK)
                    && (currentGameState == GameState.PLAYER_TURN)) {
                // Dragging a deck card into the bottom strip draws it, unless a stay is pending.
                CGRect handRect = CGRect.make(0, 0, 480, 100);

                if ((CGRect.containsPoint(handRect, cardPosition)
                        && (!playGround.nextPlayerShouldStay))) {
                    // TOOK_CARD makes actionDone finish the draw once the card's move animation
                    // ends.
                    currentGameState = GameState.TOOK_CARD;

                    playerHand.addCard(selectedCard, true); // animate
                    deck.removeCard(selectedCard, false); // don't animate
                    // deck rearrange

                    if (gameType == GameType.ONLINE) {
                        // The remote player is told about each draw.
                        TakeCardMessage msg = new TakeCardMessage();
                        MainActivity.activity.getOnlineClient().sendMessage(
                                msg);
                        // The timer starts only for a draw that ends the turn: with a count of 2
                        // another card is owed, while a count of 1 or 0 finishes the turn here.
                        if (playGround.sevenMultiplier < 2)
                            timerLabel.startTurn(true, 1400);
                    }

                }
            }
            // check second player pull card
            else if ((selectedCardSource == CardSource.DECK)
                    && (gameType == GameType.HOTSEAT)
                    && (currentGameState == GameState.AI_TURN)) {
                // Hotseat top player draws by dropping a deck card into the upper strip, which
                // sets TOOK_2CARD for actionDone.
                CGRect ohandRect = CGRect.make(0, 220, 480, 320);

                if ((CGRect.containsPoint(ohandRect, cardPosition) && (!playGround.nextPlayerShouldStay))) {
                    currentGameState = GameState.TOOK_2CARD;
                    opponentHand.addCard(selectedCard, true); // animate
                    deck.removeCard(selectedCard, false); // don't animate
                    // deck rearrange
                }
            }

            // Clearing the selection before rearranging lets an illegal or missed drop spring back
            // to its holder.
            selectedCard = null;

            // Rearranging every holder places cards that moved and returns ones that did not.
            playerHand.rearrangeCards(true);
            deck.rearrangeCards(true); // if an card was dropped (and was a
            // deck card)
            playGround.rearrangeCards(true);
            if (gameType == GameType.HOTSEAT)
                opponentHand.rearrangeCards(true);

        } else {

            // No card was dragged. A pending stay is accepted by tapping the play ground or the
            // shown token, on the turn of the side that must stay.
            if (((currentGameState == GameState.PLAYER_TURN) || (gameType == GameType.HOTSEAT)
                    && (currentGameState == GameState.AI_TURN))
                    && (playGround.nextPlayerShouldStay)) {

                // Uses the same screen-to-layout conversion as ccTouchesBegan.
                CGPoint point = CCDirector.sharedDirector().convertToGL(
                        ccp(e.getX(), e.getY()));
                point.x -= MainActivity.dx;
                point.y -= MainActivity.dy;
                point.x /= MainActivity.scaleFactor;
                point.y /= MainActivity.scaleFactor;
                // Tap area of 70 by 120 centred on the play ground, with a second 60 by 60 area
                // around the current token.
                CGRect tokenRect = CGRect.make(playGround.position.x - 35,
                        playGround.position.y - 60, 70, 120);
                CGRect tokenRect2 = CGRect.make(tokenManager.currentToken
                                .getPosition().x - 30, tokenManager.currentToken
                                .getPosition().y - 30, 60, 60);

                if (CGRect.containsPoint(tokenRect, point)
                        || CGRect.containsPoint(tokenRect2, point)) {
                    if (PreferencesLayer.sharedLayer().soundsOn)
                        SoundEngine.sharedEngine().playEffect(
                                MainActivity.activity, R.raw.snd_button);
                    // Accepting the stay clears it and passes the turn without playing a card.
                    playGround.nextPlayerShouldStay = false;
                    // start computer!
                    if ((gameType == GameType.HOTSEAT)
                            && (currentGameState == GameState.AI_TURN)) {
                        // The hotseat top player's stay gives the turn back to the bottom player.
                        showToken(false);
                        currentGameState = GameState.PLAYER_TURN;
                        if (gameType == GameType.HOTSEAT)
                            opponentHand.flip(false);
                    } else {
                        // Otherwise the turn passes to the top side; online the remote player is
                        // told the turn was skipped, and the timer restarts.
                        showToken(true);
                        currentGameState = GameState.AI_TURN;

                        if (gameType == GameType.ONLINE) {
                            SkipTurnMessage msg = new SkipTurnMessage();
                            MainActivity.activity.getOnlineClient()
                                    .sendMessage(msg);
                            timerLabel.startTurn(true, 0);
                        }
                        if (gameType == GameType.HOTSEAT)
                            playerHand.flip(false);
                    }
                    if (gameType == GameType.SOLO)
                        aiOpponent.play();
                }
            }

            // The menu tap works on the player's turn, in any online state, and on the hotseat top
            // turn.
            if ((currentGameState == GameState.PLAYER_TURN)
                    || (gameType == GameType.ONLINE)
                    || ((gameType == GameType.HOTSEAT) && (currentGameState == GameState.AI_TURN))) {

                CGPoint point = CCDirector.sharedDirector().convertToGL(
                        ccp(e.getX(), e.getY()));
                point.x -= MainActivity.dx;
                point.y -= MainActivity.dy;
                point.x /= MainActivity.scaleFactor;
                point.y /= MainActivity.scaleFactor;
                // Same centred texture rectangle as the menu highlight in ccTouchesBegan.
                CGRect mRect = CGRect.make(menuSprite.getPosition().x
                                - menuSprite.getTextureRect().size.width / 2,
                        menuSprite.getPosition().y
                                - menuSprite.getTextureRect().size.height / 2,
                        menuSprite.getTextureRect().size.width,
                        menuSprite.getTextureRect().size.height);

                // Leaving through the menu saves solo progress, opens scene 0, and online also
                // runs exitOnline.
                if (CGRect.containsPoint(mRect, point)) {
                    if (PreferencesLayer.sharedLayer().soundsOn)
                        SoundEngine.sharedEngine().playEffect(
                                MainActivity.activity, R.raw.snd_button);
                    if (gameType == GameType.SOLO)
                        saveGameState();
                    SceneManager.sharedManager().runScene(0);
                    exitOnline();
                }
            }

            // The highlight from ccTouchesBegan or ccTouchesMoved is cleared after every touch
            // without a dragged card.
            menuSprite.setScale(1.0f);
        }
        return true;
    }

}
