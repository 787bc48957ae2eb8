/*
 * STAND-IN for the Datastocks API server, which can't be had here: a small working replacement
 * serving the paths that the agent's REST clients call, keeping everything in memory.
 *
 *   POST   /auth                      sign-in with the configured account only (a plain stand-in)
 *   POST   /datastocks                stores a datastock, checked apart from the request
 *   POST   /datastocks/{drui}/payload stores its payload (multipart: file, contentType, fileName)
 *   GET    /trackers/{trackerId}      the state of an asynchronous operation
 *   DELETE /datastocks/{drui}         removes a datastock and its payload
 *
 * Start: java -cp "target/test-classes:target/lib/*" datastocks.DatastocksApiStub <port> <SJS user> <SJS password> <max payload bytes>
 */
package datastocks;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatastocksApiStub {

    /** A stored datastock: its JSON metadata and, once uploaded, its payload. */
    public static class Datastock {
        public final JsonObject metadata;
        public volatile byte[] payload;
        public volatile String fileName;
        public volatile String contentType;

        Datastock(JsonObject metadata) {
            this.metadata = metadata;
        }

        /** The value of the descriptive with that id, or null. */
        public String descriptive(String id) {
            for (JsonElement d : metadata.getAsJsonArray("descriptives")) {
                if (id.equals(text(d.getAsJsonObject(), "descriptiveId"))) {
                    return text(d.getAsJsonObject(), "value");
                }
            }
            return null;
        }
    }

    private static final Pattern PAYLOAD = Pattern.compile("/datastocks/([^/]+)/payload");
    private static final Pattern DATASTOCK = Pattern.compile("/datastocks/([^/]+)");
    private static final Pattern TRACKER = Pattern.compile("/trackers/([^/]+)");
    private static final Pattern FIELD_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final HttpServer server;
    private final String username;
    private final String password;
    private final long maxPayloadSize;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Datastock> datastocks = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> trackers = new ConcurrentHashMap<>();
    private final ExecutorService checks = Executors.newSingleThreadExecutor();
    private final AtomicInteger requests = new AtomicInteger();

    public DatastocksApiStub(int port, String username, String password, long maxPayloadSize) throws IOException {
        this.username = username;
        this.password = password;
        this.maxPayloadSize = maxPayloadSize;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        DatastocksApiStub stub = new DatastocksApiStub(Integer.parseInt(args[0]), args[1], args[2], Long.parseLong(args[3]));
        stub.start();
        System.out.println("Datastocks API stand-in listening on http://localhost:" + stub.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        checks.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public Map<String, Datastock> getDatastocks() {
        return datastocks;
    }

    /** How many requests have reached the server. */
    public int getRequestCount() {
        return requests.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (method.equals("POST") && path.equals("/auth")) {
                JsonObject credentials = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (!username.equals(text(credentials, "username")) || !password.equals(text(credentials, "password"))) {
                    reply(exchange, 401, error("Bad credentials"));
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                JsonObject reply = new JsonObject();
                reply.addProperty("_token", token);
                reply(exchange, 200, reply);
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
                reply(exchange, 401, error("Unauthorized"));
                return;
            }
            Matcher m;
            if (method.equals("POST") && path.equals("/datastocks")) {
                receive(exchange, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            } else if (method.equals("POST") && (m = PAYLOAD.matcher(path)).matches()) {
                receivePayload(exchange, m.group(1), body);
            } else if (method.equals("GET") && (m = TRACKER.matcher(path)).matches()) {
                JsonObject tracker = trackers.get(m.group(1));
                reply(exchange, tracker == null ? 404 : 200, tracker == null ? error("Unknown tracker") : tracker);
            } else if (method.equals("DELETE") && (m = DATASTOCK.matcher(path)).matches()) {
                Datastock removed = datastocks.remove(m.group(1));
                if (removed != null) {
                    System.out.println("DELETED datastock " + m.group(1));
                }
                reply(exchange, removed == null ? 404 : 200, removed == null ? error("Unknown datastock") : new JsonObject());
            } else {
                reply(exchange, 404, error("No such path"));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private void receive(HttpExchange exchange, JsonObject datastock) throws IOException {
        String drui = text(datastock, "drui");
        if (drui == null) {
            reply(exchange, 400, error("No DRUI"));
            return;
        }
        JsonObject tracker = newTracker();
        boolean duplicate = datastocks.putIfAbsent(drui, new Datastock(datastock)) != null;
        JsonObject information = new JsonObject();
        information.add("tracker", tracker.deepCopy());
        JsonObject reply = datastock.deepCopy();
        reply.add("asynchronousProvisioningInformation", information);
        reply(exchange, 200, reply);
        checks.execute(() -> {
            String why = duplicate ? "DRUI already stored" : null;
            if (why == null && isEmpty(text(datastock, "description"))) {
                why = "No description";
            }
            JsonArray descriptives = datastock.has("descriptives") ? datastock.getAsJsonArray("descriptives") : new JsonArray();
            for (JsonElement d : descriptives) {
                if (why == null && (isEmpty(text(d.getAsJsonObject(), "descriptiveId")) || isEmpty(text(d.getAsJsonObject(), "value")))) {
                    why = "Descriptive without id or value: " + d;
                }
            }
            System.out.println((why == null ? "STORED datastock " : "REFUSED datastock (" + why + ") ") + drui + " " + descriptives);
            end(tracker, why);
        });
    }

    private void receivePayload(HttpExchange exchange, String drui, byte[] body) throws IOException {
        Map<String, byte[]> parts = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        JsonObject tracker = newTracker();
        reply(exchange, 200, tracker);
        checks.execute(() -> {
            Datastock datastock = datastocks.get(drui);
            byte[] file = parts.get("file");
            String why = datastock == null ? "Unknown DRUI"
                    : file == null || file.length == 0 ? "Empty file"
                    : file.length > maxPayloadSize ? "File larger than " + maxPayloadSize + " bytes" : null;
            if (why == null) {
                datastock.fileName = new String(parts.getOrDefault("fileName", new byte[0]), StandardCharsets.UTF_8);
                datastock.contentType = new String(parts.getOrDefault("contentType", new byte[0]), StandardCharsets.UTF_8);
                datastock.payload = file;
            }
            System.out.println((why == null ? "STORED payload " : "REFUSED payload (" + why + ") ") + drui
                    + " " + (file == null ? 0 : file.length) + " bytes");
            end(tracker, why);
        });
    }

    /** The parts of a multipart/form-data body by field name; bytes are kept as sent. */
    private static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = FIELD_NAME.matcher(part);
            if (headersEnd < 0 || !name.find() || name.start() > headersEnd) {
                continue;
            }
            String content = part.substring(headersEnd + 4, part.length() - 2);
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private JsonObject newTracker() {
        JsonObject tracker = new JsonObject();
        tracker.addProperty("trackingId", UUID.randomUUID().toString());
        tracker.addProperty("status", "PENDING");
        tracker.add("errorMessages", new JsonArray());
        trackers.put(tracker.get("trackingId").getAsString(), tracker);
        return tracker;
    }

    /** Ends a tracker: COMPLETED, or ERROR with why. */
    private static void end(JsonObject tracker, String why) {
        synchronized (tracker) {
            if (why != null) {
                tracker.getAsJsonArray("errorMessages").add(why);
            }
            tracker.addProperty("status", why == null ? "COMPLETED" : "ERROR");
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static void reply(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes;
        synchronized (body) {
            bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
