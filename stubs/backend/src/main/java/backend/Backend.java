package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's real server side, which cannot be had: the "community-app" HTTP API that
 * server/Server.kt calls (under /community-app/), the Aliyun OSS bucket the app uploads images to
 * (path-style PUT/GET/HEAD /bucket/key), and the host the update APK is downloaded from
 * (/apk/name). It keeps everything in memory and binds to 127.0.0.1 only.
 *
 * Every API answer is HTTP 200 with {"code":200,"msg":...,"data":...}; failures carry another code
 * (5 not logged in, 128 not a member of the teamId team, 400 anything else) and a Chinese message.
 */
public final class Backend {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String PREFIX = "/community-app/";

    private final Store store = new Store();
    private final Api api = new Api(store);
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    private Backend(int port) throws IOException {
        publishVersion(1, "1.0", false);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a backend on 127.0.0.1 at the given port (0 = any free port). */
    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to a phone, as its owner would read it; null if none. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.smsLast.get(phone);
        }
    }

    /** Publishes the app version that config/get answers; its APK is served under /apk/. */
    public void publishVersion(int code, String name, boolean mandatory) {
        synchronized (store) {
            Store.Version v = new Store.Version();
            v.code = code;
            v.name = name;
            v.mandatory = mandatory;
            v.created = System.currentTimeMillis();
            store.version = v;
        }
    }

    /** Options: --port N (default 8080), --publish CODE:NAME[:mandatory]. */
    public static void main(String[] args) {
        int port = 8080;
        String publish = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--publish")) publish = args[i + 1];
            else throw new IllegalArgumentException("unknown option " + args[i]);
        }
        Backend b = start(port);
        if (publish != null) {
            String[] v = publish.split(":");
            b.publishVersion(Integer.parseInt(v[0]), v.length > 1 ? v[1] : v[0], v.length > 2 && v[2].equals("mandatory"));
        }
        System.out.println("Backend stand-in listening on " + b.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith(PREFIX)) api(ex, path.substring(PREFIX.length()), body);
            else if (path.startsWith("/apk/")) send(ex, 200, "application/vnd.android.package-archive", apk(path.substring(5)));
            else oss(ex, path, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, byte[] body) throws IOException {
        if (!api.serves(path)) {
            send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        String setCookie = null;
        synchronized (store) {
            try {
                Req r = new Req(ex, body);
                Object data = api.call(path, r);
                setCookie = r.setCookie;
                answer.put("code", 200);
                answer.put("msg", "成功");
                answer.put("data", data);
            } catch (Req.Fail f) {
                answer.put("code", f.code);
                answer.put("msg", f.getMessage());
            } catch (com.google.gson.JsonParseException e) {
                answer.put("code", 400);
                answer.put("msg", "参数错误");
            }
        }
        if (setCookie != null) ex.getResponseHeaders().add("Set-Cookie", setCookie);
        send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** Path-style OSS object store: PUT keeps the bytes and answers as OSS does; GET and HEAD read them back. */
    private void oss(HttpExchange ex, String path, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        if (method.equals("PUT")) {
            synchronized (store) {
                store.files.put(path, body);
            }
            ex.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
            ex.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            ex.getResponseHeaders().add("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(body)));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        byte[] data;
        synchronized (store) {
            data = store.files.get(path);
        }
        if (data == null || !(method.equals("GET") || method.equals("HEAD"))) {
            send(ex, 404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        ex.getResponseHeaders().add("ETag", "\"" + md5(data) + "\"");
        send(ex, 200, type == null ? "application/octet-stream" : type, data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** A small valid zip standing for the APK of a published version. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<!-- " + name + " -->").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final long[] CRC_TABLE = new long[256];

    static {
        for (int i = 0; i < 256; i++) {
            long c = i;
            for (int k = 0; k < 8; k++) c = (c & 1) != 0 ? (c >>> 1) ^ 0xC96C5795D7870F42L : c >>> 1;
            CRC_TABLE[i] = c;
        }
    }

    /** CRC-64/XZ (ECMA-182 reflected, init and xorout all ones), as OSS reports in x-oss-hash-crc64ecma. */
    static long crc64(byte[] data) {
        long c = -1L;
        for (byte b : data) c = CRC_TABLE[(int) ((c ^ b) & 0xff)] ^ (c >>> 8);
        return ~c;
    }
}
