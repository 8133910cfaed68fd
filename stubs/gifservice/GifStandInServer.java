/*
 * Stand-in for the GIF search service (Giphy-shaped API), which can't be had here. A small HTTP
 * server on this machine answering
 *   GET /v1/gifs/trending?limit=&offset=         every GIF of the catalogue
 *   GET /v1/gifs/search?q=&limit=&offset=        GIFs whose title holds every word of q
 *   GET /media/<file>.gif                        the GIF files
 * from the catalogue in stubs/gifservice/catalogue (catalogue.txt lists the GIFs), in the JSON
 * shape of gif.GifResponse. Topic requests are searches with limit=1.
 *
 * Run: java -cp target/classes gifservice.GifStandInServer [port] [catalogue dir]
 */
package gifservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GifStandInServer {
    public static final String DEFAULT_CATALOGUE = "stubs/gifservice/catalogue";

    private final File catalogueDir;
    private final List<String[]> entries = new ArrayList<>();
    private HttpServer server;

    public GifStandInServer(File catalogueDir) throws IOException {
        this.catalogueDir = catalogueDir;
        for (String line : Files.readAllLines(new File(catalogueDir, "catalogue.txt").toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int bar = line.indexOf('|');
            entries.add(new String[]{line.substring(0, bar).trim(), line.substring(bar + 1).trim()});
        }
    }

    /** Starts on the port (0 = any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/gifs/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerList(exchange);
            }
        });
        server.createContext("/media/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerMedia(exchange);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void answerList(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Requests need no api_key here, and any key that is given is ignored, unlike Giphy, which
        // refuses calls that lack a valid key.
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        List<String[]> found = new ArrayList<>();
        if (path.endsWith("/search")) {
            String q = query.containsKey("q") ? query.get("q") : "";
            String[] words = q.toLowerCase(Locale.ROOT).trim().split("\\s+");
            for (String[] e : entries) {
                String title = " " + e[1].toLowerCase(Locale.ROOT) + " ";
                boolean all = !q.trim().isEmpty();
                for (String w : words) {
                    if (!title.contains(w)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    found.add(e);
                }
            }
        } else if (path.endsWith("/trending")) {
            // Trending returns the whole catalogue in the order of catalogue.txt, not a ranking as
            // Giphy gives.
            found.addAll(entries);
        } else {
            send(exchange, 404, "application/json", "{\"meta\":{\"status\":404,\"msg\":\"Not Found\"}}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int limit = intParam(query, "limit", 25);
        int offset = intParam(query, "offset", 0);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder json = new StringBuilder("{\"data\":[");
        int count = 0;
        for (int i = offset; i < found.size() && count < limit; i++, count++) {
            if (count > 0) {
                json.append(',');
            }
            appendGif(json, base, found.get(i));
        }
        json.append("],\"pagination\":{\"total_count\":").append(found.size())
                .append(",\"count\":").append(count).append(",\"offset\":").append(offset)
                .append("},\"meta\":{\"status\":200,\"msg\":\"OK\"}}");
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void appendGif(StringBuilder json, String base, String[] entry) {
        String name = entry[0];
        String gif = image(base, name + ".gif");
        String still = image(base, name + "_still.gif");
        json.append("{\"type\":\"gif\",\"id\":\"").append(name).append("\",\"title\":\"").append(entry[1])
                .append("\",\"images\":{")
                .append("\"original\":").append(gif)
                .append(",\"fixed_height\":").append(gif)
                .append(",\"fixed_height_small\":").append(gif)
                .append(",\"fixed_height_small_still\":").append(still)
                .append(",\"fixed_width\":").append(gif)
                .append(",\"fixed_width_small\":").append(gif)
                .append(",\"fixed_width_small_still\":").append(still)
                .append("}}");
    }

    private String image(String base, String file) {
        File f = new File(catalogueDir, file);
        byte[] head = new byte[10];
        try {
            byte[] all = Files.readAllBytes(f.toPath());
            System.arraycopy(all, 0, head, 0, head.length);
        } catch (IOException e) {
            // a missing file is reported with size 0
        }
        int width = (head[6] & 0xff) | (head[7] & 0xff) << 8;
        int height = (head[8] & 0xff) | (head[9] & 0xff) << 8;
        return "{\"url\":\"" + base + "/media/" + file + "\",\"width\":\"" + width + "\",\"height\":\""
                + height + "\",\"size\":\"" + f.length() + "\"}";
    }

    private void answerMedia(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        File f = new File(catalogueDir, name);
        if (name.contains("/") || !name.endsWith(".gif") || !f.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/gif", Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static int intParam(Map<String, String> query, String key, int def) {
        try {
            return query.containsKey(key) ? Integer.parseInt(query.get(key)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dir = new File(args.length > 1 ? args[1] : DEFAULT_CATALOGUE);
        int bound = new GifStandInServer(dir).start(port);
        System.out.println("GIF stand-in service on http://127.0.0.1:" + bound
                + " (set the preference gif_service_base_url or the string gif_service_base_url to it)");
    }
}
