/*
 * Tests TdiChronometer, whose totals must ignore paused time and count a resumed run once, and
 * TdiPlanner, a thread that calls a TdiPlannerCallback at planned instants. Plans come either from
 * the constructor as a period or from a properties file with fixed, daily and periodic keys, here
 * suffixed with the data set name ds1. Each planner is started with begin, ended with end and
 * joined. One planner whose only plan is a past fixed instant must finalize on its own.
 */
package tdi.time;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TdiPlannerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // G12
    @Test
    public void chronometerTotalsAndMean() throws Exception {
        TdiChronometer c = new TdiChronometer(true);
        Thread.sleep(30);
        c.pause();
        // While paused, elapsed is frozen: two reads 20 ms apart must match.
        long paused = c.elapsed();
        assertTrue(paused >= 30);
        assertFalse(c.isRunning());
        Thread.sleep(20);
        assertEquals(paused, c.elapsed());
        c.resume();
        Thread.sleep(20);
        c.stop();
        long first = c.elapsed();
        assertTrue(first >= paused + 20);
        // After one run the mean equals that run's total; toString gives the total in seconds, for
        // example 50 ms as "0.05".
        assertEquals((double) first, c.meanElapsed(), 0);
        assertEquals(Double.toString(first / 1000D), c.toString());
        // stopping again adds nothing to the totals
        c.stop();
        assertEquals((double) first, c.meanElapsed(), 0);
        c.start();
        c.stop();
        // After a second start and stop the mean is the average of the two totals.
        assertEquals((first + c.elapsed()) / 2.0, c.meanElapsed(), 0);
    }

    @Test
    public void chronometerResumedAfterStopCountsItsTimeOnce() throws Exception {
        TdiChronometer c = new TdiChronometer(true);
        Thread.sleep(30);
        c.stop();
        c.resume();
        Thread.sleep(20);
        c.stop();
        // Resuming after stop continues the same run, so the mean still equals the single elapsed
        // total instead of averaging two runs.
        assertEquals((double) c.elapsed(), c.meanElapsed(), 0);
    }

    /**
     * Records the instant of each planner event and wakes waiters; await waits at most 6 s, in 100
     * ms slices, for n events, so a silent planner fails an assertion instead of hanging the test.
     */
    static class Callback implements TdiPlannerCallback {
        Vector events = new Vector();
        public synchronized void plannerEvent(TdiPlanner planner) {
            events.addElement(new TdiQuickInstant());
            notifyAll();
        }
        synchronized void await(int n) throws InterruptedException {
            long end = System.currentTimeMillis() + 6000;
            while (events.size() < n && System.currentTimeMillis() < end) wait(100);
        }
    }

    /**
     * Ends the planner, joins its thread for up to 3 s, and checks it is finalized and no longer
     * running.
     */
    private static void stop(TdiPlanner p) throws InterruptedException {
        p.end();
        p.join(3000);
        assertTrue(p.isFinalized());
        assertFalse(p.isRunning());
    }

    // G14
    @Test
    public void periodicPlanCallsBack() throws Exception {
        // Built with no properties file and no data set; at least two callbacks must arrive within
        // await's 6 s.
        TdiPlanner p = new TdiPlanner("", null, 1);
        Callback cb = new Callback();
        p.begin(cb);
        cb.await(2);
        stop(p);
        assertTrue(cb.events.size() >= 2);
    }

    @Test
    public void fixedAndDailyPlansFromProperties() throws Exception {
        TdiQuickInstant now = new TdiQuickInstant();
        // The fixed plan is 2 s ahead as a full ISO 8601 instant, and the daily plan is 3 s ahead
        // given only as a time of day.
        String fixed = TdiQuickTimeOperations.Plus(now, new TdiQuickDuration(2)).toISO8601();
        String daily = TdiQuickTimeOperations.Plus(now, new TdiQuickDuration(3)).getTimeString();
        File f = tmp.newFile("planner.properties");
        FileWriter w = new FileWriter(f);
        // "x" is not a number of days and must show up as a period of 0 días; the unsuffixed fixed
        // key lies in the past.
        w.write("tdi.time.planner.fixed.ds1=" + fixed + "\ntdi.time.planner.daily.ds1=" + daily
                + "\ntdi.time.planner.periodic.ds1=x\ntdi.time.planner.fixed=20000101T000000\n");
        w.close();
        TdiPlanner p = new TdiPlanner(f.getPath(), "ds1");
        assertTrue(p.toString(), p.toString().startsWith("FIXED AT " + fixed + " DAILY AT " + daily + " PERIODIC EVERY 0 días"));
        Callback cb = new Callback();
        p.begin(cb);
        cb.await(2);
        Thread.sleep(200);
        // the next daily plan is tomorrow: the planner waits for it until ended
        assertTrue(p.isRunning());
        stop(p);
        assertEquals(2, cb.events.size());
        // The fixed event must come first and carry exactly its planned second, then the daily
        // one.
        assertEquals(fixed, ((TdiQuickInstant) cb.events.elementAt(0)).toISO8601());
        assertEquals(daily, ((TdiQuickInstant) cb.events.elementAt(1)).getTimeString());

        // only passed fixed plans: nothing left to plan, the planner ends by itself
        TdiPlanner old = new TdiPlanner(f.getPath(), null);
        // A null callback is accepted when no event is expected.
        old.begin(null);
        old.join(3000);
        assertTrue(old.isFinalized());
        try {
            // A missing properties file must fail at construction with a message that names the
            // file.
            new TdiPlanner(new File(tmp.getRoot(), "none.properties").getPath(), null);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("none.properties"));
        }
    }
}
