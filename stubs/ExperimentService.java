/*
 * A stand-in for the SDK's remote experiment service and its tracker, so that the SDK and its
 * programs can run on this machine. It is not that service: it answers only the two calls the SDK
 * makes, for the app keys in stubs/experiments.json, and listens on 127.0.0.1 only.
 *
 * Start it from the project's folder, after mvn -B package, with its port:
 *     java -cp "target/lib/*" stubs/ExperimentService.java 8090
 */
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class ExperimentService {

    /** Per app key: experiments, each with versions that have an id, a name, flags and stats. */
    private static JSONObject apps;

    public static void main(String[] args) throws IOException {
        apps = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/experiments.json")), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/get_flags_async", ExperimentService::flags);
        server.createContext("/tracker", ExperimentService::tracker);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("experiment service stand-in on http://127.0.0.1:" + args[0]);
    }

    private static void flags(HttpExchange exchange) throws IOException {
        JSONObject request = readRequest(exchange);
        JSONObject app = apps.getJSONObject(request.getString("app_key"));
        if (app == null) {
            answer(exchange, 403, "{\"error\":\"unknown app_key\"}");
            return;
        }
        String clientId = request.getString("client_id");
        JSONArray experiments = new JSONArray();
        JSONObject flags = new JSONObject(true);
        for (Object item : app.getJSONArray("experiments")) {
            JSONObject experiment = (JSONObject) item;
            JSONArray versions = experiment.getJSONArray("versions");
            // A stable hash of client_id: one client always gets the same version, many spread over all.
            int index = Math.floorMod((clientId + "/" + experiment.getString("name")).hashCode(), versions.size());
            JSONObject version = versions.getJSONObject(index);
            JSONObject one = new JSONObject(true);
            one.put("id", version.getString("id"));
            one.put("name", version.getString("name"));
            JSONObject versionFlags = version.getJSONObject("flags");
            one.put("flags", new ArrayList<>(versionFlags.keySet()));
            one.put("stats", version.getJSONArray("stats"));
            experiments.add(one);
            flags.putAll(versionFlags);
        }
        JSONObject result = new JSONObject(true);
        result.put("experiments", experiments);
        result.put("flags", flags);
        answer(exchange, 200, result.toJSONString());
    }

    private static void tracker(HttpExchange exchange) throws IOException {
        JSONObject request = readRequest(exchange);
        if (!apps.containsKey(request.getString("app_key"))) {
            answer(exchange, 403, "{\"error\":\"unknown app_key\"}");
            return;
        }
        JSONArray stats = request.getJSONArray("stats");
        for (int i = 0; stats != null && i < stats.size(); i++) {
            JSONObject stat = stats.getJSONObject(i);
            System.out.println("tracked client_id=" + request.getString("client_id") + " key=" + stat.getString("key")
                    + " value=" + stat.get("value") + " experiment_ids=" + stat.getJSONArray("experiment_ids")
                    + " custom=" + request.getJSONObject("custom"));
        }
        answer(exchange, 200, "{}");
    }

    private static JSONObject readRequest(HttpExchange exchange) throws IOException {
        return JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Gzip-compresses the answer when the request's Accept-Encoding names gzip. */
    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OutputStream out = bytes;
        String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (acceptEncoding != null && acceptEncoding.contains("gzip")) {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            out = new GZIPOutputStream(bytes);
        }
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.size());
        exchange.getResponseBody().write(bytes.toByteArray());
        exchange.close();
    }
}
