/*
 * Unit of work that Launcher runs on its own thread, identified by getId and polled through
 * getProgress.
 */
package tdi.thread.launcher;

public interface Task {

    public double getProgress();
    public String getId();
    public boolean run();

}
