/*
 * Shared constants for the SDK's network layer: endpoint URLs, error messages with their negative
 * codes, timing values, HTTP method names and header names. AdhocResponse pairs each error message
 * with its code. AdhocRequest takes its defaults from Default, METHOD and HTTP.
 * UrlConnectionLoader compares the method against METHOD.POST and uses the HTTP names when it
 * writes a body.
 */
package com.obtetec.javasdk;

public class Constants {

    public static class URL {
        /**
         * Absolute URLs, passed as-is to new URL(...) by the loader when set on a request. The
         * system properties adhoc.url.exp and adhoc.url.tracker override them.
         */
        public static final String EXP = System.getProperty("adhoc.url.exp", "https://experiment.obtetec.com/get_flags_async");
        public static final String TRACKER = System.getProperty("adhoc.url.tracker", "https://tracker.obtetec.com/tracker");
    }

    public static class STR {
        public static final String JSON_ERROR_STR = "Failed to get experiment flags.";
        public static final String RESPONSE_NULL = "Error,response is null";
        public static final String RESPONSE_OKHTTP = "Error,okhttp is null";
        public static final String RESPONSE_IO = "Error,IO exception";

        /**
         * None of these negative codes falls in 200 to 299, so AdhocResponse.isSuccessful is false
         * for each of them.
         */
        public static final int RESPONSE_NULL_CODE = -1;
        public static final int RESPONSE_OKHTTP_CODE = -2;
        public static final int RESPONSE_IO_ERROR_CODE = -3;
    }

    public static class COUNT {
        /**
         * In milliseconds: 3600 * 1000 = 3,600,000.
         */
        public static final int ONE_HOUR = 3600 * 1000;
    }

    public static class Default {
        /**
         * The default AdhocRequest timeout. UrlConnectionLoader applies it to both the connect
         * timeout and the read timeout.
         */
        public static final int TIMEOUT = 30000; //30's
    }

    public static class METHOD {
        public static final String GET = "GET";
        public static final String POST = "POST";
    }

    public static class HTTP {
        public static final String UTF_8 = "UTF-8";
        public static final String CONTENT_TYPE = "Content-Type";
        public static final String ACCEPT_ENCODING = "Accept-Encoding";
        public static final String DEFAULT_CONTENT_TYPE_JSON = "application/json; charset=UTF-8";
    }

    public static class ERROR {
        public static final String TIMEOUT_ERROR = "The http timeout must be > 0";
    }
}
