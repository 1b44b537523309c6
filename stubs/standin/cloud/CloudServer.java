package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cloud platform: an HTTP server on loopback that answers the app's REST client
 * (com.lorreno.common.rest.client, com.telberen.client). It keeps its state in memory
 * (CloudState, seeded from seed.json beside this file). Protocol:
 * POST /api/&lt;method&gt; with {"id", "method", "params"}, signed with x-pcs-username,
 * x-pcs-date, x-pcs-nonce and x-pcs-signature = md5hex(md5hex(secret) \n METHOD \n uri \n date
 * \n nonce \n body). A bad signature or an unknown login gets 401; a date more than 5 minutes
 * off the server's clock gets 412 with the server's date in x-pcs-date; an unknown method 404.
 * Otherwise 200 with {"id", "result": {"code", "msg", "data"}}: code 0 on success, else the
 * CloudError's code. GET /&lt;prefix&gt;/... goes to the media sources (stream addresses point
 * here). Each area registers its methods in its own handler file, listed in Handlers.
 */
public final class CloudServer {

    /** One API method: returns the result's data (a JSONObject, or null for none). */
    public interface Api {
        JSONObject call(Call call) throws CloudError, JSONException;
    }

    /** A GET source under a path prefix: returns the bytes to send. */
    public interface Media {
        byte[] get(String path, Map<String, String> query) throws CloudError;
    }

    /** One API call: who made it, with what params, against which state. */
    public static final class Call {
        public final String method;
        public final String user;
        public final JSONObject params;
        public final CloudState state;
        public final CloudServer server;

        Call(String method, String user, JSONObject params, CloudState state, CloudServer server) {
            this.method = method;
            this.user = user;
            this.params = params;
            this.state = state;
            this.server = server;
        }

        /** The caller's login (a token login signs as "token/<login>"). */
        public String login() {
            return user.replace("token/", "");
        }
    }

    private static final long DATE_WINDOW = 5 * 60 * 1000;

    public final CloudState state;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4, task -> {
        Thread thread = new Thread(task, "cloud-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Api> apis = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Map<String, Media> media = new HashMap<>();
    private volatile long clockOffset;

    private CloudServer(int port) throws IOException {
        state = CloudState.seeded();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        Handlers.registerAll(this);
        http.start();
    }

    /** Starts a server on a free loopback port, with the seed state. */
    public static CloudServer start() throws IOException {
        return new CloudServer(0);
    }

    /** Starts a server on the given port (0 = a free one). */
    public static CloudServer start(int port) throws IOException {
        return new CloudServer(port);
    }

    /** host:port, what the app's "entryServer" setting holds to reach this server. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Registers a method that needs a signed call. */
    public void on(String method, Api api) {
        apis.put(method, api);
    }

    /** Registers a method that anyone may call (no signature needed, e.g. registration). */
    public void onOpen(String method, Api api) {
        apis.put(method, api);
        open.add(method);
    }

    /** Serves GET /&lt;prefix&gt;/... from source. */
    public void onGet(String prefix, Media source) {
        media.put(prefix, source);
    }

    /** Moves the server's clock (to make a client's dates stale). */
    public void setClockOffset(long millis) {
        clockOffset = millis;
    }

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    static String md5hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            exchange.getResponseHeaders().set("x-pcs-date", dateFormat().format(new Date(now())));
            if (path.startsWith("/api/") && "POST".equals(exchange.getRequestMethod())) {
                serveApi(exchange, path);
            } else {
                serveMedia(exchange, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private void serveApi(HttpExchange exchange, String path) throws IOException, JSONException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String method = path.substring("/api/".length());
        Api api = apis.get(method);
        if (api == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String user = exchange.getRequestHeaders().getFirst("x-pcs-username");
        if (!open.contains(method)) {
            int status = checkSignature(exchange, path, body, user);
            if (status != 200) {
                send(exchange, status, new byte[0]);
                return;
            }
        }
        JSONObject call = new JSONObject(body);
        JSONObject result = new JSONObject();
        try {
            JSONObject data;
            synchronized (state) {
                data = api.call(new Call(method, user, call.optJSONObject("params"), state, this));
            }
            result.put("code", 0).put("msg", "ok");
            if (data != null) {
                result.put("data", data);
            }
        } catch (CloudError error) {
            result.put("code", error.code).put("msg", error.getMessage());
        }
        JSONObject answer = new JSONObject().put("id", call.optString("id")).put("result", result);
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private int checkSignature(HttpExchange exchange, String path, String body, String user) {
        String date = exchange.getRequestHeaders().getFirst("x-pcs-date");
        String nonce = exchange.getRequestHeaders().getFirst("x-pcs-nonce");
        String signature = exchange.getRequestHeaders().getFirst("x-pcs-signature");
        String secret = user == null ? null : state.secret(user);
        if (secret == null || date == null || nonce == null || signature == null) {
            return 401;
        }
        String expected = md5hex(md5hex(secret) + "\n" + exchange.getRequestMethod() + "\n" + path + "\n" + date + "\n" + nonce + "\n" + body);
        if (!expected.equalsIgnoreCase(signature)) {
            return 401;
        }
        try {
            return Math.abs(dateFormat().parse(date).getTime() - now()) > DATE_WINDOW ? 412 : 200;
        } catch (ParseException e) {
            return 412;
        }
    }

    private void serveMedia(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        Media source = parts.length > 1 ? media.get(parts[1]) : null;
        if (source == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        try {
            byte[] bytes;
            synchronized (state) {
                bytes = source.get(path, query);
            }
            send(exchange, 200, bytes);
        } catch (CloudError error) {
            send(exchange, error.code >= 400 && error.code < 600 ? error.code : 400, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
