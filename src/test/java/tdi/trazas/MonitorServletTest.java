/*
 * Serves MonitorServlet through an embedded Jetty server and checks its HTML pages: a menu, the
 * list of threads with a link to each stack, one thread's stack, the reply for an unknown thread,
 * and memory figures. A thread named with < and > checks that names are HTML-escaped in pages and
 * URL-decoded from the query.
 */
package tdi.trazas;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

import tdi.TestJetty;

public class MonitorServletTest {

    @Test
    public void paginasDelMonitor() throws Exception {
        CountDownLatch fin = new CountDownLatch(1);
        // Blocks on the latch until the finally block counts it down, so its stack shows
        // CountDownLatch.await inside this test's lambda.
        Thread vigilado = new Thread(() -> {
            try {
                fin.await();
            } catch (InterruptedException e) {
            }
        }, "hilo<vigilado>");
        vigilado.start();
        Server server = TestJetty.start("/monitor", new MonitorServlet());
        try {
            String url = TestJetty.base(server) + "/monitor";

            String menu = TestJetty.call(url, null, null, null).text();
            assertTrue(menu, menu.contains("<A href='?action=ViewAllThreads'>"));
            assertTrue(menu.contains("<A href='?action=ViewMemory'>"));

            String hilos = TestJetty.call(url + "?action=ViewAllThreads", null, null, null).text();
            assertTrue(hilos, hilos.contains("<A href='?action=ViewThreadStack&threadName=hilo&lt;vigilado&gt;'>"));
            assertTrue(hilos.contains("threadName=" + Thread.currentThread().getName() + "'"));

            // %3C and %3E are the URL encodings of < and >.
            String pila = TestJetty.call(url + "?action=ViewThreadStack&threadName=hilo%3Cvigilado%3E", null, null, null).text();
            assertTrue(pila, pila.contains("Pila del thread hilo&lt;vigilado&gt;"));
            assertTrue(pila.contains("java.util.concurrent.CountDownLatch.await"));
            assertTrue(pila.contains("MonitorServletTest.lambda$"));

            String nadie = TestJetty.call(url + "?action=ViewThreadStack&threadName=nadie", null, null, null).text();
            assertTrue(nadie, nadie.startsWith("No existe el thread nadie"));

            String memoria = TestJetty.call(url + "?action=ViewMemory", null, null, null).text();
            // DOTALL pattern requiring free, total and used memory as integers in list items, with
            // used directly after total.
            assertTrue(memoria, memoria.matches("(?s).*<LI>Memoria libre:\\d+</LI>.*<LI>Memoria total:\\d+</LI>\\s*<LI>Memoria ocupada:\\d+</LI>.*"));
        } finally {
            // Stops the server and releases the watched thread even when an assertion fails.
            server.stop();
            fin.countDown();
        }
    }
}
