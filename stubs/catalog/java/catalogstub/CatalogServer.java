/*
 * Stand-in for the catalog server the app talks to (RequestManager's API, the recommend list, the
 * wallpaper list, and the images and sticker files those name). It serves the data files under
 * stubs/catalog/data (or the folder the system property "catalog.data" names) on 127.0.0.1.
 *
 * JSON answers are wrapped as {"errorCode":0,"errorMsg":"ok","data":...}; an unknown path or key
 * answers 404 with {"errorCode":404,"errorMsg":...}. "{base}" in the data files becomes this
 * server's own address (http://127.0.0.1:PORT/) when served. Files under images/ and files/ are
 * served as they are, with byte ranges, so an interrupted download can resume.
 *
 * Paths: pages/{home,themes,designers}, emojis, sounds, stickers, stickers/KEY, banners,
 * categories/KEY/themes, themes/KEY, designers/KEY, designers/KEY/themes, recommend, wallpapers,
 * images/..., files/...
 */
package catalogstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each request's path is split into its non-empty segments; images and files paths go to
 * serveFile, and all others go through route, which rereads and parses the data files on every
 * request, so edits to them show without a restart. Theme answers are copies in which withAuthor
 * swaps the author key for the matching designer object, or drops it when none matches. A
 * RuntimeException while answering, such as malformed JSON in a data file, becomes a 500 error,
 * and the exchange is closed either way. Requests run on daemon threads; stop() ends the server
 * and its pool.
 */
public class CatalogServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final String base;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private CatalogServer(HttpServer server, ExecutorService executor, File dataDir) {
        this.server = server;
        this.executor = executor;
        this.dataDir = dataDir;
        this.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Starts serving on 127.0.0.1:port (0 picks a free port, see port()).
     */
    public static CatalogServer start(int port) throws IOException {
        File dataDir = new File(System.getProperty("catalog.data", "stubs/catalog/data"));
        if (!dataDir.isDirectory()) {
            throw new IOException("no catalog data at " + dataDir.getAbsolutePath());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "catalog-stub");
            thread.setDaemon(true);
            return thread;
        });
        CatalogServer catalog = new CatalogServer(server, executor, dataDir);
        server.createContext("/", catalog::handle);
        server.setExecutor(executor);
        server.start();
        return catalog;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            List<String> segments = new ArrayList<>();
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
            if (!segments.isEmpty()
                    && (segments.get(0).equals("images") || segments.get(0).equals("files"))) {
                serveFile(exchange, String.join("/", segments));
                return;
            }
            JsonElement data = route(segments);
            if (data == null) {
                sendError(exchange, 404, "not found: " + path);
            } else {
                JsonObject result = new JsonObject();
                result.addProperty("errorCode", 0);
                result.addProperty("errorMsg", "ok");
                result.add("data", data);
                send(exchange, 200, "application/json; charset=utf-8",
                        gson.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            sendError(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * The data for an API path, or null when the path or the key in it is unknown.
     */
    private JsonElement route(List<String> segments) throws IOException {
        if (segments.isEmpty()) {
            return null;
        }
        if (segments.size() == 1) {
            switch (segments.get(0)) {
                case "emojis":
                case "sounds":
                case "stickers":
                case "banners":
                case "recommend":
                case "wallpapers":
                    return readJson(segments.get(0) + ".json");
                default:
                    return null;
            }
        }
        String key = segments.get(1);
        if (segments.size() == 2) {
            switch (segments.get(0)) {
                case "pages":
                    return readJson("pages/" + key + ".json");
                case "stickers": {
                    JsonObject sticker = find(list("stickers.json", "stickerList"), "sticker_key", key);
                    if (sticker == null) {
                        return null;
                    }
                    JsonArray one = new JsonArray();
                    one.add(sticker);
                    JsonObject result = new JsonObject();
                    result.add("stickerList", one);
                    return result;
                }
                case "themes": {
                    JsonObject theme = find(list("themes.json", "theme_list"), "key", key);
                    return theme == null ? null : withAuthor(theme);
                }
                case "designers":
                    return find(list("designers.json", "design_list"), "key", key);
                default:
                    return null;
            }
        }
        if (segments.size() == 3 && segments.get(2).equals("themes")) {
            JsonArray themes = list("themes.json", "theme_list");
            JsonArray picked = new JsonArray();
            if (segments.get(0).equals("categories")) {
                JsonObject category = find(list("categories.json", "category_list"), "key", key);
                if (category == null) {
                    return null;
                }
                for (JsonElement themeKey : category.getAsJsonArray("themes")) {
                    JsonObject theme = find(themes, "key", themeKey.getAsString());
                    if (theme != null) {
                        picked.add(withAuthor(theme));
                    }
                }
            } else if (segments.get(0).equals("designers")) {
                if (find(list("designers.json", "design_list"), "key", key) == null) {
                    return null;
                }
                for (JsonElement theme : themes) {
                    JsonElement author = theme.getAsJsonObject().get("author");
                    if (author != null && key.equals(author.getAsString())) {
                        picked.add(withAuthor(theme.getAsJsonObject()));
                    }
                }
            } else {
                return null;
            }
            JsonObject result = new JsonObject();
            result.add("theme_list", picked);
            return result;
        }
        return null;
    }

    /**
     * A copy of the theme whose author, a designer key in the data, is the designer itself.
     */
    private JsonObject withAuthor(JsonObject theme) throws IOException {
        JsonObject copy = theme.deepCopy();
        JsonElement author = theme.get("author");
        if (author != null) {
            JsonObject designer = find(list("designers.json", "design_list"), "key", author.getAsString());
            if (designer == null) {
                copy.remove("author");
            } else {
                copy.add("author", designer);
            }
        }
        return copy;
    }

    private JsonArray list(String file, String field) throws IOException {
        return readJson(file).getAsJsonObject().getAsJsonArray(field);
    }

    private static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement element : array) {
            JsonElement v = element.getAsJsonObject().get(field);
            if (v != null && value.equals(v.getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The parsed data file with "{base}" replaced, or null when there is no such file.
     */
    private JsonElement readJson(String name) throws IOException {
        File file = dataFile(name);
        if (file == null) {
            return null;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", base));
    }

    /**
     * The file under the data folder, or null when it is missing.
     */
    private File dataFile(String name) {
        File file = new File(dataDir, name);
        return file.isFile() ? file : null;
    }

    /**
     * Sends the whole file, or the byte range a "Range: bytes=START-[END]" header asks for (206).
     */
    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = dataFile(name);
        if (file == null) {
            sendError(exchange, 404, "not found: /" + name);
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", 2);
            start = Long.parseLong(bounds[0].trim());
            if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
                end = Math.min(Long.parseLong(bounds[1].trim()), length - 1);
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + end + "/" + length);
        }
        byte[] body = new byte[(int) (end - start + 1)];
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(start);
            raf.readFully(body);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(exchange, status, contentType(name), body);
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".zip")) {
            return "application/zip";
        }
        return "application/octet-stream";
    }

    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("errorCode", status);
        result.addProperty("errorMsg", message);
        send(exchange, status, "application/json; charset=utf-8",
                gson.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
