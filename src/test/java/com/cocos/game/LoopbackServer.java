/*
 * Runs a JDK HttpServer on a free loopback port with a single handler. The handler records each
 * request URI and looks up the body by path alone, so query strings are ignored; a path with no
 * body gets a 404. serveGated adds a latch, so the handler thread stalls midway through that body
 * until the test counts the latch down. The request list is copy-on-write because the server
 * thread appends while the test thread reads.
 */
package com.cocos.game;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A web server on loopback for tests: serves the bodies it is given by path (404 otherwise), keeps every request.
 * A gated body stops after its first half until the gate opens.
 */
public class LoopbackServer {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, CountDownLatch> gates = new ConcurrentHashMap<>();
    private final HttpServer http;

    public LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port, and url reads the actual port back from the
        // bound address.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body; a known length fixes Content-Length, so a
            // client reading a gated body keeps waiting for the rest.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                CountDownLatch gate = gates.get(exchange.getRequestURI().getPath());
                if (body != null && gate != null) {
                    // For a 5-byte body, bytes 0 and 1 go out first, and bytes 2 to 4 follow once
                    // the gate opens.
                    out.write(body, 0, body.length / 2);
                    out.flush();
                    await(gate);
                    out.write(body, body.length / 2, body.length - body.length / 2);
                } else if (body != null) {
                    out.write(body);
                }
            }
        });
        http.start();
    }

    public String serve(String path, byte[] body) {
        bodies.put(path, body);
        return url(path);
    }

    public String serveGated(String path, byte[] body, CountDownLatch gate) {
        // The gate is stored before the body, so a request arriving in between finds no body and
        // gets a 404 rather than an ungated full reply.
        gates.put(path, gate);
        return serve(path, body);
    }

    private static void await(CountDownLatch gate) throws IOException {
        try {
            gate.await();
        } catch (InterruptedException e) {
            // The handler may throw only IOException, so an interrupt during the wait is wrapped
            // in one.
            throw new IOException(e);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    public void stop() {
        http.stop(0);
    }
}
