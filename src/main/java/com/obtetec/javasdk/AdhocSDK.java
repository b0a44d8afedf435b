/*
 * Fetches A/B experiment flags for a client_id from a remote endpoint and reports tracked stats
 * back to another endpoint, all through static methods keyed by the appkey set in init. Fetching
 * goes getAbtestInfo → getFlagJSON → optional in-memory lookup (getMemoryFlags) → synchronous POST
 * (getExperimentFlagsFromNetwork) → parseFlags, and any failure ends in an empty JSONObject.
 * Tracking builds the same base body with getRequestBody, layers user attributes and one stat
 * entry on top, then enqueues the POST without waiting for a result. State is shared across
 * threads through static fields: the appkey, the caching switch, a flag cache keyed by client_id,
 * and a map that makes identical response bodies share one String. init must run before fetching
 * or tracking, or those calls log an error and do nothing.
 */
package com.obtetec.javasdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.obtetec.javasdk.net.AdhocHttpClient;
import com.obtetec.javasdk.net.AdhocRequest;
import com.obtetec.javasdk.net.AdhocResponse;
import com.obtetec.javasdk.net.AdhocResponseBody;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AdhocSDK {
    private static String APPKEY; // adhoc给app方配的 用来区分不同的app唯一标识。
    /**
     * Maps client_id to its last fetched flags. It is written only while useCache_ is true, from
     * any caller's thread, so it is synchronized.
     */
    private static Map<String, FlagBean> flagCache = Collections.synchronizedMap(new HashMap<String, FlagBean>());
    /**
     * Read and written only by getStringCache; each key maps to itself, and the map is
     * synchronized because fetches can run on several caller threads.
     */
    private static Map<String,String> stringCache=Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * 内存中 维持一张 client_id 对实验flag的映射 flag信息  默认不使用
     */
    private static boolean useCache_ = false;

    /**
     * 是否使用内存中的 flag 缓存
     *
     * @param useCache
     */
    public static void useCache(boolean useCache) {
        // Turning caching off does not clear flagCache; the entries stay but are not read. Turning
        // it back on makes any entry younger than an hour usable again.
        AdhocSDK.useCache_ = useCache;
    }

    public static void init(String appkey) {
        // Calling init again replaces the key for all later requests; passing null turns fetching
        // and tracking back into logged no-ops.
        APPKEY = appkey;
    }

    public static JSONObject getAbtestInfo(String client_id){
        // With no custom object, the request body carries the shared empty "custom" object
        // instead.
        return getAbtestInfo(client_id, null);
    }
    /**
     * get experiment Information  client_id uniquely locate the user
     *
     * @param client_id 用户id
     * @return experiment's information
     */
    public static JSONObject getAbtestInfo(String client_id, JSONObject custom) {
        // The result is null only when init has not been called; otherwise it is a JSONObject,
        // empty when the fetch or parse failed.
        return getFlagJSON(client_id, custom);
    }

    /**
     * 版本本质上 一一对应用户
     * @param expInfo 实验flag信息
     * @return 返回用户对应的 版本信息（版本=实验）。这里可以取出版本id，及版本名称呈现为： ["id":"","name":""]
     */
    public static JSONArray getVersions(JSONObject expInfo) {
        // A null expInfo, which getAbtestInfo returns before init, yields an empty array rather
        // than an exception.
        if (expInfo == null) {
            return new JSONArray();
        }
        if (expInfo.getJSONArray("experiments") == null) {
            return new JSONArray();
        }
        // Returns what getJSONArray gives for "experiments", e.g.
        // {"experiments":[{"id":"a","name":"v1"}]} gives [{"id":"a","name":"v1"}], and {} gives
        // []. These elements are what getExpId later reads "id" from.
        return expInfo.getJSONArray("experiments");
    }

    /**
     * 获取实验flags
     */

    private static JSONObject getFlagJSON(String client_id, JSONObject custom){
        // The check runs before any cache or network access, so without init nothing is fetched
        // and the caller gets null rather than an empty object.
        if (APPKEY == null) {
            T.e("appkey is null 请初始化 Adhocsdk");
            return null;
        }
        FlagBean bean = null;
        if (useCache_){
            // getMemoryFlags returns null both when no entry exists and when the entry is older
            // than an hour, so both cases take the network path below.
            bean = getMemoryFlags(client_id);
            if (bean != null) {
                String flagStr = bean.flag;
                // Cached text that is null, empty or just "error" is treated as a failed fetch and
                // yields an empty object. It is not parsed, and the network is not retried until the
                // entry is more than an hour old.
                if (flagStr == null || flagStr.equals("") || flagStr.equals("error")) {
                    return getEmptyExperFlag();
                }
                T.i("取内存flags成功");
                return parseFlags(flagStr);
            } else { //内存中没有取到，从网络获取
                T.i("retrieve FlagBean from memory is empty");
                // The network fetch also stores the new entry in flagCache, because useCache_ is
                // true on this branch.
                bean = getExperimentFlagsFromNetwork(client_id, custom);
                if (bean != null) {
                    return parseFlags(bean.flag);
                }
            }
        } else {
            // With caching off, each call makes one network request and nothing is stored.
            bean = getExperimentFlagsFromNetwork(client_id, custom);
        }

        // Reached when caching is off, or when caching is on and the network fetch returned null;
        // a null bean gives an empty object.
        if (bean != null) {
            return parseFlags(bean.flag);
        } else {
            return getEmptyExperFlag();
        }

    }

    private static FlagBean getExperimentFlagsFromNetwork(String client_id, JSONObject custom) {
        T.i("从网络获取flag------------------------------------------------------------>");
        // The body holds client_id, app_key, an empty "summary" and the custom object or the
        // shared empty one.
        JSONObject object = getRequestBody(client_id, custom);
        try {
            // The body is posted as JSON text, and the request asks for a gzip-encoded response.
            AdhocRequest request = AdhocRequest.create().url(Constants.URL.EXP).headerAcceptEncoding("gzip").post(object.toJSONString());
            // execute returns the response directly, unlike the enqueue call used for tracking, so
            // the caller waits for the flags.
            AdhocResponse response = AdhocHttpClient.getInstance().execute(request);
            if (response == null) {
                return null;
            }
            // The body is taken before the success check but only read on the success branch.
            AdhocResponseBody body = response.body();
            if (!response.isSuccessful()) {
                // A non-success response is logged with its message and status code and produces
                // null, so the caller returns an empty object.
                String errorMessage = "error !访问api出错：返回结果：" + response + " errorMessage,resCode: " + response.message() + " " + response.code() + " 请处理";
                T.e(errorMessage);
                return null;
            }else{
                // Passing the text through getStringCache means client_ids that receive identical
                // bodies share one String object in flagCache.
                String expStr = getStringCache(body.string()  );
                // The fetch time in milliseconds is what getMemoryFlags later compares against the
                // one-hour limit.
                FlagBean flagBean = new FlagBean(expStr, System.currentTimeMillis());
                if (useCache_) {
                    // The raw body is stored together with its fetch time in ms. This only happens
                    // when caching is on, so with caching off flagCache stays empty.
                    flagCache.put(client_id, flagBean);
                }
                return flagBean;
            }
        } catch (Throwable ex) {
            // Any Throwable, from building the request, executing it or reading the body, is
            // logged and turned into null. No exception reaches getFlagJSON's caller from here.
            T.e(ex);
        }
        return null;
    }

    /**
     * Keeps one String instance per distinct response body, so client_ids that get identical text
     * share the same String. The key maps to itself. After 10000 distinct bodies the map starts
     * over, so it does not grow without bound.
     */
    private static String getStringCache(String key) {
        // One get rather than containsKey and get, as another thread may clear the map in between.
        String cached = stringCache.get(key);
        if (cached != null){
            // Logs the current size on each hit, which shows how many distinct bodies are held.
            T.i("hit cache v2 "+ stringCache.size());
            return cached;
        }
        // Example: with 10000 bodies held, a new distinct body clears the map and is then
        // inserted, leaving a size of 1. Strings already handed out stay valid; only later sharing
        // starts over.
        if (stringCache.size() >= 10000) {
            stringCache.clear();
        }
        // The key is stored as its own value, so later callers get back this exact instance.
        stringCache.put(key,key);

        return key;

    }

    /**
     * A fetched body that is empty or not a JSON object gives an empty object.
     */
    private static JSONObject parseFlags(String flagStr) {
        try {
            // For text that parses to a JSON object, this returns it directly; a null result from
            // the parser falls through to the empty object below.
            JSONObject flags = JSONObject.parseObject(flagStr);
            if (flags != null) {
                return flags;
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; any other runtime exception from parsing
            // propagates to the caller of getAbtestInfo.
            T.e("error ! flag value : " + flagStr + " when parse jsonobj");
        }
        return getEmptyExperFlag();
    }

    private static JSONObject getEmptyExperFlag() {
        // A new object is built on each call, so a caller that adds keys to its result does not
        // affect any other caller.
        return new JSONObject();
    }

    private static FlagBean getMemoryFlags(String client_id) {
        // An expired entry is not removed here; it stays in the map until the next successful
        // fetch for the same client_id overwrites it.
        FlagBean flagBean = flagCache.get(client_id);
        if (flagBean != null) {
            // 缓存超过一小时视为过期
            if (System.currentTimeMillis() - flagBean.timeLast > Constants.COUNT.ONE_HOUR) {
                return null;
            }
        }
        return flagBean;
    }

    /**
     *
     * @return client_id 随机生成一个uuid作为的client_id
     */
    public static String generateClientId() {
        // Each call gives a new random UUID in its 36-character hyphenated text form, usable as
        // the client_id for getAbtestInfo and track.
        return UUID.randomUUID().toString().toLowerCase();
    }

    /**
     * Holds the raw response text for one client_id together with its fetch time in milliseconds;
     * the fields are only set by the constructor in this class.
     */
    static final class FlagBean {
        String flag;
        long timeLast;

        FlagBean(String flag, long timeLast) {
            this.flag = flag;
            this.timeLast = timeLast;
        }
    }

    /**
     * track the stat value
     * 跟踪实验性能指标
     *
     * @param client_id client_id
     * @param stat      the stat name
     * @param value     the stat value
     */
    public static void track(String client_id, String stat, Number value, JSONArray expids) {
        // Same as the five-argument form with no user attributes, so the body's "custom" stays the
        // shared empty object.
        track(client_id, stat, value, expids, null);
    }

    /***
     * tracker field , is the stat field
     *
     * @param client_id
     * @param stat
     * @param value
     * @param expids        expids are the versionList in the version field returned by the flags, may contain multiple versions; null or empty is reported as CONTROL
     * @param userAttribute 这个应该是字典，
     */
    public static void track(String client_id, String stat, Number value, JSONArray expids, HashMap<String, Object> userAttribute) {    //如果有自定义属性 传递自定义的属性进来
        // Without init the stat is logged as an error and dropped; no request is built or queued.
        if (APPKEY == null) {
            T.e("appkey is null 请初始化 Adhocsdk");
            return;
        }
        //异步上报
        sendTrackerAsyncRequest(Constants.URL.TRACKER, client_id, stat, value, expids, userAttribute);


    }

    /**
     * These two instances are placed into every request body built by getRequestBody, so they must
     * stay unmodified or later requests would carry the changes.
     */
    private static JSONObject emptyObject =new JSONObject();
    private static JSONObject emptyObjectCustom = new JSONObject();
    /**
     * Builds a new top-level object on each call, so callers such as sendTrackerAsyncRequest can
     * add or replace keys without affecting other requests.
     */
    private static JSONObject getRequestBody(String client_id, JSONObject custom) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("client_id", client_id);
        jsonObject.put("app_key", APPKEY);
        jsonObject.put("summary", emptyObject);
        if (custom != null) {
            jsonObject.put("custom", custom);
        } else {
            jsonObject.put("custom", emptyObjectCustom);
        }
        return jsonObject;
    }

    public static void getTrackerRequestBody(JSONObject requestBody, String statkey, Number value, JSONArray expIds) {
        // With an empty stat key or a null value, the method returns without adding "stats", and
        // the tracking request is then still queued without any stat.
        if (Utils.strIsEmpty(statkey) || value == null) {
            return;
        }
        // The "stats" array always holds exactly this one entry, and the put below replaces any
        // "stats" the body already had.
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        object.put("key", statkey);
        object.put("value", value);
        // Milliseconds divided by 1000 with integer division, so 12,345 ms becomes 12; the
        // fraction is dropped, not rounded.
        object.put("timestamp", System.currentTimeMillis() / 1000);   // 单位为秒
        // Each stat entry carries the experiment ids it belongs to, or ["CONTROL"] when none are
        // given.
        JSONArray jsonArray = getExpId(expIds);
        object.put("experiment_ids", jsonArray);
        array.add(object);
        requestBody.put("stats", array);
    }


    /**
     * @param expIds most recent data
     * @return experiment ids array, or ["CONTROL"] when none are given
     */
    private static JSONArray getExpId(JSONArray expIds) {
        JSONArray ids = new JSONArray();
        // A null or empty array both give ["CONTROL"], so the server always receives at least one
        // id.
        if (expIds == null || expIds.size() == 0) {
            ids.add("CONTROL");
            return ids;
        } else {
            for (int i = 0; i < expIds.size(); i++) {
                // Each element must be a JSONObject, as getVersions returns; another element type
                // throws ClassCastException. Example: [{"id":"a","name":"v1"},{"id":"b"}] gives
                // ["a","b"], and an element without "id" adds null.
                JSONObject one = (JSONObject)expIds.get(i);
                ids.add(one.getString("id"));
            }
            return ids;
        }

    }

    //TODO: 缓存requestBody

    /**
     * 异步发送track埋点
     *
     * @param url
     * @param client_id
     * @param statkey
     * @param value
     * @param versions
     * @param userAttribute
     */
    private static void sendTrackerAsyncRequest(String url, String client_id, String statkey, Number  value,
                                                JSONArray versions, HashMap<String, Object> userAttribute) {
        // Built with null custom, so "custom" starts as the shared empty object and is only
        // replaced if attributes are given.
        JSONObject jsonObject = getRequestBody(client_id, null);
        // Attributes must be set before the stat is added; setUserAttribute only replaces
        // "custom", so the order keeps both keys.
        setUserAttribute(jsonObject, userAttribute);        //如果有自定义属性 传递自定义的属性进来
        // Adds the single stat entry, or nothing when the key or value is missing.
        getTrackerRequestBody(jsonObject, statkey, value, versions);
        AdhocRequest request = null;
        try {
            request = AdhocRequest.create().url(url).headerAcceptEncoding("gzip").post(jsonObject.toJSONString());
            try {
                // The null callback means the outcome of the request is never observed, so a
                // failed upload is not reported to the caller of track.
                AdhocHttpClient.getInstance().enqueue(request, null);
            } catch (Exception e) {
                // Exceptions thrown while enqueuing are printed here and not passed on.
                e.printStackTrace();
            }
        } catch (Throwable ex) {
            // Throwables from building the request, and errors escaping the inner catch, are
            // logged, so track never throws to its caller.
            T.e(ex);
        }
    }


    /**
     * @param raw            raw jsonobject ,will change the origin jsonobj value the areg is "custom"
     * @param userAttribute {
     * 'age':18,
     * 'sex':1,
     * 'vipLevel':'VIP3'
     * }
     */

    private static void setUserAttribute(JSONObject raw, HashMap userAttribute) {
        // A null map leaves the shared empty "custom" object in place.
        if (userAttribute != null) {
            // The map is serialized to JSON text and parsed back, giving a JSONObject copy, e.g.
            // {age=18, sex=1} becomes {"age":18,"sex":1} under "custom".
            JSONObject itemJSONObj = JSONObject.parseObject(JSON.toJSONString(userAttribute));
            raw.put("custom", itemJSONObj);
        }
    }


    public static void main(String[] args) throws InterruptedException {
        // Prints total and free physical memory in megabytes, dividing bytes by 1024 twice.
        OperatingSystemMXBean mem1 = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        System.out.println("Total RAM：" + mem1.getTotalPhysicalMemorySize() / 1024 / 1024 + "MB");
        System.out.println("Available\u3000RAM：" + mem1.getFreePhysicalMemorySize() / 1024 / 1024 + "MB");

        // A sample flags document with an "experiments" array and a "flags" object, in the shape
        // parseFlags and getVersions read.
        String flag = "{\n" +
                "    \"experiments\": [\n" +
                "        {\n" +
                "            \"id\": \"1744960f-0f44-4351-a383-4d134b474279\",\n" +
                "            \"name\": \"原始版本_tag02\",\n" +
                "            \"flags\": [\n" +
                "                \"flag_tag_1\"\n" +
                "            ],\n" +
                "            \"stats\": [\n" +
                "                \"tag2_click\",\n" +
                "                \"tag_click\"\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": \"dc86a359-038b-4c79-88e0-96ba29ebe8b9\",\n" +
                "            \"name\": \"原始版本_flag1\",\n" +
                "            \"flags\": [\n" +
                "                \"flag1\"\n" +
                "            ],\n" +
                "            \"stats\": [\n" +
                "                \"click001\"\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": \"382b8fd0-878c-481c-88fc-46774d7022df\",\n" +
                "            \"name\": \"版本1_tset_renceng\",\n" +
                "            \"flags\": [\n" +
                "                \"aaaabbbbb\"\n" +
                "            ],\n" +
                "            \"stats\": [\n" +
                "                \"click001\"\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": \"85d5b041-6e51-4c7d-b7a9-52241f3a149d\",\n" +
                "            \"name\": \"原始版本_aaa\",\n" +
                "            \"flags\": [\n" +
                "                \"flag_int\"\n" +
                "            ],\n" +
                "            \"stats\": [\n" +
                "                \"revene\"\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": \"a2bbdba0-cc35-4bf3-8830-ed8c52110c44\",\n" +
                "            \"name\": \"原始版本_tag3\",\n" +
                "            \"flags\": [\n" +
                "                \"flag_tag_3\"\n" +
                "            ],\n" +
                "            \"stats\": [\n" +
                "                \"tag3_click\",\n" +
                "                \"tag_click\"\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": \"17d789d9-16dd-4155-9acb-b416d74de225\",\n" +
                "            \"name\": \"版本1_testTag\",\n" +
                "            \"flags\": [\n" +
                "                \"flag_tag\"\n" +
                "            ],\n" +
                "            \"stats\": [\n" +
                "                \"tag_click\",\n" +
                "                \"tag_click_attribute\"\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": \"622b5018-d713-4e76-9c60-f83ef56cd2ce\",\n" +
                "            \"name\": \"版本1_testlist\",\n" +
                "            \"flags\": [\n" +
                "                \"__visualexperiment__\"\n" +
                "            ],\n" +
                "            \"stats\": [\n" +
                "                \"bb\",\n" +
                "                \"clicked_click\",\n" +
                "                \"item_16\"\n" +
                "            ]\n" +
                "        }\n" +
                "    ],\n" +
                "    \"flags\": {\n" +
                "        \"flag_int\": 0,\n" +
                "        \"aaaabbbbb\": 1,\n" +
                "        \"__visualexperiment__\": \"{\\\"version\\\":\\\"622b5018-d713-4e76-9c60-f83ef56cd2ce\\\",\\\"changes\\\":[{\\\"position\\\":[{\\\"orientation\\\":0,\\\"activity\\\":\\\"com.example.adhoc.abtestdemo.MainActivity\\\"},{\\\"index\\\":0,\\\"sort_index\\\":-1,\\\"view\\\":\\\"com.android.internal.policy.DecorView\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.LinearLayout\\\"},{\\\"index\\\":1,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.FrameLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.support.v7.widget.ActionBarOverlayLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.support.v7.widget.ContentFrameLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.ScrollView\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.RelativeLayout\\\"},{\\\"index\\\":13,\\\"sort_index\\\":9,\\\"view\\\":\\\"android.support.v7.widget.AppCompatButton\\\",\\\"control\\\":{\\\"alpha\\\":\\\"1.0\\\",\\\"bg_color\\\":0,\\\"visibility\\\":0,\\\"text\\\":\\\"Instant update 0\\\",\\\"text_color\\\":-570425344,\\\"hint\\\":\\\"\\\",\\\"text_style\\\":1,\\\"maxlines\\\":2147483647,\\\"text_gravity\\\":17,\\\"bbGoneCount\\\":\\\"1\\\"}}],\\\"properties\\\":[{\\\"property\\\":\\\"text_size\\\",\\\"value\\\":22},{\\\"property\\\":\\\"text\\\",\\\"value\\\":\\\"Instant update 0aaa\\\"},{\\\"property\\\":\\\"text_color\\\",\\\"value\\\":\\\"#de4b0404\\\"},{\\\"property\\\":\\\"background\\\",\\\"type\\\":\\\"color\\\",\\\"value\\\":\\\"#ffe0c9c9\\\"}]},{\\\"position\\\":[{\\\"orientation\\\":0,\\\"activity\\\":\\\"com.example.adhoc.abtestdemo.MainActivity,com.example.adhoc.activities.InstantUpdateActivity\\\"},{\\\"index\\\":0,\\\"sort_index\\\":-1,\\\"view\\\":\\\"com.android.internal.policy.DecorView\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.LinearLayout\\\"},{\\\"index\\\":1,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.FrameLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.ScrollView\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.LinearLayout\\\"},{\\\"index\\\":2,\\\"sort_index\\\":1,\\\"view\\\":\\\"android.widget.Button\\\",\\\"control\\\":{\\\"alpha\\\":\\\"1.0\\\",\\\"bg_color\\\":0,\\\"visibility\\\":0,\\\"text\\\":\\\"ImageView\\\",\\\"text_color\\\":-570425344,\\\"hint\\\":\\\"\\\",\\\"text_style\\\":0,\\\"maxlines\\\":2147483647,\\\"text_gravity\\\":17,\\\"bbGoneCount\\\":\\\"0\\\"}}],\\\"properties\\\":[{\\\"property\\\":\\\"text\\\",\\\"value\\\":\\\"ImageViewaaa\\\"}]},{\\\"position\\\":[{\\\"orientation\\\":0,\\\"activity\\\":\\\"com.example.adhoc.abtestdemo.MainActivity,com.example.adhoc.activities.InstantUpdateActivity\\\"},{\\\"index\\\":0,\\\"sort_index\\\":-1,\\\"view\\\":\\\"com.android.internal.policy.DecorView\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.LinearLayout\\\"},{\\\"index\\\":1,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.FrameLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.ScrollView\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.LinearLayout\\\"},{\\\"index\\\":3,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.LinearLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.Button\\\",\\\"control\\\":{\\\"alpha\\\":\\\"1.0\\\",\\\"bg_color\\\":0,\\\"visibility\\\":0,\\\"text\\\":\\\"hello\\\",\\\"text_color\\\":-570425344,\\\"hint\\\":\\\"\\\",\\\"text_style\\\":0,\\\"maxlines\\\":2147483647,\\\"text_gravity\\\":17,\\\"bbGoneCount\\\":\\\"1\\\"}}],\\\"properties\\\":[{\\\"property\\\":\\\"text\\\",\\\"value\\\":\\\"helloaaaaaa\\\"}]},{\\\"position\\\":[{\\\"orientation\\\":0,\\\"activity\\\":\\\"com.example.adhoc.abtestdemo.MainActivity,com.example.adhoc.activities.InstantUpdateActivity\\\"},{\\\"index\\\":0,\\\"sort_index\\\":-1,\\\"view\\\":\\\"com.android.internal.policy.DecorView\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.LinearLayout\\\"},{\\\"index\\\":1,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.FrameLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.ScrollView\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.LinearLayout\\\"},{\\\"index\\\":3,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.LinearLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.Button\\\",\\\"control\\\":{\\\"alpha\\\":\\\"1.0\\\",\\\"bg_color\\\":0,\\\"visibility\\\":0,\\\"text\\\":\\\"clicked\\\",\\\"text_color\\\":-570425344,\\\"hint\\\":\\\"\\\",\\\"text_style\\\":0,\\\"maxlines\\\":2147483647,\\\"text_gravity\\\":17,\\\"bbGoneCount\\\":\\\"1\\\"}}],\\\"properties\\\":[{\\\"property\\\":\\\"text\\\",\\\"value\\\":\\\"clickedaasdfasdfsadfdddddd\\\"}]},{\\\"position\\\":[{\\\"orientation\\\":0,\\\"activity\\\":\\\"com.example.adhoc.abtestdemo.MainActivity,com.example.adhoc.activities.InstantUpdateActivity,com.example.adhoc.activities.instant.ListViewActivity\\\"},{\\\"index\\\":0,\\\"sort_index\\\":-1,\\\"view\\\":\\\"com.android.internal.policy.DecorView\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.LinearLayout\\\"},{\\\"index\\\":1,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.FrameLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.support.v7.widget.ActionBarOverlayLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.support.v7.widget.ContentFrameLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.LinearLayout\\\"},{\\\"index\\\":1,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.ListView\\\"},{\\\"index\\\":6,\\\"sort_index\\\":6,\\\"view\\\":\\\"android.widget.LinearLayout\\\",\\\"row\\\":16},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.support.v7.widget.AppCompatTextView\\\",\\\"control\\\":{\\\"alpha\\\":\\\"1.0\\\",\\\"bg_color\\\":0,\\\"visibility\\\":0,\\\"text\\\":\\\"第16条\\\",\\\"text_color\\\":-1979711488,\\\"hint\\\":\\\"\\\",\\\"text_style\\\":0,\\\"maxlines\\\":2147483647,\\\"text_gravity\\\":17,\\\"bbGoneCount\\\":\\\"0\\\"}}],\\\"properties\\\":[{\\\"property\\\":\\\"text\\\",\\\"value\\\":\\\"aaaaaa第16条aaaaa\\\"},{\\\"property\\\":\\\"text_size\\\",\\\"value\\\":24}]}],\\\"apiVersion\\\":\\\"5.0.0\\\",\\\"changeNumber\\\":18,\\\"stats\\\":[{\\\"position\\\":[{\\\"orientation\\\":0,\\\"activity\\\":\\\"com.example.adhoc.abtestdemo.MainActivity\\\"},{\\\"index\\\":0,\\\"sort_index\\\":-1,\\\"view\\\":\\\"com.android.internal.policy.DecorView\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.LinearLayout\\\"},{\\\"index\\\":1,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.FrameLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.support.v7.widget.ActionBarOverlayLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.support.v7.widget.ContentFrameLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.ScrollView\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.RelativeLayout\\\"},{\\\"index\\\":3,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.support.v7.widget.AppCompatButton\\\",\\\"control\\\":{\\\"alpha\\\":\\\"1.0\\\",\\\"bg_color\\\":0,\\\"visibility\\\":0,\\\"text\\\":\\\"bb\\\",\\\"text_color\\\":-570425344,\\\"hint\\\":\\\"\\\",\\\"text_style\\\":1,\\\"maxlines\\\":2147483647,\\\"text_gravity\\\":17,\\\"bbGoneCount\\\":\\\"1\\\"}}],\\\"stat_key\\\":\\\"bb\\\"},{\\\"position\\\":[{\\\"orientation\\\":0,\\\"activity\\\":\\\"com.example.adhoc.abtestdemo.MainActivity,com.example.adhoc.activities.InstantUpdateActivity\\\"},{\\\"index\\\":0,\\\"sort_index\\\":-1,\\\"view\\\":\\\"com.android.internal.policy.DecorView\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.LinearLayout\\\"},{\\\"index\\\":1,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.FrameLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.ScrollView\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.LinearLayout\\\"},{\\\"index\\\":3,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.LinearLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.Button\\\",\\\"control\\\":{\\\"alpha\\\":\\\"1.0\\\",\\\"bg_color\\\":0,\\\"visibility\\\":0,\\\"text\\\":\\\"clicked\\\",\\\"text_color\\\":-570425344,\\\"hint\\\":\\\"\\\",\\\"text_style\\\":0,\\\"maxlines\\\":2147483647,\\\"text_gravity\\\":17,\\\"bbGoneCount\\\":\\\"1\\\"}}],\\\"stat_key\\\":\\\"clicked_click\\\"},{\\\"position\\\":[{\\\"orientation\\\":0,\\\"activity\\\":\\\"com.example.adhoc.abtestdemo.MainActivity,com.example.adhoc.activities.InstantUpdateActivity,com.example.adhoc.activities.instant.ListViewActivity\\\"},{\\\"index\\\":0,\\\"sort_index\\\":-1,\\\"view\\\":\\\"com.android.internal.policy.DecorView\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.LinearLayout\\\"},{\\\"index\\\":1,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.FrameLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.support.v7.widget.ActionBarOverlayLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.support.v7.widget.ContentFrameLayout\\\"},{\\\"index\\\":0,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.LinearLayout\\\"},{\\\"index\\\":1,\\\"sort_index\\\":0,\\\"view\\\":\\\"android.widget.ListView\\\"},{\\\"index\\\":6,\\\"sort_index\\\":6,\\\"view\\\":\\\"android.widget.LinearLayout\\\",\\\"row\\\":16}],\\\"stat_key\\\":\\\"item_16\\\"}]}\",\n" +
                "        \"flag_tag_1\": 0,\n" +
                "        \"flag1\": 0,\n" +
                "        \"flag_tag\": 1,\n" +
                "        \"flag_tag_3\": 0\n" +
                "    }\n" +
                "}";
        // One FlagBean instance holds the sample text and is reused for every entry below, so only
        // the keys differ between entries.
        FlagBean flagBean = new FlagBean(flag, System.currentTimeMillis());
        Map<String ,FlagBean> map = new HashMap<String, FlagBean>();
        // Inserts 30,000,000 entries, each under a new random client_id, into a plain HashMap that
        // is local to this method, not flagCache.
        for (int i = 0; i < 30000000; i++) {
            map.put(generateClientId(), flagBean);
        }
        // Random UUIDs almost never repeat, so the printed size is expected to be 30,000,000.
        System.out.println(map.size());

        // Reads the same two memory figures again after the map is filled, for comparison with the
        // first output.
        OperatingSystemMXBean mem = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        System.out.println("Total RAM：" + mem.getTotalPhysicalMemorySize() / 1024 / 1024 + "MB");
        System.out.println("Available\u3000RAM：" + mem.getFreePhysicalMemorySize() / 1024 / 1024 + "MB");
        // Sleeps 100000 ms, keeping the process and the filled map alive for 100 seconds before
        // main returns.
        Thread.sleep(100000);
    }
}
