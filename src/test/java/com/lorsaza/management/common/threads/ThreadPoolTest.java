package com.lorsaza.management.common.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class ThreadPoolTest {

    /** Tasks run on the pool's workers, under the names they are given, and the workers come back idle. */
    @Test
    public void runsTasksOnPooledWorkers() throws Exception {
        // Five tasks on two workers, so workers are reused.
        ThreadPool pool = new ThreadPool(2, new ThreadGroup("test-pool"));
        final CountDownLatch done = new CountDownLatch(5);
        final Set names = Collections.synchronizedSet(new HashSet());
        for (int i = 0; i < 5; i++) {
            pool.execute(new Runnable() {
                public void run() {
                    names.add(Thread.currentThread().getName());
                    done.countDown();
                }
            }, "task");
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Collections.singleton("task"), names);
        // The pool stays at two workers after five tasks.
        assertEquals(2, pool.getPoolSize());
        // A worker may still be returning to idle after countDown, so this polls for up to 50 × 20
        // ms = 1 s.
        for (int i = 0; i < 50 && pool.getActiveWorkersNum() > 0; i++)
            Thread.sleep(20);
        assertEquals(0, pool.getActiveWorkersNum());
        // Stopping the workers keeps their threads from outliving the test.
        pool.stopRequestAllWorkers();
    }

    /** A sequencer stopped while a runnable outlasts the stop wait, then started again, runs the next runnable after it, not beside it. */
    @Test
    public void restartedSequencerKeepsOneWorker() throws Exception {
        ThreadSequencer seq = new ThreadSequencer(false, "test-seq");
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch second = new CountDownLatch(1);
        final AtomicBoolean firstRunning = new AtomicBoolean(true);
        final AtomicBoolean overlapped = new AtomicBoolean();
        seq.addRunnable(new Runnable() {
            public void run() {
                started.countDown();
                // An interrupt is ignored and the wait resumed, so the first runnable keeps
                // running through the stop.
                while (release.getCount() > 0) {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                    }
                }
                firstRunning.set(false);
            }
        });
        // The stop is sent only once the first runnable is running.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        seq.stopThreadSequencer();
        seq.startThreadSequencer();
        seq.addRunnable(new Runnable() {
            public void run() {
                overlapped.set(firstRunning.get());
                second.countDown();
            }
        });
        // This gives a second worker 200 ms to run the new runnable beside the first. If it did,
        // overlapped would be set.
        Thread.sleep(200);
        // The first runnable is released only now, so the second must wait for it to finish.
        release.countDown();
        assertTrue(second.await(5, TimeUnit.SECONDS));
        assertFalse(overlapped.get());
    }
}
