/*
 * Stand-in for the GPS-tracking server the app talks to (a server that commands tracking devices
 * cannot be had here). A small JDK HttpServer program: state in memory, seeded from seed.json
 * beside it; every answer is computed from that state and the request; writes change the state.
 * Each area of the app registers its calls in its own *Routes class.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    /** Answers one call; the returned object is written as JSON (a String as it is, a byte[] as a PNG). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** Thrown by a handler to answer with another status. */
    public static final class HttpError extends RuntimeException {
        final int status;
        final Object body;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
            JsonObject json = new JsonObject();
            json.addProperty("status", 0);
            json.addProperty("message", message);
            this.body = json;
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final String body;
        public final JsonObject state;
        private final Map<String, List<String>> params;

        Request(String method, String path, String body, Map<String, List<String>> params, JsonObject state) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.params = params;
            this.state = state;
        }

        /** The first value of a query or form parameter, or null. */
        public String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** All values of a repeated parameter (name or name[]), never null. */
        public List<String> params(String name) {
            List<String> values = new ArrayList<>();
            if (params.containsKey(name)) values.addAll(params.get(name));
            if (params.containsKey(name + "[]")) values.addAll(params.get(name + "[]"));
            return values;
        }

        public String require(String name) {
            String value = param(name);
            if (value == null || value.trim().isEmpty()) {
                throw new HttpError(422, name + " is required");
            }
            return value;
        }

        public JsonObject jsonBody() {
            return new JsonParser().parse(body).getAsJsonObject();
        }
    }

    private static final class Route {
        final boolean keyed;
        final Handler handler;

        Route(boolean keyed, Handler handler) {
            this.keyed = keyed;
            this.handler = handler;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final String seedPath;
    private HttpServer http;
    private JsonObject state;

    public StandInServer(String seedPath) throws IOException {
        this.seedPath = seedPath;
        reset();
        CoreRoutes.register(this);
        MapRoutes.register(this);
        HistoryRoutes.register(this);
        AlertsRoutes.register(this);
        CommandsRoutes.register(this);
        ToolsRoutes.register(this);
        TasksRoutes.register(this);
    }

    /** Registers a call at "api/name"; a keyed call first checks user_api_hash against the account. */
    public void route(String name, boolean keyed, Handler handler) {
        routes.put("/api/" + name, new Route(keyed, handler));
    }

    /** Puts the state back to the seed. */
    public synchronized void reset() throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        state = new JsonParser().parse(seed).getAsJsonObject();
    }

    public synchronized JsonObject state() {
        return state;
    }

    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String body = read(exchange.getRequestBody());
            Map<String, List<String>> params = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(body, params);
            Route route = routes.get(exchange.getRequestURI().getPath());
            if (route == null) throw new HttpError(404, "Not found");
            synchronized (this) {
                if (route.keyed && !state.getAsJsonObject("account").get("api_hash").getAsString()
                        .equals(first(params, "user_api_hash"))) {
                    throw new HttpError(401, "Wrong API key");
                }
                answer = route.handler.handle(new Request(exchange.getRequestMethod(),
                        exchange.getRequestURI().getPath(), body, params, state));
            }
        } catch (HttpError e) {
            status = e.status;
            answer = e.body;
        } catch (Exception e) {
            status = 500;
            answer = new HttpError(500, String.valueOf(e)).body;
        }
        byte[] out = answer instanceof byte[] ? (byte[]) answer
                : (answer instanceof String ? (String) answer
                : answer instanceof JsonElement ? answer.toString() : gson.toJson(answer))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                answer instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static void parse(String encoded, Map<String, List<String>> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Starts the stand-in: args [port [seed.json]]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new StandInServer(args.length > 1 ? args[1] : DEFAULT_SEED).start(port);
        System.out.println("Stand-in server listening on http://127.0.0.1:" + port + "/");
    }
}
