package tdi.thread.launcher;

/**
 * A registered task with the thread that runs it, created once with the task.
 */
class TaskData {

    private Task task;
    private LauncherThread thread;

    public TaskData(Task task) {
        this.task = task;
        this.thread = new LauncherThread(task);
    }

    public Task getTask() {
        return this.task;
    }

    public LauncherThread getThread() {
        return this.thread;
    }
}
