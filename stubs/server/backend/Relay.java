package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/** The backend stand-in's socket side: handshake on `connect`, replay, and the frames listed in BackendServer. */
final class Relay {

    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final Set<String> CHAT_TYPES = new HashSet<>(java.util.Arrays.asList(
            "message", "file", "audio", "sticker", "location", "event", "custom", "edit"));

    private final Store store;

    Relay(Store store) {
        this.store = store;
    }

    /** Answers the upgrade request, then reads frames until the socket closes. */
    void upgrade(BackendServer.Request req, Socket sock, InputStream in, OutputStream out,
                 ExecutorService pool) throws IOException {
        String key = req.header("sec-websocket-key");
        Store.User user;
        synchronized (store) {
            user = store.session(req.header("uid"), req.header("appid"));
        }
        // The handshake checks only the path, the key header and the session, and never reads
        // Sec-WebSocket-Version. Under RFC 6455 a server refuses any version other than 13 with an
        // error such as 426 and a Sec-WebSocket-Version header.
        int status = !"connect".equals(req.path) ? 404 : key == null ? 400 : user == null ? 401 : 101;
        System.out.println("backend: WS /" + req.path + " uid=" + req.header("uid") + " -> " + status);
        if (status != 101) {
            out.write(("HTTP/1.1 " + status + " " + BackendServer.reason(status)
                    + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            sock.close();
            return;
        }
        StringBuilder head = new StringBuilder("HTTP/1.1 101 Switching Protocols\r\n")
                .append("Upgrade: websocket\r\nConnection: Upgrade\r\n")
                .append("Sec-WebSocket-Accept: ").append(accept(key)).append("\r\n");
        String protocol = req.header("sec-websocket-protocol");
        if (protocol != null && !protocol.isEmpty()) {
            // Echoes the first subprotocol the client offered, whatever it is, without matching it
            // against a supported list. Under RFC 6455 a server answers only with a subprotocol it
            // has chosen to speak.
            head.append("Sec-WebSocket-Protocol: ").append(protocol.split(",")[0].trim()).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();

        final BackendServer.WsConn conn = new BackendServer.WsConn(user.uid, sock, in, out);
        final long lastRec = number(req.header("lastrecmsgid"));
        final long lastNotification = number(req.header("lastnotification"));
        final String androidVersion = req.header("androidversion");
        pool.execute(() -> {
            // The client sets its frame callback only after the handshake completes; live frames
            // reach this socket once the replay has run.
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            replay(conn, lastRec, lastNotification);
            AccountApi.checkVersion(store, this, conn, androidVersion);
        });
        try {
            String text;
            while ((text = conn.readText()) != null) {
                onText(conn, text);
            }
        } catch (IOException ignored) {
        } finally {
            conn.close();
            synchronized (store) {
                user.conns.remove(conn);
                if (user.conns.isEmpty() && user.online) {
                    setOnline(user, false);
                }
            }
        }
    }

    static String accept(String key) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1").digest((key.trim() + GUID).getBytes(StandardCharsets.ISO_8859_1));
            return Base64.getEncoder().encodeToString(sha);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long number(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void replay(BackendServer.WsConn conn, long lastRec, long lastNotification) {
        synchronized (store) {
            Store.User user = store.users.get(conn.uid);
            if (conn.isClosed()) {
                return;
            }
            user.conns.add(conn);
            for (Store.Message m : new ArrayList<>(store.messages)) {
                if (m.id > lastRec && !m.deleted && m.to.contains(conn.uid) && conn.send(m.frame)) {
                    delivered(m, conn.uid);
                }
            }
            for (Store.Event e : user.events) {
                if (e.nid > lastNotification && conn.send(e.frame)) {
                    e.sent = true;
                }
            }
        }
    }

    void onText(BackendServer.WsConn conn, String text) {
        JSONObject f;
        try {
            f = new JSONObject(text);
        } catch (JSONException e) {
            System.out.println("backend: WS bad frame from " + conn.uid + ": " + text);
            return;
        }
        String type = f.optString("type");
        try {
            synchronized (store) {
                Store.User me = store.users.get(conn.uid);
                if ("online".equals(type) || "offline".equals(type)) {
                    setOnline(me, "online".equals(type));
                } else if ("typing".equals(type)) {
                    typing(me, f);
                } else if ("viewed".equals(type)) {
                    viewed(me, f);
                } else if ("read".equals(type)) {
                    read(conn, me, f);
                } else if ("delete".equals(type)) {
                    delete(conn, me, f);
                } else if (CHAT_TYPES.contains(type)) {
                    chat(conn, me, f, type);
                } else {
                    System.out.println("backend: WS ignored frame type '" + type + "' from " + me.uid);
                }
            }
        } catch (JSONException e) {
            System.out.println("backend: WS bad frame from " + conn.uid + ": " + e.getMessage());
        }
    }

    private static boolean isGroup(JSONObject f) {
        return !f.optString("gid", "").isEmpty();
    }

    /** The others in a chat: the peer, or the group's members (only targetedTo when given). */
    private List<String> others(Store.User me, boolean group, String chat, String targetedTo) {
        List<String> to = new ArrayList<>();
        if (!group) {
            if (store.users.containsKey(chat) && !chat.equals(me.uid) && !AccountApi.blocks(store, this, chat, me.uid)) {
                to.add(chat);
            }
            return to;
        }
        Store.Group g = store.groups.get(chat);
        if (g == null || !g.members.contains(me.uid)) {
            return to;
        }
        for (String m : g.members) {
            if (!m.equals(me.uid) && (targetedTo.isEmpty() || m.equals(targetedTo))) {
                to.add(m);
            }
        }
        return to;
    }

    private void chat(BackendServer.WsConn conn, Store.User me, JSONObject f, String type) throws JSONException {
        String localId = f.optString("localId", "");
        if (localId.isEmpty()) {
            System.out.println("backend: WS " + type + " without localId from " + me.uid);
            return;
        }
        JSONObject old = me.acks.get(localId);
        if (old != null) {
            conn.send(old);
            return;
        }
        boolean group = isGroup(f);
        String chat = group ? f.optString("gid") : f.optString("edit".equals(type) && f.has("to") ? "to" : "uid");
        String targetedTo = f.optString("targetedTo", "");
        JSONObject msg = f.optJSONObject("msg") != null ? f.optJSONObject("msg") : new JSONObject();

        Store.Message m = new Store.Message();
        m.id = ++store.lastMsgId;
        m.from = me.uid;
        m.gid = group ? chat : null;
        m.peer = group ? null : chat;
        m.localId = localId;
        m.localUUID = msg.optString("localUUID", localId);
        m.to = others(me, group, chat, targetedTo);
        long time = System.currentTimeMillis();

        JSONObject ack = new JSONObject().put("type", "ack").put("localId", localId).put("msgId", m.id)
                .put("time", time).put("forGroup", group).put(group ? "gid" : "uid", chat);
        me.acks.put(localId, ack);

        m.frame = new JSONObject().put("type", type).put("msgId", m.id).put("time", time)
                .put("from", me.uid).put("forGroup", group).put("localId", localId)
                .put("reqAck", f.optBoolean("reqAck"));
        if (group) {
            m.frame.put("gid", chat);
        }
        if (f.has("interval")) {
            m.frame.put("interval", f.get("interval"));
        }
        if (!targetedTo.isEmpty()) {
            m.frame.put("targetedTo", targetedTo);
        }
        m.frame.put("msg", msg);
        store.messages.add(m);
        if (!group && !m.to.isEmpty()) {
            me.peers.add(chat);
            store.users.get(chat).peers.add(me.uid);
        }
        if (m.to.isEmpty()) {
            System.out.println("backend: WS " + type + " " + m.id + " from " + me.uid + " has no recipient in " + chat);
        }
        conn.send(ack);
        for (String r : m.to) {
            if (send(r, m.frame)) {
                delivered(m, r);
            }
        }
    }

    /** Marks message m as handed to r; the first time, tells the sender. */
    private void delivered(Store.Message m, String r) {
        if (m.delivered.add(r)) {
            boolean group = m.gid != null;
            try {
                event(m.from, new JSONObject().put("type", "delivered").put("msgId", m.id).put("forGroup", group)
                        .put(group ? "gid" : "uid", group ? m.gid : r).put("from", r));
            } catch (JSONException ignored) {
            }
        }
    }

    private void typing(Store.User me, JSONObject f) throws JSONException {
        boolean group = isGroup(f);
        String chat = group ? f.optString("gid") : f.optString("uid");
        JSONObject out = new JSONObject().put("type", "typing").put("forGroup", group)
                .put(group ? "gid" : "uid", group ? chat : me.uid).put("from", me.uid)
                .put("typing", f.optBoolean("typing"));
        for (String r : others(me, group, chat, "")) {
            send(r, out);
        }
    }

    private void viewed(Store.User me, JSONObject f) throws JSONException {
        boolean group = isGroup(f);
        String chat = group ? f.optString("gid") : f.optString("uid");
        long upTo = f.optLong("msgId");
        String key = (group ? "g" : "u") + chat;
        long before = me.viewed.containsKey(key) ? me.viewed.get(key) : 0;
        if (upTo <= before) {
            return;
        }
        me.viewed.put(key, upTo);
        Set<String> senders = new LinkedHashSet<>();
        for (Store.Message m : store.messages) {
            boolean inChat = group ? chat.equals(m.gid) : m.gid == null && m.from.equals(chat);
            if (m.id > before && m.id <= upTo && inChat && m.to.contains(me.uid)) {
                senders.add(m.from);
            }
        }
        for (String s : senders) {
            event(s, new JSONObject().put("type", "viewed").put("msgId", upTo).put("forGroup", group)
                    .put(group ? "gid" : "uid", group ? chat : me.uid).put("from", me.uid));
        }
    }

    private void read(BackendServer.WsConn conn, Store.User me, JSONObject f) throws JSONException {
        long msgId = f.optLong("msgId");
        String localId = String.valueOf(msgId);
        JSONObject old = me.acks.get(localId);
        if (old != null) {
            conn.send(old);
            return;
        }
        Store.Message m = null;
        for (Store.Message x : store.messages) {
            if (x.id == msgId) {
                m = x;
            }
        }
        long time = System.currentTimeMillis();
        JSONObject ack = new JSONObject().put("type", "ack").put("localId", localId).put("msgId", msgId)
                .put("time", time).put("forGroup", m != null ? m.gid != null : f.optBoolean("forGroup"));
        me.acks.put(localId, ack);
        conn.send(ack);
        if (m != null && m.to.contains(me.uid)) {
            boolean group = m.gid != null;
            event(m.from, new JSONObject().put("type", "read").put("msgId", msgId).put("time", f.optLong("time", time))
                    .put("forGroup", group).put(group ? "gid" : "uid", group ? m.gid : me.uid).put("from", me.uid));
        }
    }

    private void delete(BackendServer.WsConn conn, Store.User me, JSONObject f) throws JSONException {
        String localId = f.optString("localId", "");
        JSONObject old = me.acks.get(localId);
        if (old != null) {
            conn.send(old);
            return;
        }
        boolean group = isGroup(f);
        String chat = group ? f.optString("gid") : f.optString("uid");
        JSONArray ids = f.optJSONArray("localIds") != null ? f.optJSONArray("localIds") : new JSONArray();
        Set<String> idSet = new HashSet<>();
        for (int i = 0; i < ids.length(); i++) {
            idSet.add(ids.getString(i));
        }
        for (Store.Message m : store.messages) {
            boolean inChat = group ? chat.equals(m.gid) : chat.equals(m.peer);
            if (inChat && m.from.equals(me.uid) && (idSet.contains(m.localId) || idSet.contains(m.localUUID))) {
                m.deleted = true;
            }
        }
        JSONObject ack = new JSONObject().put("type", "ack").put("localId", localId).put("msgId", 0)
                .put("time", System.currentTimeMillis()).put("forGroup", group).put(group ? "gid" : "uid", chat);
        if (!localId.isEmpty()) {
            me.acks.put(localId, ack);
            conn.send(ack);
        }
        for (String r : others(me, group, chat, "")) {
            event(r, new JSONObject().put("type", "delete").put("forGroup", group)
                    .put(group ? "gid" : "uid", group ? chat : me.uid).put("from", me.uid).put("localIds", ids));
        }
    }

    /** Presence to everyone who shares a chat with the user and may see it. */
    void setOnline(Store.User me, boolean online) {
        me.online = online;
        me.lastSeen = System.currentTimeMillis();
        Set<String> audience = new LinkedHashSet<>(me.peers);
        for (Store.Group g : store.groups.values()) {
            if (g.members.contains(me.uid)) {
                audience.addAll(g.members);
            }
        }
        audience.remove(me.uid);
        try {
            JSONObject out = new JSONObject().put("type", "status").put("uid", me.uid)
                    .put("online", online).put("lastSeen", me.lastSeen);
            for (String uid : audience) {
                Store.User u = store.users.get(uid);
                if (u != null && Store.visible(me.showOnline, me, u)) {
                    send(uid, out);
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /** Stores an event for the user with the next nid and pushes it if a socket is open. */
    void event(String uid, JSONObject frame) {
        Store.User u = store.users.get(uid);
        if (u == null) {
            return;
        }
        Store.Event e = new Store.Event();
        e.nid = ++store.lastNid;
        try {
            frame.put("nid", e.nid);
        } catch (JSONException ignored) {
        }
        e.frame = frame;
        u.events.add(e);
        e.sent = send(uid, frame);
    }

    /** Sends to every open socket of the user; true when one took it. */
    boolean send(String uid, JSONObject frame) {
        Store.User u = store.users.get(uid);
        boolean sent = false;
        if (u != null) {
            for (BackendServer.WsConn c : new ArrayList<>(u.conns)) {
                if (c.send(frame)) {
                    sent = true;
                } else {
                    u.conns.remove(c);
                }
            }
        }
        return sent;
    }
}
