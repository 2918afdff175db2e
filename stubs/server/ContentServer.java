/*
 * Stand-in for the game's content and ranking server (the real one can't be had). It answers what
 * Download asks of http://content.example/dancers/, reached through the JVM's http proxy settings:
 *   dancerList.php?user=U&password=P&score=N&mode=2  ->  1&Name1&Name2...  (the characters served)
 *   dancerList.php?user=U&password=P&score=N&mode=3  ->  1&name=score&...  (the ten best, best first)
 *   [color/]NAME/modelK.png                          ->  the image's bytes, or 404
 * A refused login answers 0&Login failed, an unknown mode 0&Unknown mode. Its data folder holds accounts.txt ("user password"
 * a line), scores.txt ("user score" a line, rewritten as scores are kept) and dancers/, whose folders
 * are the characters served (a space in a name is '_' in its folder), with color/ beside them.
 * Start: java stubs/server/ContentServer.java stubs/server/data 8765
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {
    private static final String ROOT = "/dancers/";
    private final Path data;

    public ContentServer(Path data) {
        this.data = data;
    }

    public static HttpServer start(Path data, int port) throws IOException {
        ContentServer content = new ContentServer(data);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", content::handle);
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        start(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("content stand-in on 127.0.0.1:" + args[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.startsWith(ROOT)) {
            String name = path.substring(ROOT.length());
            if (name.equals("dancerList.php")) {
                body = answer(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.ISO_8859_1);
            } else {
                Path file = data.resolve("dancers").resolve(name).normalize();
                if (file.startsWith(data.resolve("dancers")) && Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                }
            }
        }
        // the script's answers go chunked, with no stated length; the images with theirs
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : path.endsWith(".php") ? 0 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    synchronized String answer(Map<String, String> q) throws IOException {
        String user = q.getOrDefault("user", "");
        Map<String, String> accounts = read("accounts.txt");
        if (user.isEmpty() || !q.getOrDefault("password", "").equals(accounts.get(user))) {
            return "0&Login failed";
        }
        StringBuilder out = new StringBuilder("1");
        if ("2".equals(q.get("mode"))) {
            String[] folders = data.resolve("dancers").toFile().list();
            Arrays.sort(folders);
            for (String folder : folders) {
                if (!folder.equals("color")) {
                    out.append('&').append(folder.replace('_', ' '));
                }
            }
        } else if ("3".equals(q.get("mode"))) {
            Map<String, String> scores = read("scores.txt");
            int score = Integer.parseInt(q.getOrDefault("score", "0"));
            if (!scores.containsKey(user) || score > Integer.parseInt(scores.get(user))) {
                scores.put(user, String.valueOf(score));
                write("scores.txt", scores);
            }
            List<Map.Entry<String, String>> best = new ArrayList<>(scores.entrySet());
            best.sort((a, b) -> Integer.parseInt(b.getValue()) - Integer.parseInt(a.getValue()));
            for (Map.Entry<String, String> entry : best.subList(0, Math.min(10, best.size()))) {
                out.append('&').append(entry.getKey()).append('=').append(entry.getValue());
            }
        } else {
            return "0&Unknown mode";
        }
        return out.toString();
    }

    private Map<String, String> read(String file) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        for (String line : Files.readAllLines(data.resolve(file))) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 2) {
                values.put(words[0], words[1]);
            }
        }
        return values;
    }

    private void write(String file, Map<String, String> values) throws IOException {
        StringBuilder text = new StringBuilder();
        values.forEach((key, value) -> text.append(key).append(' ').append(value).append('\n'));
        Files.write(data.resolve(file), text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
