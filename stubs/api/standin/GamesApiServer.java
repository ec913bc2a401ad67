// Stand-in for the games API and image host (games.example, arcade-host.example, games-portal.example):
// a small HTTPS server on 127.0.0.1:443 that answers from stubs/api/catalogue.json and stubs/api/images.
// stubs/api/hosts points the three names at this machine and stubs/api/truststore.p12 trusts its key.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GamesApiServer {
    private static final int PAGE_SIZE = 50;
    private static final Path DIR = Paths.get("stubs", "api");
    private static final char[] PASSWORD = "changeit".toCharArray();

    static class Tag {
        String name, slug;
        boolean featured;
    }

    static class Game {
        String name, slug, image, file, altFile;
        int premium;
        boolean featured;
        List<String> tags;
    }

    static class Catalogue {
        List<Tag> tags;
        List<Game> games;
    }

    private final Catalogue catalogue;

    private GamesApiServer(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /** Starts the server unless this JVM already runs it (Robolectric loads this class once per sandbox). */
    public static synchronized void startOnce() throws Exception {
        if (System.getProperty("standin.api.running") != null) return;
        Catalogue catalogue;
        try (Reader reader = Files.newBufferedReader(DIR.resolve("catalogue.json"))) {
            catalogue = new Gson().fromJson(reader, Catalogue.class);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(DIR.resolve("server.p12").toFile())) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new GamesApiServer(catalogue)::handle);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "games-api-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.setProperty("standin.api.running", "true");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        String[] parts = path.replaceFirst("^/api/app/", "").split("/");
        Object answer = null;

        if (path.startsWith("/public/storage/")) {
            Path image = DIR.resolve("images").resolve(Paths.get(path.substring("/public/storage/".length())).getFileName());
            if (Files.isRegularFile(image)) {
                send(exchange, 200, "image/png", Files.readAllBytes(image));
                return;
            }
        } else if (path.startsWith("/api/app/")) {
            if (path.equals("/api/app/featured-games")) {
                answer = games(game -> game.featured);
            } else if (path.equals("/api/app/featured-tags")) {
                answer = catalogue.tags.stream().filter(tag -> tag.featured).map(GamesApiServer::tag).collect(Collectors.toList());
            } else if (path.equals("/api/app/categories")) {
                answer = catalogue.tags.stream().map(GamesApiServer::tag).collect(Collectors.toList());
            } else if (path.equals("/api/app/games")) {
                answer = page(games(game -> true), page);
            } else if (parts.length == 2 && parts[0].equals("games")) {
                answer = details(parts[1]);
            } else if (parts.length == 3 && parts[0].equals("tags") && parts[2].equals("games")) {
                answer = page(games(game -> game.tags.contains(parts[1])), page);
            } else if (path.equals("/api/app/search")) {
                String words = query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
                answer = page(games(game -> game.name.toLowerCase(Locale.ROOT).contains(words)), page);
            }
        }
        if (answer == null) {
            send(exchange, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    // A game in a list: what the app's GameStructure reads.
    private List<Map<String, Object>> games(Predicate<Game> which) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Game game : catalogue.games) {
            if (!which.test(game)) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", game.name);
            item.put("slug", game.slug);
            item.put("image", game.image);
            item.put("premium", game.premium);
            list.add(item);
        }
        return list;
    }

    private static Map<String, Object> tag(Tag tag) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("name", tag.name);
        item.put("slug", tag.slug);
        return item;
    }

    private Map<String, Object> details(String slug) {
        for (Game game : catalogue.games) {
            if (game.slug.equals(slug)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("file", game.file);
                item.put("altFile", game.altFile);
                return item;
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * PAGE_SIZE));
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new LinkedHashMap<>();
        if (rawQuery == null) return values;
        for (String pair : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
