/*
 * Checks TdiURLReader against a local HttpServer that answers any path with two CRLF-separated
 * lines and fixed Content-Type and Last-Modified headers, first directly and then with the same
 * server as HTTP proxy. The one-element array lets the handler lambda report the URI it received.
 */
package tdi.servlet;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class TdiURLReaderTest {

    @Test
    public void readsContentsAndHeadersDirectAndThroughProxy() throws Exception {
        final String[] uri = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            uri[0] = ex.getRequestURI().toString();
            byte[] b = "primera linea\r\nsegunda linea".getBytes("ISO-8859-1");
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=iso-8859-1");
            ex.getResponseHeaders().set("Last-Modified", "Tue, 02 Jan 2001 03:04:05 GMT");
            ex.sendResponseHeaders(200, b.length);
            OutputStream os = ex.getResponseBody();
            os.write(b);
            os.close();
        });
        server.start();
        String port = String.valueOf(server.getAddress().getPort());
        try {
            long now = System.currentTimeMillis() / 1000;
            TdiURLReader reader = new TdiURLReader("http://127.0.0.1:" + port + "/doc.txt");
            // The CRLF lines come back joined by \n, with a final \n.
            assertEquals("primera linea\nsegunda linea\n", reader.getContents().toString());
            // getContents caches its result: repeated calls return the same object.
            assertSame(reader.getContents(), reader.getContents());
            assertEquals("/doc.txt", uri[0]);
            assertEquals("text/plain; charset=iso-8859-1", reader.getContentType());
            // 28 is the bytes sent: 13 for each line plus the 2 of the CRLF.
            assertEquals(28, reader.getContentLength());
            assertEquals(978404645L, reader.getLastModified().getSecondsFrom1970());
            // getDate must lie within a minute of the time read before the request.
            assertTrue(Math.abs(reader.getDate().getSecondsFrom1970() - now) < 60);
            assertTrue(reader.toString(), reader.toString().startsWith(
                    "http://127.0.0.1:" + port + "/doc.txt [content-type=text/plain; charset=iso-8859-1] [content-length=28] [date="));

            // with an HTTP proxy: the request goes to it with the absolute URL
            reader = new TdiURLReader("http://lector.invalid/otro.txt", "127.0.0.1", port, null, null);
            assertEquals("primera linea\nsegunda linea\n", reader.getContents().toString());
            assertEquals("http://lector.invalid/otro.txt", uri[0]);
        } finally {
            // Cleared so later tests in the JVM don't use this stopped server as proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }
}
