/*
 * Holds an HTTP server whose single handler records each request's path, UTF-8 body and headers in
 * a queue before it answers. Tests change the public fields between calls, and the handler reads
 * them on the server's threads, which is why they are volatile. The whole response is built in
 * memory first so that its exact length can be sent with the status.
 */
package com.obtetec.javasdk;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPOutputStream;

/**
 * A server on 127.0.0.1 for the tests: it keeps every request it gets and answers with the status
 * and text a test sets, gzip-encoded when gzip is set. gzipHeaderOnly sends the gzip header with
 * the plain text, a body that can't be decoded.
 */
public class RecordingServer implements HttpHandler {

    public static class Received {
        public final String path;
        public final String body;
        public final Headers headers;

        Received(String path, String body, Headers headers) {
            this.path = path;
            this.body = body;
            this.headers = headers;
        }
    }

    public final BlockingQueue<Received> received = new LinkedBlockingQueue<>();
    public volatile int status = 200;
    public volatile String answer = "{}";
    public volatile boolean gzip = false;
    public volatile boolean gzipHeaderOnly = false;
    private final HttpServer server;

    public RecordingServer(int port) throws IOException {
        // Port 0 lets the system pick a free port. The backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url(String path) {
        // Reads back the bound port, so this also works when the server was created with port 0.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Recorded before the answer is sent, so a client that waits for the response will find
        // its request already in the queue.
        received.add(new Received(exchange.getRequestURI().getPath(),
                new String(readAll(exchange.getRequestBody()), "UTF-8"), exchange.getRequestHeaders()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OutputStream out = bytes;
        if (gzip || gzipHeaderOnly) {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        if (gzip) {
            out = new GZIPOutputStream(bytes);
        }
        out.write(answer.getBytes("UTF-8"));
        // Closing writes the gzip trailer into bytes, so the length read next is complete.
        out.close();
        exchange.sendResponseHeaders(status, bytes.size());
        exchange.getResponseBody().write(bytes.toByteArray());
        exchange.close();
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        // The loop ends when read returns -1 at the end of the body.
        while ((length = is.read(buffer)) > 0) {
            bytes.write(buffer, 0, length);
        }
        return bytes.toByteArray();
    }
}
