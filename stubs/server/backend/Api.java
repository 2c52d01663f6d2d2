package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * HTTP endpoints (paths under the base URL):
 *   GET  otp?phoneNum=%2B<cc><num>&c=%2B<cc>          prints "backend: otp <phone> <code>"; 200
 *   GET  verify/phone?a=<phone>&b=<cc>&otp=&token=&mtype=   200 {uid, appId, lastNotification,
 *        lastRecMsgId, lastSentMsgId, isAppid, apiCall, hasEmail, balance, showProfilePic,
 *        showStatus, showOnline}; wrong code 400
 *   POST user/update             {firstName?, lastName?, dob?, status?, avatarLowRes?, avatarHighRes?,
 *                                 autoConfirm?, showProfilePic?, showStatus?, showOnline?}
 *   GET  user/<uid>/avatar?quality=low|high   {uid, avatarLowRes} or {uid, avatarHighRes}
 *   POST user/details            {emails, phoneNums} -> {profiles:[[json string...]], emailProfiles:[[...]]}
 *   POST user/contacts/remove    {emails, phones}
 *   POST group                   {grpName, description, isPrivate, adminPays, imgLow?, imgHigh?,
 *                                 members:[{uid?|phone?|email?, ...}]} -> {gid, blocked}
 *   POST group/<gid>/confirm     accept an invitation (401 when not invited)
 *   GET  group/members?gid=      {groupInfo:{group,img,desc}, members:[{uid,firstName,lastName,
 *                                 avatar,phone,email,status,emailVerified,hasAppid,isAdmin}]}
 *   GET  stickers/stickers.json, stickers/<key>/(selected|unselected|<i>|preview/<i>).png   no session (MediaApi)
 *   GET  bg/bg.json, bg/<id>     chat backgrounds, no session (MediaApi)
 *   POST group/<gid>             {addList?, delList?, newAdmins?, delInvites?:{uid,phone,email}, grpName?, desc?,
 *                                 imgLow?, imgHigh?, autoJoin?} -> {blocked, alreadyMembers} (GroupApi)
 *   DELETE group/<gid>[?retain=true]   leave; DELETE group/delete/<gid>   admin deletes (GroupApi)
 *   GET  group/<gid>/avatar?quality=low|high   {gid, avatarLowRes} or {gid, avatarHighRes} (GroupApi)
 *   POST group/<gid>/deny        decline an invitation (400 when gone) (GroupApi)
 *   POST handle                  like POST group plus {handle:"@name", autoJoin} -> {gid, blocked}; 409 taken (GroupApi)
 *   GET  handle/availability/%40name   200 free, 409 taken or invalid (GroupApi)
 *   GET  handle/%40name          {gid, grpName, isPrivate, img, desc, admin:[{name,uid,img,status}]}; 404 (GroupApi)
 *   POST handles/%40name/join    same reply; auto-join or a join request; 400 text, 409 member (GroupApi)
 *   POST handle/<gid>/confirm|deny   {uid:[...]} answer join requests (GroupApi)
 *   GET  handle/plans            {plans:[{name, limit, amount}]}; POST handle/upgrade {handle, plan, amount, gid,
 *                                 paymentId}: an admin's plan is recorded when a payment id is given (GroupApi)
 *   POST user/number {phone, countryCode}; GET verify/number?token=   number change by a printed link (AccountApi)
 *   POST user/email {email}; GET verify/email?token=   email change by a printed link, merges accounts (AccountApi)
 *   POST logout[?other=true|?all=true]; DELETE user   sign out; delete the account (AccountApi)
 *   POST user/block?user=, user/unblock?user=   blocked users' private frames are not relayed (AccountApi)
 *   GET  user/balance; POST payment/<id>   {balance} in hundredths (AccountApi)
 *   POST invite/chat {uid|phoneNum|email} -> {autoConfirm, uid}; no account: paid, 402 short (AccountApi)
 *   GET  user/invites; POST user/chats?inviter=; DELETE user/chats/invitations?inviter=   (AccountApi)
 *   DELETE user/invitations?uid=|phone=|email=; DELETE user/chats?of=&retain=   withdraw; leave (AccountApi)
 *   POST store/<gid>             {title, description, catg, subCatg, currency, announceTitle, announceDesc, address, country, countryCode?, state, city, pinCode, latitude, longitude} admin makes/edits the handle's store -> {gid} (StoreApi)
 *   GET  store/<gid>             the store fields + products:[{pid, name, description, category, sub_category, tags, price, discount, quantity, active, featuredImage, images:[uuid], videos:[uuid]}]; 404 no store (StoreApi)
 *   GET  store/<gid>/members     [[{name, uid}]] (StoreApi)
 *   POST store/<gid>/products    {name, description, category, sub_category, tags, price, discount, quantity, active, featuredImage?, images:{uuid:base64}, videos:{uuid:base64}} -> {pid} (StoreApi)
 *   GET|POST|DELETE store/<gid>/products/<pid>   read (404 gone or inactive), edit (those fields + removedImages, removedVideos), delete (StoreApi)
 *   POST store/<gid>/products/<pid>/images?key=<uuid> -> {url}; PUT <url> the bytes, no session (StoreApi)
 *   GET  stores/<gid>/<pid>/<uuid>, stores/<gid>/<pid>/low/<uuid>   product media (full, preview), no session (StoreApi)
 *   POST stores/feed             {categories:[subCatg], countryCode, lat?, lng?, offset} -> [store + gid, handle, info:{common:[{name,uid}], size}], pages of 10 (StoreApi)
 *   GET  countries, countries/state?id=, state/city?id=   {countries|states|cities:[...]} from data/places.json (StoreApi)
 *   GET  bg/catg.json            {category:[sub-category]} (MediaApi, data/bg/catg.json)
 *   POST file/upload?name=       {url, key, expiresIn}: a chat file goes up with PUT <url> (ChatFileApi)
 *   PUT|GET file/<key>           a chat file's bytes, no session (the key is the grant); GET 404 unknown or expired (ChatFileApi)
 */
