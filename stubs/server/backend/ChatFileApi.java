package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Chat media (images, videos, audio, files), in two steps like the product images:
 *   POST file/upload?name=<file name>  (session) -> {url, key, expiresIn}; the key is what the
 *                                     app puts in its "file"/"audio" frame (msg.key)
 *   PUT  file/<key>                    the bytes (no session: the key is the grant); once
 *   GET  file/<key>                    the bytes (no session); 404 unknown, not uploaded or expired
 * Files live in Store.files, in memory, for 30 days.
 */
final class ChatFileApi {

    static final long KEEP_MS = 30L * 24 * 60 * 60 * 1000;

    private ChatFileApi() {
    }

    /** The reply of a file/ route, or null for other paths. Called holding the store's lock. */
    static BackendServer.Reply handle(Store store, BackendServer.Request req) throws JSONException {
        String[] p = req.path.split("/");
        if (p.length != 2 || !p[0].equals("file")) {
            return null;
        }
        if (req.method.equals("POST") && p[1].equals("upload")) {
            Store.User me = store.session(req.header("uid"), req.header("appid"));
            if (me == null) {
                return BackendServer.Reply.error(401, "unknown uid and appId");
            }
            Store.ChatFile f = new Store.ChatFile(UUID.randomUUID().toString(), me.uid);
            f.name = req.param("name");
            f.expiresIn = System.currentTimeMillis() + KEEP_MS;
            store.files.put(f.key, f);
            return BackendServer.Reply.json(200, new JSONObject()
                    .put("url", "http://" + req.header("host") + "/file/" + f.key)
                    .put("key", f.key)
                    .put("expiresIn", f.expiresIn));
        }
        Store.ChatFile f = store.files.get(p[1]);
        if (req.method.equals("PUT")) {
            if (f == null || f.bytes != null) {
                return BackendServer.Reply.error(404, "no upload for this key");
            }
            f.bytes = req.body;
            return BackendServer.Reply.json(200, new JSONObject().put("key", f.key).put("size", f.bytes.length));
        }
        if (req.method.equals("GET") || req.method.equals("HEAD")) {
            if (f == null || f.bytes == null || f.expiresIn < System.currentTimeMillis()) {
                return BackendServer.Reply.error(404, "no such file");
            }
            return new BackendServer.Reply(200, "application/octet-stream", f.bytes);
        }
        return BackendServer.Reply.error(404, "no such endpoint");
    }
}
