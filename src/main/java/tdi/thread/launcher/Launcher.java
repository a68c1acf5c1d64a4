/*
 * Runs a set of tasks in parallel, one thread per task, and waits for them within one shared time
 * budget. add registers each task under its id, wrapped in a TaskData that supplies the task and
 * its thread. runSync starts every thread, calls the listener's onStart, joins the threads until
 * all are joined or the budget runs out, then calls onEnd; runAsync does the same on a new thread.
 * Afterwards the status methods read each thread's finished flag, so threads still running past
 * the timeout count as unfinished.
 */
package tdi.thread.launcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import tdi.trazas.Trazador;

public class Launcher {

    /**
     * Keyed by task id; HashMap order is unspecified, so start order, join order and the order of
     * returned arrays need not match insertion order.
     */
    private HashMap tasks = new HashMap();
    /**
     * Total milliseconds for all joins together, not per task; if it is zero or less no join
     * happens and onEnd follows onStart at once.
     */
    private int timeout;
    private LauncherListener listener;
    private boolean debug;

    public Launcher(LauncherListener listener, int timeout, boolean debug) {
        this.timeout = timeout;
        this.listener = listener;
        this.debug = debug;
    }

    public void add(Task task) {
        // A task whose id is already present is silently ignored, so the first one added under an
        // id wins.
        if (getTask(task.getId()) == null) {
            TaskData td = new TaskData(task);
            tasks.put(task.getId(), td);
            if (debug)
                Trazador.instancia().log(
                    1,
                    getClass().getName() + ".add() Añadiendo la tarea " + task.getId() + "");
        }
    }

    /**
     * Runs what runSync runs on a thread of its own and returns at once; the listener's onStart
     * and onEnd tell the caller.
     */
    public void runAsync() {
        new Thread(getClass().getName() + ".runAsync") {
            public void run() {
                runSync();
            }
        }.start();
    }

    public void runSync() {
        if (debug)
            Trazador.instancia().log(
                1,
                getClass().getName() + ".runSync() Arrancando tareas");
        TaskData theTasks[] = this.getAllTaskData();
        // Arrancar los hilos
        for (int i = 0; i < theTasks.length; i++) {
            if (debug)
                Trazador.instancia().log(
                    1,
                    getClass().getName() + ".runSync() Arrancando la tarea " + theTasks[i].getTask().getId());
            theTasks[i].getThread().start();
        }
        // Notificar el arranque
        if (listener != null)
            listener.onStart();
        // esperar que todos los hilos terminen o salte el timeout
        long start = System.currentTimeMillis();
        long remain = timeout;
        // remain is recomputed from the common start time. With timeout 300, if the first join
        // returns after 200 ms, remain becomes 100 and the next join waits at most 100 ms; once
        // remain reaches zero, the threads not yet joined are left running.
        for (int i = 0; i < theTasks.length && remain > 0; i++) {
            try {
                // If join is interrupted, remain is not updated and the loop moves on to the next
                // thread with the old budget.
                theTasks[i].getThread().join(remain);
                // ajustar el timeout
                long current = System.currentTimeMillis();
                long elapsed = current - start;
                remain = timeout - elapsed;
            } catch (InterruptedException e) {
                // ignorada
            }
        }
        // Notificar la finalización
        if (listener != null)
            listener.onEnd();
    }

    /**
     * Returns 100 once the thread has finished, otherwise whatever the task reports, and -1 for an
     * unknown id; a task may also report -1 itself.
     */
    public double getTaskStatus(String taskId) {
        TaskData td = this.getTaskData(taskId);
        if (td != null) {
            if (td.getThread().isFinished())
                return 100;
            else
                return td.getTask().getProgress();
        } else
            return -1;
    }

    public Task[] getFinishedTasks() {
        TaskData tasks[] = this.getAllTaskData();
        ArrayList al = new ArrayList();
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i].getThread().isFinished()) {
                al.add(tasks[i].getTask());
            }
        }
        Task result[] = new Task[al.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Task) al.get(i);
        }
        return result;
    }

    public Task[] getNonFinishedTasks() {
        TaskData tasks[] = this.getAllTaskData();
        ArrayList al = new ArrayList();
        for (int i = 0; i < tasks.length; i++) {
            if (!tasks[i].getThread().isFinished()) {
                al.add(tasks[i].getTask());
            }
        }
        Task result[] = new Task[al.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Task) al.get(i);
        }
        return result;
    }

    private Task getTask(String taskId) {
        TaskData td = this.getTaskData(taskId);
        if (td != null)
            return td.getTask();
        else
            return null;
    }

    private TaskData getTaskData(String taskId) {
        return (TaskData) tasks.get(taskId);
    }

    private TaskData[] getAllTaskData() {
        Collection tasks = this.tasks.values();
        Iterator it = tasks.iterator();
        TaskData result[] = new TaskData[tasks.size()];
        int i = 0;
        while (it.hasNext()) {
            result[i] = (TaskData) it.next();
            i++;
        }
        return result;
    }
}