final class Api {

    private static final List<String> VISIBILITY = Arrays.asList("all", "contacts", "none");

    private final Store store;
    private final Relay relay;
    private final SecureRandom random = new SecureRandom();

    Api(Store store, Relay relay) {
        this.store = store;
        this.relay = relay;
    }

    BackendServer.Reply handle(BackendServer.Request req) throws JSONException {
        String[] p = req.path.split("/");
        String route = req.method + " " + req.path;
        BackendServer.Reply file = MediaApi.handle(req);
        if (file != null) {
            return file;
        }
        BackendServer.Reply shop = StoreApi.of(store, relay).handle(req);
        if (shop != null) {
            return shop;
        }
        synchronized (store) {
            if (route.equals("GET otp")) {
                return otp(req);
            }
            if (route.equals("GET verify/phone")) {
                return verify(req);
            }
            BackendServer.Reply account = AccountApi.handle(store, relay, req);
            if (account != null) {
                return account;
            }
            BackendServer.Reply chatFile = ChatFileApi.handle(store, req);
            if (chatFile != null) {
                return chatFile;
            }
            Store.User me = store.session(req.header("uid"), req.header("appid"));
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
            if (route.equals("POST user/update")) {
                return update(me, body);
            }
            if (req.method.equals("GET") && p.length == 3 && p[0].equals("user") && p[2].equals("avatar")) {
                return avatar(me, p[1], req.param("quality"));
            }
            if (route.equals("POST user/details")) {
                return details(me, body);
            }
            if (route.equals("POST user/contacts/remove")) {
                return removeContacts(me, body);
            }
            if (route.equals("POST group")) {
                return GroupApi.of(store, relay).created(me, createGroup(me, body));
            }
            BackendServer.Reply group = GroupApi.of(store, relay).handle(me, req, p, body);
            if (group != null) {
                return group;
            }
            if (req.method.equals("POST") && p.length == 3 && p[0].equals("group") && p[2].equals("confirm")) {
                return confirmGroup(me, p[1]);
            }
            if (route.equals("GET group/members")) {
                return groupMembers(me, req.param("gid"));
            }
            return BackendServer.Reply.error(404, "no such endpoint");
        }
    }

