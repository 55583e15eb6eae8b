/*
 * Local stand-in for the app's backend: the sign-in/coupon/node API (/api/v1/...), its IP service (GET /)
 * and the old server list endpoint (GET /getdataapi.php). Sign-in and coupons are plain stand-ins:
 * users, one-time codes and coupons live in memory, codes are printed on System.out instead of being sent,
 * and only coupons registered through registerCoupon are accepted. Both server lists come from servers.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class BackendServer {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String SESSION_EXPIRED = "Session expired. Please log in again";

    private record Otp(String userId, String code) {}

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<JsonObject> servers = loadServers();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong();
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // userId -> token
    private final Map<String, Otp> otps = new ConcurrentHashMap<>();      // otpId -> pending code
    private final Set<String> coupons = ConcurrentHashMap.newKeySet();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void registerCoupon(String couponId) {
        coupons.add(couponId);
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            JsonObject in = "POST".equals(method) ? readBody(ex) : new JsonObject();
            JsonObject out = switch (method + " " + path) {
                case "POST /api/v1/login" -> login(in);
                case "POST /api/v1/resendOtp" -> resendOtp(in);
                case "POST /api/v1/verifyOtp" -> verifyOtp(in);
                case "POST /api/v1/verifyCoupon" -> verifyCoupon(in);
                case "POST /api/v1/getNodes" -> getNodes(in);
                case "GET /" -> obj("ip", ex.getRemoteAddress().getAddress().getHostAddress());
                case "GET /getdataapi.php" -> columns(servers,
                        "countrycode", "ip:url", "states:state", "country", "password", "username");
                default -> null;
            };
            int status = out == null ? 404 : 200;
            if (out == null) {
                out = status(3, "Not found");
            }
            byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        }
    }

    private JsonObject login(JsonObject in) {
        String email = str(in, "email");
        if (email == null || email.isBlank()) {
            return status(2, "Please enter your email");
        }
        String userId = String.valueOf(ids.incrementAndGet());
        String token = UUID.randomUUID().toString();
        tokens.put(userId, token);
        JsonObject out = obj("status", 1, "userId", userId, "token", token, "otpId", newOtp(userId));
        out.addProperty("expireDate", "None");
        out.addProperty("currentDate", LocalDateTime.now().format(DATE));
        return out;
    }

    private JsonObject resendOtp(JsonObject in) {
        return signedIn(in) ? obj("status", 1, "otpId", newOtp(str(in, "userId"))) : status(2, SESSION_EXPIRED);
    }

    private JsonObject verifyOtp(JsonObject in) {
        if (!signedIn(in)) {
            return status(2, SESSION_EXPIRED);
        }
        String otpId = str(in, "otpId");
        Otp pending = otpId == null ? null : otps.get(otpId);
        boolean valid = pending != null && pending.userId().equals(str(in, "userId"))
                && pending.code().equals(str(in, "otp")) && otps.remove(otpId, pending);
        return valid ? obj("status", 1, "validOtp", true) : obj("status", 1, "validOtp", false, "msg", "Invalid OTP");
    }

    private JsonObject verifyCoupon(JsonObject in) {
        String couponId = str(in, "couponId");
        return couponId != null && coupons.contains(couponId) ? status(1, "Coupon redeemed") : status(2, "Invalid coupon");
    }

    private JsonObject getNodes(JsonObject in) {
        if (!signedIn(in)) {
            return status(2, SESSION_EXPIRED);
        }
        String[] common = {"country", "flag", "pingip", "url", "username", "password"};
        String[] streaming = {"country", "flag", "pingip", "url", "username", "password", "streamingService"};
        JsonObject data = new JsonObject();
        data.add("normal", columns(ofType("normal"), common));
        data.add("streaming", columns(ofType("streaming"), streaming));
        JsonObject out = obj("status", 1);
        out.add("data", data);
        return out;
    }

    private boolean signedIn(JsonObject in) {
        String userId = str(in, "userId");
        String token = str(in, "token");
        return userId != null && token != null && token.equals(tokens.get(userId));
    }

    private String newOtp(String userId) {
        String otpId = UUID.randomUUID().toString();
        String code = String.format("%04d", random.nextInt(10_000));
        otps.put(otpId, new Otp(userId, code));
        System.out.println("OTP for otpId " + otpId + ": " + code);
        return otpId;
    }

    private List<JsonObject> ofType(String type) {
        return servers.stream().filter(s -> type.equals(str(s, "type"))).toList();
    }

    /** Parallel arrays over entries; each key is "name" or "outputName:entryField". */
    private static JsonObject columns(List<JsonObject> entries, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            String[] names = key.split(":", 2);
            JsonArray column = new JsonArray();
            entries.forEach(e -> column.add(str(e, names[names.length - 1])));
            out.add(names[0], column);
        }
        return out;
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement parsed = JsonParser.parseString(body);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }

    private static List<JsonObject> loadServers() {
        try (Reader reader = new InputStreamReader(
                BackendServer.class.getResourceAsStream("/backend/servers.json"), StandardCharsets.UTF_8)) {
            List<JsonObject> list = new ArrayList<>();
            JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("servers")
                    .forEach(e -> list.add(e.getAsJsonObject()));
            return List.copyOf(list);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static JsonObject status(int status, String msg) {
        return obj("status", status, "msg", msg);
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object v = pairs[i + 1];
            if (v instanceof Number n) {
                o.addProperty(key, n);
            } else if (v instanceof Boolean b) {
                o.addProperty(key, b);
            } else {
                o.addProperty(key, (String) v);
            }
        }
        return o;
    }
}
