/*
 * Stand-in for the dictionary server (NetworkUtils.getDictBaseUrl(), setting "server_dict_url"),
 * which can't be had here. A small HTTP server on this machine:
 *   GET <any path>/<locale>.7z  ->  a 7z archive holding "main_<locale>.dict", a short word list,
 *                                   the archive DictDownloadReceiver extracts into the dictionary
 *                                   folder.
 * Start: java -cp target/classes:<commons-compress jar>:<xz jar> standin.DictServer [port] (default 8092);
 * the app's default "server_dict_url" is http://127.0.0.1:8092/dict/.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class DictServer {

    private static final String WORDS = "the\nof\nand\nto\nin\nis\nyou\nthat\nit\nhe\n";

    private final HttpServer server;

    public DictServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public DictServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/dict/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!name.endsWith(".7z") || name.length() == 3) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] archive = archive("main_" + name.substring(0, name.length() - 3) + ".dict");
        exchange.getResponseHeaders().set("Content-Type", "application/x-7z-compressed");
        exchange.sendResponseHeaders(200, archive.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(archive);
        }
    }

    /** A 7z archive holding one entry, the word list, under the given name. */
    static byte[] archive(String entryName) throws IOException {
        SeekableInMemoryByteChannel channel = new SeekableInMemoryByteChannel();
        try (SevenZOutputFile out = new SevenZOutputFile(channel)) {
            SevenZArchiveEntry entry = out.createArchiveEntry(new File(entryName), entryName);
            out.putArchiveEntry(entry);
            out.write(WORDS.getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
            out.finish();
            return Arrays.copyOf(channel.array(), (int) channel.size());
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
        DictServer server = new DictServer(port).start();
        System.out.println("dictionary stand-in on " + server.baseUrl());
    }
}
