/*
 * Exercises Launcher with six tasks that only sleep for given durations, a 300 ms timeout and a
 * listener that prints START and END. main times runSync with a TdiChronometer, then prints how
 * many tasks finished and which, followed by those that did not.
 */
package tdi.thread.launcher;

import tdi.time.TdiChronometer;

public class TestLauncher {
    static class Task_1 implements Task {

        private String id;
        private int duracion;

        public Task_1(String id, int duracion) {
            this.id = id;
            this.duracion = duracion;
        }

        public String getId() {
            // Ids embed the duration, e.g. Task_1.A-200, so all six differ and add keeps every
            // one.
            return "Task_1." + id + "-" + duracion + "";
        }

        public double getProgress() {
            // Reports -1, so getTaskStatus gives -1 for these tasks until their threads finish.
            return -1;
        }

        public boolean run() {
            System.out.println("Inicio de la tarea " + getId());
            try {
                // Sleeping for duracion milliseconds is the task's whole work; an interrupt just
                // ends it early.
                Thread.sleep(duracion);
            } catch (InterruptedException e) {
            }
            System.out.println("Fin de la tarea " + getId());
            return true;
        }

    }

    static class Listener implements LauncherListener {

        public void onEnd() {
            System.out.println("END");
        }

        public void onStart() {
            System.out.println("START");
        }

    }

    public static void main(String s[]) {
        try {
            Task_1 ta = new Task_1("A", 200);
            Task_1 tb = new Task_1("B", 100);
            Task_1 tc = new Task_1("C", 500);
            Task_1 td = new Task_1("D", 600);
            Task_1 te = new Task_1("E", 10);
            Task_1 tf = new Task_1("F", 1000);

            // With a shared 300 ms budget, runSync returns after about 300 ms whatever the join
            // order. Timing permitting, E (10), B (100) and A (200) show as finished, while C
            // (500), D (600) and F (1000) do not.
            Launcher launcher = new Launcher(new Listener(), 300, false);
            launcher.add(ta);
            launcher.add(tb);
            launcher.add(tc);
            launcher.add(td);
            launcher.add(te);
            launcher.add(tf);

            TdiChronometer crono = new TdiChronometer();
            crono.start();
            launcher.runSync();
            crono.pause();

            System.out.println("Fin de la ejecución " + crono.elapsed() + " ms");

            // Both lists reflect the finished flags at the moment of each call, so a task that
            // ends between the two calls could appear in neither list or in both.
            Task[] finalizadas = launcher.getFinishedTasks();
            System.out.println(finalizadas.length + " tareas finalizadas");
            for (int i = 0; i < finalizadas.length; i++)
                System.out.println(finalizadas[i].getId());

            Task[] noTerminadas = launcher.getNonFinishedTasks();
            System.out.println(noTerminadas.length + " tareas no finalizadas");
            for (int i = 0; i < noTerminadas.length; i++)
                System.out.println(noTerminadas[i].getId());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
