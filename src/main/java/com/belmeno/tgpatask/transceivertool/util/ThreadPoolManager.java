package com.belmeno.tgpatask.transceivertool.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private ExecutorService cachedExecutor = null;

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        if (cachedExecutor == null) {
            cachedExecutor = Executors.newCachedThreadPool();
        }
    }

    public void executeTaskByCachedExecutor(Runnable task) {
        init();
        cachedExecutor.execute(task);
    }
}
