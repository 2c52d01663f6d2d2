package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Group and handle endpoints (listed in Api's top comment) and the frames they
 * push to the other users (listed in BackendServer's top comment). Called from Api.handle under
 * the Store's lock; its own state lives beside each Store.
 */
public final class GroupApi {

    private static final Map<Store, GroupApi> BY_STORE = new WeakHashMap<>();
    /** A handle's plans (GET handle/plans): name, member limit, amount in rupees. */
    private static final String PLANS = "[{name:'Silver',limit:25000,amount:499},{name:'Gold',limit:100000,amount:1499}]";

    /** What a handle adds to its Store.Group: the "@name", auto-join and pending join requests. */
    static final class Handle {
        String name;
        boolean autoJoin;
        String plan;
        final Set<String> requests = new LinkedHashSet<>();
    }

    private final Store store;
    private final Relay relay;
    // Handles by gid.
    final Map<String, Handle> handles = new HashMap<>();

    private GroupApi(Store store, Relay relay) {
        this.store = store;
        this.relay = relay;
    }

    static GroupApi of(Store store, Relay relay) {
        GroupApi api = BY_STORE.get(store);
        if (api == null) {
            api = new GroupApi(store, relay);
            BY_STORE.put(store, api);
        }
        return api;
    }

    /** The reply for a route of this class, else null. */
    BackendServer.Reply handle(Store.User me, BackendServer.Request req, String[] p, JSONObject body) throws JSONException {
        String m = req.method;
        if (p[0].equals("group") && p.length == 2 && !p[1].equals("members")) {
            if (m.equals("POST")) {
                return update(me, store.groups.get(p[1]), body);
            }
            if (m.equals("DELETE")) {
                return leave(me, store.groups.get(p[1]));
            }
        }
        if (m.equals("GET") && p.length == 3 && p[0].equals("group") && p[2].equals("avatar")) {
            Store.Group g = store.groups.get(p[1]);
            boolean high = "high".equals(req.param("quality"));
            return g == null ? BackendServer.Reply.error(404, "no such group") : BackendServer.Reply.json(200,
                    new JSONObject().put("gid", g.gid).put(high ? "avatarHighRes" : "avatarLowRes", high ? g.imgHigh : g.imgLow));
        }
        if (m.equals("DELETE") && p.length == 3 && p[0].equals("group") && p[1].equals("delete")) {
            return delete(me, store.groups.get(p[2]));
        }
        if (m.equals("POST") && p.length == 3 && p[0].equals("group") && p[2].equals("deny")) {
            return denyInvite(me, store.groups.get(p[1]));
        }
        if (m.equals("GET") && req.path.equals("handle/plans")) {
            return BackendServer.Reply.json(200, new JSONObject().put("plans", new JSONArray(PLANS)));
        }
        if (m.equals("POST") && req.path.equals("handle/upgrade")) {
            return upgrade(me, store.groups.get(body.optString("gid")), body);
        }
        if (m.equals("POST") && req.path.equals("handle")) {
            return createHandle(me, body);
        }
        if (m.equals("GET") && p.length == 3 && p[0].equals("handle") && p[1].equals("availability")) {
            return handleByName(p[2]) == null && p[2].matches("@[a-z0-9_]*[a-z][a-z0-9_]*")
                    ? BackendServer.Reply.json(200, new JSONObject())
                    : BackendServer.Reply.error(409, "handle taken");
        }
        if (m.equals("GET") && p.length == 2 && p[0].equals("handle")) {
            Store.Group g = handleByName(p[1]);
            return g == null ? BackendServer.Reply.error(404, "no such handle")
                    : BackendServer.Reply.json(200, handleInfo(g, me));
        }
        if (m.equals("POST") && p.length == 3 && p[0].equals("handles") && p[2].equals("join")) {
            return join(me, handleByName(p[1]));
        }
        if (m.equals("POST") && p.length == 3 && p[0].equals("handle") && (p[2].equals("confirm") || p[2].equals("deny"))) {
            return answerRequests(me, store.groups.get(p[1]), body.optJSONArray("uid"), p[2].equals("confirm"));
        }
        return null;
    }

    /** For tests: the plan a handle was upgraded to, else null. */
    public static String plan(BackendServer server, String gid) {
        synchronized (server.store) {
            Handle h = of(server.store, server.relay).handles.get(gid);
            return h == null ? null : h.plan;
        }
    }

    /** After Api's POST group: the invitation frame to each invitee and each user joined at once, "group" to the creator. */
    BackendServer.Reply created(Store.User me, BackendServer.Reply reply) throws JSONException {
        if (reply.status == 200) {
            Store.Group g = store.groups.get(new JSONObject(new String(reply.body, StandardCharsets.UTF_8)).getString("gid"));
            for (String uid : g.members) {
                if (!uid.equals(me.uid)) {
                    invite(g, uid, me, true);
                }
            }
            for (String uid : g.invitees) {
                invite(g, uid, me, false);
            }
            // The creator learns who joined at once.
            if (g.members.size() > 1) {
                push(me.uid, new JSONObject().put("type", "group").put("gid", g.gid));
            }
        }
        return reply;
    }

    // ---------------------------------------------------------------- groups

    private BackendServer.Reply update(Store.User me, Store.Group g, JSONObject b) throws JSONException {
        if (g == null || !g.members.contains(me.uid)) {
            return BackendServer.Reply.error(g == null ? 404 : 403, "not a member");
        }
        boolean admin = g.admins.contains(me.uid);
        JSONArray delList = array(b, "delList");
        JSONArray newAdmins = array(b, "newAdmins");
        JSONObject delInvites = b.optJSONObject("delInvites") != null ? b.optJSONObject("delInvites") : new JSONObject();
        if (!admin && (delList.length() > 0 || newAdmins.length() > 0 || array(delInvites, "uid").length() > 0)) {
            return BackendServer.Reply.error(403, "not an admin");
        }
        Set<String> others = new LinkedHashSet<>(g.members);
        others.remove(me.uid);
        boolean changed = false, joined = false;

        JSONArray already = new JSONArray();
        JSONArray addList = array(b, "addList");
        for (int i = 0; i < addList.length(); i++) {
            JSONObject a = addList.getJSONObject(i);
            Store.User u = resolve(a);
            if (u == null) {
                if (!a.optString("phone").isEmpty()) {
                    g.pendingPhones.add(Store.digits(a.optString("phone")));
                } else if (!a.optString("email").isEmpty()) {
                    g.pendingEmails.add(a.optString("email").toLowerCase());
                }
            } else if (g.members.contains(u.uid)) {
                already.put(new JSONObject().put("uid", u.uid).put("phone", u.phone).put("email", u.email)
                        .put("status", u.status));
            } else if (!g.invitees.contains(u.uid)) {
                // A user with autoConfirm joins at once; the others are invited.
                (u.autoConfirm ? g.members : g.invitees).add(u.uid);
                invite(g, u.uid, me, u.autoConfirm);
                joined |= u.autoConfirm;
            }
        }
        for (int i = 0; i < delList.length(); i++) {
            String uid = delList.getString(i);
            if (g.members.remove(uid)) {
                g.admins.remove(uid);
                others.remove(uid);
                push(uid, new JSONObject().put("type", "groupRemoved").put("gid", g.gid));
                for (String o : others) {
                    push(o, new JSONObject().put("type", "memberLeft").put("gid", g.gid).put("uid", uid)
                            .put("name", name(store.users.get(uid))).put("removed", true));
                }
            }
        }
        for (int i = 0; i < newAdmins.length(); i++) {
            changed |= g.members.contains(newAdmins.getString(i)) && g.admins.add(newAdmins.getString(i));
        }
        JSONArray uids = array(delInvites, "uid");
        for (int i = 0; i < uids.length(); i++) {
            if (g.invitees.remove(uids.getString(i))) {
                push(uids.getString(i), new JSONObject().put("type", "inviteWithdrawn").put("gid", g.gid));
            }
        }
        JSONArray phones = array(delInvites, "phone");
        for (int i = 0; i < phones.length(); i++) {
            g.pendingPhones.remove(Store.digits(phones.getString(i)));
        }
        JSONArray emails = array(delInvites, "email");
        for (int i = 0; i < emails.length(); i++) {
            g.pendingEmails.remove(emails.getString(i).toLowerCase());
        }
        if (admin) {
            Handle h = handles.get(g.gid);
            // A handle keeps its "@name"; a group takes a new non-empty name.
            String name = b.optString("grpName", "").trim();
            if (h == null && !name.isEmpty() && !name.equals(g.name)) {
                g.name = name;
                changed = true;
            }
            if (b.has("desc") && !b.optString("desc").equals(g.desc)) {
                g.desc = b.optString("desc");
                changed = true;
            }
            if (b.has("imgLow")) {
                g.imgLow = b.optString("imgLow");
                g.imgHigh = b.optString("imgHigh", "");
                changed = true;
            }
            if (h != null && b.has("autoJoin")) {
                h.autoJoin = b.optBoolean("autoJoin");
            }
        }
        // The admin who added someone who joined at once learns it too, as on create.
        if (changed || joined) {
            tellMembers(g, joined ? null : me.uid);
        }
        return BackendServer.Reply.json(200, new JSONObject().put("blocked", new JSONArray()).put("alreadyMembers", already));
    }

    /** DELETE group/<gid>, with or without retain: the caller leaves; the others learn it. */
    private BackendServer.Reply leave(Store.User me, Store.Group g) throws JSONException {
        if (g == null) {
            return BackendServer.Reply.error(404, "no such group");
        }
        boolean wasMember = g.members.remove(me.uid);
        g.admins.remove(me.uid);
        g.invitees.remove(me.uid);
        if (wasMember) {
            for (String o : g.members) {
                push(o, new JSONObject().put("type", "memberLeft").put("gid", g.gid).put("uid", me.uid)
                        .put("name", name(me)).put("removed", false));
            }
        }
        return BackendServer.Reply.json(200, new JSONObject());
    }

    /** DELETE group/delete/<gid> by an admin: the group is gone for members, invitees and requesters. */
    private BackendServer.Reply delete(Store.User me, Store.Group g) throws JSONException {
        if (g == null || !g.admins.contains(me.uid)) {
            return BackendServer.Reply.error(g == null ? 404 : 403, "not an admin");
        }
        store.groups.remove(g.gid);
        Handle h = handles.remove(g.gid);
        for (String o : g.members) {
            if (!o.equals(me.uid)) {
                push(o, new JSONObject().put("type", "groupDeleted").put("gid", g.gid));
            }
        }
        for (String o : g.invitees) {
            push(o, new JSONObject().put("type", "inviteWithdrawn").put("gid", g.gid));
        }
        if (h != null) {
            for (String o : h.requests) {
                push(o, new JSONObject().put("type", "joinDeclined").put("gid", g.gid));
            }
        }
        return BackendServer.Reply.json(200, new JSONObject());
    }

    /** POST group/<gid>/deny: the invitee declines; 400 when the invitation is gone. */
    private BackendServer.Reply denyInvite(Store.User me, Store.Group g) throws JSONException {
        if (g == null || !g.invitees.remove(me.uid)) {
            return BackendServer.Reply.error(400, "no invitation");
        }
        return BackendServer.Reply.json(200, new JSONObject());
    }

    // ---------------------------------------------------------------- handles

    private BackendServer.Reply createHandle(Store.User me, JSONObject b) throws JSONException {
        String name = b.optString("handle", "").trim().toLowerCase();
        if (!name.matches("@[a-z0-9_]*[a-z][a-z0-9_]*")) {
            return BackendServer.Reply.error(400, "handle must be @ and letters, digits or _");
        }
        if (handleByName(name) != null) {
            return BackendServer.Reply.error(409, "handle taken");
        }
        Store.Group g = new Store.Group(store.nextId());
        g.name = name;
        g.desc = b.optString("description", "");
        g.isPrivate = b.optBoolean("isPrivate");
        g.adminPays = b.optBoolean("adminPays");
        g.imgLow = b.optString("imgLow", "");
        g.imgHigh = b.optString("imgHigh", "");
        g.members.add(me.uid);
        g.admins.add(me.uid);
        store.groups.put(g.gid, g);
        Handle h = new Handle();
        h.name = name;
        h.autoJoin = b.optBoolean("autoJoin");
        handles.put(g.gid, h);
        JSONObject addList = new JSONObject().put("addList", array(b, "members"));
        update(me, g, addList);
        return BackendServer.Reply.json(200, new JSONObject().put("gid", g.gid).put("blocked", new JSONArray()));
    }

    private Store.Group handleByName(String name) {
        for (Map.Entry<String, Handle> e : handles.entrySet()) {
            if (e.getValue().name.equalsIgnoreCase(name)) {
                return store.groups.get(e.getKey());
            }
        }
        return null;
    }

    /** GET handle/@name and the join reply: {gid, grpName, isPrivate, img, desc, admin:[{name,uid,img,status}]}. */
    private JSONObject handleInfo(Store.Group g, Store.User me) throws JSONException {
        JSONArray admins = new JSONArray();
        for (String uid : g.admins) {
            Store.User u = store.users.get(uid);
            admins.put(new JSONObject().put("name", name(u)).put("uid", uid)
                    .put("img", Store.visible(u.showProfilePic, u, me) ? u.avatarLow : "")
                    .put("status", Store.visible(u.showStatus, u, me) ? u.status : ""));
        }
        return new JSONObject().put("gid", g.gid).put("grpName", g.name).put("isPrivate", g.isPrivate)
                .put("img", g.imgLow).put("desc", g.desc).put("admin", admins);
    }

    /** POST handles/@name/join: auto-join adds the caller at once, else the admins get a join request. */
    private BackendServer.Reply join(Store.User me, Store.Group g) throws JSONException {
        if (g == null) {
            return new BackendServer.Reply(400, "text/plain; charset=utf-8", "This handle does not exist.");
        }
        if (g.members.contains(me.uid)) {
            return BackendServer.Reply.error(409, "already a member");
        }
        Handle h = handles.get(g.gid);
        if (h.autoJoin) {
            g.invitees.remove(me.uid);
            g.members.add(me.uid);
            push(me.uid, new JSONObject().put("type", "joinApproved").put("gid", g.gid));
            tellMembers(g, me.uid);
        } else if (h.requests.add(me.uid)) {
            for (String admin : g.admins) {
                push(admin, new JSONObject().put("type", "joinRequest").put("gid", g.gid).put("uid", me.uid)
                        .put("firstName", me.firstName).put("lastName", me.lastName));
            }
        }
        return BackendServer.Reply.json(200, handleInfo(g, me));
    }

    /** POST handle/<gid>/confirm|deny {uid:[...]} by an admin. */
    private BackendServer.Reply answerRequests(Store.User me, Store.Group g, JSONArray uids, boolean approve) throws JSONException {
        Handle h = g == null ? null : handles.get(g.gid);
        if (h == null || !g.admins.contains(me.uid)) {
            return BackendServer.Reply.error(h == null ? 404 : 403, "not an admin of this handle");
        }
        boolean joined = false;
        for (int i = 0; uids != null && i < uids.length(); i++) {
            String uid = uids.getString(i);
            if (h.requests.remove(uid)) {
                if (approve) {
                    g.members.add(uid);
                    joined = true;
                }
                push(uid, new JSONObject().put("type", approve ? "joinApproved" : "joinDeclined").put("gid", g.gid));
            }
        }
        if (joined) {
            tellMembers(g, me.uid);
        }
        return BackendServer.Reply.json(200, new JSONObject());
    }

    /** POST handle/upgrade {handle, plan, amount, gid, paymentId} by an admin: the plan is recorded when a payment id is given. */
    private BackendServer.Reply upgrade(Store.User me, Store.Group g, JSONObject b) throws JSONException {
        Handle h = g == null ? null : handles.get(g.gid);
        if (h == null || !g.admins.contains(me.uid)) {
            return BackendServer.Reply.error(h == null ? 404 : 403, "not an admin of this handle");
        }
        JSONArray plans = new JSONArray(PLANS);
        for (int i = 0; i < plans.length() && !b.optString("paymentId").isEmpty(); i++) {
            if (plans.getJSONObject(i).getString("name").equals(b.optString("plan"))) {
                h.plan = b.optString("plan");
                return BackendServer.Reply.json(200, new JSONObject());
            }
        }
        return BackendServer.Reply.error(400, "no payment id or no such plan");
    }

    // ---------------------------------------------------------------- helpers

    private Store.User resolve(JSONObject m) {
        Store.User u = store.users.get(m.optString("uid", ""));
        u = u != null ? u : store.userByPhone(m.optString("phone", ""));
        return u != null ? u : store.userByEmail(m.optString("email", ""));
    }

    /** groupInvite to uid: the group and its inviting admin; joined when the user was added at once. */
    private void invite(Store.Group g, String uid, Store.User by, boolean joined) throws JSONException {
        push(uid, new JSONObject().put("type", "groupInvite").put("gid", g.gid).put("isHandle", handles.containsKey(g.gid))
                .put("name", g.name).put("desc", g.desc).put("img", g.imgLow).put("isPrivate", g.isPrivate)
                .put("adminUid", by.uid).put("adminName", name(by)).put("adminPhone", by.phone)
                .put("adminImg", by.avatarLow).put("joined", joined).put("time", System.currentTimeMillis()));
    }

    /** "group" (refetch the group) to every member but `except`. */
    private void tellMembers(Store.Group g, String except) throws JSONException {
        for (String o : new ArrayList<>(g.members)) {
            if (!o.equals(except)) {
                push(o, new JSONObject().put("type", "group").put("gid", g.gid));
            }
        }
    }

    /** A stored event; Relay.event numbers and keeps the frame, so every push takes a new object. */
    private void push(String uid, JSONObject frame) {
        relay.event(uid, frame);
    }

    private static JSONArray array(JSONObject o, String key) {
        return o.optJSONArray(key) != null ? o.optJSONArray(key) : new JSONArray();
    }

    private static String name(Store.User u) {
        return u == null ? "" : (u.firstName + " " + u.lastName).trim();
    }
}
