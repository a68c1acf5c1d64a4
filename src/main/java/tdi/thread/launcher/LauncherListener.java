/*
 * Callbacks from Launcher.runSync: onStart after all threads start, onEnd after the wait ends.
 */
package tdi.thread.launcher;

public interface LauncherListener {

    public void onStart();
    public void onEnd();

}
