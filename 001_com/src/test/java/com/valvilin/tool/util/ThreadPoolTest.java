/*
 * Checks the static ThreadPool helper under Robolectric: one test starts it with default settings
 * and runs a Runnable and a FutureTask on it, and the other starts a one-thread pool to check
 * cancel and shutdown. The pool is static and shared by both tests, so each test begins with init
 * and ends with shutdown.
 */
package com.valvilin.tool.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolTest {

    /** Job 29: after init, tasks run on the pool's named threads. */
    @Test
    public void initAndExecuteRunOnThePool() throws Exception {
        ThreadPool.init();
        AtomicReference<String> thread = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        ThreadPool.execute(() -> {
            thread.set(Thread.currentThread().getName());
            done.countDown();
        });
        FutureTask<Integer> sum = new FutureTask<>(() -> 1 + 2);
        ThreadPool.execute(sum);

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(thread.get().startsWith("ThreadPool thread:"));
        // A FutureTask is a Runnable, so execute runs it and get yields 1 + 2 = 3; the 5-second
        // limits keep a stuck pool from hanging the run.
        assertEquals(3, (int) sum.get(5, TimeUnit.SECONDS));
        ThreadPool.shutdown();
    }

    /** cancel interrupts a running task; after shutdown, which waits for running tasks, nothing more is run. */
    @Test
    public void cancelInterruptsAndShutdownStopsExecution() throws Exception {
        // One thread and a queue of one: the blocking task holds the only thread until cancel
        // frees it for the later task.
        ThreadPool.init(1, 1, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<>(1), Executors.defaultThreadFactory());
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch interrupted = new CountDownLatch(1);
        FutureTask<Void> blocking = new FutureTask<>(() -> {
            started.countDown();
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                interrupted.countDown();
            }
            return null;
        });
        ThreadPool.execute(blocking);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // Waiting for started first makes sure the task is inside sleep, so cancel interrupts a
        // running thread rather than a queued task.
        ThreadPool.cancel(blocking);
        assertTrue(interrupted.await(5, TimeUnit.SECONDS));
        try {
            blocking.get();
            fail();
        } catch (CancellationException expected) {
        }

        CountDownLatch slow = new CountDownLatch(1);
        ThreadPool.execute(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            slow.countDown();
        });
        ThreadPool.shutdown();
        // Read with no wait, so shutdown must have returned only after the 200 ms task counted
        // down.
        assertEquals(0, slow.getCount());
        CountDownLatch after = new CountDownLatch(1);
        ThreadPool.execute(after::countDown);
        // execute after shutdown returns without throwing, and the task does not run within 200
        // ms.
        assertFalse(after.await(200, TimeUnit.MILLISECONDS));
    }
}
