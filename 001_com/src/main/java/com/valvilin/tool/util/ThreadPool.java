/*
 * Holds one static ThreadPoolExecutor that callers must create with init, then feed with execute
 * and stop with shutdown. Until init runs, or after shutdown, execute drops tasks instead of
 * running them.
 */
package com.valvilin.tool.util;

import com.valvilin.tool.log.LogUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理类
 */
public class ThreadPool {

    private ThreadPool() {
    }

    private static final String TAG = "ThreadPool";

    /**
     * With the defaults, tasks fill the 5 core threads, then the 10-slot queue, then extra threads
     * up to 100. Example: with everything busy, the 16th task starts a sixth thread, and the 111th
     * is rejected by the executor's default handler with RejectedExecutionException.
     */
    private static final int CORE_POOL_SIZE = 5; // 核心线程池大小
    private static final int MAX_POOL_SIZE = 100; // 最大线程池大小
    /**
     * Applies to threads beyond the core five, which end after 180 idle seconds.
     */
    private static final int KEEP_ALIVE_TIME = 3 * 60; // 每个线程存活时间 (单位秒)

    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(10); // 任务缓存队列, 用来存放等待执行的任务

    /**
     * 线程工厂类, 构造一个新线程
     */
    private static ThreadFactory threadFactory = new ThreadFactory() {

        // The counter belongs to the static factory, so thread names (ThreadPool thread:0, :1, …)
        // keep counting across executors made by repeated init calls.
        private final AtomicInteger integer = new AtomicInteger();

        public Thread newThread(Runnable r) {
            return new Thread(r, "ThreadPool thread:" + integer.getAndIncrement());
        }
    };

    /** 线程池对象*/
    private static ThreadPoolExecutor threadPool = null;

    /**
     * 使用默认数据初始化线程池, 必须先调用 init() 方法
     */
    public static void init() {
        // Only replaces the executor reference; an executor created by an earlier init is not shut
        // down here.
        threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                workQueue, threadFactory);
    }

    /**
     * @see ThreadPoolExecutor#ThreadPoolExecutor(int, int, long, TimeUnit, BlockingQueue, ThreadFactory)
     */
    public static void init(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                            TimeUnit unit, BlockingQueue<Runnable> workQueue,
                            ThreadFactory threadFactory) {
        threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                keepAliveTime, unit,
                workQueue, threadFactory);
    }

    /**
     * 执行任务
     *
     * @param runnable 任务体
     */
    public static void execute(Runnable runnable) {
        // Before init the task is logged and dropped; after shutdown it is dropped silently.
        // Either way the caller gets no exception and no sign the task never ran.
        if (threadPool == null) {
            LogUtil.e(TAG, "invoke init first.");
            return;
        }
        if (threadPool.isShutdown()) {
            return;
        }
        threadPool.execute(runnable);
    }

    public static void execute(FutureTask futureTask) {
        if (threadPool == null) {
            LogUtil.e(TAG, "invoke init first.");
            return;
        }
        if (threadPool.isShutdown()) {
            return;
        }
        threadPool.execute(futureTask);
    }

    /**
     * cancel(true) interrupts the worker thread if the task is running, and stops it from starting
     * if it is still queued.
     */
    public static void cancel(FutureTask futureTask) {
        futureTask.cancel(true);
    }

    /**
     * 关闭线程池
     */
    public static void shutdown() {
        if (threadPool == null) {
            LogUtil.e(TAG, "invoke init first.");
            return;
        }
        // shutdown lets running and queued tasks finish while refusing new ones, and shutdownNow
        // interrupts whatever remains after 10 seconds. The reference is kept, so execute returns
        // early until init is called again.
        threadPool.shutdown();
        try {
            // 等待 10 秒, 如果线程池没有shutdown完, 调用shutdownNow()
            if (!threadPool.awaitTermination(10, TimeUnit.SECONDS)) {
                threadPool.shutdownNow();
            }
        } catch (InterruptedException e) {
            // If the waiting thread is interrupted, shutdownNow is skipped and the pool keeps
            // finishing its tasks.
            e.printStackTrace();
        }
    }
}
