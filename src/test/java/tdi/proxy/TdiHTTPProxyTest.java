/*
 * Runs the relay end to end against a small in-process HTTP/1.0 server, then tests the request and
 * response message classes on their own. The server thread records each request it receives in
 * recibidas. It echoes POST bodies, answers /nada with 404 and answers anything else with a
 * delayed body that has no length. The relay is started on a free port with MemoryCachePlugin and
 * reached through TestJetty.call. Because the server logs every request it sees, the size of
 * recibidas shows whether a repeated GET was answered by the cache. Both listening sockets are
 * closed in the finally block so that the two threads can be joined.
 */
package tdi.proxy;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import tdi.TestJetty;

public class TdiHTTPProxyTest {

    /**
     * Holds the requests as the server saw them, in arrival order; the list is synchronized
     * because the server thread adds to it while the test thread reads it.
     */
    private final List<String> recibidas = Collections.synchronizedList(new ArrayList<String>());

    /** One HTTP/1.0 exchange of the small server behind the relay; it closes the connection. */
    private void atender(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        StringBuilder peticion = new StringBuilder();
        int len = 0;
        // Headers end at the first empty line or at end of stream; the Content-Length value starts
        // after the 15 characters of its name and sizes the body.
        for (String l = in.readLine(); l != null && l.length() > 0; l = in.readLine()) {
            peticion.append(l).append('\n');
            if (l.toLowerCase().startsWith("content-length:")) len = Integer.parseInt(l.substring(15).trim());
        }
        // When no Content-Length header came, len stays 0 and no body bytes are read.
        byte[] cuerpo = new byte[len];
        in.readFully(cuerpo);
        peticion.append('\n').append(new String(cuerpo, "UTF-8"));
        recibidas.add(peticion.toString());
        OutputStream out = s.getOutputStream();
        // Replies are chosen by the request line: a POST gets its body echoed with the same
        // length, GET /nada gets an empty 404, and anything else gets the reply with no length.
        if (peticion.indexOf("POST ") == 0) {
            out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + len + "\r\n\r\n").getBytes());
            out.write(cuerpo);
        } else if (peticion.indexOf("GET /nada ") == 0) {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
        } else {
            // No Content-Length: the body comes a moment later and ends when the connection closes.
            out.write("HTTP/1.0 200 OK\r\nLocation: http://127.0.0.1:1/otra\r\n\r\n".getBytes());
            out.flush();
            // The pause makes the relay cope with a body that arrives after the headers and ends
            // only when the socket closes.
            Thread.sleep(300);
            out.write("hola".getBytes());
        }
        s.close();
    }

    @Test
    public void relevaPeticionesYLaCacheResponde() throws Exception {
        ServerSocket servidor = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread hiloServidor = new Thread(() -> {
            try {
                while (true) atender(servidor.accept());
            } catch (Exception e) {
                // closed at the end of the test
            }
        });
        hiloServidor.start();
        // Binding port 0 makes the system pick a free port, which is closed again so that the
        // relay can listen on it.
        ServerSocket libre = new ServerSocket(0);
        int puerto = libre.getLocalPort();
        libre.close();
        // Here -i gives the port clients connect to, -o and -h give the server the relay forwards
        // to, and -p names the plugin class.
        TdiHTTPProxy proxy = new TdiHTTPProxy(new String[] {"-i", "" + puerto, "-o", "" + servidor.getLocalPort(),
                "-h", "127.0.0.1", "-p", "tdi.proxy.plugins.MemoryCachePlugin"});
        Thread hiloProxy = new Thread(() -> {
            try {
                proxy.run();
            } catch (Exception e) {
                // its socket is closed at the end of the test
            }
        });
        hiloProxy.start();
        try {
            String base = "http://127.0.0.1:" + puerto;

            // A client that leaves before sending a request does not stop the relay.
            new Socket("127.0.0.1", puerto).close();
            // The timed join only waits a second; the relay thread must still be running
            // afterwards.
            hiloProxy.join(1000);
            assertTrue(hiloProxy.isAlive());

            TestJetty.Response r = TestJetty.call(base + "/hola", null, null, null);
            assertEquals(200, r.status);
            assertEquals("hola", r.text());
            assertEquals("http://127.0.0.1:1/otra", r.header("Location"));
            // The relay forwards the request as HTTP/1.0 and writes the Host header as name:value
            // with no space.
            String get = recibidas.get(0);
            assertTrue(get, get.startsWith("GET /hola HTTP/1.0\n"));
            assertTrue(get, get.contains("Host:127.0.0.1:" + puerto + "\n"));

            r = TestJetty.call(base + "/eco", "text/plain", "a=1&b=2".getBytes(), null);
            assertEquals(200, r.status);
            assertEquals("a=1&b=2", r.text());
            assertTrue(recibidas.get(1).startsWith("POST /eco HTTP/1.0\n"));
            // The forwarded body comes after the blank line that ends the headers.
            assertTrue(recibidas.get(1).endsWith("\n\na=1&b=2"));

            r = TestJetty.call(base + "/nada", null, null, null);
            assertEquals(404, r.status);
            // The reason phrase reaches the client unchanged from the server's status line.
            assertEquals("Not Found", r.connection.getResponseMessage());

            // The same GET again: MemoryCachePlugin answers it, the server sees nothing.
            r = TestJetty.call(base + "/hola", null, null, null);
            assertEquals("hola", r.text());
            // Only /hola, /eco and /nada reached the server.
            assertEquals(3, recibidas.size());
        } finally {
            // Reflection reaches the relay's private listening socket so that it can be closed,
            // which is what the relay thread's catch expects.
            Field f = TdiHTTPProxy.class.getDeclaredField("inputSocket");
            f.setAccessible(true);
            ((ServerSocket) f.get(proxy)).close();
            servidor.close();
            hiloProxy.join(5000);
            hiloServidor.join(5000);
        }
    }

    @Test
    public void peticionLeidaYEscrita() throws Exception {
        TdiHTTPRequestMessage m = new TdiHTTPRequestMessage();
        // Content-Length 3 limits the body to abc even though six bytes follow; the reader stores
        // HTTP/1.0 and drops the Connection header.
        m.read(new ByteArrayInputStream(("POST /x?a=b HTTP/1.1\r\nHost: h:8080\r\nConnection: Keep-Alive\r\n"
                + "Content-Length: 3\r\n\r\nabcdef").getBytes()));
        assertEquals("POST", m.getType());
        assertEquals("/x?a=b", m.getUrl());
        assertEquals("HTTP/1.0", m.getHttpVersion());
        assertEquals("h:8080", m.getHeader("Host"));
        assertNull(m.getHeader("Connection"));
        assertEquals("abc", new String(m.getData()));

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        m.write(os);
        String escrita = os.toString();
        // Written lines end in a bare newline rather than CRLF, and a header has no space after
        // its colon.
        assertTrue(escrita, escrita.startsWith("POST /x?a=b HTTP/1.0\n") && escrita.endsWith("\n\nabc"));
        assertTrue(escrita.contains("Host:h:8080\n"));

        // m carries a Host header and otra none, and their versions were given differently, yet
        // they are equal; changing one data byte makes them differ.
        TdiHTTPRequestMessage otra = new TdiHTTPRequestMessage("POST", "/x?a=b", "HTTP/1.1", null, "abc".getBytes());
        assertTrue(m.equals(otra));
        otra.setData("abd".getBytes());
        assertFalse(m.equals(otra));

        // The bad inputs are an empty stream, a request line with no version, a header line with
        // no colon and a header with no value. Each must fail with a message that starts with the
        // class name and Línea.
        String[] malas = {"", "GET /x\r\n\r\n", "GET /x HTTP/1.0\r\nSinDosPuntos\r\n\r\n", "GET /x HTTP/1.0\r\nVacia:\r\n\r\n"};
        for (int i = 0; i < malas.length; i++) {
            try {
                new TdiHTTPRequestMessage().read(new ByteArrayInputStream(malas[i].getBytes()));
                fail(malas[i]);
            } catch (Exception e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(TdiHTTPRequestMessage.class.getName() + " Línea "));
            }
        }
    }

    @Test
    public void respuestaLeidaYEscrita() throws Exception {
        TdiHTTPResponseMessage m = new TdiHTTPResponseMessage();
        // With no Content-Length, the body is read up to the end of the stream and keeps its
        // trailing newline.
        m.read(new ByteArrayInputStream(("HTTP/1.1 301 Moved Permanently\r\nLocation: http://h:81/y\r\n\r\nAB\n").getBytes()));
        assertEquals("HTTP/1.0", m.getHttpVersion());
        assertEquals("301", m.getCode());
        assertEquals("Moved Permanently", m.getMessage());
        assertEquals("http://h:81/y", m.getHeader("Location"));
        assertEquals("AB\n", new String(m.getData()));

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        m.write(os, true);
        // When the second argument is true, the body is written as two-digit hex bytes each
        // followed by a space, so AB and a newline become 41 42 0A.
        assertEquals("HTTP/1.0 301 Moved Permanently\nLocation:http://h:81/y\n\n41 42 0A \n", os.toString());
    }
}
