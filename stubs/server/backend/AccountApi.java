package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Account, privacy, private chat invitations and credit (the state is kept per Store, beside it):
 *   POST   user/number            {phone, countryCode}: prints "backend: verify number <phone> verify/number?token=<t>"
 *   GET    verify/number?token=   no session: the link; the number changes, event number goes to the user
 *   POST   user/email             {email}: prints "backend: verify email <email> verify/email?token=<t>"
 *   GET    verify/email?token=    no session: the link; an account that owned the email (oldUid) is merged
 *                                 into the user, who gets event email, and whoever knew oldUid gets merged
 *   POST   logout, logout?other=true, logout?all=true   drops this / every other / every appId
 *   DELETE user                   deletes the account; its peers and group members get accountDeleted
 *   POST   user/block?user=<uid>, user/unblock?user=<uid>   blocked users' private frames are not relayed
 *   GET    user/balance           {balance} in hundredths
 *   POST   payment/<paymentId>    {balance}: credits a payment registered with addPayment; else 400
 *   POST   invite/chat            {firstName?, uid} | {phoneNum, countryCode?} | {email} -> {autoConfirm, uid}:
 *                                 a user with autoConfirm is a chat peer at once, others get chatInvite (a
 *                                 user who blocked me gets nothing). Someone with no account costs
 *                                 INVITE_PRICE from the balance (402 when short) -> {autoConfirm:false, uid:""};
 *                                 that invitation waits for their sign-up or verified email.
 *   GET    user/invites           {invites:[{uid, firstName, lastName, phone, avatar, message, time}]}
 *   POST   user/chats?inviter=<uid>               accept (400 when the invitation is gone)
 *   DELETE user/chats/invitations?inviter=<uid>   decline (400 when the invitation is gone)
 *   DELETE user/invitations?uid=|email=|phone=    withdraw my invitation
 *   DELETE user/chats?of=<uid>&retain=true|false  leave a private chat
 * Socket frames it sends (events carry nid, see Relay.event):
 *   number        {phone, countryCode}                 my number changed
 *   email         {email, oldUid}                      my email is verified; oldUid "" when nothing merged
 *   merged        {oldUid, newUid}                     an account I knew now lives on as newUid
 *   chatInvite    {uid, firstName, lastName, phone, avatar, message, time, autoConfirm}
 *                                                      uid invites me; with autoConfirm the chat is open
 *   chatAccepted, chatDeclined, chatWithdrawn {uid}    my invitation to uid / uid's invitation to me
 *   chatLeft      {uid, retain}                        uid left our private chat
 *   accountDeleted {uid}                               uid deleted the account
 *   unsupported   {}                                   on connect, when header androidVersion < minimum
 */
public final class AccountApi {

    /** Cost of inviting someone who has no account, in hundredths (Constant.sendInvitationPrice). */
    static final long INVITE_PRICE = 25;

    /** The account state of one server. */
    private static final class State {
        final Map<String, Set<String>> blocked = new HashMap<>();      // blocker -> blocked uids
        final Map<String, Map<String, Long>> invites = new HashMap<>(); // invitee -> inviter -> time
        final Map<String, Set<String>> phoneInvites = new HashMap<>();  // phone digits -> inviters
        final Map<String, Set<String>> emailInvites = new HashMap<>();  // lower-case email -> inviters
        final Map<String, String[]> numberTokens = new HashMap<>();     // token -> {uid, phone, cc}
        final Map<String, String[]> emailTokens = new HashMap<>();      // token -> {uid, email}
        final Map<String, Long> payments = new HashMap<>();             // paymentId -> hundredths
        int minAndroidVersion = 1;
    }

    private static final Map<Store, State> STATES = new WeakHashMap<>();

    private final Store store;
    private final Relay relay;
    private final State st;

    private AccountApi(Store store, Relay relay) {
        this.store = store;
        this.relay = relay;
        synchronized (STATES) {
            State s = STATES.get(store);
            if (s == null) {
                s = new State();
                STATES.put(store, s);
            }
            this.st = s;
        }
    }

