/*
 * Runs AdhocSDK from a standalone main. It prints a fastjson parse of a small literal, builds an
 * attribute object, turns caching on, calls init with a key, and does one getAbtestInfo,
 * getVersions, track round for a fixed client id. It then gives 30,000,000 Task instances to a
 * 32-thread pool. Each task generates its own client id and runs the same round, then calls
 * getAbtestInfo again with a null second argument. main calls useCache and init before any of
 * these queries.
 */
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obtetec.javasdk.AdhocSDK;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Test {


    /**
     * Set once, when the class loads, from AdhocSDK.generateClientId. Neither main nor Task reads
     * it.
     */
    public static String rawClientId = AdhocSDK.generateClientId();

    public static void main(final String[] args) throws InterruptedException {

        System.out.println("as");
        String str = "{\"hello\":1}";
        System.out.println(JSON.parse(str).toString());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("gender", "male");
        jsonObject.put("city", "上海");
        // The id keeps its plus sign and trailing space, and it goes unchanged to both
        // getAbtestInfo and track.
        final String client_id = "client+idaaa ";
        AdhocSDK.useCache(true);
        AdhocSDK.init("ADHOC_APP_KEY_PLACEHOLDER");
        JSONObject expInfo = AdhocSDK.getAbtestInfo(client_id, jsonObject );
        JSONArray expids = AdhocSDK.getVersions(expInfo);
        AdhocSDK.track(client_id, "key", 1, expids);

        // The pool's queue holds at most 1000 tasks; when it is full, main runs the task itself,
        // so the 30,000,000 tasks are never all in memory at once.
        ExecutorService service = new ThreadPoolExecutor(32, 32, 0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(1000), new ThreadPoolExecutor.CallerRunsPolicy());
        for (int i = 0; i < 30000000; i ++){
           service.execute(new Task(i));
        }
        // shutdown lets queued tasks finish but does not wait for them, so main returns while
        // workers may still be running.
        service.shutdown();
    }

    private static class Task implements Runnable{

        private int index;

        public Task(int index){
            this.index = index;
        }

        @Override
        public void run() {
            final String clientId = AdhocSDK.generateClientId();
            // The stat is tracked under the same client id whose versions are fetched here.
            JSONObject expInfo = AdhocSDK.getAbtestInfo( clientId );
            JSONArray expids = AdhocSDK.getVersions(expInfo);
            AdhocSDK.track(clientId, "test_java_sdk_click", 1, expids);
            System.out.println(index);
            AdhocSDK.getAbtestInfo( clientId, null );

        }
    }
}
