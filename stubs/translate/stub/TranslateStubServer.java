/*
 * Stand-in for the translation web service (Google's free translate_a/single endpoint and Cloud
 * Translation v2), which can't be reached here. An HTTP server on this machine answering from a
 * small word table shipped below, word by word; unknown words come back unchanged. Point the app at
 * it with the preference translate_service_base_url (or GoogleTranslator.setBaseUrl) set to
 * "http://127.0.0.1:<port>".
 *   /language/translate/v2?q=&target=[&source=]  -> {"data":{"sentences":[{"trans":..,"orig":<source language>}]}}
 *                                                   (TranslateResponse's shape)
 *   /translate_a/single?tl=&sl=&q=               -> {"sentences":[{"trans":..,"orig":..}],"ld_result":{"srclangs":[..]}}
 * Run: java translate.stub.TranslateStubServer [port]
 */
package translate.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TranslateStubServer {

    /** language, word, language, word ... ; each row is one meaning. */
    private static final String[][] WORDS = {
            {"en", "hello", "zh-CN", "你好", "fr", "bonjour", "de", "hallo", "es", "hola"},
            {"en", "world", "zh-CN", "世界", "fr", "monde", "de", "welt", "es", "mundo"},
            {"en", "good", "zh-CN", "好", "fr", "bon", "de", "gut", "es", "bueno"},
            {"en", "morning", "zh-CN", "早上", "fr", "matin", "de", "morgen", "es", "mañana"},
            {"en", "thank you", "zh-CN", "谢谢", "fr", "merci", "de", "danke", "es", "gracias"},
            {"en", "cat", "zh-CN", "猫", "fr", "chat", "de", "katze", "es", "gato"},
            {"en", "dog", "zh-CN", "狗", "fr", "chien", "de", "hund", "es", "perro"},
            {"en", "yes", "zh-CN", "是", "fr", "oui", "de", "ja", "es", "sí"},
            {"en", "no", "zh-CN", "不", "fr", "non", "de", "nein", "es", "no"},
    };

    private final HttpServer server;

    public TranslateStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // No API key is read and a missing q or target still gets a 200 answer here, while Cloud
        // Translation v2 rejects a request that lacks a key, q or target, and answers with
        // data.translations entries holding translatedText rather than sentences.
        server.createContext("/language/translate/v2", exchange -> {
            Map<String, String> q = query(exchange);
            String[] tr = translate(q.get("source"), q.get("target"), q.get("q"));
            reply(exchange, "{\"data\":{\"sentences\":[{\"trans\":" + json(tr[1]) + ",\"orig\":" + json(tr[0]) + "}]}}");
        });
        // Only sl, tl and q are read here, and the answer is always this object with sentences,
        // while the web endpoint gives that object form only when asked with dj=1 and otherwise
        // answers in nested arrays chosen by its dt parameters.
        server.createContext("/translate_a/single", exchange -> {
            Map<String, String> q = query(exchange);
            String[] tr = translate(q.get("sl"), q.get("tl"), q.get("q"));
            reply(exchange, "{\"sentences\":[{\"trans\":" + json(tr[1]) + ",\"orig\":" + json(q.get("q"))
                    + "}],\"ld_result\":{\"srclangs\":[" + json(tr[0]) + "]}}");
        });
    }

    public TranslateStubServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Returns {source language, translation}; "auto" or no source is detected from the table. */
    static String[] translate(String from, String to, String text) {
        String src = from == null || "auto".equals(from) ? null : from;
        String phrase = text == null ? "" : text.trim().toLowerCase();
        StringBuilder out = new StringBuilder();
        for (String word : phrase.isEmpty() ? new String[0] : new String[]{phrase}) {
            String[] found = find(src, to, word);
            if (found == null) {
                // word by word when the whole phrase is not in the table
                for (String w : word.split("\\s+")) {
                    String[] one = find(src, to, w);
                    if (one != null && src == null) src = one[0];
                    if (out.length() > 0 && !"zh-CN".equals(to)) out.append(' ');
                    out.append(one == null ? w : one[1]);
                }
            } else {
                if (src == null) src = found[0];
                out.append(found[1]);
            }
        }
        return new String[]{src == null ? "en" : src, out.toString()};
    }

    private static String[] find(String from, String to, String word) {
        for (String[] row : WORDS) {
            for (int i = 0; i < row.length; i += 2) {
                if ((from == null || row[i].equals(from)) && row[i + 1].equals(word)) {
                    for (int j = 0; j < row.length; j += 2) {
                        if (row[j].equalsIgnoreCase(to)) return new String[]{row[i], row[j + 1]};
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        TranslateStubServer s = new TranslateStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8790).start();
        System.out.println("translation stand-in at " + s.getBaseUrl());
    }
}
