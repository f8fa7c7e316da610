// Replacement for Qiniu's storage server, on loopback: takes the SDK's form uploads (multipart POST with
// token, key, file and x: params) when the token is the one it issued, stores the file under its key and
// answers JSON with the key, a hash of the content and the x: params; serves stored keys over plain GET.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Issues its own upload token at construction and binds a free loopback port. For a POST, upload
 * checks the token, and parseMultipart splits the body on the boundary by byte search. The parts
 * fill the stored map, which GET requests read by path without the leading slash. Runtime and JSON
 * errors become a 400 JSON answer.
 */
public class QiniuStorageServer {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final String uploadToken;
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private final HttpServer http;

    public QiniuStorageServer() throws IOException {
        // access key : signature : url-safe base64 of the put policy, the form the SDK checks before uploading
        String policy = "{\"scope\":\"saves\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        uploadToken = "standin:" + UUID.randomUUID() + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The upload token setting that this server takes. */
    public String uploadToken() {
        return uploadToken;
    }

    /** The upload host setting that points at this server. */
    public String uploadHost() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The download address setting under which the stored keys are read. */
    public String downloadUrl() {
        return uploadHost() + "/";
    }

    /** The keys stored so far. */
    public Set<String> storedKeys() {
        return stored.keySet();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                upload(exchange);
            } else {
                byte[] body = stored.get(exchange.getRequestURI().getPath().substring(1));
                send(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
            }
        } catch (RuntimeException | JSONException e) {
            send(exchange, 400, ("{\"error\":" + JSONObject.quote(e.toString()) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void upload(HttpExchange exchange) throws IOException, JSONException {
        Matcher boundary = BOUNDARY.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) {
            throw new IllegalArgumentException("not a multipart form");
        }
        Map<String, byte[]> parts = parseMultipart(exchange.getRequestBody().readAllBytes(), boundary.group(1));
        JSONObject answer = new JSONObject();
        // Compares the whole token with the one issued, checking neither signature nor deadline,
        // unlike Qiniu, which also rejects a token whose deadline has passed.
        if (!uploadToken.equals(text(parts.get("token")))) {
            send(exchange, 401, "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String key = text(parts.get("key"));
        byte[] file = parts.get("file");
        if (key == null || file == null) {
            throw new IllegalArgumentException("key and file are required");
        }
        stored.put(key, file);
        // The hash is the hex SHA-1 of the file, unlike Qiniu, whose hash is a url-safe base64
        // etag.
        answer.put("key", key).put("hash", sha1(file));
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            if (part.getKey().startsWith("x:")) {
                answer.put(part.getKey(), text(part.getValue()));
            }
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersAt = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersAt);
            int contentAt = indexOf(body, headerEnd, headersAt);
            if (next < 0 || contentAt < 0 || contentAt > next) {
                break;
            }
            String headers = new String(body, headersAt, contentAt - headersAt, StandardCharsets.UTF_8);
            Matcher name = PART_NAME.matcher(headers);
            if (name.find()) {
                // the content ends with the CRLF before the next delimiter
                parts.put(name.group(1), Arrays.copyOfRange(body, contentAt + headerEnd.length, next - 2));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        exchange.getResponseHeaders().set("Content-Type", status == 200 && "GET".equals(exchange.getRequestMethod())
                ? "application/octet-stream" : "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
