/*
 * Exposes one shared cached thread pool, which starts threads on demand and reuses idle ones.
 */
package com.alberia.bleinteraction.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    /** 任务会休眠或循环，所以不限线程数 */
    public static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();
}
