package com.obtetec.javasdk.executor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the async requests on background threads. The threads are not daemons, so queued work is
 * still sent after main returns, and they end after 10 s idle, so the JVM can then exit. At most
 * 10000 requests wait in the queue; when it is full, the caller runs the request itself.
 */
public class AdhocExecutorService {

    private static final int THREADS = 8;

    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(THREADS, THREADS, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10000),
                    new ThreadPoolExecutor.CallerRunsPolicy());

    private AdhocExecutorService() {
        executor.allowCoreThreadTimeOut(true);
    }

    public static AdhocExecutorService getInstance() {
        return Singleton.instance;
    }

    private static class Singleton {
        private static final AdhocExecutorService instance = new AdhocExecutorService();
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
