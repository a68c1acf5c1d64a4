package tdi.pool;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * B8: TdiPoolOccam and TdiPoolNotify over a TdiResourceFactory.
 */
public class TdiPoolTest {

    /** Hands out numbered Inconnections and records the closed ones. */
    static class Factoria extends TdiInconnectionFactory {
        final Vector cerrados = new Vector();

        public void closeResource(Object o) throws Exception {
            super.closeResource(o);
            cerrados.addElement(o);
        }
    }

    interface Creador {
        TdiPool crear(TdiResourceFactory f, int max, long timeout, boolean createOnInit) throws Exception;
    }

    /** Locks and unlocks in its own thread; the result is the resource or the exception. */
    static class Prestatario extends Thread {
        final TdiPool p;
        Object r;

        Prestatario(TdiPool p) {
            this.p = p;
            start();
        }

        public void run() {
            try {
                r = p.lock();
                p.unlock(r);
            } catch (Exception e) {
                r = e;
            }
        }

        Object resultado() throws Exception {
            join(5000);
            assertFalse(isAlive());
            return r;
        }
    }

    /** Locks in its own thread and keeps what it gets, the resource or the exception, in r[i]. */
    static Thread guardar(final TdiPool p, final Object[] r, final int i) throws Exception {
        Thread t = new Thread() {
            public void run() {
                try {
                    r[i] = p.lock();
                } catch (Exception e) {
                    r[i] = e;
                }
            }
        };
        t.start();
        while (t.isAlive() && t.getState() != Thread.State.TIMED_WAITING)
            Thread.sleep(1);
        return t;
    }

    static Object lockEnOtroHilo(TdiPool p) throws Exception {
        return new Prestatario(p).resultado();
    }

    static void comun(Creador c) throws Exception {
        // timeout 0 fails at once; a freed resource is handed out again
        Factoria f = new Factoria();
        TdiPool p = c.crear(f, 2, 0, false);
        assertEquals(2, p.getPoolSize());
        Object a = p.lock();
        Thread.sleep(60);
        Object b = lockEnOtroHilo(p);
        assertTrue(b instanceof Inconnection);
        assertNotSame(a, b);
        assertEquals(1, p.getAvailableResources());

        long[] tiempos = p.getElapsedTimes();
        assertEquals(3, tiempos.length);
        assertTrue(tiempos[0] >= 60);
        assertTrue(tiempos[1] >= 50);

        TdiPool uno = c.crear(new Factoria(), 1, 0, true);
        Object r = uno.lock();
        long t0 = System.currentTimeMillis();
        assertTrue(lockEnOtroHilo(uno) instanceof Exception);
        assertTrue(System.currentTimeMillis() - t0 < 1000);

        // a positive timeout waits that long, then fails
        TdiPool espera = c.crear(new Factoria(), 1, 300, true);
        espera.lock();
        t0 = System.currentTimeMillis();
        assertTrue(lockEnOtroHilo(espera) instanceof Exception);
        assertTrue(System.currentTimeMillis() - t0 >= 280);

        // a negative timeout waits until the holder unlocks
        TdiPool siempre = c.crear(new Factoria(), 1, -5, true);
        Object s = siempre.lock();
        Prestatario t = new Prestatario(siempre);
        Thread.sleep(300);
        assertTrue(t.isAlive());
        siempre.unlock(s);
        assertSame(s, t.resultado());

        // a factory that fails with nothing lent out: the caller gets its error instead of
        // waiting forever
        TdiPool roto = c.crear(new Factoria() {
            public Object createResource() throws Exception {
                throw new Exception("sin recursos");
            }
        }, 1, -1, false);
        assertEquals("sin recursos", ((Exception) lockEnOtroHilo(roto)).getMessage());

        // release closes every resource, and one closed by release is never handed out again
        p.unlock(a);
        p.release();
        assertTrue(f.cerrados.contains(a) && f.cerrados.contains(b));
        assertEquals(0, p.getAvailableResources());
        assertTrue(lockEnOtroHilo(p) instanceof Exception);

        uno.release();
        uno.unlock(r);
        Object otro = lockEnOtroHilo(uno);
        assertTrue("closed resource handed out: " + otro, otro instanceof Exception);
    }

    @Test
    public void occam() throws Exception {
        comun(TdiPoolOccam::new);
    }

    @Test
    public void notify_() throws Exception {
        comun(TdiPoolNotify::new);

        // the holder gets its own resource back; any thread may unlock a held resource (the
        // transaction killer does), a free one can't be unlocked
        final TdiPool p = new TdiPoolNotify(new Factoria(), 2, 0, true);
        final Object a = p.lock();
        assertSame(a, p.lock());
        final Object[] error = new Object[1];
        Thread t = new Thread() {
            public void run() {
                try {
                    p.unlock(a);
                } catch (Exception e) {
                    error[0] = e;
                }
            }
        };
        t.start();
        t.join(5000);
        assertNull(error[0]);
        assertEquals(2, p.getAvailableResources());
        try {
            p.unlock(a);
            fail("a free resource can't be unlocked");
        } catch (Exception expected) {
        }

        // an interrupted waiter leaves the queue, so the next one gets the freed resource at once
        TdiPool cola = new TdiPoolNotify(new Factoria(), 1, 2000, true);
        Object c = cola.lock();
        Prestatario interrumpido = new Prestatario(cola);
        Thread.sleep(200);
        interrumpido.interrupt();
        assertTrue(interrumpido.resultado() instanceof InterruptedException);
        cola.unlock(c);
        long t0 = System.currentTimeMillis();
        assertSame(c, lockEnOtroHilo(cola));
        assertTrue(System.currentTimeMillis() - t0 < 1000);

        // two resources freed while one thread waits: a thread that asks meanwhile, and queues
        // behind it, gets the other
        TdiPool dos = new TdiPoolNotify(new Factoria(), 2, 1000, true);
        Object[] r = new Object[3];
        guardar(dos, r, 0).join();
        guardar(dos, r, 1).join();
        Thread primero = guardar(dos, r, 2);
        Object mio;
        synchronized (dos) {
            dos.unlock(r[0]);
            dos.unlock(r[1]);
            mio = dos.lock();
        }
        primero.join(5000);
        assertTrue(r[2] instanceof Inconnection);
        assertNotSame(r[2], mio);
    }
}
