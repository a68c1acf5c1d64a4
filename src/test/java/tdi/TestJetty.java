package tdi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Test helper: embedded Jetty 9.4 on 127.0.0.1 (a free port), with sessions, serving the given
 * servlets; and a plain HTTP call that returns the status, the headers asked for and the body.
 */
public class TestJetty {

    /** pathsAndServlets: "/path/*", servlet, "/other", servlet, ... under context "/". */
    public static Server start(Object... pathsAndServlets) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        for (int i = 0; i < pathsAndServlets.length; i += 2) {
            context.addServlet(new ServletHolder((HttpServlet) pathsAndServlets[i + 1]), (String) pathsAndServlets[i]);
        }
        server.setHandler(context);
        server.start();
        return server;
    }

    public static String base(Server server) {
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** One response: status, headers (by the connection) and body bytes. */
    public static class Response {
        public int status;
        public HttpURLConnection connection;
        public byte[] body;
        public String text() throws Exception { return new String(body, "UTF-8"); }
        public String header(String name) { return connection.getHeaderField(name); }
    }

    /** Content type of the bodies {@link #multipart} builds. */
    public static final String MULTIPART = "multipart/form-data; boundary=TestJettyBoundary";

    /** A multipart/form-data body: each part is {name, value} or {name, filename, content}. */
    public static byte[] multipart(String[]... parts) throws Exception {
        StringBuilder b = new StringBuilder();
        for (String[] p : parts) {
            b.append("--TestJettyBoundary\r\nContent-Disposition: form-data; name=\"").append(p[0]).append('"');
            if (p.length > 2) b.append("; filename=\"").append(p[1]).append("\"\r\nContent-Type: text/plain");
            b.append("\r\n\r\n").append(p[p.length - 1]).append("\r\n");
        }
        return b.append("--TestJettyBoundary--\r\n").toString().getBytes("UTF-8");
    }

    /**
     * GET when body is null, else POST of body with the given content type. cookie, when not
     * null, is sent as the Cookie header.
     */
    public static Response call(String url, String contentType, byte[] body, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", contentType);
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
        }
        Response r = new Response();
        r.connection = c;
        r.status = c.getResponseCode();
        InputStream in = r.status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
            in.close();
        }
        r.body = buf.toByteArray();
        return r;
    }
}