    /** For tests: a payment the payment provider would have confirmed. */
    public static void addPayment(BackendServer server, String paymentId, long hundredths) {
        synchronized (server.store) {
            new AccountApi(server.store, server.relay).st.payments.put(paymentId, hundredths);
        }
    }

    /** For tests: app versions below this get the unsupported frame on connect. */
    public static void setMinAndroidVersion(BackendServer server, int version) {
        synchronized (server.store) {
            new AccountApi(server.store, server.relay).st.minAndroidVersion = version;
        }
    }

    /** True when blocker has blocked sender (Relay drops sender's private frames to blocker). */
    static boolean blocks(Store store, Relay relay, String blocker, String sender) {
        Set<String> b = new AccountApi(store, relay).st.blocked.get(blocker);
        return b != null && b.contains(sender);
    }

    /** Sends the unsupported frame when the connecting app is older than the minimum. */
    static void checkVersion(Store store, Relay relay, BackendServer.WsConn conn, String androidVersion) {
        int version;
        try {
            version = Integer.parseInt(androidVersion == null ? "" : androidVersion.trim());
        } catch (NumberFormatException e) {
            version = 0;
        }
        if (version < new AccountApi(store, relay).st.minAndroidVersion) {
            try {
                conn.send(new JSONObject().put("type", "unsupported"));
            } catch (JSONException ignored) {
            }
        }
    }

    /** The reply for an account route, or null when req is none of them. Runs under the store's lock. */
    static BackendServer.Reply handle(Store store, Relay relay, BackendServer.Request req) throws JSONException {
        return new AccountApi(store, relay).route(req);
    }

    private BackendServer.Reply route(BackendServer.Request req) throws JSONException {
        String route = req.method + " " + req.path;
        if (route.equals("GET verify/number")) {
            return verifyNumber(req.param("token"));
        }
        if (route.equals("GET verify/email")) {
            return verifyEmail(req.param("token"));
        }
        Store.User me = store.session(req.header("uid"), req.header("appid"));
        if (me != null) {
            claimInvites(me);
        }
        boolean mine = route.equals("POST user/number") || route.equals("POST user/email")
                || route.equals("POST logout") || route.equals("DELETE user")
                || route.equals("POST user/block") || route.equals("POST user/unblock")
                || route.equals("GET user/balance") || route.equals("POST invite/chat")
                || route.equals("GET user/invites") || route.equals("POST user/chats")
                || route.equals("DELETE user/chats/invitations") || route.equals("DELETE user/invitations")
                || route.equals("DELETE user/chats")
                || (req.method.equals("POST") && req.path.startsWith("payment/"));
        if (!mine) {
            return null;
        }
        if (me == null) {
            return BackendServer.Reply.error(401, "unknown uid and appId");
        }
        JSONObject body = new JSONObject();
        if (req.method.equals("POST") && req.body.length > 0) {
            try {
                body = new JSONObject(req.bodyText());
            } catch (JSONException e) {
                return BackendServer.Reply.error(400, "body is not a JSON object");
            }
        }
        switch (route) {
            case "POST user/number":
                return changeNumber(me, body);
            case "POST user/email":
                return changeEmail(me, body);
            case "POST logout":
                return logout(me, req);
            case "DELETE user":
                return deleteAccount(me);
            case "POST user/block":
                return block(me, req.param("user"), true);
            case "POST user/unblock":
                return block(me, req.param("user"), false);
            case "GET user/balance":
                return balance(me);
            case "POST invite/chat":
                return inviteChat(me, body);
            case "GET user/invites":
                return invitesOf(me);
            case "POST user/chats":
                return answerInvite(me, req.param("inviter"), true);
            case "DELETE user/chats/invitations":
                return answerInvite(me, req.param("inviter"), false);
            case "DELETE user/invitations":
                return withdrawInvite(me, req);
            case "DELETE user/chats":
                return leaveChat(me, req.param("of"), "true".equals(req.param("retain")));
            default:
                return payment(me, req.path.substring("payment/".length()));
        }
    }

