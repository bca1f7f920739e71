package com.evnorix.android.prsi;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import prsiserver.PrsiServer;

/**
 * The online jobs (J11-J15) through the app as MainActivity runs it: touches on the game view, the
 * stand-in server on a free loopback port, and the opponent a second client on the wire.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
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
        if (app == null) {
            app = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // initGame, then its second run
            waitFor("connected", () -> app.getOnlineClient().isConnected());
        }
        opp = new Wire("Opp");
    }

    @After
    public void stop() throws IOException {
        opp.socket.close();
    }

    // ---- helpers ----

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A touch on the game view at a point of the 480x320 scene, mapped back as the touch code maps it. */
    static void touch(int action, float x, float y) {
        CGPoint origin = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(0, 0));
        CGPoint unit = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(1, 1));
        float glX = x * MainActivity.scaleFactor + MainActivity.dx, glY = y * MainActivity.scaleFactor + MainActivity.dy;
        MotionEvent e = MotionEvent.obtain(0, 0, action, (glX - origin.x) / (unit.x - origin.x), (glY - origin.y) / (unit.y - origin.y), 0);
        app._glSurfaceView.dispatchTouchEvent(e);
        e.recycle();
    }

    static void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    static MenuScene menu() {
        return (MenuScene) SceneManager.sharedManager().scenes.get(0);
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

        void send(int destination, int type, String json) throws IOException {
            JsonObject m = JsonParser.parseString(json).getAsJsonObject();
            m.addProperty("Type", type);
            m.addProperty("MessageId", UUID.randomUUID().toString());
            m.add("Player", JsonParser.parseString("{\"Name\":\"" + name + "\",\"DeviceId\":\"" + name + "-device\"}"));
            out.write(destination + xor(m.toString()) + (char) 26);
            out.flush();
        }

        /** The first message of this type the server sent, waiting for it while the app runs. */
        JsonObject expect(int type) {
            JsonObject[] found = new JsonObject[1];
            waitFor("message " + type + " to " + name, () -> {
                for (Iterator<JsonObject> i = inbox.iterator(); i.hasNext(); ) {
                    JsonObject m = i.next();
                    if (m.get("Type").getAsInt() == type) {
                        i.remove();
                        found[0] = m;
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }
    }

    // ---- the jobs ----

    @Test
    public void j11OnlineMenu() throws IOException {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        tap(240, 225); // Play Prsi: main menu at (240, 145), item at (0, 80)
        waitFor("new game menu", () -> menu().mainLayer.enabledLayer == 4);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(240, 120); // Online: menu at (240, 180), item at (0, -60)
        waitFor("no internet alert", () -> alertTitle().equals(app.getString(R.string.NoInternet)));
        assertEquals(4, menu().mainLayer.enabledLayer);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        tap(240, 120);
        waitFor("online menu with the name undefined", () -> menu().mainLayer.enabledLayer == 5
                && app.getString(R.string.Name_Undefined).equals(OnlineGameLayer.onlineName));
        tap(290, 230); // the name, at (290, 225)
        waitFor("name field", () -> app.editText.getVisibility() == View.VISIBLE);
        app.editText.setText("Opp");
        app.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("name in use alert", () -> alertTitle().equals(app.getString(R.string.Error_Name_in_use)));
        assertTrue(!OnlineGameLayer.nameDefined);

        tap(290, 230);
        waitFor("name field", () -> app.editText.getVisibility() == View.VISIBLE);
        app.editText.setText("Ann");
        app.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("name taken", () -> OnlineGameLayer.nameDefined && "Ann".equals(OnlineGameLayer.onlineName));
        assertEquals(50, ((GameScene) SceneManager.sharedManager().scenes.get(1)).gameLayer.onlinePlayerMoney);
        tap(240, 185); // Random game, enabled: menu at (240, 180), item at (0, 5)
        waitFor("waiting for an opponent", () -> menu().mainLayer.enabledLayer == 6);
        tap(240, 65); // cancel: menu at (240, 180), item at (0, -115)
        waitFor("online menu", () -> menu().mainLayer.enabledLayer == 5);
    }

    static GameLayer game() {
        return ((GameScene) SceneManager.sharedManager().scenes.get(1)).gameLayer;
    }

    /** The 32 cards as the host orders them, with these {value, suit} codes on top, the first topmost. */
    static String order(int[]... top) {
        java.util.List<String> cards = new java.util.ArrayList<>();
        for (int v = 0; v < 8; v++)
            for (int s = 0; s < 4; s++) {
                boolean onTop = false;
                for (int[] t : top) onTop |= t[0] == v && t[1] == s;
                if (!onTop) cards.add("{\"Value\":" + v + ",\"Suit\":" + s + "}");
            }
        for (int i = top.length - 1; i >= 0; i--) cards.add("{\"Value\":" + top[i][0] + ",\"Suit\":" + top[i][1] + "}");
        return "[" + String.join(",", cards) + "]";
    }

    @Test
    public void j12probe() throws Exception {
        opp.send(1, 2, "{}");
        Thread.sleep(200);
        tap(240, 185);
        JsonObject paired = opp.expect(2);
        System.out.println("PAIRED " + paired);
        long t0 = System.currentTimeMillis();
        while (System.currentTimeMillis() - t0 < Long.getLong("hostDelay", 1200)) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        opp.send(0, 3, "{\"Cards\":" + order(new int[] {5, 1}, new int[] {3, 3}) + "}");
        opp.expect(11);
        opp.send(0, 11, "{}");
        waitFor("dealt", () -> game().currentGameState == Config.GameState.AI_TURN);
        System.out.println("HAND " + game().playerHand.cards.size());
    }

    static String alertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getTitle());
    }
}
