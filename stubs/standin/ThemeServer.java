/*
 * Stand-in for the DIY theme server (NetworkUtils/UrlConfig, setting "server_theme_url"), which
 * can't be had here. An HTTP server on this machine keeping everything in memory, answering in the
 * shapes the beans read (DiyThemeBean, UploadResult, StyleBean):
 *   POST /theme/list     {uuid}               -> {list:[theme]}   (isLiked/isReported per uuid)
 *   POST /theme/like     {id, uuid, isLiked}  -> {ok:true}        (404 for an unknown id)
 *   POST /theme/rate     {id, uuid, flag}     -> {ok:true}        (report; the reason bits are kept)
 *   POST /theme/collect  {id, uuid}           -> {ok:true}        (the uploader's theme is removed;
 *                                                                    anyone else's download is dropped)
 *   POST /theme/report   {id, uuid}           -> {ok:true}        (counts a download)
 *   POST /theme/recover  {uuid, source}       -> {list:[theme]}   (source "mine" or "download")
 *   POST /theme/upload   multipart: uuid, preview, background (files), swipeResUrl, swipeColor,
 *                        buttonResUrl, buttonOpacity, fontSettingName, fontColor, keySound -> {id}
 *   POST /style/list     {pg, type, ver}      -> {ver, urlBase, list:[{name, imgUrl, resUrl, color}]}
 *   GET  /res/<name>                          -> a stored file (uploads and put() files)
 *   POST /channel        {channel, uuid}      -> {ok:true}        (the install channel report,
 *                                                                    setting "server_channel_url")
 * theme = {id, likes, downloads, previewUrl, backgroundUrl, swipeResUrl, swipeColor, buttonResUrl,
 *          buttonOpacity, fontSettingName, fontColor, keySound, isLiked, isReported}
 * Start: java -cp target/classes:<gson jar> standin.ThemeServer [port] (default 8091).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ThemeServer {

    /** One stored theme. */
    public static final class Theme {
        public int id;
        public int likes;
        public int downloads;
        public String previewUrl;
        public String backgroundUrl;
        public String swipeResUrl;
        public String swipeColor = "#FFFFFFFF";
        public String buttonResUrl;
        public int buttonOpacity = 255;
        public String fontSettingName;
        public String fontColor = "#FF000000";
        public String keySound;
        transient String owner;
        final transient Set<String> likedBy = new HashSet<>();
        final transient Map<String, Integer> reports = new HashMap<>();
        final transient Set<String> downloadedBy = new HashSet<>();
    }

    private final HttpServer server;
    private final Map<Integer, Theme> themes = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> styleLists = new ConcurrentHashMap<>();
    private final Map<String, String> channels = new ConcurrentHashMap<>();
    private int nextId = 1;
    private final Gson gson = new Gson();

    public ThemeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public ThemeServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds a theme (id assigned) and returns it. */
    public synchronized Theme add(Theme theme) {
        theme.id = nextId++;
        themes.put(theme.id, theme);
        return theme;
    }

    public synchronized Theme get(int id) {
        return themes.get(id);
    }

    /** Stores a file served at /res/<name>; returns its URL. */
    public String putFile(String name, byte[] data) {
        files.put(name, data);
        return baseUrl() + "/res/" + name;
    }

    /** Stores the StyleBean JSON answered for a style type. */
    public void putStyles(String type, String styleBeanJson) {
        styleLists.put(type, styleBeanJson);
    }

    /** The install channel reported by a uuid, or null. */
    public String channelOf(String uuid) {
        return channels.get(uuid);
    }

    /** The reason bits the user reported on a theme, or null. */
    public synchronized Integer reportOf(int id, String uuid) {
        Theme t = themes.get(id);
        return t == null ? null : t.reports.get(uuid);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/res/")) {
                byte[] data = files.get(path.substring(5));
                if (data == null) {
                    send(ex, 404, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
                } else {
                    send(ex, 200, data, "application/octet-stream");
                }
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                json(ex, 405, "{}");
                return;
            }
            if (path.equals("/theme/upload")) {
                json(ex, 200, upload(ex));
                return;
            }
            JsonObject body = new JsonParser().parse(RecommendServer.read(ex.getRequestBody())).getAsJsonObject();
            String answer = answer(path, body);
            json(ex, answer == null ? 404 : 200, answer == null ? "{}" : answer);
        } catch (RuntimeException e) {
            json(ex, 400, "{}");
        }
    }

    private synchronized String answer(String path, JsonObject body) {
        String uuid = body.has("uuid") ? body.get("uuid").getAsString() : "";
        Theme theme = body.has("id") ? themes.get(body.get("id").getAsInt()) : null;
        switch (path) {
            case "/theme/list":
                return list(uuid, null);
            case "/theme/recover":
                return list(uuid, body.get("source").getAsString());
            case "/style/list":
                String styles = styleLists.get(body.get("type").getAsString());
                return styles != null ? styles : "{\"ver\":1,\"urlBase\":\"\",\"list\":[]}";
            case "/theme/like":
                if (theme == null) return null;
                boolean like = body.get("isLiked").getAsBoolean();
                if (like && theme.likedBy.add(uuid)) theme.likes++;
                if (!like && theme.likedBy.remove(uuid)) theme.likes--;
                return "{\"ok\":true}";
            case "/theme/rate":
                if (theme == null) return null;
                theme.reports.put(uuid, body.get("flag").getAsInt());
                return "{\"ok\":true}";
            case "/theme/report":
                if (theme == null) return null;
                if (theme.downloadedBy.add(uuid)) theme.downloads++;
                return "{\"ok\":true}";
            case "/theme/collect":
                if (theme == null) return null;
                if (uuid.equals(theme.owner)) themes.remove(theme.id);
                else if (theme.downloadedBy.remove(uuid)) theme.downloads--;
                return "{\"ok\":true}";
            case "/channel":
                channels.put(uuid, body.get("channel").getAsString());
                return "{\"ok\":true}";
            default:
                return null;
        }
    }

    private String list(String uuid, String source) {
        JsonArray list = new JsonArray();
        for (Theme t : themes.values()) {
            if ("mine".equals(source) && !uuid.equals(t.owner)) continue;
            if ("download".equals(source) && !t.downloadedBy.contains(uuid)) continue;
            JsonObject o = gson.toJsonTree(t).getAsJsonObject();
            o.addProperty("isLiked", t.likedBy.contains(uuid));
            o.addProperty("isReported", t.reports.containsKey(uuid));
            list.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return result.toString();
    }

    private String upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + 9);
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> partNames = new HashMap<>();
        parseMultipart(readBytes(ex.getRequestBody()), boundary, fields, parts, partNames);
        Theme t = new Theme();
        t.owner = fields.get("uuid");
        t.swipeResUrl = fields.get("swipeResUrl");
        if (fields.containsKey("swipeColor")) t.swipeColor = fields.get("swipeColor");
        t.buttonResUrl = fields.get("buttonResUrl");
        if (fields.containsKey("buttonOpacity")) t.buttonOpacity = Integer.parseInt(fields.get("buttonOpacity"));
        t.fontSettingName = fields.get("fontSettingName");
        if (fields.containsKey("fontColor")) t.fontColor = fields.get("fontColor");
        t.keySound = fields.get("keySound");
        synchronized (this) {
            add(t);
        }
        if (parts.containsKey("preview")) {
            t.previewUrl = putFile("upload/" + t.id + "_" + partNames.get("preview"), parts.get("preview"));
        }
        if (parts.containsKey("background")) {
            t.backgroundUrl = putFile("upload/" + t.id + "_" + partNames.get("background"), parts.get("background"));
        }
        return "{\"id\":" + t.id + "}";
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields,
                                       Map<String, byte[]> files, Map<String, String> fileNames) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int headerStart = pos + delimiter.length() + 2;
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            int next = text.indexOf("\r\n" + delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = text.substring(headerStart, headerEnd);
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            byte[] value = text.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                files.put(name, value);
                fileNames.put(name, fileName);
            } else {
                fields.put(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String attr(String headers, String key) {
        String marker = key + "=\"";
        int i = headers.indexOf("; " + marker);
        if (i < 0) return null;
        i += 2 + marker.length();
        return headers.substring(i, headers.indexOf('"', i));
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        ThemeServer server = new ThemeServer(port).start();
        System.out.println("theme server stand-in on " + server.baseUrl());
    }
}
