package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Stores, products, product media, the store feed and the places lists of the address forms
 * (routes listed in Api's top comment). Called from Api.handle before the session check: the
 * media GETs and the upload PUT come without headers; every other route needs a session.
 * Media: the base64 previews in a product body's "images"/"videos" maps are kept as
 * stores/<gid>/<pid>/low/<uuid>; the full file comes in two steps (POST .../images?key=<uuid>
 * gives {url}, then a PUT of the bytes to that url) and is served as stores/<gid>/<pid>/<uuid>.
 * Its state lives beside each Store, like GroupApi's.
 */
final class StoreApi {

    private static final Map<Store, StoreApi> BY_STORE = new WeakHashMap<>();
    private static final String[] STORE_TEXT = {"title", "description", "catg", "subCatg", "announceTitle",
            "announceDesc", "address", "country", "countryCode", "state", "city", "pinCode", "currency"};
    private static final String[] PRODUCT_TEXT = {"name", "description", "category", "sub_category", "tags"};
    private static final int PAGE = 10;

    /** A store: its fields as GET store/<gid> gives them, and its products by pid. */
    static final class Shop {
        final JSONObject info = new JSONObject();
        double latitude;
        double longitude;
        final Map<String, Product> products = new LinkedHashMap<>();
    }

    static final class Product {
        final String pid;
        final JSONObject info = new JSONObject();
        final List<String> images = new ArrayList<>();
        final List<String> videos = new ArrayList<>();

        Product(String pid) {
            this.pid = pid;
        }
    }

    private final Store store;
    private final Relay relay;
    // Stores by gid (the gid of their handle).
    private final Map<String, Shop> shops = new LinkedHashMap<>();
    // Media bytes by "<gid>/<pid>/<uuid>" and "<gid>/<pid>/low/<uuid>".
    private final Map<String, byte[]> files = new HashMap<>();
    // Upload token -> the media key its PUT fills.
    private final Map<String, String> uploads = new HashMap<>();

    private StoreApi(Store store, Relay relay) {
        this.store = store;
        this.relay = relay;
    }

    static StoreApi of(Store store, Relay relay) {
        synchronized (BY_STORE) {
            StoreApi api = BY_STORE.get(store);
            if (api == null) {
                api = new StoreApi(store, relay);
                BY_STORE.put(store, api);
            }
            return api;
        }
    }

    /** True when the handle gid has a store (group/members reports it as isStore). */
    boolean isStore(String gid) {
        return shops.containsKey(gid) && store.groups.containsKey(gid);
    }

    /** The reply for a route of this class, else null. */
    BackendServer.Reply handle(BackendServer.Request req) throws JSONException {
        String[] p = req.path.split("/");
        String m = req.method;
        synchronized (store) {
            if (m.equals("GET") && p.length >= 4 && p[0].equals("stores")) {
                byte[] data = files.get(req.path.substring("stores/".length()));
                return data == null ? BackendServer.Reply.error(404, "no such file") : bytes(data);
            }
            if (m.equals("PUT") && p.length == 2 && p[0].equals("upload")) {
                String key = uploads.remove(p[1]);
                if (key == null) {
                    return BackendServer.Reply.error(404, "no such upload");
                }
                files.put(key, req.body);
                return BackendServer.Reply.json(200, new JSONObject());
            }
            boolean ours = p[0].equals("store") || req.path.equals("stores/feed") || req.path.equals("countries")
                    || req.path.equals("countries/state") || req.path.equals("state/city");
            if (!ours) {
                return null;
            }
            Store.User me = store.session(req.header("uid"), req.header("appid"));
            if (me == null) {
                return BackendServer.Reply.error(401, "unknown uid and appId");
            }
            JSONObject body = new JSONObject();
            if (m.equals("POST") && req.body.length > 0) {
                try {
                    body = new JSONObject(req.bodyText());
                } catch (JSONException e) {
                    return BackendServer.Reply.error(400, "body is not a JSON object");
                }
            }
            if (m.equals("GET") && !p[0].equals("store")) {
                return places(req);
            }
            if (m.equals("POST") && req.path.equals("stores/feed")) {
                return feed(me, body);
            }
            if (p.length < 2) {
                return BackendServer.Reply.error(404, "no such endpoint");
            }
            String gid = p[1];
            Store.Group g = store.groups.get(gid);
            Shop shop = g == null ? null : shops.get(gid);
            boolean admin = g != null && g.admins.contains(me.uid);
            if (p.length == 2 && m.equals("POST")) {
                return saveShop(me, g, admin, body);
            }
            if (shop == null) {
                return BackendServer.Reply.error(404, "no such store");
            }
            if (p.length == 2 && m.equals("GET")) {
                return BackendServer.Reply.json(200, shopJson(shop, admin));
            }
            if (p.length == 3 && m.equals("GET") && p[2].equals("members")) {
                return members(g);
            }
            if (p.length < 3 || !p[2].equals("products")) {
                return BackendServer.Reply.error(404, "no such endpoint");
            }
            if (p.length == 3 && m.equals("POST")) {
                return admin ? addProduct(gid, shop, body) : BackendServer.Reply.error(403, "not an admin of this store");
            }
            Product product = p.length >= 4 ? shop.products.get(p[3]) : null;
            if (product == null || (!admin && !product.info.optBoolean("active"))) {
                return BackendServer.Reply.error(404, "no such product");
            }
            if (p.length == 4 && m.equals("GET")) {
                return BackendServer.Reply.json(200, productJson(product));
            }
            if (!admin) {
                return BackendServer.Reply.error(403, "not an admin of this store");
            }
            if (p.length == 4 && m.equals("POST")) {
                editProduct(gid, product, body);
                return BackendServer.Reply.json(200, new JSONObject().put("pid", product.pid));
            }
            if (p.length == 4 && m.equals("DELETE")) {
                shop.products.remove(product.pid);
                files.keySet().removeIf(k -> k.startsWith(gid + "/" + product.pid + "/"));
                return BackendServer.Reply.json(200, new JSONObject());
            }
            if (p.length == 5 && m.equals("POST") && p[4].equals("images")) {
                String key = req.param("key");
                if (!key.matches("[A-Za-z0-9-]+")) {
                    return BackendServer.Reply.error(400, "key must be a uuid");
                }
                String token = UUID.randomUUID().toString();
                uploads.put(token, gid + "/" + product.pid + "/" + key);
                String url = "http://" + req.header("host") + "/upload/" + token;
                return BackendServer.Reply.json(200, new JSONObject().put("url", url));
            }
            return BackendServer.Reply.error(404, "no such endpoint");
        }
    }

    /** POST store/<gid>: an admin of the handle makes it a store or edits the store's fields. */
    private BackendServer.Reply saveShop(Store.User me, Store.Group g, boolean admin, JSONObject b) throws JSONException {
        if (g == null) {
            return BackendServer.Reply.error(404, "no such handle");
        }
        if (!admin) {
            return BackendServer.Reply.error(403, "not an admin of this handle");
        }
        Shop shop = shops.get(g.gid);
        if (shop == null) {
            shop = new Shop();
            shops.put(g.gid, shop);
        }
        for (String k : STORE_TEXT) {
            if (b.has(k)) {
                shop.info.put(k, b.optString(k));
            }
        }
        shop.latitude = b.optDouble("latitude", shop.latitude);
        shop.longitude = b.optDouble("longitude", shop.longitude);
        // The feed is searched by phone code: without a picked country the owner's own stands.
        if (shop.info.optString("countryCode").isEmpty()) {
            shop.info.put("countryCode", Store.digits(me.countryCode));
        }
        return BackendServer.Reply.json(200, new JSONObject().put("gid", g.gid));
    }

    /** The store as GET store/<gid> and the feed give it; buyers see the active products only. */
    private JSONObject shopJson(Shop shop, boolean allProducts) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : STORE_TEXT) {
            o.put(k, shop.info.optString(k));
        }
        o.put("latitude", shop.latitude).put("longitude", shop.longitude);
        JSONArray products = new JSONArray();
        for (Product product : shop.products.values()) {
            if (allProducts || product.info.optBoolean("active")) {
                products.put(productJson(product));
            }
        }
        return o.put("products", products);
    }

    private static JSONObject productJson(Product product) throws JSONException {
        return new JSONObject(product.info.toString()).put("pid", product.pid)
                .put("images", new JSONArray(product.images)).put("videos", new JSONArray(product.videos));
    }

    private BackendServer.Reply addProduct(String gid, Shop shop, JSONObject b) throws JSONException {
        Product product = new Product(store.nextId());
        product.info.put("featuredImage", "");
        editProduct(gid, product, b);
        shop.products.put(product.pid, product);
        return BackendServer.Reply.json(200, new JSONObject().put("pid", product.pid));
    }

    /** Takes the fields present in b; removedImages/removedVideos go, new previews are kept. */
    private void editProduct(String gid, Product product, JSONObject b) throws JSONException {
        for (String k : PRODUCT_TEXT) {
            if (b.has(k)) {
                product.info.put(k, b.optString(k));
            }
        }
        product.info.put("price", b.optDouble("price", product.info.optDouble("price", 0)));
        product.info.put("discount", b.optDouble("discount", product.info.optDouble("discount", 0)));
        product.info.put("quantity", b.optLong("quantity", product.info.optLong("quantity", 0)));
        product.info.put("active", b.optBoolean("active", product.info.optBoolean("active", true)));
        String prefix = gid + "/" + product.pid + "/";
        for (String list : new String[]{"removedImages", "removedVideos"}) {
            JSONArray removed = b.optJSONArray(list) != null ? b.optJSONArray(list) : new JSONArray();
            for (int i = 0; i < removed.length(); i++) {
                String uuid = removed.getString(i);
                product.images.remove(uuid);
                product.videos.remove(uuid);
                files.remove(prefix + uuid);
                files.remove(prefix + "low/" + uuid);
            }
        }
        keepPreviews(prefix, b.optJSONObject("images"), product.images);
        keepPreviews(prefix, b.optJSONObject("videos"), product.videos);
        if (b.has("featuredImage")) {
            product.info.put("featuredImage", b.optString("featuredImage"));
        }
        if (!product.images.contains(product.info.optString("featuredImage"))) {
            product.info.put("featuredImage", product.images.isEmpty() ? "" : product.images.get(0));
        }
    }

    /** Each uuid of the map joins the list; its base64 preview becomes the low-quality file. */
    private void keepPreviews(String prefix, JSONObject media, List<String> list) {
        if (media == null) {
            return;
        }
        for (Iterator<String> it = media.keys(); it.hasNext(); ) {
            String uuid = it.next();
            if (!list.contains(uuid)) {
                list.add(uuid);
            }
            try {
                files.put(prefix + "low/" + uuid, Base64.getMimeDecoder().decode(media.optString(uuid)));
            } catch (IllegalArgumentException e) {
                System.out.println("backend: preview of " + uuid + " is not base64");
            }
        }
    }

    /** GET store/<gid>/members: one page of [{name, uid}]. */
    private BackendServer.Reply members(Store.Group g) throws JSONException {
        JSONArray page = new JSONArray();
        for (String uid : g.members) {
            page.put(new JSONObject().put("name", name(store.users.get(uid))).put("uid", uid));
        }
        return BackendServer.Reply.json(200, new JSONArray().put(page));
    }

    private static String name(Store.User u) {
        return u == null ? "" : (u.firstName + " " + u.lastName).trim();
    }

    /**
     * POST stores/feed {categories:[sub-category], countryCode, lat?, lng?, offset}: the stores of
     * that phone code (any with none given) whose sub-category is listed (any with none listed),
     * nearest first when a place is given, 10 per page from offset.
     */
    private BackendServer.Reply feed(Store.User me, JSONObject b) throws JSONException {
        Set<String> categories = new HashSet<>();
        JSONArray wanted = b.optJSONArray("categories") != null ? b.optJSONArray("categories") : new JSONArray();
        for (int i = 0; i < wanted.length(); i++) {
            categories.add(wanted.getString(i));
        }
        String code = Store.digits(b.optString("countryCode"));
        final boolean near = b.has("lat") && b.has("lng");
        final double lat = b.optDouble("lat", 0);
        final double lng = b.optDouble("lng", 0);
        List<String> found = new ArrayList<>();
        for (Map.Entry<String, Shop> e : shops.entrySet()) {
            JSONObject info = e.getValue().info;
            if (store.groups.containsKey(e.getKey())
                    && (categories.isEmpty() || categories.contains(info.optString("subCatg")))
                    && (code.isEmpty() || code.equals(Store.digits(info.optString("countryCode"))))) {
                found.add(e.getKey());
            }
        }
        if (near) {
            found.sort((x, y) -> Double.compare(distance(shops.get(x), lat, lng), distance(shops.get(y), lat, lng)));
        }
        JSONArray page = new JSONArray();
        int offset = Math.max(0, b.optInt("offset"));
        for (int i = offset; i < found.size() && i < offset + PAGE; i++) {
            String gid = found.get(i);
            Store.Group g = store.groups.get(gid);
            GroupApi.Handle h = GroupApi.of(store, relay).handles.get(gid);
            JSONArray common = new JSONArray();
            for (String uid : g.members) {
                Store.User u = store.users.get(uid);
                if (u != null && u != me && (me.contactPhones.contains(Store.digits(u.phone))
                        || (!u.email.isEmpty() && me.contactEmails.contains(u.email.toLowerCase())))) {
                    common.put(new JSONObject().put("name", name(u)).put("uid", uid));
                }
            }
            page.put(shopJson(shops.get(gid), false).put("gid", gid).put("handle", h != null ? h.name : g.name)
                    .put("info", new JSONObject().put("common", common).put("size", g.members.size())));
        }
        return BackendServer.Reply.json(200, page);
    }

    /** Kilometres from the place to the store; a store without a place comes last. */
    private static double distance(Shop shop, double lat, double lng) {
        if (shop.latitude == 0 && shop.longitude == 0) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(shop.latitude - lat);
        double dLng = Math.toRadians(shop.longitude - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(shop.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * GET countries -> {countries:[{id, shortName, name, phoneCode}]}, countries/state?id=<country>
     * -> {states:[{id, name, countryId}]}, state/city?id=<state> -> {cities:[{id, name, stateId}]},
     * from stubs/server/data/places.json.
     */
    private BackendServer.Reply places(BackendServer.Request req) throws JSONException {
        JSONObject all;
        try {
            all = new JSONObject(new String(Files.readAllBytes(new File(MediaApi.DATA, "places.json").toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return BackendServer.Reply.error(500, "cannot read places.json");
        }
        String list = req.path.equals("countries") ? "countries" : req.path.equals("countries/state") ? "states" : "cities";
        String parent = list.equals("states") ? "countryId" : "stateId";
        JSONArray out = new JSONArray();
        JSONArray in = all.getJSONArray(list);
        for (int i = 0; i < in.length(); i++) {
            JSONObject o = in.getJSONObject(i);
            if (list.equals("countries") || String.valueOf(o.optLong(parent)).equals(req.param("id"))) {
                out.put(o);
            }
        }
        return BackendServer.Reply.json(200, new JSONObject().put(list, out));
    }

    // Reply takes its body as text only, so the bytes are set into it afterwards (as MediaApi does).
    private static BackendServer.Reply bytes(byte[] data) {
        BackendServer.Reply reply = new BackendServer.Reply(200, "application/octet-stream", "");
        try {
            Field body = BackendServer.Reply.class.getDeclaredField("body");
            body.setAccessible(true);
            body.set(reply, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }
}