    private static JSONObject ok() {
        return new JSONObject();
    }

    private BackendServer.Reply changeNumber(Store.User me, JSONObject b) throws JSONException {
        String phone = b.optString("phone", "").trim();
        if (!phone.matches("\\+[0-9]{6,15}")) {
            return BackendServer.Reply.error(400, "Please enter a valid number");
        }
        Store.User owner = store.userByPhone(phone);
        if (owner != null) {
            return BackendServer.Reply.error(409, owner == me ? "This is already your number"
                    : "This number is already registered");
        }
        String token = UUID.randomUUID().toString();
        st.numberTokens.put(token, new String[]{me.uid, phone, b.optString("countryCode", "")});
        System.out.println("backend: verify number " + phone + " verify/number?token=" + token);
        return BackendServer.Reply.json(200, ok());
    }

    private BackendServer.Reply verifyNumber(String token) throws JSONException {
        String[] t = st.numberTokens.remove(token);
        Store.User me = t == null ? null : store.users.get(t[0]);
        if (me == null) {
            return new BackendServer.Reply(400, "text/plain; charset=utf-8", "This link is no longer valid");
        }
        if (store.userByPhone(t[1]) != null) {
            return new BackendServer.Reply(409, "text/plain; charset=utf-8", "This number is already registered");
        }
        me.phone = t[1];
        me.countryCode = t[2];
        relay.event(me.uid, new JSONObject().put("type", "number").put("phone", me.phone)
                .put("countryCode", me.countryCode));
        return new BackendServer.Reply(200, "text/plain; charset=utf-8", "Your number is verified");
    }

