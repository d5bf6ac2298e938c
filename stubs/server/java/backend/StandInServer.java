// Stand-in for the marketplace backend: a small working replacement of the app's server, on 127.0.0.1 only.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP: POST /marketplace/api/v1/user/ (JSON or multipart, dispatched on "method"; header HTTP_APPKEY = session token),
 * POST /api/user/stripeSecret, GET /marketplace/uploads/NAME, GET /term&services.html, /verify-email and /reset-password
 * (the e-mail links). Chat: Socket.IO on its own port. Reference data: the JSON file in system property
 * alvezo.server.data (default stubs/server/data.json).
 * Log lines (System.out and log()):
 * <pre>
 * OTP &lt;country_code&gt; &lt;mobile_number&gt;: &lt;4 digits&gt;   e.g. "OTP +65 91234567: 1234"
 * EMAIL verify &lt;email&gt;: &lt;link&gt;                  GET the link to verify the address
 * EMAIL reset &lt;email&gt;: &lt;link&gt;                   GET shows a form; POST password=&lt;new&gt; sets it
 * PUSH &lt;user_id&gt; &lt;type&gt;: &lt;title&gt; | &lt;body&gt;       a push to that user's device (notifications on, token set)
 * AD &lt;ads_id&gt; click by &lt;user_id&gt;: &lt;clicks so far&gt;
 * SOCKET &lt;event&gt; refused: &lt;reason&gt;
 * </pre>
 */
public final class StandInServer {
    private static final String TERMS = "<h1>Terms of Service</h1><p>By using this marketplace you agree to list only items you own "
            + "and may sell, to describe them truthfully, and to deal fairly with buyers and sellers.</p><p>Coins bought for boosts "
            + "are not refundable. Listings that break these terms may be removed.</p>";

    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final File dir;
    private final State state;
    private final HttpServer http;
    private final ExecutorService pool;
    private final ChatSocket socket;
    private final int port, socketPort;

    public static StandInServer start(int httpPort, int socketPort) throws IOException {
        return new StandInServer(httpPort, socketPort);
    }

    private StandInServer(int httpPort, int sp) throws IOException {
        dir = Files.createTempDirectory("standin-uploads").toFile();
        state = new State(new File(System.getProperty("alvezo.server.data", "stubs/server/data.json")), dir, this::log);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        port = http.getAddress().getPort();
        state.base = "http://127.0.0.1:" + port;
        state.drawCategories();
        if (sp == 0) try (ServerSocket s = new ServerSocket(0, 1, local)) {
            sp = s.getLocalPort();
        }
        socketPort = sp;
        socket = new ChatSocket(state, sp, this::log);
        state.emitter = socket;
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        socket.start();
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/marketplace/api/v1/";
    }

    public String socketUrl() {
        return "http://127.0.0.1:" + socketPort;
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        socket.stop();
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
        dir.delete();
    }

    public void applySettings() {
        System.setProperty("alvezo.api.url", baseUrl());
        System.setProperty("alvezo.socket.url", socketUrl());
        System.setProperty("alvezo.payment.url", baseUrl() + "user/");
        System.setProperty("alvezo.stripe.secret.url", "http://127.0.0.1:" + port + "/api/user/stripeSecret");
        System.setProperty("alvezo.terms.url", "http://127.0.0.1:" + port + "/term&services.html");
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 3435);
        System.out.println("API      " + s.baseUrl());
        System.out.println("Socket   " + s.socketUrl());
        System.out.println("Terms    http://127.0.0.1:" + s.port + "/term&services.html");
        System.out.println("Stripe   http://127.0.0.1:" + s.port + "/api/user/stripeSecret");
    }

    private void log(String line) {
        System.out.println(line);
        log.add(line);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), m = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            if (m.equals("POST") && path.equals("/marketplace/api/v1/user/")) api(ex, body);
            else if (m.equals("POST") && path.equals("/api/user/stripeSecret")) stripe(ex, body);
            else if (m.equals("GET") && path.startsWith("/marketplace/uploads/")) file(ex, path.substring("/marketplace/uploads/".length()));
            else if (m.equals("GET") && path.equals("/term&services.html")) send(ex, 200, "text/html; charset=utf-8", page("Terms of Service", TERMS));
            else if (path.equals("/verify-email") || path.equals("/reset-password")) link(ex, path, m, body);
            else send(ex, 404, "text/plain; charset=utf-8", "Not found");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "Server error");
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new LinkedHashMap<>();
        List<Multipart.Part> files = new ArrayList<>();
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            Multipart mp = Multipart.parse(body, type);
            fields = mp.fields;
            files = mp.files;
        } else if (body.length > 0) {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
                    JsonElement v = kv.getValue();
                    fields.put(kv.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } catch (JsonParseException ignored) {
                // answered below as "method missing"
            }
        }
        State.Reply r = state.call(fields.get("method"), fields, files, ex.getRequestHeaders().getFirst("HTTP_APPKEY"));
        send(ex, r.http, "application/json; charset=utf-8", gson.toJson(State.map("statusCode", r.code, "APICODERESULT", "",
                "error_code", r.code, "error_string", r.msg, "all_coins", r.coins, "result", r.result)));
    }

    private void stripe(HttpExchange ex, byte[] body) throws IOException {
        String id = "";
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject() && e.getAsJsonObject().has("paymentIntentId")) id = e.getAsJsonObject().get("paymentIntentId").getAsString();
        } catch (RuntimeException ignored) {
            // unknown intent below
        }
        Map<String, Object> res = state.confirmIntent(id);
        send(ex, res == null ? 404 : 200, "application/json; charset=utf-8",
                gson.toJson(res == null ? State.map("error", "Unknown payment intent") : res));
    }

    private void file(HttpExchange ex, String name) throws IOException {
        File f = new File(dir, name);
        if (!name.matches("[A-Za-z0-9_-]+\\.(png|jpg|webp|gif)") || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found");
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        byte[] b = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", "image/" + (ext.equals("jpg") ? "jpeg" : ext));
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    private void link(HttpExchange ex, String path, String method, byte[] body) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String token = q.getOrDefault("token", "");
        String html = "text/html; charset=utf-8";
        if (path.equals("/verify-email")) {
            String msg = state.link("verify", token, null);
            send(ex, msg == null ? 404 : 200, html, page("Email verification", "<p>" + (msg == null ? "This link is not valid." : msg) + "</p>"));
            return;
        }
        String password = method.equals("POST") ? form(new String(body, StandardCharsets.UTF_8)).get("password") : null;
        String msg = state.link("reset", token, method.equals("POST") && password == null ? "" : password);
        if (msg == null) send(ex, 404, html, page("Reset password", "<p>This link is not valid.</p>"));
        else if (msg.isEmpty() || msg.startsWith("Password must"))
            send(ex, msg.isEmpty() ? 200 : 400, html, page("Reset password", "<p>" + (msg.isEmpty() ? "Choose a new password (6 to 30 characters)." : msg) + "</p><form method=\"post\">"
                    + "<input type=\"password\" name=\"password\" placeholder=\"New password\"><button>Save</button></form>"));
        else send(ex, 200, html, page("Reset password", "<p>" + msg + "</p>"));
    }

    private static Map<String, String> form(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static String page(String title, String body) {
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