    private BackendServer.Reply otp(BackendServer.Request req) {
        String phone = req.param("phoneNum").trim();
        if (!phone.matches("\\+[0-9]{6,15}")) {
            return BackendServer.Reply.error(400, "phoneNum must be +<digits>");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        store.otps.put(phone, code);
        System.out.println("backend: otp " + phone + " " + code);
        return new BackendServer.Reply(200, "text/plain; charset=utf-8", "sent");
    }

    private BackendServer.Reply verify(BackendServer.Request req) throws JSONException {
        String phone = req.param("a").trim();
        String code = store.otps.get(phone);
        if (code == null || !code.equals(req.param("otp").trim())) {
            return BackendServer.Reply.error(400, "wrong otp");
        }
        store.otps.remove(phone);
        Store.User u = store.userByPhone(phone);
        boolean existed = u != null;
        if (u == null) {
            u = new Store.User(store.nextId());
            u.phone = phone;
            store.users.put(u.uid, u);
        }
        u.countryCode = req.param("b");
        u.token = req.param("token");
        String appId = UUID.randomUUID().toString();
        u.appIds.add(appId);
        JSONObject r = new JSONObject()
                .put("uid", u.uid)
                .put("appId", appId)
                .put("lastNotification", store.eventCursor(u))
                .put("lastRecMsgId", store.recCursor(u))
                .put("lastSentMsgId", store.sentCursor(u))
                .put("isAppid", existed)
                .put("apiCall", existed)
                .put("hasEmail", u.emailVerified && !u.email.isEmpty())
                .put("balance", u.balance)
                .put("showProfilePic", u.showProfilePic)
                .put("showStatus", u.showStatus)
                .put("showOnline", u.showOnline);
        return BackendServer.Reply.json(200, r);
    }

    private BackendServer.Reply update(Store.User me, JSONObject b) throws JSONException {
        for (String k : new String[]{"showProfilePic", "showStatus", "showOnline"}) {
            if (b.has(k) && !VISIBILITY.contains(b.optString(k))) {
                return BackendServer.Reply.error(400, k + " must be all, contacts or none");
            }
        }
        String oldProfile = me.firstName + "\n" + me.lastName + "\n" + me.status;
        me.firstName = b.optString("firstName", me.firstName);
        me.lastName = b.optString("lastName", me.lastName);
        me.status = b.optString("status", me.status);
        me.avatarLow = b.optString("avatarLowRes", me.avatarLow);
        me.avatarHigh = b.optString("avatarHighRes", me.avatarHigh);
        me.autoConfirm = b.optBoolean("autoConfirm", me.autoConfirm);
        me.showProfilePic = b.optString("showProfilePic", me.showProfilePic);
        me.showStatus = b.optString("showStatus", me.showStatus);
        me.showOnline = b.optString("showOnline", me.showOnline);
        if (!oldProfile.equals(me.firstName + "\n" + me.lastName + "\n" + me.status)) {
            // Users who have this user as a contact, or share a chat or group, learn the new name.
            Set<String> knew = new LinkedHashSet<>(me.peers);
            for (Store.Group g : store.groups.values()) {
                if (g.members.contains(me.uid)) {
                    knew.addAll(g.members);
                }
            }
            for (Store.User u : store.users.values()) {
                if (u.contactPhones.contains(Store.digits(me.phone))
                        || (me.emailVerified && u.contactEmails.contains(me.email.toLowerCase()))) {
                    knew.add(u.uid);
                }
            }
            knew.remove(me.uid);
            for (String uid : knew) {
                relay.event(uid, new JSONObject().put("type", "profile").put("uid", me.uid)
                        .put("firstName", me.firstName).put("lastName", me.lastName)
                        .put("status", Store.visible(me.showStatus, me, store.users.get(uid)) ? me.status : ""));
            }
        }
        String dob = b.optString("dob", me.dob);
        if (!dob.equals(me.dob)) {
            me.dob = dob;
            // Everyone who has this user's number in their contacts learns the birthday.
            for (Store.User u : store.users.values()) {
                if (u != me && !dob.isEmpty() && u.contactPhones.contains(Store.digits(me.phone))) {
                    relay.event(u.uid, new JSONObject().put("type", "birthday").put("uid", me.uid).put("dob", dob));
                }
            }
        }
        JSONObject r = new JSONObject().put("uid", me.uid).put("firstName", me.firstName)
                .put("lastName", me.lastName).put("status", me.status).put("dob", me.dob)
                .put("autoConfirm", me.autoConfirm).put("showProfilePic", me.showProfilePic)
                .put("showStatus", me.showStatus).put("showOnline", me.showOnline);
        return BackendServer.Reply.json(200, r);
    }

    private BackendServer.Reply avatar(Store.User me, String uid, String quality) throws JSONException {
        Store.User u = store.users.get(uid);
        if (u == null) {
            return BackendServer.Reply.error(404, "no such user");
        }
        boolean high = "high".equals(quality);
        String img = Store.visible(u.showProfilePic, u, me) ? (high ? u.avatarHigh : u.avatarLow) : "";
        return BackendServer.Reply.json(200, new JSONObject().put("uid", u.uid)
                .put(high ? "avatarHighRes" : "avatarLowRes", img));
    }

    private BackendServer.Reply details(Store.User me, JSONObject b) throws JSONException {
        JSONArray phones = b.optJSONArray("phoneNums") != null ? b.optJSONArray("phoneNums") : new JSONArray();
        JSONArray emails = b.optJSONArray("emails") != null ? b.optJSONArray("emails") : new JSONArray();
        JSONArray phoneProfiles = new JSONArray();
        for (int i = 0; i < phones.length(); i++) {
            String phone = phones.getString(i);
            me.contactPhones.add(Store.digits(phone));
            Store.User u = store.userByPhone(phone);
            if (u != null && u != me) {
                phoneProfiles.put(profile(u, me).put("phone", phone).toString());
            }
        }
        JSONArray emailProfiles = new JSONArray();
        for (int i = 0; i < emails.length(); i++) {
            String email = emails.getString(i);
            me.contactEmails.add(email.toLowerCase());
            Store.User u = store.userByEmail(email);
            if (u != null && u != me) {
                emailProfiles.put(profile(u, me).put("email", email).put("emailVerified", "true").toString());
            }
        }
        // One batch each: the app reads emailProfiles once per profiles batch.
        return BackendServer.Reply.json(200, new JSONObject()
                .put("profiles", new JSONArray().put(phoneProfiles))
                .put("emailProfiles", new JSONArray().put(emailProfiles)));
    }

    /** What `viewer` may see of `u`. */
    private static JSONObject profile(Store.User u, Store.User viewer) throws JSONException {
        boolean pic = Store.visible(u.showProfilePic, u, viewer) && !u.avatarLow.isEmpty();
        return new JSONObject().put("uid", u.uid).put("firstName", u.firstName).put("lastName", u.lastName)
                .put("status", Store.visible(u.showStatus, u, viewer) ? u.status : "")
                .put("avatar", pic ? u.avatarLow : JSONObject.NULL)
                .put("isAppid", true);
    }

    private BackendServer.Reply removeContacts(Store.User me, JSONObject b) throws JSONException {
        JSONArray phones = b.optJSONArray("phones") != null ? b.optJSONArray("phones") : new JSONArray();
        JSONArray emails = b.optJSONArray("emails") != null ? b.optJSONArray("emails") : new JSONArray();
        for (int i = 0; i < phones.length(); i++) {
            me.contactPhones.remove(Store.digits(phones.getString(i)));
        }
        for (int i = 0; i < emails.length(); i++) {
            me.contactEmails.remove(emails.getString(i).toLowerCase());
        }
        return BackendServer.Reply.json(200, new JSONObject());
    }

    private BackendServer.Reply createGroup(Store.User me, JSONObject b) throws JSONException {
        String name = b.optString("grpName", "").trim();
        if (name.isEmpty()) {
            return BackendServer.Reply.error(400, "grpName missing");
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
        JSONArray members = b.optJSONArray("members") != null ? b.optJSONArray("members") : new JSONArray();
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            Store.User u = store.users.get(m.optString("uid", ""));
            if (u == null) {
                u = store.userByPhone(m.optString("phone", ""));
            }
            if (u == null) {
                u = store.userByEmail(m.optString("email", ""));
            }
            if (u == null) {
                if (!m.optString("phone", "").isEmpty()) {
                    g.pendingPhones.add(Store.digits(m.optString("phone")));
                } else if (!m.optString("email", "").isEmpty()) {
                    g.pendingEmails.add(m.optString("email").toLowerCase());
                }
            } else if (u != me) {
                // A user with autoConfirm joins at once; the others are invited (GroupApi.created sends the frames).
                (u.autoConfirm ? g.members : g.invitees).add(u.uid);
            }
        }
        return BackendServer.Reply.json(200, new JSONObject().put("gid", g.gid).put("blocked", new JSONArray()));
    }

    private BackendServer.Reply confirmGroup(Store.User me, String gid) throws JSONException {
        Store.Group g = store.groups.get(gid);
        if (g == null || (!g.invitees.contains(me.uid) && !g.members.contains(me.uid))) {
            return BackendServer.Reply.error(401, "no invitation");
        }
        if (g.invitees.remove(me.uid)) {
            g.members.add(me.uid);
            for (String m : g.members) {
                if (!m.equals(me.uid)) {
                    relay.event(m, new JSONObject().put("type", "group").put("gid", g.gid));
                }
            }
        }
        return BackendServer.Reply.json(200, new JSONObject().put("gid", g.gid));
    }

    private BackendServer.Reply groupMembers(Store.User me, String gid) throws JSONException {
        Store.Group g = store.groups.get(gid);
        if (g == null) {
            return BackendServer.Reply.error(404, "no such group");
        }
        if (!g.members.contains(me.uid) && !g.invitees.contains(me.uid)) {
            return BackendServer.Reply.error(403, "not a member");
        }
        JSONArray members = new JSONArray();
        for (String uid : g.members) {
            Store.User u = store.users.get(uid);
            JSONObject m = profile(u, me).put("phone", u.phone).put("email", u.email)
                    .put("emailVerified", u.emailVerified).put("hasAppid", true)
                    .put("isAdmin", g.admins.contains(uid));
            if (m.isNull("avatar")) {
                m.put("avatar", "");
            }
            m.remove("isAppid");
            members.put(m);
        }
        JSONObject info = new JSONObject().put("group", g.name)
                .put("img", g.imgLow.isEmpty() ? JSONObject.NULL : g.imgLow).put("desc", g.desc);
        return BackendServer.Reply.json(200, new JSONObject().put("groupInfo", info).put("members", members)
                .put("isStore", StoreApi.of(store, relay).isStore(gid)));
    }
}
