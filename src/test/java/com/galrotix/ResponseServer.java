package com.galrotix;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A small HTTP server on 127.0.0.1 that answers every request with the same bytes and keeps the
 * bodies it was sent.
 */
public final class ResponseServer implements AutoCloseable {
    public final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public ResponseServer(int port, final byte[] answer) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Waits until the server has been sent that many requests; returns the bodies. */
    public List<String> await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && bodies.size() < count; i++) {
            Thread.sleep(20);
        }
        return new ArrayList<String>(bodies);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
