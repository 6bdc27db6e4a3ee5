/*
 * Serves every path on both sockets through one handler, which counts each request and records its
 * decrypted body or raw query for count and lastRequest. Licence paths are decrypted with
 * Blowfish, answered with a refusal JSON and encrypted again after space padding; other paths read
 * the version properties anew and build JSON, plain text or a small zip. start, stop, count and
 * lastRequest forward by reflection to the copy of the class loaded by the system class loader
 * when the calling copy is another one, so every sandbox shares one set of sockets and maps. Any
 * exception inside the handler becomes a 500 reply carrying the exception's text.
 */
package com.taltavik.stubs.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/*
 * Stand-in for the vendor's servers (not served): the licence server (obtainsymbol, verifylicense,
 * Blowfish-encrypted as HttpApi sends them) and the update server (version.php, ckversion.php, the
 * upgrade message and the APK), on 127.0.0.1:80 and :443; stubs/hosts points the vendor names here.
 * The licence server always refuses. Update answers come from the version file (system property
 * "stub.versions", default stubs/versions.properties), read again on each request.
 */
public final class VendorServer {
    /** Code of both licence refusals: device or licence unknown to the server ("1000" would be success). */
    public static final String REFUSED = "9999";
    private static final String KEY = "BLOWFISH_KEY_PLACEHOLDER";
    private static final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private static final Map<String, String> requests = new ConcurrentHashMap<>();
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    private VendorServer() {
    }

    /** Binds 127.0.0.1:80 and :443 once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (!isHome()) {
            call("start");
            return;
        }
        if (http != null) {
            return;
        }
        try {
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "vendor-server");
                t.setDaemon(true);
                return t;
            });
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", VendorServer::handle);
                s.setExecutor(pool);
            }
            // The dispatcher threads inherit the daemon flag of the thread that starts them.
            Thread starter = new Thread(() -> {
                http.start();
                https.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("vendor server stand-in did not start", e);
        }
    }

    public static synchronized void stop() {
        if (!isHome()) {
            call("stop");
            return;
        }
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        http = null;
        https = null;
        pool = null;
        counts.clear();
        requests.clear();
    }

    /** How many requests reached {@code path} (e.g. "/custom/device/imei/obtainsymbol"). */
    public static int count(String path) {
        if (!isHome()) {
            return (Integer) call("count", path);
        }
        return counts.getOrDefault(path, 0);
    }

    /** The last request to {@code path}: the decrypted JSON of a licence call, else the query string. */
    public static String lastRequest(String path) {
        if (!isHome()) {
            return (String) call("lastRequest", path);
        }
        return requests.get(path);
    }

    // Robolectric loads this class once per sandbox: all copies use the system class loader's one,
    // which holds the sockets.
    private static Class<?> home() {
        try {
            return Class.forName(VendorServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return VendorServer.class;
        }
    }

    private static boolean isHome() {
        return home() == VendorServer.class;
    }

    private static Object call(String name, Object... args) {
        try {
            for (Method m : home().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "target/stub.jks");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        // The first provider's TLS (Conscrypt under Robolectric): JSSE's server classes fail to
        // initialize once Conscrypt is first. An engine made now initializes the chosen ones.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ssl.createSSLEngine();
        return ssl;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        counts.merge(path, 1, Integer::sum);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            if (path.endsWith("/custom/device/imei/obtainsymbol") || path.endsWith("/custom/device/imei/verifylicense")) {
                String req = new String(blowfish(Cipher.DECRYPT_MODE, in), StandardCharsets.UTF_8).trim();
                requests.put(path, req);
                out = blowfish(Cipher.ENCRYPT_MODE, pad(licenceAnswer(path, JsonParser.parseString(req).getAsJsonObject())));
            } else {
                requests.put(path, query == null ? "" : query);
                Map<String, String> q = query(query);
                Properties v = versions();
                String latest = v.getProperty("latest");
                String apk = v.getProperty("apk", "otg.apk");
                String downUrl = "http://update.vendor.example/app/" + apk;
                JsonObject o = new JsonObject();
                if (path.equals("/api/version.php")) {
                    o.addProperty("LatestVersion", latest);
                    o.addProperty("MinimumVersion", v.getProperty("minimum"));
                    o.addProperty("UpgradeInfo", v.getProperty("message"));
                    o.addProperty("DownloadUrl", downUrl);
                    out = o.toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/appversion/ckversion.php") && q.containsKey("v")) {
                    String cur = q.get("v");
                    o.addProperty("code", compare(cur, v.getProperty("minimum")) < 0 ? "1010"
                            : compare(cur, latest) < 0 ? "1001" : "1000");
                    o.addProperty("version", latest);
                    o.addProperty("msgurl", "https://update.vendor-cn.example/appversion/msg.php?v="
                            + URLEncoder.encode(latest, "UTF-8"));
                    o.addProperty("downurl", downUrl);
                    out = o.toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/appversion/msg.php")) {
                    type = "text/plain; charset=utf-8";
                    out = v.getProperty("message", "").getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/app/" + apk)) {
                    type = "application/vnd.android.package-archive";
                    out = fakeApk(apk, latest);
                } else {
                    status = 404;
                    type = "text/plain";
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            type = "text/plain";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The refusal of both licence calls; obtainsymbol still gives the device its mid and secret_key. */
    private static String licenceAnswer(String path, JsonObject req) throws Exception {
        JsonObject res = new JsonObject();
        res.addProperty("code", REFUSED);
        if (path.endsWith("/obtainsymbol")) {
            String device = str(req, "device_id");
            JsonObject desc = new JsonObject();
            desc.addProperty("symbol", "");
            desc.addProperty("mid", sha256(device + str(req, "mac")).substring(0, 16));
            desc.addProperty("secret_key", sha256(str(req, "company_id") + device));
            res.add("desc", desc);
        }
        return res.toString();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String sha256(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Blowfish ECB with the app's key; data is a whole number of 8-byte blocks. */
    private static byte[] blowfish(int mode, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "Blowfish"));
        return c.doFinal(data);
    }

    /** UTF-8 bytes padded with spaces to 8 bytes, as the app pads its requests. */
    private static byte[] pad(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        byte[] p = new byte[(b.length + 7) / 8 * 8];
        System.arraycopy(b, 0, p, 0, b.length);
        for (int i = b.length; i < p.length; i++) {
            p[i] = ' ';
        }
        return p;
    }

    private static Properties versions() throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("stub.versions",
                "stubs/versions.properties")), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(x, i), num(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** A few bytes shaped as an APK (a zip with a manifest entry), made on request. */
    private static byte[] fakeApk(String name, String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("stand-in " + name + " " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
