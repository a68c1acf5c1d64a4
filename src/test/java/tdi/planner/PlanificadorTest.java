package tdi.planner;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.NotSerializableException;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tdi.database.TdiDatabaseTransaction;
import tdi.database.TdiPoolFactory;
import tdi.time.TdiQuickInstant;

/**
 * B9: PlanificadorMemoria, Planificador (queue file) and PlanificadorBD (Oracle stand-in). Each
 * run records the actions of the tasks it runs; actions from 100 up fail.
 */
public class PlanificadorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static Tarea tarea(int accion, int prioridad, int intentos) {
        return new Tarea(accion, new TdiQuickInstant(), prioridad, intentos);
    }

    static void hacer(Vector hechas, Tarea t) throws Exception {
        hechas.addElement(Integer.valueOf(t.getAccion()));
        if (t.getAccion() >= 100)
            throw new Exception("falla " + t.getAccion());
    }

    static void esperar(Vector hechas, Integer... esperadas) throws Exception {
        long fin = System.currentTimeMillis() + 5000;
        while (hechas.size() < esperadas.length && System.currentTimeMillis() < fin)
            Thread.sleep(10);
        assertEquals(Arrays.asList(esperadas), hechas);
    }

    static void hastaQueEspere(Thread planificador) throws Exception {
        long fin = System.currentTimeMillis() + 5000;
        while (planificador.getState() != Thread.State.WAITING && System.currentTimeMillis() < fin)
            Thread.sleep(10);
    }

    @Test
    public void enMemoria() throws Exception {
        final Vector hechas = new Vector();
        final CountDownLatch puerta = new CountDownLatch(1);
        final PlanificadorMemoria pm = new PlanificadorMemoria() {
            public void realizarTarea(Tarea t) throws Exception {
                if (t.getAccion() == 1)
                    puerta.await();
                hacer(hechas, t);
            }
        };
        pm.start();
        pm.insertarTarea(tarea(1, 1, 0));
        pm.insertarTarea(tarea(100, 1, 2));
        pm.insertarTarea(tarea(2, 1, 0));
        puerta.countDown();
        // first in, first out; a failing task goes back to the end until its retries run out
        esperar(hechas, 1, 100, 2, 100, 100);

        // a task inserted right after the planner found the queue empty
        hastaQueEspere(pm);
        ColaTareasMemoria vieja = pm._tareas;
        pm._tareas = new ColaTareasMemoria() {
            boolean hecho;

            public synchronized Tarea popTarea() throws Exception {
                Tarea t = super.popTarea();
                if (t == null && !hecho) {
                    hecho = true;
                    pm.insertarTarea(tarea(3, 1, 0));
                }
                return t;
            }
        };
        synchronized (vieja) {
            vieja.notifyAll();
        }
        esperar(hechas, 1, 100, 2, 100, 100, 3);

        pm.pararOrdenado(true);
        pm.join(5000); // run() sets the flag that pararOrdenado waits for just before it returns
        assertFalse(pm.isAlive());
    }

    @Test
    public void enFichero() throws Exception {
        final Vector hechas = new Vector();
        final Planificador p = new Planificador() {
            public void realizarTarea(Tarea t) throws Exception {
                hacer(hechas, t);
            }
        };
        // tasks left in the queue file before the planner starts
        String path = new File(tmp.getRoot(), "cola").getPath();
        ColaTareas previa = new ColaTareas(path, 2);
        previa.pushTarea(tarea(5, 2, 0));
        previa.pushTarea(tarea(4, 1, 0));
        previa.pushTarea(tarea(100, 1, 1));
        p.start(path, 0, 2);
        // priority 1 first; a failing task goes back with the lowest priority
        esperar(hechas, 4, 100, 5, 100);
        p.insertarTarea(tarea(6, 1, 0));
        esperar(hechas, 4, 100, 5, 100, 6);
        assertEquals(0, p.getNumTareasPendientes());
        assertTrue(new File(path, "planificador.tareas").exists());

        hastaQueEspere(p);
        ColaTareas vieja = p._tareas;
        p._tareas = new ColaTareas(new File(tmp.getRoot(), "otra").getPath(), 2) {
            boolean hecho;

            public synchronized Tarea popTarea() throws Exception {
                Tarea t = super.popTarea();
                if (t == null && !hecho) {
                    hecho = true;
                    p.insertarTarea(tarea(7, 1, 0));
                }
                return t;
            }
        };
        synchronized (vieja) {
            vieja.notifyAll();
        }
        esperar(hechas, 4, 100, 5, 100, 6, 7);

        p.pararOrdenado(true);
        p.join(5000); // run() sets the flag that pararOrdenado waits for just before it returns
        assertFalse(p.isAlive());
    }

    /** A subclass made from properties has its own fields set before its first task runs. */
    @Test
    public void desdePropiedades() throws Exception {
        String path = new File(tmp.getRoot(), "cola").getPath();
        new ColaTareas(path, 1).pushTarea(tarea(3, 1, 0));
        Properties props = new Properties();
        props.setProperty("tdi.planner.pathTareas", path);
        class ConLista extends Planificador {
            final Vector hechas;

            ConLista(Properties p, Vector hechas) throws Exception {
                super(p);
                this.hechas = hechas;
            }

            public void realizarTarea(Tarea t) throws Exception {
                hacer(hechas, t);
            }
        }
        ConLista p = new ConLista(props, new Vector());
        p.start();
        esperar(p.hechas, 3);
        p.pararOrdenado(true);
        p.join(5000);
        assertFalse(p.isAlive());
    }

    /** A task that cannot be serialized is refused; the tasks already in the queue file stay. */
    @Test
    public void colaConservaSusTareas() throws Exception {
        ColaTareas cola = new ColaTareas(new File(tmp.getRoot(), "cola").getPath());
        cola.pushTarea(tarea(1, 1, 0));
        try {
            cola.pushTarea(new Tarea(2, new TdiQuickInstant(), 1, 0) {
                Object datos = new Object();
            });
            fail("pushed a task that cannot be serialized");
        } catch (NotSerializableException e) {
        }
        assertEquals(1, cola.popTarea().getAccion());
    }

    class EnBD extends PlanificadorBD {
        final Vector hechas = new Vector();
        final String pool;
        volatile Tarea tardia;
        volatile int vacias;

        EnBD(String pool) throws Exception {
            super(pool, "PLANBD_TAREAS");
            this.pool = pool;
        }

        public void realizarTarea(Tarea t) throws Exception {
            hacer(hechas, t);
        }

        /** Another writer commits a task just after the planner found the table empty. */
        public Tarea extraerTarea(TdiDatabaseTransaction t) throws Exception {
            Tarea r = super.extraerTarea(t);
            if (r == null)
                vacias++;
            if (r == null && tardia != null) {
                Thread otro = new Thread() {
                    public void run() {
                        try {
                            TdiDatabaseTransaction t2 = TdiPoolFactory.getInstance(pool).begin();
                            insertarTarea(tardia, t2);
                            tardia = null;
                            t2.commit();
                            notificarNuevasTareas();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                otro.start();
                otro.join();
            }
            return r;
        }

        /** The planner woken by the demo writer looks at the table before the writer commits. */
        public void insertarTarea(Tarea tarea, TdiDatabaseTransaction t) throws Exception {
            int antes = vacias;
            super.insertarTarea(tarea, t);
            long fin = System.currentTimeMillis() + 5000;
            while (Thread.currentThread() instanceof Escritor && System.currentTimeMillis() < fin
                    && (vacias == antes || getState() != Thread.State.WAITING))
                Thread.sleep(1);
        }
    }

    @Test
    public void enBaseDeDatos() throws Exception {
        File props = tmp.newFile("bd.properties");
        FileWriter w = new FileWriter(props);
        w.write("database.factory.name=planbdtest\ndatabase.pool.type=notify\n"
                + "database.driver=oracle.jdbc.driver.OracleDriver\n"
                + "database.url=jdbc:oracle:thin:@127.0.0.1:1521:PLANBDTEST\n"
                + "database.user=pbd\ndatabase.password=pbd\ndatabase.pool.maxconnections=4\n");
        w.close();
        String pool = props.getPath();
        EnBD pm = new EnBD(pool);
        pm.start();

        // the demo writer: 25 tasks in one transaction, visible only once committed
        Escritor escritor = new Escritor(pm, 1, "E", pool);
        escritor.start();
        escritor.join(5000);
        Integer[] veinticinco = new Integer[25];
        Arrays.fill(veinticinco, Integer.valueOf(1));
        esperar(pm.hechas, veinticinco);
        pm.hechas.clear();

        // lowest sequence first; a failing task goes back to the end until its retries run out
        TdiDatabaseTransaction t = TdiPoolFactory.getInstance(pool).begin();
        pm.insertarTarea(tarea(2, 1, 0), t);
        pm.insertarTarea(tarea(100, 1, 1), t);
        pm.insertarTarea(tarea(3, 1, 0), t);
        assertEquals(3, pm.getCodigosTareas(t).length);
        t.commit();
        pm.notificarNuevasTareas();
        esperar(pm.hechas, 2, 100, 3, 100);

        hastaQueEspere(pm);
        pm.tardia = tarea(4, 1, 0);
        pm.notificarNuevasTareas();
        esperar(pm.hechas, 2, 100, 3, 100, 4);

        pm.pararOrdenado(true);
        pm.join(5000); // run() sets the flag that pararOrdenado waits for just before it returns
        assertFalse(pm.isAlive());
        t = TdiPoolFactory.getInstance(pool).begin();
        assertEquals(0, pm.getNumTareasPendientes(t));
        t.commit();
    }

    /**
     * PlanificadorBD.main from a plain start (pool /database.properties): its three writers queue
     * all 75 tasks. The demo's tasks swallow interrupts, so the queue is emptied before stopping.
     */
    @Test
    public void mainDeBD() throws Exception {
        PlanificadorBD.main(new String[0]);
        long fin = System.currentTimeMillis() + 8000;
        String max = null;
        while (!"75".equals(max) && System.currentTimeMillis() < fin) {
            Thread.sleep(100);
            // the planner and its three writers may hold all four connections of the pool
            try {
                TdiDatabaseTransaction t = TdiPoolFactory.getInstance("/database.properties").begin();
                try {
                    max = t.query("SELECT MAX(NUM_SECUENCIA) FROM TAREAS_PLANIFICADOR").getString(0, 0);
                } finally {
                    t.commit();
                }
            } catch (Exception e) {
            }
        }
        TdiDatabaseTransaction t = TdiPoolFactory.getInstance("/database.properties").begin();
        t.update("DELETE FROM TAREAS_PLANIFICADOR");
        t.commit();
        for (Thread th : Thread.getAllStackTraces().keySet())
            while (th instanceof PlanificadorBD && th.isAlive()) {
                ((PlanificadorBD) th).pararOrdenado(false);
                th.join(100);
            }
        assertEquals("75", max);
    }
}
