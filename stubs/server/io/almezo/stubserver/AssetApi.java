package io.almezo.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import static io.almezo.stubserver.World.str;

/** Uploads and downloads of assets: pictures and voice messages. */
class AssetApi {

    static void register(Router r, StubServer s) {
        World w = s.world;

        // The file comes as multipart/form-data (its first file part) or as the whole body.
        r.post("/upload", call -> {
            JsonObject me = call.me();
            String fileType = call.query("fileType") == null ? "Picture" : call.query("fileType");
            Part part = Part.of(call);
            if (part.data.length == 0) throw new Reply.Failure(400, "No file was sent");
            JsonObject asset = new JsonObject();
            asset.addProperty("type", fileType);
            asset.addProperty("fileType", fileType);
            asset.add("owner", World.ref(me));
            synchronized (w) {
                String id = w.newId();
                asset.addProperty("id", id);
                // On the host called, one name after "download/": the app keeps voice messages
                // under that name (LoadAudioTask strips BASE_URL + "download/").
                asset.addProperty("remoteUrl", "http://" + call.host + "/download/" + id + "_" + part.fileName);
                w.insert("asset", asset);
                w.files.put(id, part.data);
            }
            return Reply.ok(w.render(asset));
        });

        r.get("/asset/{id}", call -> Reply.ok(w.render(w.need("asset", call.param("id")))));

        // "<asset id>_<file name>"
        r.get("/download/{file}", call -> file(w, call.param("file"), call.param("file").replaceAll("_.*", "")));

        // The pictures that the UPC host's SKU answers name.
        r.add(StubServer.UPC_HOST, "GET", "/images/{file}", call -> file(w, call.param("file"), "images/" + call.param("file")));
    }

    /** The stored file under the key, typed by the name asked for. */
    private static Reply file(World w, String name, String key) {
        byte[] data;
        synchronized (w) {
            data = w.files.get(key);
        }
        name = name.toLowerCase();
        if (data == null) throw new Reply.Failure(404, "No such file");
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
            : name.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
        return new Reply(200, type, data);
    }

    /** A file in a request body. */
    static class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        static Part of(Call call) {
            String type = call.header("Content-Type");
            if (type == null || !type.toLowerCase().startsWith("multipart/")) return new Part("file", call.body);
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            // ISO-8859-1 keeps one char a byte, so positions in the text are positions in the body.
            String text = new String(call.body, StandardCharsets.ISO_8859_1);
            int start = 0;
            while ((start = text.indexOf(boundary, start)) >= 0) {
                int headersEnd = text.indexOf("\r\n\r\n", start);
                int next = text.indexOf("\r\n" + boundary, headersEnd + 4);
                if (headersEnd < 0 || next < 0) break;
                String headers = text.substring(start, headersEnd);
                if (headers.contains("filename=")) {
                    String name = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                    name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
                    byte[] data = new byte[next - headersEnd - 4];
                    System.arraycopy(call.body, headersEnd + 4, data, 0, data.length);
                    return new Part(name.isEmpty() ? "file" : name, data);
                }
                start = next + 2;
            }
            return new Part("file", new byte[0]);
        }
    }
}
