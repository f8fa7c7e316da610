// Stand-in for the game server (ad verification), on loopback: answers {"isValid":true} when a reward
// request's ad_token is the md5 of ad_xid + open_id + the shared salt, else {"isValid":false}.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import cn.hutool.crypto.digest.DigestUtil;

/**
 * Binds port 0 on loopback so the system picks a free port, which address() reads back; verify
 * decodes the query itself and treats a request without open_id as invalid.
 */
public class GameServer {
    private final String salt;
    private final HttpServer http;

    public GameServer(String salt) throws IOException {
        this.salt = salt;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/zscs/adBackV4_1009445", this::verify);
        http.start();
    }

    /** The game server setting (host:port) that points at this server. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void verify(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String xid = query.getOrDefault("ad_xid", "");
        boolean valid = query.containsKey("open_id")
                && DigestUtil.md5Hex(xid + query.get("open_id") + salt).equals(query.get("ad_token"));
        byte[] body = ("{\"isValid\":" + valid + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
