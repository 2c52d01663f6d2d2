package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** In-memory state of the backend stand-in. Every read and write holds the Store's lock. */
final class Store {

    static final class User {
        final String uid;
        String phone;
        String countryCode;
        String email = "";
        boolean emailVerified;
        String firstName = "";
        String lastName = "";
        String status = "";
        String dob = "";
        String avatarLow = "";
        String avatarHigh = "";
        boolean autoConfirm = true;
        String showProfilePic = "all";
        String showStatus = "all";
        String showOnline = "all";
        long balance;
        String token = "";
        boolean online;
        long lastSeen;
        final Set<String> appIds = new HashSet<>();
        // The user's uploaded address book: phone digits and lower-case emails.
        final Set<String> contactPhones = new HashSet<>();
        final Set<String> contactEmails = new HashSet<>();
        // Users this one has a private chat with.
        final Set<String> peers = new HashSet<>();
        final List<Event> events = new ArrayList<>();
        // Ack frame per localId this user sent, so a resent frame gets the same ack.
        final Map<String, JSONObject> acks = new HashMap<>();
        // Last msgId this user marked viewed, per chat ("u"+uid or "g"+gid).
        final Map<String, Long> viewed = new HashMap<>();
        final List<BackendServer.WsConn> conns = new ArrayList<>();

        User(String uid) {
            this.uid = uid;
        }
    }

    static final class Group {
        final String gid;
        String name = "";
        String desc = "";
        String imgLow = "";
        String imgHigh = "";
        boolean isPrivate;
        boolean adminPays;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> admins = new LinkedHashSet<>();
        final Set<String> invitees = new LinkedHashSet<>();
        // Invited phones (digits) and emails of people who are not registered.
        final Set<String> pendingPhones = new LinkedHashSet<>();
        final Set<String> pendingEmails = new LinkedHashSet<>();

        Group(String gid) {
            this.gid = gid;
        }
    }

    /** A relayed chat message: `frame` is what recipients get. */
    static final class Message {
        long id;
        String from;
        String gid;      // group chat, or null
        String peer;     // private chat peer, or null
        String localId;
        String localUUID;
        List<String> to = new ArrayList<>();
        JSONObject frame;
        final Set<String> delivered = new HashSet<>();
        boolean deleted;
    }

    /** A stored event frame (it carries "nid"). */
    static final class Event {
        long nid;
        JSONObject frame;
        boolean sent;
    }

    /** A chat file (ChatFileApi): issued by POST file/upload, filled by PUT file/<key>. */
    static final class ChatFile {
        final String key;
        final String owner;
        String name = "";
        long expiresIn;
        byte[] bytes;

        ChatFile(String key, String owner) {
            this.key = key;
            this.owner = owner;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, String> otps = new HashMap<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, ChatFile> files = new HashMap<>();
    long lastMsgId;
    long lastNid;
    private long lastId = 1000;

    String nextId() {
        return String.valueOf(++lastId);
    }

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    User userByPhone(String phone) {
        String d = digits(phone);
        if (d.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (d.equals(digits(u.phone))) {
                return u;
            }
        }
        return null;
    }

    User userByEmail(String email) {
        if (email == null || email.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (u.emailVerified && email.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    User session(String uid, String appId) {
        User u = uid == null ? null : users.get(uid);
        return u != null && appId != null && u.appIds.contains(appId) ? u : null;
    }

    /** True when `owner` lets `viewer` see something set to all, contacts or none. */
    static boolean visible(String setting, User owner, User viewer) {
        if (owner == viewer || "all".equals(setting)) {
            return true;
        }
        if ("contacts".equals(setting)) {
            return owner.contactPhones.contains(digits(viewer.phone))
                    || (!viewer.email.isEmpty() && owner.contactEmails.contains(viewer.email.toLowerCase()));
        }
        return false;
    }

    /** Highest msgId addressed to the user such that every earlier one reached a socket. */
    long recCursor(User u) {
        long cursor = 0;
        for (Message m : messages) {
            if (!m.to.contains(u.uid)) {
                continue;
            }
            if (!m.deleted && !m.delivered.contains(u.uid)) {
                break;
            }
            cursor = m.id;
        }
        return cursor;
    }

    long sentCursor(User u) {
        long cursor = 0;
        for (Message m : messages) {
            if (m.from.equals(u.uid)) {
                cursor = m.id;
            }
        }
        return cursor;
    }

    long eventCursor(User u) {
        long cursor = 0;
        for (Event e : u.events) {
            if (!e.sent) {
                break;
            }
            cursor = e.nid;
        }
        return cursor;
    }
}
