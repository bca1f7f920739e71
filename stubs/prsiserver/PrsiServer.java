// STAND-IN: the online game server cannot be had, so this plain stand-in takes its place. It is
// written from what the client (com.evnorix.android.prsi.online) sends and expects, keeps its
// players in memory and listens on 127.0.0.1 on the port given as its first argument.
package prsiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class PrsiServer {
    static final char END = 26;
    static final int KEY = 129;

    static class P {
        String name;
        int coins = 50;
        Conn conn;
        P opp, last, challenged;
        boolean host, rematch;
    }

    final Map<String, P> players = new LinkedHashMap<>(); // by DeviceId
    final Set<String> seen = new HashSet<>();
    P waiting;

    public static void main(String[] args) throws Exception {
        System.out.println("listening on 127.0.0.1:" + start(Integer.parseInt(args[0])).getLocalPort());
        Thread.currentThread().join();
    }

    /** Listens on 127.0.0.1:port (0: a free one) in a daemon thread. */
    public static ServerSocket start(int port) throws IOException {
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        PrsiServer server = new PrsiServer();
        Thread t = new Thread(() -> {
            try {
                while (true) server.new Conn(ss.accept()).start();
            } catch (IOException e) { /* closed */ }
        }, "prsi-server");
        t.setDaemon(true);
        t.start();
        return ss;
    }

    static String xor(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) c[i] ^= KEY;
        return new String(c);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    class Conn extends Thread {
        final Socket socket;
        final Writer out;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            setDaemon(true);
        }

        public void run() {
            try (Reader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuilder b = new StringBuilder();
                for (int c; (c = in.read()) >= 0; ) {
                    if (c != END) { b.append((char) c); continue; }
                    if (b.length() > 1) {
                        try { handle(this, xor(b.substring(1))); } catch (RuntimeException e) { e.printStackTrace(); }
                    }
                    b.setLength(0);
                }
            } catch (IOException e) { /* gone */ }
            closed(this);
        }

        synchronized void write(String json) {
            try {
                out.write(xor(json) + END);
                out.flush();
            } catch (IOException e) { /* the reader sees it closed */ }
        }
    }

    static Map<String, Object> msg(int type, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Type", type);
        m.put("MessageId", UUID.randomUUID().toString());
        m.put("SourceType", 1);
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void send(P p, Map<String, Object> m) {
        if (p != null && p.conn != null) p.conn.write(new Gson().toJson(m));
    }

    static Map<String, Object> info(P p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Name", p.name);
        m.put("Coins", p.coins);
        return m;
    }

    static void playerInfo(P p, int error) {
        send(p, msg(14, "PlayerInfo", info(p), "Error", error));
    }

    P byName(String name) {
        for (P p : players.values()) if (p.name != null && p.name.equals(name)) return p;
        return null;
    }

    void pair(P host, P guest) {
        for (P p : new P[] {host, guest}) {
            if (waiting == p) waiting = null;
            p.challenged = null;
            p.rematch = false;
            p.host = p == host;
            p.opp = p.last = p == host ? guest : host;
            send(p, msg(2, "IsChallenge", false, "IsHost", p.host, "Opponent", info(p.opp)));
        }
    }

    void unpair(P p) {
        if (p.opp != null) p.opp.opp = null;
        p.opp = null;
    }

    synchronized void closed(Conn c) {
        for (P p : players.values()) {
            if (p.conn != c) continue;
            p.conn = null;
            if (waiting == p) waiting = null;
            if (p.opp != null) send(p.opp, msg(5, "State", 1));
            unpair(p);
        }
    }

    synchronized void handle(Conn c, String json) {
        JsonObject m = JsonParser.parseString(json).getAsJsonObject();
        int type = m.get("Type").getAsInt();
        if (type == 1) return; // an ack of a message it sent: it sends each once
        String id = str(m, "MessageId");
        c.write(new Gson().toJson(msg(1, "Ack", Collections.singletonMap("MessageId", id))));
        if (!seen.add(id)) return;

        JsonObject player = m.getAsJsonObject("Player");
        P me = players.get(str(player, "DeviceId"));
        if (me == null) {
            me = new P();
            me.name = str(player, "Name");
            players.put(str(player, "DeviceId"), me);
        }
        me.conn = c;

        JsonObject opponent = m.get("Opponent") instanceof JsonObject ? m.getAsJsonObject("Opponent") : null;
        P x = byName(opponent != null ? str(opponent, "Name") : str(m, "OpponentPlayerName"));
        switch (type) {
            case 0:
                playerInfo(me, 0);
                break;
            case 12: {
                P holder = byName(str(m, "PlayerName"));
                if (holder != null && holder != me) {
                    playerInfo(me, 2);
                } else {
                    me.name = str(m, "PlayerName");
                    playerInfo(me, 0);
                }
                break;
            }
            case 2:
                if (opponent == null) { // random game
                    if (waiting != null && waiting != me && waiting.conn != null) pair(waiting, me);
                    else waiting = me;
                } else if (m.has("IsChallenge") && m.get("IsChallenge").getAsBoolean()) {
                    if (x != null && x.challenged == me) {
                        pair(x, me); // accepted
                    } else if (x != null && x.conn != null) {
                        me.challenged = x;
                        send(x, msg(2, "IsChallenge", true, "Opponent", info(me)));
                    } else {
                        send(me, msg(5, "State", 1));
                    }
                } else { // rematch
                    me.rematch = true;
                    if (x != null && x == me.last && x.last == me && x.rematch) pair(me.host ? me : x, me.host ? x : me);
                }
                break;
            case 5: {
                int state = m.get("State").getAsInt();
                if (state == 3 && x != null) {
                    send(x, msg(5, "State", 3));
                    if (x.challenged == me) x.challenged = null;
                    if (me.opp == x) unpair(me);
                } else if (state == 3) {
                    if (waiting == me) waiting = null;
                    me.challenged = null;
                    me.rematch = false;
                } else if (state == 2 && me.opp != null) {
                    send(me.opp, msg(5, "State", 2));
                    unpair(me);
                }
                break;
            }
            case 10:
                me.coins = Math.max(0, me.coins + m.get("Amount").getAsInt());
                playerInfo(me, 0);
                break;
            case 13: {
                List<P> rich = new ArrayList<>(players.values());
                rich.sort((a, b) -> b.coins - a.coins);
                Map<String, Integer> top = new LinkedHashMap<>();
                for (P p : rich.subList(0, Math.min(5, rich.size()))) top.put(p.name, p.coins);
                send(me, msg(13, "PlayersScore", top));
                break;
            }
            case 3: case 6: case 7: case 8: case 9: case 11:
                if (me.opp != null && me.opp.conn != null) me.opp.conn.write(json);
                break;
            default:
                break;
        }
    }
}
