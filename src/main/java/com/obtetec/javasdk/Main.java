/*
 * Runs the same SDK round as Test's main: a fastjson parse, caching on, init, then one
 * getAbtestInfo, getVersions, track for a fixed id. It then hands 30,000 Task instances to a fixed
 * pool of 32 threads. Each task generates a client id, gets its versions and prints the index and
 * the version array, then calls getAbtestInfo with a null second argument. Unlike Test, these
 * tasks never call track. The main thread then sleeps for 20,000,000 ms, about 5.5 hours.
 */
package com.obtetec.javasdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Main {


    public static String rawClientId = AdhocSDK.generateClientId();

    public static void main(final String[] args) throws InterruptedException {

        System.out.println("as");
        String str = "{\"hello\":1}";
        System.out.println(JSON.parse(str).toString());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("gender", "male");
        jsonObject.put("city", "上海");
        final String client_id = "client+idaaa ";
        AdhocSDK.useCache(true);
        AdhocSDK.init("ADHOC_APP_KEY_PLACEHOLDER");
        JSONObject expInfo = AdhocSDK.getAbtestInfo(client_id, jsonObject );
        JSONArray expids = AdhocSDK.getVersions(expInfo);
        AdhocSDK.track(client_id, "key", 1, expids);

        // newFixedThreadPool uses an unbounded queue, so all 30,000 tasks are created and queued
        // at once while 32 run at a time.
        ExecutorService service = Executors.newFixedThreadPool(32);
        for (int i = 0; i < 30000; i ++){
           service.execute(new Task(i));
        }
        Thread.sleep(20000000);
    }

    private static class Task implements Runnable{

        private int index;

        public Task(int index){
            this.index = index;
        }

        @Override
        public void run() {
            final String clientId = AdhocSDK.generateClientId();
            JSONObject expInfo = AdhocSDK.getAbtestInfo( clientId );
            JSONArray expids = AdhocSDK.getVersions(expInfo);
            System.out.println(index);
            // expids must be non-null here, or toString throws NullPointerException inside the
            // worker.
            System.out.println(expids.toString());
            AdhocSDK.getAbtestInfo( clientId, null );

        }
    }
}
