package backend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Static media files, served without a session (the app fetches them with plain GETs):
 *   GET stickers/stickers.json        {categories:{<key>:{name, start, end, md5:{"<i>": hex}}},
 *                                      tags:{<word>:["<key>/preview/<i>.png", ...]}}
 *   GET stickers/<key>/selected.png, unselected.png, <i>.png, preview/<i>.png
 *   GET bg/bg.json                    {size, bg:[{id, md5}]}
 *   GET bg/<id>                       background image
 * The files are placeholders in stubs/server/data (read relative to the working directory, the
 * project root). A path with no file there is left to the other routes.
 */
final class MediaApi {

    static final File DATA = new File("stubs/server/data");

    private MediaApi() {
    }

    /** The file's reply, or null when req is not a GET or HEAD of a file under stickers/ or bg/. */
    static BackendServer.Reply handle(BackendServer.Request req) {
        if (!req.method.equals("GET") && !req.method.equals("HEAD")) {
            return null;
        }
        if (!req.path.startsWith("stickers/") && !req.path.startsWith("bg/")) {
            return null;
        }
        try {
            File file = new File(DATA, req.path).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(DATA.getCanonicalPath() + File.separator)) {
                return null;
            }
            String type = file.getName().endsWith(".json") ? "application/json; charset=utf-8" : "image/png";
            return new BackendServer.Reply(200, type, Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return BackendServer.Reply.error(500, "cannot read " + req.path);
        }
    }
}
