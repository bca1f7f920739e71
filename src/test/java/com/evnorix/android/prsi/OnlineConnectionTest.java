/*
 * Sends the app to a loopback ServerSocket that the test owns, by setting system properties before
 * the first start. Peer reads the app's messages on a daemon thread, acknowledges every one that
 * is not an ack, and queues them. Tests take from that queue by Type or send JSON back through
 * Peer.send. The server, peer and app are static and created once, so a test that drops the
 * connection has to leave a new Peer in place for the tests after it.
 */
package com.evnorix.android.prsi;

import static com.evnorix.android.prsi.AppDriver.app;
import static com.evnorix.android.prsi.AppDriver.menu;
import static com.evnorix.android.prsi.AppDriver.tap;
import static com.evnorix.android.prsi.AppDriver.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The online client's connection as MainActivity runs it, with the test as its server: a socket
 * on a free loopback port that acknowledges what the app sends and says what the test gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineConnectionTest {
    static ServerSocket server;
    static Peer peer; // the app's connection

    @Before
    public void start() throws IOException {
        if (server == null) {
            // Port 0 picks a free port, and binding to loopback keeps the server local to the
            // machine.
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            // accept also gives up after 3 s with SocketTimeoutException, and one test relies on
            // that.
            server.setSoTimeout(3000); // a message the app does not see answered is sent again after 2 s
            System.setProperty("prsi.host", "127.0.0.1");
            // Both properties are set before AppDriver.start, since the client takes its address
            // from them.
            System.setProperty("prsi.port", String.valueOf(server.getLocalPort()));
            AppDriver.start();
            peer = new Peer(server.accept());
            // The first message from the app is type 0.
            peer.expect(0); // the connect message of the resume
        }
    }

    static class Peer {
        final Socket socket;
        final Writer out;
        final ConcurrentLinkedQueue<JsonObject> inbox = new ConcurrentLinkedQueue<>();

        Peer(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), UTF_8);
            Thread reader = new Thread(() -> {
                try (Reader in = new InputStreamReader(socket.getInputStream(), UTF_8)) {
                    StringBuilder b = new StringBuilder();
                    // Characters are collected until a code 26 ends each message.
                    for (int c; (c = in.read()) >= 0; ) {
                        if (c != 26) {
                            b.append((char) c);
                            continue;
                        }
                        JsonObject m = JsonParser.parseString(OnlineTest.xor(b.substring(1))).getAsJsonObject(); // after the destination digit
                        b.setLength(0);
                        if (m.get("Type").getAsInt() == 1) continue; // the app's ack
                        // The ack reuses the message's own MessageId and is sent before the
                        // message is queued.
                        send("{\"Type\":1,\"Ack\":{\"MessageId\":\"" + m.get("MessageId").getAsString() + "\"}}");
                        inbox.add(m);
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        /**
         * Synchronized because the reader thread sends acks while the test thread sends replies on
         * the same writer.
         */
        synchronized void send(String json) throws IOException {
            JsonObject m = JsonParser.parseString(json).getAsJsonObject();
            // Each outgoing message gets a new random id.
            m.addProperty("MessageId", UUID.randomUUID().toString());
            out.write(OnlineTest.xor(m.toString()) + (char) 26);
            out.flush();
        }

        JsonObject expect(int type) {
            return OnlineTest.take(inbox, type, "message " + type + " from the app");
        }
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void connectionTheServerClosesIsOpenedAgain() throws IOException {
        OnlineTest.settle(300); // the app has the acks
        // Closing the socket on the server side makes the app connect again, and accept waits up
        // to 3 s for it.
        peer.socket.close();
        peer = new Peer(server.accept());
        waitFor("connected", () -> app.getOnlineClient().isConnected());
    }

    @Test
    public void leavingWithinASecondOfComingBackKeepsTheClientPaused() throws IOException {
        OnlineTest.settle(300); // the app has the acks
        // The app pauses again within a second of resuming, so the resume's work has no time to
        // connect.
        AppDriver.controller.pause().resume().pause();
        idle(2); // past the resume's run
        // No connection arrives within the 3 s timeout.
        assertThrows(SocketTimeoutException.class, server::accept);
        AppDriver.controller.resume();
        idle(2);
        peer = new Peer(server.accept());
        // A resume that is left to run connects and sends type 0 again.
        peer.expect(0);
    }

    @Test
    public void nameChangedHereIsSentAgainWhenTheServerStillHasTheOldOne() throws IOException {
        PreferencesLayer prefs = PreferencesLayer.sharedLayer();
        String old = prefs.playerName;
        tap(240, 145); // Preferences
        waitFor("preferences", () -> menu().mainLayer.enabledLayer == 2);
        tap(290, 225); // the name
        waitFor("name field", () -> app.editText.getVisibility() == View.VISIBLE);
        app.editText.setText("Bea");
        app.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A type 12 message carries the new name.
        assertEquals("Bea", peer.expect(12).get("PlayerName").getAsString());

        // the answer to a message sent before the change
        peer.send("{\"Type\":14,\"PlayerInfo\":{\"Name\":\"" + old + "\",\"Coins\":50},\"Error\":0}");
        // A type 14 reply that still names the old player makes the app send the new name again.
        assertEquals("Bea", peer.expect(12).get("PlayerName").getAsString());
        peer.send("{\"Type\":14,\"PlayerInfo\":{\"Name\":\"Bea\",\"Coins\":50},\"Error\":0}");
        // The app takes the name only once a reply carries it back.
        waitFor("the name taken", () -> "Bea".equals(prefs.playerName) && "Bea".equals(OnlineGameLayer.onlineName));
        AppDriver.pressBack();
        waitFor("main menu", () -> menu().mainLayer.enabledLayer == 0);
    }
}
