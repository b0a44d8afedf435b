/*
 * Tests drive AdhocSDK's static API end to end against one RecordingServer shared by the class,
 * and check both what the SDK returns and the request the server recorded, by path and JSON body.
 * Before each test the server's queue, status and answer are reset, and the SDK is set back to no
 * cache and a valid app key, so the tests don't depend on their order. Fetch results are read from
 * the queue at once. Track is asynchronous, so those tests poll with a timeout.
 */
package com.obtetec.javasdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Through AdhocSDK as a program calls it. Surefire points adhoc.url.exp and adhoc.url.tracker at
 * port 18090 of this machine, where the server below listens.
 */
public class AdhocSDKTest {

    /**
     * Two versions, v1 and v2, with flags color=red and size=20; getVersions is expected to list
     * them in this order.
     */
    private static final String FLAGS = "{\"experiments\":[{\"id\":\"v1\",\"name\":\"version 1\",\"flags\":[\"color\"],\"stats\":[\"click\"]},"
            + "{\"id\":\"v2\",\"name\":\"version 2\",\"flags\":[\"size\"],\"stats\":[\"click\"]}],\"flags\":{\"color\":\"red\",\"size\":20}}";

    private static RecordingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The fixed port must match the URLs the SDK is configured with; if the port is busy,
        // every test in the class fails here.
        server = new RecordingServer(18090);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void reset() {
        server.received.clear();
        server.status = 200;
        server.answer = FLAGS;
        // Caching is switched off before init so that a result cached by an earlier test can't
        // answer this one.
        AdhocSDK.useCache(false);
        // Re-initialised for each test because one test leaves the SDK initialised with a null
        // key.
        AdhocSDK.init("app-key");
    }

    @Test
    public void fetchesFlagsAndVersions() {
        JSONObject custom = new JSONObject();
        // A non-ASCII value checks that custom attributes reach the server intact as UTF-8.
        custom.put("city", "上海");
        JSONObject expInfo = AdhocSDK.getAbtestInfo("client-1", custom);

        assertEquals("red", expInfo.getJSONObject("flags").getString("color"));
        JSONArray versions = AdhocSDK.getVersions(expInfo);
        assertEquals(2, versions.size());
        assertEquals("v1", versions.getJSONObject(0).getString("id"));
        // A plain poll with no wait: the fetch request must already be recorded when getAbtestInfo
        // returns.
        RecordingServer.Received got = server.received.poll();
        assertEquals("/get_flags_async", got.path);
        JSONObject body = JSON.parseObject(got.body);
        assertEquals("client-1", body.getString("client_id"));
        assertEquals("app-key", body.getString("app_key"));
        assertEquals("上海", body.getJSONObject("custom").getString("city"));
    }

    @Test
    public void failingServerGivesEmptyFlagsAndVersions() {
        server.status = 500;
        JSONObject expInfo = AdhocSDK.getAbtestInfo("client-2");
        assertTrue(expInfo.isEmpty());
        assertTrue(AdhocSDK.getVersions(expInfo).isEmpty());

        // A success status with a body that is not JSON, or with none, gives an empty object too.
        server.status = 200;
        server.answer = "<html>busy</html>";
        assertTrue(AdhocSDK.getAbtestInfo("client-2").isEmpty());
        // The empty body is checked with the cache on, using a fresh client id.
        AdhocSDK.useCache(true);
        server.answer = "";
        assertTrue(AdhocSDK.getAbtestInfo(AdhocSDK.generateClientId()).isEmpty());
    }

    @Test
    public void nothingIsFetchedOrTrackedBeforeInit() throws Exception {
        // With a null key, getAbtestInfo gives null rather than an empty object, and track sends
        // nothing.
        AdhocSDK.init(null);
        assertNull(AdhocSDK.getAbtestInfo("client-3"));
        AdhocSDK.track("client-3", "click", 1, new JSONArray());
        // The 500 ms wait gives an asynchronous tracker time to reach the server if it wrongly
        // sent anything.
        assertNull(server.received.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void cacheServesFlagsFromMemory() {
        AdhocSDK.useCache(true);
        // A version's name may hold the word error; its flags are still served.
        server.answer = FLAGS.replace("version 1", "error page");
        String clientId = AdhocSDK.generateClientId();
        JSONObject first = AdhocSDK.getAbtestInfo(clientId);
        assertEquals("red", first.getJSONObject("flags").getString("color"));
        // The second call with the same id returns an equal object, and the count below shows it
        // made no request.
        assertEquals(first, AdhocSDK.getAbtestInfo(clientId));
        assertEquals(1, server.received.size());

        // Cached text that says "error" gives an empty object.
        server.answer = "error";
        String other = AdhocSDK.generateClientId();
        assertTrue(AdhocSDK.getAbtestInfo(other).isEmpty());
        assertTrue(AdhocSDK.getAbtestInfo(other).isEmpty());
        // Two calls for the new id raise the count only from 1 to 2. The second call was served
        // from the cached "error" text, and that still gives an empty object.
        assertEquals(2, server.received.size());
    }

    @Test
    public void trackSendsStatWithVersionsAndUserAttributes() throws Exception {
        // Versions are taken from FLAGS parsed locally, so no fetch request is queued before the
        // tracker's.
        JSONArray versions = AdhocSDK.getVersions(JSON.parseObject(FLAGS));
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("age", 18);
        AdhocSDK.track("client-4", "click", 2, versions, attributes);

        RecordingServer.Received got = server.received.poll(10, TimeUnit.SECONDS);
        assertEquals("/tracker", got.path);
        JSONObject body = JSON.parseObject(got.body);
        assertEquals("client-4", body.getString("client_id"));
        assertEquals(18, body.getJSONObject("custom").getIntValue("age"));
        JSONObject stat = body.getJSONArray("stats").getJSONObject(0);
        assertEquals("click", stat.getString("key"));
        assertEquals(2, stat.getIntValue("value"));
        // experiment_ids holds the ids of the versions passed to track, in their order.
        assertEquals(JSON.parseArray("[\"v1\",\"v2\"]"), stat.getJSONArray("experiment_ids"));
    }

    @Test
    public void trackerBodyRules() {
        JSONObject body = new JSONObject();
        AdhocSDK.getTrackerRequestBody(body, "click", 1, new JSONArray());
        // With an empty versions array, the stat is attributed to CONTROL.
        assertEquals(JSON.parseArray("[\"CONTROL\"]"), body.getJSONArray("stats").getJSONObject(0).getJSONArray("experiment_ids"));

        JSONObject noKey = new JSONObject();
        AdhocSDK.getTrackerRequestBody(noKey, "", 1, null);
        // An empty key or a null value adds no stats entry at all.
        assertFalse(noKey.containsKey("stats"));
        JSONObject noValue = new JSONObject();
        AdhocSDK.getTrackerRequestBody(noValue, "click", null, null);
        assertFalse(noValue.containsKey("stats"));
    }

    @Test
    public void generateClientIdGivesNewLowerCaseUuid() {
        String id = AdhocSDK.generateClientId();
        assertEquals(id.toLowerCase(), id);
        // Parsing and printing gives back the same text only if the id is a UUID in canonical
        // form.
        assertEquals(id, UUID.fromString(id).toString());
        assertNotEquals(id, AdhocSDK.generateClientId());
    }
}
