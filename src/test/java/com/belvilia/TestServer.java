/*
 * Serves HTTP on loopback at the port and path of First.API_PATH. The part of each request path
 * after that base names the endpoint, the raw body is logged, and the reply is the endpoint's
 * queued answer, or a 404 when none is queued. Tests queue answers first, then check what the app
 * sent through count and form. The answer map and the log are shared between the server's thread
 * and the test thread, so every access holds the instance lock.
 */
package com.belvilia;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loopback server for tests on the port of api.path: answers each endpoint with queued JSON (the last answer
 * repeats) and records the form bodies it received.
 */
public class TestServer {

    private final HttpServer server;
    /**
     * Answers per endpoint, in the order queued.
     */
    private final Map<String, Deque<String>> answers = new HashMap<>();
    /**
     * Each entry is {endpoint, raw body}, in arrival order.
     */
    private final List<String[]> received = new ArrayList<>();

    public TestServer() throws IOException {
        URI base = URI.create(First.API_PATH);
        // Binds to loopback only, on the port taken from API_PATH; a backlog of 0 leaves the queue
        // length to the system.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        server.createContext(base.getPath(), exchange -> {
            // If the base path were "/api/", a request to "/api/faq" would give the endpoint
            // "faq".
            String endpoint = exchange.getRequestURI().getPath().substring(base.getPath().length());
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String answer;
            synchronized (this) {
                received.add(new String[]{endpoint, body});
                Deque<String> queue = answers.get(endpoint);
                // With more than one answer queued the head is removed and used; with exactly one
                // it is only peeked, so it keeps answering; with none the reply is 404 "not
                // found".
                answer = queue == null ? null : queue.size() > 1 ? queue.poll() : queue.peek();
            }
            byte[] out = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until read returns no bytes, which ends at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Queues an answer for the endpoint; the last one queued keeps answering. */
    public synchronized TestServer answer(String endpoint, String json) {
        answers.computeIfAbsent(endpoint, k -> new ArrayDeque<>()).add(json);
        return this;
    }

    /**
     * Counts every request to the endpoint, including those answered with 404.
     */
    public synchronized int count(String endpoint) {
        int n = 0;
        for (String[] r : received) if (r[0].equals(endpoint)) n++;
        return n;
    }

    /** The decoded form of the last request to the endpoint, or null. */
    public synchronized Map<String, String> form(String endpoint) {
        // Scans from the newest request back, so only the last one is decoded.
        for (int i = received.size() - 1; i >= 0; i--) {
            if (!received.get(i)[0].equals(endpoint)) continue;
            Map<String, String> form = new HashMap<>();
            // Splits on "&" and each pair on its first "=" only, so values may contain "="; a key
            // without "=" maps to "", empty pairs are skipped, and a repeated key keeps its later
            // value.
            for (String pair : received.get(i)[1].split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            return form;
        }
        return null;
    }

    public void stop() {
        // Stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }
}
