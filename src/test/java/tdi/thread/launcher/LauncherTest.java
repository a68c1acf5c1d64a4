package tdi.thread.launcher;

import static org.junit.Assert.*;

import org.junit.Test;

public class LauncherTest {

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
        assertEquals(100.0, launcher.getTaskStatus("fast"), 0);
        assertEquals(-1.0, launcher.getTaskStatus("none"), 0);
    }
}
