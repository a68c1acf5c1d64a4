/*
 * Daemon thread that runs one Task and records under its own monitor whether run has returned; the
 * task's boolean result is discarded, and if run throws, finished stays false.
 */
package tdi.thread.launcher;

class LauncherThread extends Thread {

    private Task task;
    private boolean finished = false;

    public LauncherThread(Task task) {
        this.task = task;
        setDaemon(true);
    }

    public synchronized boolean isFinished() {
        return this.finished;
    }

    public synchronized void setFinished(boolean v) {
        this.finished = v;
    }

    public void run() {
        this.setFinished(false);
        this.task.run();
        this.setFinished(true);
    }
}
