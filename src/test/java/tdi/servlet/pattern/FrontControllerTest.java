/*
 * Runs the front-controller kit as an application would, through a servlet in Jetty. The nested
 * servlet passes each request through a FilterChain of encoding, multipart-upload and login-check
 * filters. RequestHelper then looks up the command named by the accion parameter, and the servlet
 * prints what it returns. The /login and /logout paths skip the chain to set or drop the session
 * attribute usuario that LoginCheckFilter is given. A FilterException is answered with 403 naming
 * the filter, any other exception with 500. Each test gets a fresh upload folder and server, but
 * the CommandFactory is configured through static calls, so each test sets it itself.
 */
package tdi.servlet.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tdi.TestJetty;

/** W5: the front-controller kit run by a servlet in Jetty, as an application runs it. */
public class FrontControllerTest {

    public static class Eco implements Command {
        /**
         * getIntAttribute parses the first value of n; getStringArrayAttributes returns every
         * value of a repeated parameter.
         */
        public String execute(RequestHelper h) {
            return "eco " + h.getStringAttribute("nombre") + " " + h.getIntAttribute("n") + " "
                + Arrays.toString(h.getStringArrayAttributes("nombre"));
        }
    }

    public static class Subida implements Command {
        public String execute(RequestHelper h) throws Exception {
            // The file part arrives as an UploadedFile attribute under its field name; getName
            // gives that field name, fichero, rather than acta.txt, as the expected text shows.
            UploadedFile f = (UploadedFile) h.getAttribute("fichero");
            return "subida " + h.getStringAttribute("titulo") + " " + f.getName() + " " + f.getType() + " "
                + new String(Files.readAllBytes(f.getFile().toPath()), "UTF-8");
        }
    }

    /** The application's servlet: filters, then the command named by "accion". */
    static class Controlador extends HttpServlet {
        FilterChain chain = new FilterChain();
        /**
         * uploads is the folder that receives uploaded files, and 10000 is the size limit that the
         * 20000-character upload exceeds.
         */
        Controlador(String uploads) {
            chain.addFilter(new StandardEncodeFilter());
            chain.addFilter(new MultipartEncodeFilter(uploads, 10000));
            chain.addFilter(new LoginCheckFilter("usuario"));
        }
        /**
         * service handles every method, so form POSTs and GETs reach the same chain.
         */
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
            try {
                if (req.getPathInfo() != null && req.getPathInfo().equals("/login")) {
                    req.getSession().setAttribute("usuario", "ana");
                    return;
                }
                if (req.getPathInfo() != null && req.getPathInfo().equals("/logout")) {
                    req.getSession().invalidate();
                    return;
                }
                chain.processFilter(req, resp);
                RequestHelper helper = new RequestHelper(req, resp);
                resp.getWriter().print(helper.getCommand().execute(helper));
            } catch (FilterException e) {
                resp.sendError(403, e.getFilter().getClass().getSimpleName() + ": " + e.getMessage());
            } catch (Exception e) {
                resp.sendError(500, e.toString());
            }
        }
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Server server;
    String url;
    File uploads;

    @Before public void start() throws Exception {
        uploads = tmp.newFolder("uploads");
        server = TestJetty.start("/app/*", new Controlador(uploads.getPath()));
        url = TestJetty.base(server) + "/app";
    }

    @After public void stop() throws Exception {
        server.stop();
    }

    /**
     * Returns only the name=value part of the session cookie set by /login.
     */
    String login() throws Exception {
        return TestJetty.call(url + "/login", null, null, null).header("Set-Cookie").split(";")[0];
    }

    @Test public void commandsByAccionWithFormPosts() throws Exception {
        Properties props = new Properties();
        props.setProperty("command.eco", Eco.class.getName());
        // A key outside the command. prefix, with a value that is no class, must not stop
        // createInstance.
        props.setProperty("otra.cosa", "no.es.Clase");
        ReflectCommandFactory.createInstance(props);
        assertTrue(CommandFactory.getInstance().create("eco") instanceof Eco);
        // Loads the mapping from a classpath resource; the subida check shows that resource maps
        // subida to Subida.
        ReflectCommandFactory.createInstance("/tdi/servlet/pattern/comandos.properties");
        assertTrue(CommandFactory.getInstance().create("subida") instanceof Subida);

        // no session bean: LoginCheckFilter stops the chain
        TestJetty.Response r = TestJetty.call(url, "application/x-www-form-urlencoded", "accion=eco&n=1".getBytes(), null);
        assertEquals(403, r.status);
        assertTrue(r.text(), r.text().contains("LoginCheckFilter: El usuario no ha sido autenticado"));

        String cookie = login();
        // a repeated parameter (also "accion") is a String[] attribute; getters take its first value
        r = TestJetty.call(url, "application/x-www-form-urlencoded",
            "accion=eco&accion=otra&nombre=ana&nombre=eva&n=7".getBytes(), cookie);
        assertEquals(r.text(), "eco ana 7 [ana, eva]", r.text());
        // a content type with a charset still reaches the attributes
        r = TestJetty.call(url, "application/x-www-form-urlencoded; charset=UTF-8",
            "accion=eco&nombre=luis&n=8".getBytes("UTF-8"), cookie);
        assertEquals(r.text(), "eco luis 8 [luis]", r.text());
        // GET parameters too; an unknown action is refused
        assertEquals("eco pe 9 [pe]", TestJetty.call(url + "?accion=eco&nombre=pe&n=9", null, null, cookie).text());
        r = TestJetty.call(url + "?accion=nada", null, null, cookie);
        assertEquals(500, r.status);
        // The error page escapes the message, so its quotes appear as &quot;.
        assertTrue(r.text(), r.text().contains("peticion invalida: &quot;nada&quot;"));
    }

    @Test public void multipartUploadInSessionFolder() throws Exception {
        // Configures the factory here too, so this test doesn't depend on running after the other.
        ReflectCommandFactory.createInstance("/tdi/servlet/pattern/comandos.properties");
        String cookie = login();
        byte[] body = TestJetty.multipart(new String[] {"accion", "subida"}, new String[] {"titulo", "acta"},
            new String[] {"fichero", "acta.txt", "contenido del acta"});
        TestJetty.Response r = TestJetty.call(url, TestJetty.MULTIPART, body, cookie);
        assertEquals(r.text(), "subida acta fichero text/plain contenido del acta", r.text());
        // saved under uploads/<session id>/<n>/
        File[] sesiones = uploads.listFiles();
        assertEquals(1, sesiones.length);
        File[] peticiones = sesiones[0].listFiles();
        assertEquals(1, peticiones.length);
        assertTrue(new File(peticiones[0], "acta.txt").isFile());
        // over the size limit
        body = TestJetty.multipart(new String[] {"accion", "subida"}, new String[] {"fichero", "g.txt", new String(new char[20000])});
        r = TestJetty.call(url, TestJetty.MULTIPART, body, cookie);
        assertEquals(403, r.status);
        assertTrue(r.text(), r.text().contains("MultipartEncodeFilter: No se pudo realizar el upload"));
        // the session's folder goes with the session
        TestJetty.call(url + "/logout", null, null, cookie);
        // Logout invalidates the session, and its upload folder must go with it.
        assertEquals(0, uploads.listFiles().length);
    }
}
