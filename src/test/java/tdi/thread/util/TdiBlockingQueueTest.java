/*
 * Checks TdiBlockingQueue, a bounded FIFO whose add and remove block, or wait up to a timeout, and
 * TdiTimedoutOperation.execute, which runs a Runnable and tells whether it ended within a time
 * limit. The queue gets a capacity of 2, is filled, and then refuses a timed add. A blocked writer
 * must resume after one read. The execute test covers an in-time run, an overrun with the
 * interrupt and an overrun without it.
 */
package tdi.thread.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class TdiBlockingQueueTest {

    @Test
    public void boundedFifoQueue() throws Exception {
        final TdiBlockingQueue q = new TdiBlockingQueue(2);
        assertTrue(q.add("a"));
        assertTrue(q.add("b", 100));
        long t0 = System.currentTimeMillis();
        // The queue is full, so this add waits its 100 ms and returns false; the 90 ms bound
        // leaves room for timer coarseness.
        assertFalse(q.add("c", 100));
        assertTrue(System.currentTimeMillis() - t0 >= 90);
        assertEquals(2, q.size());

        // a writer blocked on the full queue goes on once a reader takes one
        Thread writer = new Thread() {
            public void run() { q.add("c"); }
        };
        writer.start();
        Thread.sleep(100);
        assertTrue(writer.isAlive());
        assertEquals("a", q.remove());
        writer.join(2000);
        assertFalse(writer.isAlive());
        // addOutOfBand puts a third item into a queue of capacity 2 without blocking, and it still
        // comes out last.
        q.addOutOfBand("d");
        assertEquals(3, q.size());
        assertEquals("b", q.remove(100));
        assertEquals("c", q.remove());
        assertEquals("d", q.remove(100));
        // A timed remove on an empty queue returns null once its wait ends.
        assertNull(q.remove(100));

        // a reader waiting with a timeout gets what arrives meanwhile
        new Thread() {
            public void run() {
                try { Thread.sleep(100); } catch (InterruptedException e) { }
                q.add("e");
            }
        }.start();
        assertEquals("e", q.remove(5000));
    }

    /**
     * A busy loop that runs for millis or until its thread is interrupted, then sets done; done is
     * volatile so the test thread sees the write.
     */
    static class Loop implements Runnable {
        volatile boolean done;
        final long millis;
        Loop(long millis) { this.millis = millis; }
        public void run() {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end && !Thread.currentThread().isInterrupted()) { }
            done = true;
        }
    }

    @Test
    public void operationUnderATimeLimit() throws Exception {
        Loop quick = new Loop(10);
        assertTrue(TdiTimedoutOperation.execute(quick, 2000, false));
        assertTrue(quick.done);

        // over the limit: false, and the interrupt ends the loop long before its 10 s
        Loop endless = new Loop(10000);
        long t0 = System.currentTimeMillis();
        assertFalse(TdiTimedoutOperation.execute(endless, 100, true));
        // Polls up to 100 × 20 ms = 2 s for the loop to notice the interrupt and set done.
        for (int i = 0; i < 100 && !endless.done; i++) Thread.sleep(20);
        assertTrue(endless.done);
        assertTrue(System.currentTimeMillis() - t0 < 3000);

        // without the interrupt the operation runs on after execute gave up
        Loop slow = new Loop(400);
        assertFalse(TdiTimedoutOperation.execute(slow, 50, false));
        // Right after execute gives up at 50 ms, the 400 ms loop must still be running.
        assertFalse(slow.done);
        for (int i = 0; i < 100 && !slow.done; i++) Thread.sleep(20);
        assertTrue(slow.done);
    }
}
