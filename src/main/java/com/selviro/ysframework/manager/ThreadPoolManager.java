/*
 * One shared executor for background work. It is a cached pool that reuses idle threads and
 * creates new ones without limit, so a task never waits in a queue for a free thread.
 */
package com.selviro.ysframework.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *    desc   : 后台任务线程池
 */
public final class ThreadPoolManager {
    private static final ThreadPoolManager sInstance = new ThreadPoolManager();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return sInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
