/*
 * Exercises TaskThreadPool through a subclass that records every callback as a string in a shared
 * list, then asserts on the order of those strings and on the thread each callback ran on. Results
 * posted to the main looper run only when the test idles Robolectric's main looper, so waitFor
 * alternates idling and yielding until an expected entry appears. A task given "hold" blocks on
 * the release latch, which lets a test fill the pool, cancel a running task or queue work behind
 * it. JUnit builds a new instance for each test, so every test starts with an empty calls list and
 * an unreleased latch.
 */
package com.quatatec.enter.http.threadpoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskThreadPoolTest {
    /**
     * Worker threads add to this list while the test thread reads it, so a thread-safe list is
     * needed. The entries are plain strings, so a test can compare a whole sequence through
     * toString.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Counted down at most once per test. A held task waits on it for at most 5 seconds, so a held
     * worker still ends in a test that never releases it.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    /**
     * A pool whose tasks hold until released when asked to ("hold"), and record each callback.
     */
    private class RecordingPool extends TaskThreadPool {
        RecordingPool(int maxConcurrent) {
            super(maxConcurrent);
        }

        @Override
        public Object doInBackground(Object... params) {
            // " on main" is added only when the task body runs on the main looper's thread. An
            // expected entry such as "run a" therefore shows that the work ran on another thread.
            calls.add("run " + params[0] + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
            if ("hold".equals(params[0])) {
                try {
                    // The result of await is ignored, so after 5 seconds the task returns as if it
                    // had been released.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return params[0] + " done";
        }

        @Override
        public void onPostExecute(Object result, String name) {
            // This mirrors the run entry: " off main" marks a result that was delivered away from
            // the main thread. The expected "post ..." strings do not match unless the result came
            // through the main looper.
            calls.add("post " + name + " " + result + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
        }

        @Override
        public void onTaskRejected(String tag, Object... params) {
            calls.add("rejected " + tag);
        }

        @Override
        public void onTaskQueued(String tag, Object... params) {
            calls.add("queued " + tag);
        }

        @Override
        public void onTaskStopped(String taskName) {
            calls.add("stopped " + taskName);
        }

        @Override
        public void onTaskResumed(String taskName) {
            calls.add("resumed " + taskName);
        }

        @Override
        public void onTaskExecuted(Object... param) {
            // Only the first argument is recorded, so sendExecuteMessage("progress") appears as
            // "executed progress".
            calls.add("executed " + param[0]);
        }
    }

    /**
     * Polls for up to 10 seconds. Each pass drains the main looper, where result callbacks wait,
     * then yields so the workers can run. If time runs out, the assertion message shows the whole
     * list.
     */
    private void waitFor(String call) {
        long end = System.currentTimeMillis() + 10000;
        while (!calls.contains(call) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(call + " in " + calls, calls.contains(call));
    }

    @Test
    public void aTaskRunsOffTheMainThreadAndReportsBackOnIt() {
        RecordingPool pool = new RecordingPool(Integer.MAX_VALUE);
        // The name that startUnnamedTask returns is the one the post callback carries, so the
        // expected strings must reuse it.
        String name = pool.startUnnamedTask("a");
        waitFor("post " + name + " a done");
        // The exact list fixes the order: the run entry comes first, and a pool with room reports
        // nothing else, such as a queued or rejected callback.
        assertEquals("[run a, post " + name + " a done]", calls.toString());

        // This message also goes through the main looper, so its callback appears only after
        // idle().
        pool.sendExecuteMessage("progress");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.contains("executed progress"));
    }

    @Test
    public void aFullPoolQueuesTheNextTaskUntilOneFinishes() throws InterruptedException {
        // With a limit of 1 and "first" held, the pool stays full, so every later start is turned
        // away.
        RecordingPool pool = new RecordingPool(1);
        pool.startNamedTask("first", "hold");
        pool.startNamedTask("second", "b");
        for (int i = 0; i < 40; i++) {
            pool.startNamedTask("quick" + i, "q" + i);
        }
        // The rejection is reported at once, but the task stays pending instead of running, so no
        // "run b" has appeared yet.
        assertTrue(pool.isPending("second"));
        assertTrue(calls.contains("rejected second"));
        assertFalse(calls.contains("run b"));

        // another thread asks for each queued task while the workers hand the queue on
        Thread asker = new Thread(() -> {
            for (int i = 0; i < 40; i++) {
                while (pool.hasTask("quick" + i)) {
                    Thread.yield();
                }
            }
        });
        // Marked as a daemon so that, if the thread spins forever, it cannot keep the JVM running
        // after the assertion below fails.
        asker.setDaemon(true);
        // The latch is released before the asker starts, so the queued tasks begin draining while
        // hasTask is being polled. That overlap is what the liveness check after the join looks
        // for.
        release.countDown();
        asker.start();
        waitFor("post second b done");
        for (int i = 0; i < 40; i++) {
            waitFor("post quick" + i + " q" + i + " done");
        }
        // The join waits at most 10 seconds. If the asker is still alive after that, its hasTask
        // calls are stuck against the queue's hand-on.
        asker.join(10000);
        assertFalse("hasTask and the queue's hand-on blocked each other", asker.isAlive());
        // Once a slot frees, the pending task must also be reported as queued, not only as
        // rejected earlier.
        assertTrue(calls.contains("queued second"));
        assertFalse(pool.isPending("second"));
        for (int i = 0; i < 40; i++) {
            assertFalse(pool.hasTask("quick" + i));
        }
    }

    @Test
    public void aNamedTaskIsNotDuplicatedAndCanBeCancelled() {
        RecordingPool pool = new RecordingPool(Integer.MAX_VALUE);
        pool.startTask("job", false, "hold");
        waitFor("run hold");
        // A second start under the same name while the first is still running must not run. The
        // test ends by checking that "run again" never appears.
        pool.startTask("job", false, "again");
        assertTrue(pool.hasTask("job"));
        // Resuming a running task that was never paused still reports "resumed job".
        pool.resumeTasks("job");
        assertTrue(calls.contains("resumed job"));

        // cancelTask reports "stopped job" at once, yet the held body keeps running: after the
        // release, its result is still posted under "job".
        assertTrue(pool.cancelTask("job"));
        assertTrue(calls.contains("stopped job"));
        // An empty name matches no task, so cancelTask returns false.
        assertFalse(pool.cancelTask(""));
        release.countDown();
        waitFor("post job hold done");
        assertFalse(calls.contains("run again"));
    }

    @Test
    public void aWaitingTaskRepeatsAfterItsDelay() {
        RecordingPool pool = new RecordingPool(Integer.MAX_VALUE);
        // Posted alongside the waiting task to check that an unrelated delayed task does not
        // change the count of tick runs, which must stay at 3 through the final 5 seconds.
        pool.postDelayedTask(5000, "unnamed");
        // With 1000 and 3, the loop below expects the run count to reach 1, 2 and 3 after one, two
        // and three seconds of looper time.
        pool.startWaitingTask(1000, 3, "tick", "t");
        // Idling without moving the clock forward runs nothing, because the first run waits for
        // its delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(calls.contains("run t"));
        for (int i = 1; i <= 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (i == 1) {
                // paused and resumed while the first run is in flight: the runs go on one at a time
                pool.pauseTasks("tick");
                pool.resumeTasks("tick");
            }
            long end = System.currentTimeMillis() + 10000;
            // Each step waits for the i-th post, not only the i-th run, so the next one-second
            // advance starts after the previous run has finished.
            while (Collections.frequency(calls, "post tick t done") < i && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
            assertEquals(i, Collections.frequency(calls, "run t"));
        }
        assertEquals(3, Collections.frequency(calls, "post tick t done"));
        // Five more seconds pass after the third run. A count still at 3 shows that the repetition
        // stops at its limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, Collections.frequency(calls, "run t"));
    }
}
