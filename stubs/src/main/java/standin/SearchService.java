/*
 * Stand-in for the host content server: its search service's index configurations, an HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver). GET <root>/REST/indexes/<name>?multiticket=<t> answers the stored
 * configuration JSON (404 when unknown), PUT stores the JSON body as the index's configuration (in
 * <home>/search/<name>.json) and answers it. A ticket that SSO did not issue is refused with 401.
 */
package standin;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.wem.sso.SSO;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SearchService {

    static final String PREFIX = "/sites/REST/indexes/";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;

    private final Path folder;

    private final Map<String, AtomicInteger> puts = new ConcurrentHashMap<String, AtomicInteger>();

    SearchService(Path folder) throws IOException {
        this.folder = Files.createDirectories(folder);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    /** The stored configuration of an index, or null when it has none. */
    public synchronized Map<String, Object> configuration(String name) throws IOException {
        Path file = file(name);
        return file == null || !Files.isRegularFile(file) ? null : MAPPER.readValue(file.toFile(), Map.class);
    }

    /** How many PUTs of an index this service has answered since it started. */
    public int puts(String name) {
        AtomicInteger n = puts.get(name);
        return n == null ? 0 : n.get();
    }

    private Path file(String name) {
        return name.matches("[A-Za-z0-9_]+") ? folder.resolve(name + ".json") : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(PREFIX.length());
            Path file = file(name);
            if (!SSO.isIssued(ticket(exchange.getRequestURI().getRawQuery()))) {
                reply(exchange, 401, "{\"error\":\"invalid multiticket\"}");
            } else if (file == null) {
                reply(exchange, 404, "{\"error\":\"no such index\"}");
            } else if ("GET".equals(exchange.getRequestMethod())) {
                synchronized (this) {
                    if (Files.isRegularFile(file)) {
                        reply(exchange, 200, Files.readString(file));
                    } else {
                        reply(exchange, 404, "{\"error\":\"no such index\"}");
                    }
                }
            } else if ("PUT".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (!MAPPER.readTree(body).isObject()) {
                    reply(exchange, 400, "{\"error\":\"not a JSON object\"}");
                    return;
                }
                synchronized (this) {
                    Files.writeString(file, body);
                }
                puts.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
                reply(exchange, 200, body);
            } else {
                reply(exchange, 405, "{\"error\":\"method not allowed\"}");
            }
        } catch (JsonProcessingException | RuntimeException e) {
            reply(exchange, 400, MAPPER.writeValueAsString(Map.of("error", String.valueOf(e.getMessage()))));
        } finally {
            exchange.close();
        }
    }

    private static String ticket(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("multiticket=")) {
                return URLDecoder.decode(pair.substring("multiticket=".length()), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