    private BackendServer.Reply changeEmail(Store.User me, JSONObject b) throws JSONException {
        String email = b.optString("email", "").trim().toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return BackendServer.Reply.error(400, "Invalid email address");
        }
        if (me.emailVerified && email.equalsIgnoreCase(me.email)) {
            return BackendServer.Reply.error(409, "This is already your email");
        }
        String token = UUID.randomUUID().toString();
        st.emailTokens.put(token, new String[]{me.uid, email});
        System.out.println("backend: verify email " + email + " verify/email?token=" + token);
        return BackendServer.Reply.json(200, ok());
    }

    private BackendServer.Reply verifyEmail(String token) throws JSONException {
        String[] t = st.emailTokens.remove(token);
        Store.User me = t == null ? null : store.users.get(t[0]);
        if (me == null) {
            return new BackendServer.Reply(400, "text/plain; charset=utf-8", "This link is no longer valid");
        }
        String email = t[1];
        Store.User old = store.userByEmail(email);
        me.email = email;
        me.emailVerified = true;
        if (old != null && old != me) {
            merge(old, me);
        }
        // Invitations sent to this email are now the user's (GET user/invites lists them).
        claimInvites(me);
        relay.event(me.uid, new JSONObject().put("type", "email").put("email", email)
                .put("oldUid", old != null && old != me ? old.uid : ""));
        return new BackendServer.Reply(200, "text/plain; charset=utf-8", "Your email is verified");
    }

    /** The account that owned the email lives on as me: chats, groups, balance and invitations. */
    private void merge(Store.User old, Store.User me) throws JSONException {
        Set<String> knew = audience(old);
        for (Store.User u : store.users.values()) {
            if (u.contactPhones.contains(Store.digits(old.phone)) || u.contactEmails.contains(me.email)) {
                knew.add(u.uid);
            }
        }
        me.balance += old.balance;
        me.contactPhones.addAll(old.contactPhones);
        me.contactEmails.addAll(old.contactEmails);
        for (String p : old.peers) {
            Store.User peer = store.users.get(p);
            if (peer != null && peer != me) {
                peer.peers.remove(old.uid);
                peer.peers.add(me.uid);
                me.peers.add(p);
            }
        }
        for (Store.Group g : store.groups.values()) {
            for (Set<String> set : Arrays.asList(g.members, g.admins, g.invitees)) {
                if (set.remove(old.uid)) {
                    set.add(me.uid);
                }
            }
            if (g.members.contains(me.uid)) {
                g.invitees.remove(me.uid);
            }
        }
        renameInState(old.uid, me.uid);
        remove(old);
        knew.remove(me.uid);
        knew.remove(old.uid);
        for (String uid : knew) {
            relay.event(uid, new JSONObject().put("type", "merged").put("oldUid", old.uid).put("newUid", me.uid));
        }
    }

    /** The user's peers and fellow group members. */
    private Set<String> audience(Store.User u) {
        Set<String> out = new LinkedHashSet<>(u.peers);
        for (Store.Group g : store.groups.values()) {
            if (g.members.contains(u.uid) || g.invitees.contains(u.uid)) {
                out.addAll(g.members);
            }
        }
        out.remove(u.uid);
        return out;
    }

    private void renameInState(String from, String to) {
        Set<String> blocks = st.blocked.remove(from);
        if (blocks != null) {
            blockedBy(to).addAll(blocks);
        }
        for (Set<String> b : st.blocked.values()) {
            if (b.remove(from)) {
                b.add(to);
            }
        }
        Map<String, Map<String, Long>> invites = st.invites;
        Map<String, Long> inv = invites.remove(from);
        if (inv != null) {
            invitesTo(to).putAll(inv);
        }
        for (Map<String, Long> m : invites.values()) {
            Long time = m.remove(from);
            if (time != null) {
                m.put(to, time);
            }
        }
        invitesTo(to).remove(to);
        for (Map<String, Set<String>> pending : Arrays.asList(st.phoneInvites, st.emailInvites)) {
            for (Set<String> inviters : pending.values()) {
                if (inviters.remove(from)) {
                    inviters.add(to);
                }
            }
        }
    }

    /** Takes the account off the server: sessions, sockets, chats, groups and invitations. */
    private void remove(Store.User u) {
        for (String p : u.peers) {
            Store.User peer = store.users.get(p);
            if (peer != null) {
                peer.peers.remove(u.uid);
            }
        }
        for (Store.Group g : store.groups.values()) {
            g.members.remove(u.uid);
            g.admins.remove(u.uid);
            g.invitees.remove(u.uid);
        }
        st.blocked.remove(u.uid);
        for (Set<String> b : st.blocked.values()) {
            b.remove(u.uid);
        }
        Map<String, Map<String, Long>> invites = st.invites;
        invites.remove(u.uid);
        for (Map<String, Long> m : invites.values()) {
            m.remove(u.uid);
        }
        for (Map<String, Set<String>> pending : Arrays.asList(st.phoneInvites, st.emailInvites)) {
            for (Set<String> inviters : pending.values()) {
                inviters.remove(u.uid);
            }
        }
        u.appIds.clear();
        closeSockets(u);
        store.users.remove(u.uid);
    }

    private static void closeSockets(Store.User u) {
        for (BackendServer.WsConn c : new ArrayList<>(u.conns)) {
            c.close();
        }
    }

    private BackendServer.Reply logout(Store.User me, BackendServer.Request req) {
        String appId = req.header("appid");
        if ("true".equals(req.param("all"))) {
            me.appIds.clear();
        } else if ("true".equals(req.param("other"))) {
            me.appIds.clear();
            me.appIds.add(appId);
        } else {
            me.appIds.remove(appId);
        }
        // The sockets carry no appId: all close, and the devices still signed in reconnect.
        closeSockets(me);
        return BackendServer.Reply.json(200, ok());
    }

    private BackendServer.Reply deleteAccount(Store.User me) throws JSONException {
        Set<String> knew = audience(me);
        remove(me);
        for (String uid : knew) {
            relay.event(uid, new JSONObject().put("type", "accountDeleted").put("uid", me.uid));
        }
        return BackendServer.Reply.json(200, ok());
    }

    private Set<String> blockedBy(String uid) {
        Set<String> b = st.blocked.get(uid);
        if (b == null) {
            b = new LinkedHashSet<>();
            st.blocked.put(uid, b);
        }
        return b;
    }

    private BackendServer.Reply block(Store.User me, String uid, boolean block) {
        if (block) {
            if (!store.users.containsKey(uid)) {
                return BackendServer.Reply.error(404, "no such user");
            }
            if (uid.equals(me.uid)) {
                return BackendServer.Reply.error(400, "you can't block yourself");
            }
            blockedBy(me.uid).add(uid);
        } else {
            blockedBy(me.uid).remove(uid);
        }
        return BackendServer.Reply.json(200, ok());
    }

    private BackendServer.Reply balance(Store.User me) throws JSONException {
        return BackendServer.Reply.json(200, new JSONObject().put("balance", me.balance));
    }

    private BackendServer.Reply payment(Store.User me, String paymentId) throws JSONException {
        Long amount = st.payments.remove(paymentId);
        if (amount == null) {
            return BackendServer.Reply.error(400, "unknown payment");
        }
        me.balance += amount;
        return BackendServer.Reply.json(200, new JSONObject().put("balance", me.balance));
    }

    /** A chat invitation as the invitee `to` may see it. */
    private static JSONObject inviteFrame(Store.User from, Store.User to, long time) throws JSONException {
        return new JSONObject().put("uid", from.uid).put("firstName", from.firstName)
                .put("lastName", from.lastName).put("phone", from.phone)
                .put("avatar", Store.visible(from.showProfilePic, from, to) ? from.avatarLow : "")
                .put("message", ((from.firstName + " " + from.lastName).trim() + " wants to chat with you.").trim())
                .put("time", time);
    }

    private BackendServer.Reply inviteChat(Store.User me, JSONObject b) throws JSONException {
        String uid = b.optString("uid", "");
        String phone = Store.digits(b.optString("phoneNum", ""));
        String email = b.optString("email", "").trim().toLowerCase();
        Store.User to;
        if (!uid.isEmpty()) {
            to = store.users.get(uid);
            if (to == null) {
                return BackendServer.Reply.error(404, "no such user");
            }
        } else if (!phone.isEmpty()) {
            to = store.userByPhone(phone);
        } else if (!email.isEmpty()) {
            to = store.userByEmail(email);
        } else {
            return BackendServer.Reply.error(400, "uid, phoneNum or email missing");
        }
        if (to == me) {
            return BackendServer.Reply.error(400, "you can't invite yourself");
        }
        if (to == null) {
            // Someone with no account: the invitation is paid and waits for their sign-up.
            if (me.balance < INVITE_PRICE) {
                return BackendServer.Reply.error(402, "Your balance is too low to send an invitation");
            }
            me.balance -= INVITE_PRICE;
            Map<String, Set<String>> pending = phone.isEmpty() ? st.emailInvites : st.phoneInvites;
            String key = phone.isEmpty() ? email : phone;
            if (!pending.containsKey(key)) {
                pending.put(key, new LinkedHashSet<String>());
            }
            pending.get(key).add(me.uid);
            // No SMS or mail can be sent from here: the invitation is printed.
            System.out.println("backend: invite " + key + " from " + me.uid);
            return BackendServer.Reply.json(200, new JSONObject().put("autoConfirm", false).put("uid", ""));
        }
        // A user who blocked me gets nothing; to me it looks like a pending invitation.
        if (!me.peers.contains(to.uid) && !blocks(store, relay, to.uid, me.uid)) {
            long time = System.currentTimeMillis();
            if (to.autoConfirm) {
                me.peers.add(to.uid);
                to.peers.add(me.uid);
            } else {
                invitesTo(to.uid).put(me.uid, time);
            }
            relay.event(to.uid, inviteFrame(me, to, time).put("type", "chatInvite").put("autoConfirm", to.autoConfirm));
        }
        return BackendServer.Reply.json(200, new JSONObject().put("autoConfirm", me.peers.contains(to.uid))
                .put("uid", to.uid));
    }

    /** Paid invitations to my phone or verified email become chat invitations to me. */
    private void claimInvites(Store.User me) {
        List<String> inviters = new ArrayList<>();
        Set<String> byPhone = st.phoneInvites.remove(Store.digits(me.phone));
        if (byPhone != null) {
            inviters.addAll(byPhone);
        }
        Set<String> byEmail = me.emailVerified ? st.emailInvites.remove(me.email.toLowerCase()) : null;
        if (byEmail != null) {
            inviters.addAll(byEmail);
        }
        for (String inviter : inviters) {
            Store.User from = store.users.get(inviter);
            if (from != null && from != me && !me.peers.contains(inviter) && !blocks(store, relay, me.uid, inviter)) {
                long time = System.currentTimeMillis();
                invitesTo(me.uid).put(inviter, time);
                try {
                    relay.event(me.uid, inviteFrame(from, me, time).put("type", "chatInvite").put("autoConfirm", false));
                } catch (JSONException ignored) {
                }
            }
        }
    }

    private Map<String, Long> invitesTo(String uid) {
        Map<String, Long> m = st.invites.get(uid);
        if (m == null) {
            m = new LinkedHashMap<>();
            st.invites.put(uid, m);
        }
        return m;
    }

    private BackendServer.Reply invitesOf(Store.User me) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Long> e : invitesTo(me.uid).entrySet()) {
            Store.User from = store.users.get(e.getKey());
            if (from != null) {
                list.put(inviteFrame(from, me, e.getValue()));
            }
        }
        return BackendServer.Reply.json(200, new JSONObject().put("invites", list));
    }

    private BackendServer.Reply answerInvite(Store.User me, String inviter, boolean accept) throws JSONException {
        if (invitesTo(me.uid).remove(inviter) == null || !store.users.containsKey(inviter)) {
            return BackendServer.Reply.error(400, "This invitation no longer exists");
        }
        if (accept) {
            me.peers.add(inviter);
            store.users.get(inviter).peers.add(me.uid);
        }
        relay.event(inviter, new JSONObject().put("type", accept ? "chatAccepted" : "chatDeclined").put("uid", me.uid));
        return BackendServer.Reply.json(200, ok());
    }

    private BackendServer.Reply withdrawInvite(Store.User me, BackendServer.Request req) throws JSONException {
        Store.User to = store.users.get(req.param("uid"));
        to = to != null || req.param("phone").isEmpty() ? to : store.userByPhone(req.param("phone"));
        to = to != null || req.param("email").isEmpty() ? to : store.userByEmail(req.param("email"));
        if (to != null) {
            if (invitesTo(to.uid).remove(me.uid) != null) {
                relay.event(to.uid, new JSONObject().put("type", "chatWithdrawn").put("uid", me.uid));
            }
        } else {
            Set<String> byEmail = st.emailInvites.get(req.param("email").trim().toLowerCase());
            if (byEmail != null) {
                byEmail.remove(me.uid);
            }
            Set<String> byPhone = st.phoneInvites.get(Store.digits(req.param("phone")));
            if (byPhone != null) {
                byPhone.remove(me.uid);
            }
        }
        return BackendServer.Reply.json(200, ok());
    }

    private BackendServer.Reply leaveChat(Store.User me, String uid, boolean retain) throws JSONException {
        Store.User peer = store.users.get(uid);
        me.peers.remove(uid);
        if (peer != null && peer.peers.remove(me.uid)) {
            relay.event(uid, new JSONObject().put("type", "chatLeft").put("uid", me.uid).put("retain", retain));
        }
        return BackendServer.Reply.json(200, ok());
    }
}
