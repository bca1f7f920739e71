package com.evnorix.android.prsi;

import static com.evnorix.android.prsi.AppDriver.alertTitle;
import static com.evnorix.android.prsi.AppDriver.game;
import static com.evnorix.android.prsi.AppDriver.menu;
import static com.evnorix.android.prsi.AppDriver.tap;
import static com.evnorix.android.prsi.AppDriver.touch;
import static com.evnorix.android.prsi.AppDriver.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evnorix.android.prsi.Config.CardColor;
import com.evnorix.android.prsi.Config.CardValue;
import com.evnorix.android.prsi.Config.GameState;
import com.evnorix.android.prsi.game.Card;
import com.evnorix.android.prsi.game.TimerLabel;
import com.evnorix.android.prsi.online.domain.CardSimple;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import prsiserver.PrsiServer;

/**
 * The online game through the app as MainActivity runs it: touches on the game view, the
 * stand-in server on a free loopback port, the opponent a second client speaking the wire protocol.
 * Cards are written as value and suit codes: "53" is value 5 (svrsek) of suit 3 (green).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // a new player's coins first; opponentEvents after the challenges' hosting
public class OnlineTest {
    static final String CHALLENGE_ANN = "{\"IsChallenge\":true,\"Opponent\":{\"Name\":\"Ann\"}}";
    static ServerSocket server;
    static MainActivity app;
    Wire opp;

    @Before
    public void start() throws IOException {
        if (server == null) {
            server = PrsiServer.start(0);
            System.setProperty("prsi.host", "127.0.0.1");
            System.setProperty("prsi.port", String.valueOf(server.getLocalPort()));
        }
        app = AppDriver.start();
        opp = new Wire("Opp");
        toOnlineMenu();
    }

    @After
    public void stop() throws IOException {
        opp.socket.close(); // an app still in a game hears that its opponent is offline
        waitFor("the menu", () -> SceneManager.sharedManager().activeScene != 1);
    }

    /** From wherever the menu is to the online menu, with the player's name defined. */
    static void toOnlineMenu() {
        waitFor("the menu", () -> menu().isRunning());
        if (menu().mainLayer.enabledLayer == 0) {
            tap(240, 225); // Play Prsi: main menu at (240, 145), item at (0, 80)
            waitFor("new game menu", () -> menu().mainLayer.enabledLayer == 4);
        }
        for (int i = 0; menu().mainLayer.enabledLayer == 4 && i < 20; i++) {
            tap(240, 120); // Online, enabled once New game has seen the connection: menu at (240, 180), item at (0, -60)
            settle(300);
        }
        waitFor("online menu", () -> menu().onlineGameLayer.isRunning() && OnlineGameLayer.onlineName != null
                && !OnlineGameLayer.onlineName.equals(app.getString(R.string.Name_Loading)));
        if (!OnlineGameLayer.nameDefined) enterName("Ann");
        waitFor("name defined", () -> OnlineGameLayer.nameDefined);
    }

    static void enterName(String name) {
        tap(290, 230); // the name, at (290, 225)
        waitFor("name field", () -> app.editText.getVisibility() == View.VISIBLE);
        app.editText.setText(name);
        app.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Lets the app run for a while: its main looper, its director thread and the network. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() >= end);
    }

    static String xor(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append((char) (c ^ 129));
        return b.toString();
    }

    /** The opponent: a second client on the wire. */
    static class Wire {
        final Socket socket;
        final Writer out;
        final String name;
        final ConcurrentLinkedQueue<JsonObject> inbox = new ConcurrentLinkedQueue<>();
        final Set<String> acked = ConcurrentHashMap.newKeySet();

        Wire(String name) throws IOException {
            this.name = name;
            socket = new Socket("127.0.0.1", server.getLocalPort());
            out = new OutputStreamWriter(socket.getOutputStream(), UTF_8);
            Thread reader = new Thread(() -> {
                try (Reader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8))) {
                    StringBuilder b = new StringBuilder();
                    for (int c; (c = in.read()) >= 0; ) {
                        if (c != 26) {
                            b.append((char) c);
                            continue;
                        }
                        JsonObject m = JsonParser.parseString(xor(b.toString())).getAsJsonObject();
                        if (m.get("Type").getAsInt() != 1) inbox.add(m);
                        else acked.add(m.getAsJsonObject("Ack").get("MessageId").getAsString());
                        b.setLength(0);
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            reader.setDaemon(true);
            reader.start();
            send(1, 0, "{}");
            expect(14);
        }

        /** Sends a message and waits until the server has it. */
        void send(int destination, int type, String json) throws IOException {
            JsonObject m = JsonParser.parseString(json).getAsJsonObject();
            String id = UUID.randomUUID().toString();
            m.addProperty("Type", type);
            m.addProperty("MessageId", id);
            m.add("Player", JsonParser.parseString("{\"Name\":\"" + name + "\",\"DeviceId\":\"" + name + "-device\"}"));
            out.write(destination + xor(m.toString()) + (char) 26);
            out.flush();
            waitFor("ack of " + type + " from " + name, () -> acked.contains(id));
        }

        void plays(String card) throws IOException {
            send(0, 7, "{\"Card\":" + json(card) + "}");
        }

        /** The first message of this type the server sent, waiting for it while the app runs. */
        JsonObject expect(int type) {
            return take(inbox, type, "message " + type + " to " + name);
        }
    }

    /** Takes the first message of this type from the inbox, waiting for it while the app runs. */
    static JsonObject take(ConcurrentLinkedQueue<JsonObject> inbox, int type, String what) {
        JsonObject[] found = new JsonObject[1];
        waitFor(what, () -> {
            found[0] = inbox.stream().filter(m -> m.get("Type").getAsInt() == type).findFirst().orElse(null);
            return found[0] != null && inbox.remove(found[0]);
        });
        return found[0];
    }

    static String json(String card) {
        return "{\"Value\":" + card.charAt(0) + ",\"Suit\":" + card.charAt(1) + "}";
    }

    static String code(JsonObject card) {
        return card.get("Value").getAsString() + card.get("Suit").getAsString();
    }

    static Card card(List<Card> cards, String code) {
        CardSimple wanted = new CardSimple(code.charAt(0) - '0', code.charAt(1) - '0');
        for (Card c : cards) if (c.value == wanted.intToCardValue() && c.color == wanted.intToCardColor()) return c;
        throw new AssertionError("no card " + code);
    }

    /** Drags what lies at a scene point to another, as a finger does. */
    static void drag(CGPoint from, float toX, float toY) {
        settle(400); // cards still moving come to rest
        touch(MotionEvent.ACTION_DOWN, from.x, from.y);
        settle(200); // the picked card rises to the finger
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    static void play(String card) {
        drag(card(game().playerHand.cards, card).sprite.getPosition(), 80, 150); // onto the pile at (80, 170)
    }

    static void awaitState(GameState state) {
        waitFor(state.name(), () -> game().currentGameState == state);
    }

    /** A random game the opponent hosts, having asked first, dealt with these cards on top (the first topmost). */
    void randomGame(String top) throws IOException {
        opp.send(1, 2, "{}");
        tap(240, 185); // Random game: menu at (240, 180), item at (0, 5)
        assertTrue(opp.expect(2).get("IsHost").getAsBoolean());
        deal(top);
    }

    /** The opponent hosts: its order of the cards comes as it shuffles, here after the app's shuffle began. */
    void deal(String top) throws IOException {
        List<String> order = new ArrayList<>();
        for (int v = 0; v < 8; v++)
            for (int s = 0; s < 4; s++) if (!top.contains("" + v + s)) order.add(json("" + v + s));
        int rest = order.size();
        for (String card : top.split(" ")) if (!card.isEmpty()) order.add(rest, json(card)); // the first ends last: on top
        awaitState(GameState.SHUFFLING_DECK);
        settle(800); // the app shuffles 0.6 s after gathering the cards
        opp.send(0, 3, "{\"Cards\":" + order + "}");
        opp.expect(11); // the app has dealt
        assertFalse(app.getOnlineGameContext().isHost());
    }

    @Test
    public void enteringTheOnlineMenu() {
        tap(240, 65); // Back: menu at (240, 180), item at (0, -115)
        waitFor("new game menu", () -> menu().mainLayer.enabledLayer == 4);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(240, 120);
        waitFor("no internet alert", () -> alertTitle().equals(app.getString(R.string.NoInternet)));
        assertEquals(4, menu().mainLayer.enabledLayer);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        toOnlineMenu();

        assertEquals("Ann", OnlineGameLayer.onlineName); // taken by SetPlayerName on the way in
        assertEquals(50, game().onlinePlayerMoney);
        enterName("Opp");
        waitFor("name in use alert", () -> alertTitle().equals(app.getString(R.string.Error_Name_in_use)));
        assertEquals("Ann", OnlineGameLayer.onlineName);
        assertEquals("Ann", PreferencesLayer.sharedLayer().playerName);
        tap(240, 185); // Random game, enabled: menu at (240, 180), item at (0, 5)
        waitFor("waiting for an opponent", () -> menu().mainLayer.enabledLayer == 6);
        tap(240, 65); // cancel: menu at (240, 180), item at (0, -115)
        waitFor("online menu", () -> menu().mainLayer.enabledLayer == 5);
    }

    @Test
    public void gameAgainstARandomOpponent() throws IOException {
        int coins = game().onlinePlayerMoney;
        // dealt alternately from the top, host first: its 51 73 63 61, the app's 33 50 02 11; 22 starts
        randomGame("51 33 73 50 63 02 61 11 22 13 21");
        opp.send(0, 11, "{}");
        awaitState(GameState.AI_TURN);
        for (String c : "33 50 02 11".split(" ")) card(game().playerHand.cards, c);
        card(game().playGround.cards, "22");
        assertTrue(game().timerLabel.timeLabel.getVisible());

        opp.plays("51");
        opp.send(0, 8, "{\"Suit\":3}"); // green
        waitFor("the svrsek played", () -> game().currentGameState == GameState.PLAYER_TURN && game().opponentHand.cards.size() == 3);
        assertEquals(List.of(CardColor.ZELENE, CardValue.SVRSEK), List.of(game().playGround.color, game().playGround.value));
        play("33");
        assertEquals("33", code(opp.expect(7).getAsJsonObject("Card")));
        opp.send(0, 6, "{}"); // draws 13
        awaitState(GameState.PLAYER_TURN);
        card(game().opponentHand.cards, "13");
        drag(game().deck.getTopCard().sprite.getPosition(), 240, 40); // 21 into the hand, below y 100
        opp.expect(6);
        opp.plays("73"); // an ace: the app stays
        waitFor("stay", () -> game().currentGameState == GameState.PLAYER_TURN && game().playGround.nextPlayerShouldStay);
        settle(400);
        tap(80, 170); // the pile
        opp.expect(9);
        opp.plays("63");
        awaitState(GameState.PLAYER_TURN);
        play("50"); // a svrsek: the app chooses the colour
        awaitState(GameState.CHOOSING_COLOR);
        tap(125, 119); // balls: colour chooser at (165, 170), icon at (-40, -51)
        assertEquals("50", code(opp.expect(7).getAsJsonObject("Card")));
        assertEquals(1, opp.expect(8).get("Suit").getAsInt());
        opp.plays("61");
        awaitState(GameState.PLAYER_TURN);
        play("11");
        assertEquals("11", code(opp.expect(7).getAsJsonObject("Card")));
        awaitState(GameState.AI_TURN); // the card has landed
        opp.plays("13"); // its last card
        waitFor("coins after the loss of 7 + 9", () -> game().onlinePlayerMoney == coins - 16);
        settle(1500);
        assertEquals(coins - 16, game().onlinePlayerMoney); // charged once

        tap(135, 110); // rematch: win screen at (165, 170), menu at (10, -60), Accept at (-40, 0)
        opp.send(1, 2, "{\"IsChallenge\":false,\"Opponent\":{\"Name\":\"Ann\"}}");
        assertTrue(opp.expect(2).get("IsHost").getAsBoolean());
        deal("");
    }

    static void challenge(String name) {
        tap(240, 145); // Friend game: menu at (240, 180), item at (0, -35)
        waitFor("name dialog", () -> alertTitle().equals(app.getString(R.string.Enter_Opp_Name)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void invitingAndAnsweringFriends() throws IOException {
        challenge("Opp");
        JsonObject challenge = opp.expect(2);
        assertTrue(challenge.get("IsChallenge").getAsBoolean());
        assertEquals("Ann", challenge.getAsJsonObject("Opponent").get("Name").getAsString());
        opp.send(1, 2, CHALLENGE_ANN); // accepted, as ChallengeLayer answers
        assertFalse(opp.expect(2).get("IsHost").getAsBoolean());
        JsonArray order = opp.expect(3).getAsJsonArray("Cards"); // the challenger hosts and shuffles
        assertEquals(32, order.size());
        opp.expect(11); // dealt: the host got the top card and every second one after it
        for (int i = 31; i > 23; i -= 2) card(game().playerHand.cards, code(order.get(i).getAsJsonObject()));
        Wire cid = new Wire("Cid");
        cid.send(1, 2, CHALLENGE_ANN); // during a game: refused on its own
        assertEquals(3, cid.expect(5).get("State").getAsInt());
        cid.socket.close();
        opp.send(1, 5, "{\"State\":2}");
        toOnlineMenu();

        opp.send(1, 2, CHALLENGE_ANN);
        waitFor("challenge shown", () -> menu().mainLayer.enabledLayer == 8);
        tap(280, 110); // Decline: challenge layer at (230, 170), menu at (10, -60), item at (40, 0)
        assertEquals(3, opp.expect(5).get("State").getAsInt());
        opp.send(1, 2, CHALLENGE_ANN);
        waitFor("challenge shown", () -> menu().mainLayer.enabledLayer == 8);
        tap(200, 110); // Accept, at (-40, 0)
        assertTrue(opp.expect(2).get("IsHost").getAsBoolean());
        deal("");
        opp.send(1, 5, "{\"State\":2}");
        toOnlineMenu();

        opp.send(1, 2, CHALLENGE_ANN); // a challenge after an accepted one
        waitFor("challenge shown", () -> menu().mainLayer.enabledLayer == 8);
        tap(280, 110); // Decline
        assertEquals(3, opp.expect(5).get("State").getAsInt());
    }

    /** Whether one of the layer's labels shows this text. */
    static boolean shows(CCNode layer, String text) {
        for (CCNode n : layer.getChildren())
            if (n instanceof CCLabel && text.equals(((CCLabel) n).getString())) return true;
        return false;
    }

    @Test
    public void leadersOnTheScoreBoard() throws IOException {
        opp.send(1, 10, "{\"Amount\":1000}"); // the richest
        int oppCoins = opp.expect(14).getAsJsonObject("PlayerInfo").get("Coins").getAsInt();
        tap(240, 105); // Score board: menu at (240, 180), item at (0, -75)
        OnlineScoreLayer board = menu().onlineHighScoreLayer;
        waitFor("the best first", () -> shows(board, "1. Opp") && shows(board, oppCoins + " K\u010d"));
        assertTrue(shows(board, game().onlinePlayerMoney + " K\u010d"));
        tap(240, 60); // Back: menu at (240, 90), item at (0, -30)
        waitFor("online menu", () -> menu().mainLayer.enabledLayer == 5);
    }

    static void awaitOnlineMenuWith(int alert) {
        waitFor(app.getString(alert), () -> alertTitle().equals(app.getString(alert))
                && menu().isRunning() && menu().onlineGameLayer.isRunning());
    }

    @Test
    public void opponentEvents() throws Exception {
        randomGame("");
        tap(415, 160); // the menu button
        assertEquals(2, opp.expect(5).get("State").getAsInt());
        toOnlineMenu();
        randomGame("");
        app.onBackPressed();
        assertEquals(2, opp.expect(5).get("State").getAsInt());
        toOnlineMenu();
        randomGame("");
        opp.send(0, 11, "{}");
        awaitState(GameState.AI_TURN);
        Field start = TimerLabel.class.getDeclaredField("startTime"); // 29 of the turn's 30 s pass at once
        start.setAccessible(true);
        start.setLong(game().timerLabel, System.currentTimeMillis() / 1000 - 29);
        assertEquals(2, opp.expect(5).get("State").getAsInt());
        toOnlineMenu();

        randomGame("");
        opp.send(1, 5, "{\"State\":2}");
        awaitOnlineMenuWith(R.string.Opp_Surrender);
        challenge("Opp");
        opp.expect(2);
        opp.send(1, 5, "{\"State\":3,\"OpponentPlayerName\":\"Ann\"}");
        awaitOnlineMenuWith(R.string.Opp_Refuse);
        randomGame("");
        opp.socket.close();
        awaitOnlineMenuWith(R.string.Opp_Offline);
        opp = new Wire("Opp");
    }
}
