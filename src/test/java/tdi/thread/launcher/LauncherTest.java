/*
 * Tests Launcher, which runs the added Task objects and tells a LauncherListener when the batch
 * starts and ends. In the synchronous test a task still sleeping past the 500 ms setting must be
 * reported as unfinished while the short one counts as finished. The asynchronous test expects
 * runAsync to return before any task could end, and onEnd to arrive on another thread once both
 * tasks are finished.
 */
package tdi.thread.launcher;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LauncherTest {

    /**
     * A task whose run blocks for a fixed time and reports success; an interrupt only cuts the
     * sleep short, and run still returns true.
     */
    static class SleepTask implements Task {
        private final String id;
        private final long millis;
        SleepTask(String id, long millis) { this.id = id; this.millis = millis; }
        public double getProgress() { return 0; }
        public String getId() { return id; }
        public boolean run() {
            try { Thread.sleep(millis); } catch (InterruptedException e) { }
            return true;
        }
    }

    @Test
    public void runSyncSplitsFinishedAndUnfinished() {
        // Counters for onStart and onEnd, kept in an array so the anonymous listener can change
        // them; each must end at exactly 1.
        final int[] events = new int[2];
        Launcher launcher = new Launcher(new LauncherListener() {
            public void onStart() { events[0]++; }
            public void onEnd() { events[1]++; }
        }, 500, false);
        launcher.add(new SleepTask("fast", 10));
        launcher.add(new SleepTask("slow", 5000));
        launcher.runSync();
        assertEquals(1, events[0]);
        assertEquals(1, events[1]);
        Task[] finished = launcher.getFinishedTasks();
        Task[] unfinished = launcher.getNonFinishedTasks();
        assertEquals(1, finished.length);
        assertEquals("fast", finished[0].getId());
        assertEquals(1, unfinished.length);
        assertEquals("slow", unfinished[0].getId());
        // getTaskStatus gives 100.0 for a finished task and -1.0 for an id that was never added.
        assertEquals(100.0, launcher.getTaskStatus("fast"), 0);
        assertEquals(-1.0, launcher.getTaskStatus("none"), 0);
    }

    @Test
    public void runAsyncReturnsAtOnceAndTellsTheListener() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch ended = new CountDownLatch(1);
        final Thread[] endThread = new Thread[1];
        Launcher launcher = new Launcher(new LauncherListener() {
            public void onStart() { started.countDown(); }
            public void onEnd() { endThread[0] = Thread.currentThread(); ended.countDown(); }
        }, 5000, false);
        launcher.add(new SleepTask("a", 300));
        launcher.add(new SleepTask("b", 400));
        long t0 = System.currentTimeMillis();
        launcher.runAsync();
        assertTrue(System.currentTimeMillis() - t0 < 250);
        assertEquals(0, launcher.getFinishedTasks().length);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        // onEnd must run on a launcher thread, not on the test's thread.
        assertNotSame(Thread.currentThread(), endThread[0]);
        assertEquals(2, launcher.getFinishedTasks().length);
        assertEquals(0, launcher.getNonFinishedTasks().length);
    }
}
