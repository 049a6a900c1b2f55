// Stand-in for the outside servers the app calls, which this machine cannot reach: Horizon, the Stellar network's
// server (https://horizon.stellar.org, see Horizon), the price API (https://coingecko.p.rapidapi.com), the update
// endpoints (https://updates-host.example/api/, http://app-updates.example/api/) and the file storage behind the
// Firebase storage stand-in's URLs (https://firebasestorage.googleapis.com/<name>). They listen on 127.0.0.1, HTTPS
// on 443 and HTTP on 80, pick the service by the Host header and answer from the files of the stubs folder
// (system property stubs.dir, default "stubs"): data/ledger.json, data/prices.json, data/updates.json, storage/.
// The JVM of the app resolves those names to 127.0.0.1 through -Djdk.net.hosts.file=stubs/hosts and trusts
// keystore.p12's self-signed certificate through -Djavax.net.ssl.trustStore=stubs/truststore.p12.
package stubs.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {
    static final char[] PASSWORD = "changeit".toCharArray(); // of keystore.p12 and truststore.p12
    private static final Pattern MARKET_CHART = Pattern.compile("/coins/([^/]+)/market_chart");
    private static boolean started;
    private static Horizon horizon; // null when another class loader of this JVM runs the servers

    record Reply(int status, String type, byte[] body) {
        static Reply json(int status, JsonElement e) {
            return of(status, "application/json; charset=utf-8", e);
        }

        static Reply of(int status, String type, JsonElement e) {
            String text = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(e);
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private StubServers() {
    }

    /** Starts the servers once per JVM; a later call, or one while the ports are bound already, does nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        HttpServer http = null;
        try {
            InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            Horizon h = new Horizon();
            http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer s : new HttpServer[] {http, https}) {
                s.createContext("/", StubServers::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
            }
            horizon = h;
            HttpServer plain = http;
            // Threads inherit daemon status: starting from a daemon thread makes the dispatcher threads daemons too.
            Thread starter = new Thread(() -> {
                plain.start();
                https.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (BindException e) {
            if (http != null) {
                http.stop(0);
            }
            System.err.println("stand-in servers: ports 80/443 are bound already, the running servers are used");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers failed to start", e);
        }
    }

    /** Reloads the ledger from data/ledger.json, dropping everything that happened since start. */
    public static void reset() {
        start();
        Horizon h;
        synchronized (StubServers.class) {
            h = horizon;
        }
        if (h != null) {
            h.reset();
            return;
        }
        // The servers run in another class loader: ask them over loopback HTTP.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/reset").openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException("reset answered " + c.getResponseCode());
            }
            c.getInputStream().close();
        } catch (IOException e) {
            throw new IllegalStateException("reset failed", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in servers on 127.0.0.1:80 and :443, data from " + dir().toAbsolutePath());
        new CountDownLatch(1).await();
    }

    static Path dir() {
        return Paths.get(System.getProperty("stubs.dir", "stubs"));
    }

    static JsonObject readJson(String name) {
        try {
            return JsonParser.parseString(Files.readString(dir().resolve("data").resolve(name))).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file " + name, e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir().resolve("keystore.p12"))) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        // The first provider's TLS: under Robolectric that is Conscrypt, which breaks the JDK's own TLS classes when
        // they first load after it (it rejects some of their EC curves), so they are loaded here, by a first engine.
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine();
        return ctx;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            URI uri = ex.getRequestURI();
            String method = ex.getRequestMethod();
            Map<String, String> q = params(uri.getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(params(body));
            }
            String path = uri.getRawPath();
            switch (host) {
                case "horizon.stellar.org":
                    r = horizon.handle(method, path, q);
                    break;
                case "coingecko.p.rapidapi.com":
                    r = prices(path, q);
                    break;
                case "updates-host.example":
                case "app-updates.example":
                    r = updates(path);
                    break;
                case "firebasestorage.googleapis.com":
                    r = storage(path);
                    break;
                case "127.0.0.1":
                case "localhost":
                    r = admin(method, path);
                    break;
                default:
                    r = new Reply(404, "text/plain", ("no stand-in for host " + host).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
            ex.getResponseBody().write(r.body());
        } finally {
            ex.close();
        }
    }

    static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static Reply admin(String method, String path) {
        if (!method.equals("POST") || !path.equals("/reset")) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        horizon.reset();
        return new Reply(200, "text/plain", "reset".getBytes(StandardCharsets.UTF_8));
    }

    // ---- price API: data/prices.json {"coins": {id: {"asset": code, "usd": price, "usd_last_day": [oldest..newest]}}}

    private static Reply prices(String path, Map<String, String> q) {
        JsonObject coins = readJson("prices.json").getAsJsonObject("coins");
        if (path.equals("/simple/price")) {
            JsonObject out = new JsonObject();
            for (String id : q.getOrDefault("ids", "").split(",")) {
                JsonObject coin = coins.getAsJsonObject(id.trim());
                if (coin == null) {
                    continue;
                }
                JsonObject prices = new JsonObject();
                for (String vs : q.getOrDefault("vs_currencies", "").split(",")) {
                    if (coin.has(vs.trim())) {
                        prices.add(vs.trim(), coin.get(vs.trim()));
                    }
                }
                out.add(id.trim(), prices);
            }
            return Reply.json(200, out);
        }
        Matcher m = MARKET_CHART.matcher(path);
        if (m.matches()) {
            JsonObject coin = coins.getAsJsonObject(m.group(1));
            // The real CoinGecko market_chart endpoint requires vs_currency and answers an error
            // without it, while this stub falls back to usd, and to one day when days is missing.
            String currency = q.getOrDefault("vs_currency", "usd");
            JsonArray series = coin == null ? null : coin.getAsJsonArray(currency + "_last_day");
            if (series == null) {
                return Reply.json(404, error("coin not found"));
            }
            double days = Double.parseDouble(q.getOrDefault("days", "1"));
            long now = Instant.now().toEpochMilli();
            // Unlike the real endpoint, where the number of points grows with the range, this stub
            // always answers the same stored series, spread evenly over the requested days and
            // ending at now. For example, 25 prices with days=1 give one point an hour, and days=7
            // give one every seven hours.
            long step = (long) (days * 86_400_000L / Math.max(1, series.size() - 1));
            JsonArray points = new JsonArray();
            for (int i = 0; i < series.size(); i++) {
                JsonArray p = new JsonArray();
                p.add(now - (series.size() - 1 - i) * step);
                p.add(series.get(i));
                points.add(p);
            }
            // The real response also carries market_caps and total_volumes arrays beside prices,
            // but this stub answers prices alone.
            JsonObject out = new JsonObject();
            out.add("prices", points);
            return Reply.json(200, out);
        }
        return Reply.json(404, error("Not Found"));
    }

    /** The USD price of an asset code ("XLM" for lumens) from data/prices.json, or null when it has none. */
    static java.math.BigDecimal usd(String assetCode) {
        for (Map.Entry<String, JsonElement> e : readJson("prices.json").getAsJsonObject("coins").entrySet()) {
            JsonObject coin = e.getValue().getAsJsonObject();
            if (coin.has("asset") && coin.get("asset").getAsString().equals(assetCode) && coin.has("usd")) {
                return coin.get("usd").getAsBigDecimal();
            }
        }
        return null;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    // ---- update endpoints: data/updates.json {"latestVersion": "x.y", "url": "...", "releaseNotes": ["..."]}

    private static Reply updates(String path) {
        JsonObject u = readJson("updates.json");
        if (path.equals("/api/") || path.equals("/api")) {
            JsonObject o = new JsonObject();
            o.add("vers", u.get("latestVersion"));
            return Reply.json(200, o);
        }
        if (path.equals("/api/download.php")) {
            return Reply.json(200, u);
        }
        return Reply.json(404, error("Not Found"));
    }

    // ---- file storage: GET /<name> answers the bytes of storage/<name>

    private static Reply storage(String rawPath) {
        Path root = dir().resolve("storage").toAbsolutePath().normalize();
        Path f = root.resolve(URLDecoder.decode(rawPath.replaceFirst("^/+", ""), StandardCharsets.UTF_8)).normalize();
        try {
            if (f.startsWith(root) && !f.equals(root) && Files.isRegularFile(f)) {
                String name = f.getFileName().toString().toLowerCase();
                String type = name.endsWith(".png") ? "image/png"
                        : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                        : name.endsWith(".gif") ? "image/gif" : "application/octet-stream";
                return new Reply(200, type, Files.readAllBytes(f));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JsonObject err = new JsonObject();
        err.addProperty("code", 404);
        err.addProperty("message", "Not Found.");
        JsonObject o = new JsonObject();
        o.add("error", err);
        return Reply.json(404, o);
    }
}
