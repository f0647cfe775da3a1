// Stand-in for the Obletra web services and content server (settings, play info, tracking,
// Widevine licenses, playback details, film metadata, content files). Every answer is computed
// from the request; URLs it hands out are built from the request's Host header.
// Settings: -Dbackend.port (8089, 0 = any), -Dbackend.content (stubs/content).
package com.Obletra.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StubBackend {
    /** The portal the settings name by default, always known to the license servers. */
    public static final String DEFAULT_PORTAL = "obletra-portal";
    /** The settings' Widevine Classic portal name ("Portal", sent as WVPortalKey). */
    public static final String WIDEVINE_PORTAL = "obletra";
    /** id, file, DrmType, title, bumpers (semicolon-separated content files or ""). */
    private static final String[][] CATALOGUE = {
        {"42", "movie.mp4", "None", "Movie", ""},
        {"43", "protected.mpd", "WidevineModular", "Protected Movie", ""},
        {"44", "movie.wvm", "WidevineClassic", "Classic Movie", ""},
        {"45", "playlist.xml", "None", "Movie Playlist", ""},
        {"46", "movie.mp4", "None", "Movie With Bumpers", "bumper1.mp4;bumper2.mp4"},
    };

    private record Reply(int status, String type, byte[] body) {}

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-backend"); t.setDaemon(true); return t;
    });
    private final Path content = Paths.get(System.getProperty("backend.content", "stubs/content")).toAbsolutePath();
    private final Map<String, JsonObject> playInfo = new ConcurrentHashMap<>();
    private final List<JsonObject> events = new CopyOnWriteArrayList<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private StubBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a backend on 127.0.0.1 (port 0 picks a free one). */
    public static StubBackend start(int port) throws IOException { return new StubBackend(port); }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    /** Tracking events received, in order. */
    public List<JsonObject> trackingEvents() { return events; }

    /** The last play info posted for this device and content, or null. */
    public JsonObject playInfo(String deviceId, int contentId) { return playInfo.get(deviceId + "|" + contentId); }

    public static void main(String[] args) throws IOException {
        StubBackend b = start(Integer.getInteger("backend.port", 8089));
        System.out.println("[backend] listening on http://127.0.0.1:" + b.port() + ", content " + b.content);
    }

    private void handle(HttpExchange x) throws IOException {
        String method = x.getRequestMethod(), path = x.getRequestURI().getPath();
        String host = Optional.ofNullable(x.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + port());
        Map<String, String> q = form(x.getRequestURI().getRawQuery());
        byte[] body = x.getRequestBody().readAllBytes();
        Reply r;
        try {
            r = route(method, path, "http://" + host, q, body, x);
        } catch (RuntimeException e) {
            r = error(400, 400, "Bad request: " + e);
        }
        System.out.println("[backend] " + method + " " + x.getRequestURI() + " -> " + r.status);
        x.getResponseHeaders().set("Content-Type", r.type);
        x.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        x.getResponseBody().write(r.body);
        x.close();
    }

    private Reply route(String m, String path, String base, Map<String, String> q, byte[] body, HttpExchange x) {
        boolean get = m.equals("GET"), post = m.equals("POST");
        if (get && path.startsWith("/content/")) return content(path.substring(9));
        if (get && path.equals("/services/settings")) return settings(base, q);
        if (get && path.equals("/services/s3services/mobile/getplayinfo")) {
            String device = q.getOrDefault("deviceId", ""), id = q.get("contentId");
            JsonObject saved = playInfo.get(device + "|" + Integer.parseInt(id));
            JsonObject o = new JsonObject();
            o.addProperty("Url", saved != null && saved.has("Url") ? saved.get("Url").getAsString() : "");
            o.addProperty("MimeType", device);
            o.addProperty("Width", saved != null && saved.has("Width") ? saved.get("Width").getAsInt() : 0);
            o.addProperty("Height", Integer.parseInt(id));
            return json(200, o);
        }
        if (post && path.equals("/services/s3services/mobile/postplayinfo")) {
            JsonObject o = object(body);
            String key = str(o, "MimeType") + "|" + (o.has("Height") ? o.get("Height").getAsInt() : 0);
            playInfo.put(key, o);
            System.out.println("[backend] play info " + key + ": " + o);
            return json(200, o);
        }
        if (post && (path.equals("/Analytics/PushEvent/") || path.equals("/Analytics/PushEvent"))) {
            JsonObject o = object(body);
            events.add(o);
            System.out.println("[backend] tracking event #" + events.size() + ": " + o);
            JsonObject ack = new JsonObject();
            ack.addProperty("Received", events.size());
            return json(200, ack);
        }
        if (post && path.equals("/widevine/license")) {
            String portal = header(x, "SWANKPORTAL");
            if (!DEFAULT_PORTAL.equals(portal)) return error(403, 403, "Unknown portal: " + portal);
            if (body.length == 0) return error(403, 400, "Empty license request");
            return new Reply(200, "application/octet-stream", hmac(portal, body));
        }
        if (post && path.equals("/widevine/classic/license")) return classicLicense(body);
        if (post && path.equals("/services/s3services/mobile/playbackdetails")) {
            JsonObject req = object(body);
            String[] item = item(req.has("ContentId") ? req.get("ContentId").getAsString() : "");
            if (item == null) return error(404, 404, "Unknown content: " + req.get("ContentId"));
            JsonObject info = req.has("DeviceInfo") && req.get("DeviceInfo").isJsonObject() ? req.getAsJsonObject("DeviceInfo") : new JsonObject();
            String serial = str(info, "Serial");
            String device = serial.isEmpty() || serial.equalsIgnoreCase("unknown") ? str(info, "Device") : serial;
            JsonObject o = new JsonObject();
            o.addProperty("ContentUrl", compositeUri(base, item, device));
            o.addProperty("DrmType", item[2]);
            o.addProperty("ProductNumber", "OBL-" + item[0]);
            return json(200, o);
        }
        if (get && path.startsWith("/services/s3services/video/chromecastmetadata")) {
            String[] item = item(q.getOrDefault("contentId", ""));
            if (item == null) return error(404, 404, "Unknown content: " + q.get("contentId"));
            JsonObject o = new JsonObject();
            o.addProperty("ContentId", Integer.parseInt(item[0]));
            o.addProperty("Title", item[3]);
            o.addProperty("Description", item[3] + ": a placeholder " + item[1] + " (" + item[2] + ") served by the stub backend.");
            o.addProperty("ImageUrl", base + "/content/poster.png");
            return json(200, o);
        }
        return error(404, 404, "No such endpoint: " + m + " " + path);
    }

    private Reply settings(String base, Map<String, String> q) {
        JsonObject o = new JsonObject();
        o.addProperty("Portal", WIDEVINE_PORTAL);
        o.addProperty("ObletraPortal", q.getOrDefault("portal", DEFAULT_PORTAL));
        o.addProperty("LicenseServerUrl", base + "/widevine/classic/license");
        o.addProperty("CencWidevineLicenseUrl", base + "/widevine/license");
        o.addProperty("CencMarlinLicenseUrl", base + "/marlin/license");
        for (String k : q.getOrDefault("omit", "").split(",")) o.remove(k.trim());
        return json(200, o);
    }

    /** Widevine Classic rights for the keys the device posts as a form. */
    private Reply classicLicense(byte[] body) {
        Map<String, String> keys = form(new String(body, StandardCharsets.UTF_8));
        String customData = keys.get("WVCAUserDataKey");
        String portal = customData != null && !customData.isEmpty() ? customData : keys.get("WVPortalKey");
        String asset = keys.getOrDefault("WVAssetURIKey", ""), device = keys.getOrDefault("WVDeviceIDKey", "");
        if (!DEFAULT_PORTAL.equals(portal)) return error(403, 403, "Unknown portal: " + portal);
        if (asset.isEmpty() || device.isEmpty()) return error(400, 400, "Missing asset or device id");
        JsonObject o = new JsonObject();
        o.addProperty("AssetUri", asset);
        o.addProperty("DeviceId", device);
        o.addProperty("Portal", portal);
        o.addProperty("Rights", "PLAY");
        o.addProperty("LicenseDurationSeconds", 86400);
        o.addProperty("Signature", HexFormat.of().formatHex(hmac(portal, (asset + "|" + device).getBytes(StandardCharsets.UTF_8))));
        return json(200, o);
    }

    private Reply content(String name) {
        Path f = content.resolve(URLDecoder.decode(name, StandardCharsets.UTF_8)).normalize();
        if (!f.startsWith(content) || !Files.isRegularFile(f)) return error(404, 404, "No such content: " + name);
        byte[] data;
        try { data = Files.readAllBytes(f); } catch (IOException e) { return error(500, 500, e.toString()); }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = switch (ext) {
            case "mp4" -> "video/mp4"; case "wvm" -> "video/wvm"; case "mpd" -> "application/dash+xml";
            case "xml" -> "application/xml"; case "srt" -> "application/x-subrip"; case "vtt" -> "text/vtt";
            case "png" -> "image/png"; default -> "application/octet-stream";
        };
        return new Reply(200, type, data);
    }

    /** The obletra:// URI the app plays for a catalogue item. */
    private static String compositeUri(String base, String[] item, String deviceId) {
        StringBuilder b = new StringBuilder(base.replaceFirst("^http", "obletra")).append("/content/").append(item[1])
            .append("?serviceBaseUrl=").append(enc(base))
            .append("&getWidevineSettingsUrl=").append(enc(base + "/services/settings"))
            .append("&getPlaybackInfoUrl=").append(enc(base + "/services/s3services/mobile/getplayinfo"));
        if (!deviceId.isEmpty()) b.append("&deviceId=").append(enc(deviceId));
        b.append("&contentId=").append(item[0]).append("&title=").append(enc(item[3]));
        if (!item[2].equals("None")) b.append("&drmType=").append(item[2]);
        if (!item[4].isEmpty()) {
            StringJoiner bumpers = new StringJoiner(";");
            for (String f : item[4].split(";")) bumpers.add(base + "/content/" + f);
            b.append("&bumperUrl=").append(enc(bumpers.toString()));
        }
        return b.toString();
    }

    private static String[] item(String id) {
        for (String[] i : CATALOGUE) if (i[0].equals(id.trim())) return i;
        return null;
    }

    private Reply json(int status, JsonElement o) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(int status, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ObletraStatusCode", code);
        o.addProperty("Message", message);
        return json(status, o);
    }

    private static JsonObject object(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String header(HttpExchange x, String name) {
        return Optional.ofNullable(x.getRequestHeaders().getFirst(name)).orElse("");
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                  i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }

    private static byte[] hmac(String key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
}
