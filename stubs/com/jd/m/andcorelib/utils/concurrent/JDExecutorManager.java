/* Stand-in for the host library's executor: runs tasks on a shared background pool. */
package com.jd.m.andcorelib.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JDExecutorManager {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void executeTask(Runnable task) {
        POOL.execute(task);
    }
}
