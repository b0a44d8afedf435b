/*
 * Exercises the AdhocHttpClient singleton against a new RecordingServer on a free port for each
 * test. The synchronous execute path is checked for gzip decoding and for the body and headers it
 * sends, and for returning null when the status is 300 or more or the body can't be decoded.
 * enqueue is checked to call back exactly once, with onSuccess for a good answer and with onFailed
 * and code -1 when the server is gone.
 */
package com.obtetec.javasdk.net;

import com.obtetec.javasdk.RecordingServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AdhocHttpClientTest {

    private RecordingServer server;

    @Before
    public void start() throws Exception {
        // A server per test, since the enqueue test stops its own.
        server = new RecordingServer(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void executeDecodesGzipAndSendsBodyWithHeaders() throws Exception {
        // The answer is compressed; the request asks for it with headerAcceptEncoding.
        server.gzip = true;
        server.answer = "{\"flags\":{\"a\":1}}";
        AdhocResponse response = AdhocHttpClient.getInstance().execute(
                AdhocRequest.create().url(server.url("/get_flags_async")).headerAcceptEncoding("gzip").post("{\"client_id\":\"c1\"}"));

        assertEquals("{\"flags\":{\"a\":1}}", AdhocHttpClient.getResultFromBody(response));
        RecordingServer.Received got = server.received.poll();
        assertEquals("{\"client_id\":\"c1\"}", got.body);
        // post is expected to send the body as JSON in UTF-8.
        assertEquals("application/json; charset=UTF-8", got.headers.getFirst("Content-Type"));
        assertEquals("gzip", got.headers.getFirst("Accept-Encoding"));
    }

    @Test
    public void executeGivesNullForStatusOf300OrMoreOrAnUnreadableBody() {
        // A redirect status also gives null, not a followed request.
        server.status = 302;
        assertNull(AdhocHttpClient.getInstance().execute(AdhocRequest.create().url(server.url("/x")).post("{}")));
        server.status = 500;
        assertNull(AdhocHttpClient.getInstance().execute(AdhocRequest.create().url(server.url("/x")).post("{}")));
        server.status = 200;
        // Sends the gzip header with a plain body, which fails to decode.
        server.gzipHeaderOnly = true;
        assertNull(AdhocHttpClient.getInstance().execute(AdhocRequest.create().url(server.url("/x")).post("{}")));
    }

    @Test
    public void enqueueEndsInExactlyOneCallback() throws Exception {
        server.answer = "ok";
        BlockingQueue<String> calls = new LinkedBlockingQueue<>();
        AdhocCallBack callBack = new AdhocCallBack() {
            @Override
            public void onSuccess(AdhocRequest request, AdhocResponse response) {
                calls.add("success " + response.body().string());
            }

            @Override
            public void onFailed(AdhocRequest request, AdhocResponse response) {
                calls.add("failed " + response.code());
            }
        };
        AdhocRequest ok = AdhocRequest.create().url(server.url("/tracker")).post("{}");
        AdhocHttpClient.getInstance().enqueue(ok, callBack);
        assertEquals("success ok", calls.poll(10, TimeUnit.SECONDS));

        // With the server stopped, the connection fails and no response exists, so onFailed
        // reports code -1.
        server.stop();
        AdhocHttpClient.getInstance().enqueue(AdhocRequest.create().url(server.url("/tracker")).post("{}"), callBack);
        assertEquals("failed -1", calls.poll(10, TimeUnit.SECONDS));
        // No second callback arrives within 500 ms of the first.
        assertNull(calls.poll(500, TimeUnit.MILLISECONDS));
    }
}
