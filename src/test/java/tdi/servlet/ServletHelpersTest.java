/*
 * Runs the servlet helpers inside an embedded Jetty server, checking what they write back. The
 * nested servlet maps each path under /t to one helper call and writes the result, and most tests
 * send HTTP requests and check the status, headers and body. Two anonymous servlets registered in
 * start() are the targets for TdiModel2.forward. The temporary folder, the server and the
 * multi-page recover are static, so their state lasts across all tests of the class. Session-bound
 * behaviour is exercised by sending back the Set-Cookie value of a first response.
 */
package tdi.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tdi.TestJetty;
import tdi.servlet.pattern.DownloadingFile;

/** W3, W4, W7-W11: the servlet helpers called by a test servlet in Jetty. */
public class ServletHelpersTest {

    /**
     * A class rule, so the folder and the files written in start() exist for every test and are
     * removed only after the last one.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static Server server;
    static String base;
    static File dir, descargas;
    /**
     * Static with capacity 2: each request builds its own objects, so only this shared instance
     * lets /apilar requests push pages that a later /desapilar request pops.
     */
    static TdiMultiPageRecover multi = new TdiMultiPageRecover(2);

    /** The application's servlet: one helper call per path. */
    static class Aplicacion extends HttpServlet {
        /**
         * Any exception from a helper becomes a 500 whose message is the exception's toString.
         * This lets tests look for helper messages in the error body, and get() fails on such a
         * status.
         */
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
            try {
                run(req.getPathInfo(), req, resp);
            } catch (Exception e) {
                resp.sendError(500, e.toString());
            }
        }

        /**
         * op is the path info after the /t mapping, so /t/zip gives /zip; a path with no match
         * writes nothing and still answers 200.
         */
        void run(String op, HttpServletRequest req, HttpServletResponse resp) throws Exception {
            String f = req.getParameter("f");
            if (op.equals("/fichero")) {
                // With ct present the file goes out with its extension's content type; without it,
                // fileDownloads expects the generic type and an attachment header.
                TdiFileDownload.download(resp, new File(dir, f).getPath(), req.getParameter("ct") != null);
            } else if (op.equals("/zip")) {
                TdiFileDownload.download(resp, new String[] {new File(dir, "a.txt").getPath(), new File(dir, "b.pdf").getPath()}, "todo.zip");
            } else if (op.equals("/zipRutas")) {
                // The second array gives each file's entry name inside the zip, so folders such as
                // x/y appear in the archive.
                TdiFileDownload.download(resp, new File[] {new File(dir, "a.txt"), new File(dir, "b.pdf")},
                    new String[] {"x/uno.txt", "x/y/dos.pdf"}, "rutas.zip");
            } else if (op.equals("/informe")) {
                // The text is written to a file under the folder given to configure, then
                // download() sends it; the stream is closed first so the whole text is on disk.
                DownloadingFile d = new DownloadingFile(req, resp, f, true);
                OutputStream out = d.getFileOutputStream();
                out.write(("informe " + f).getBytes());
                out.close();
                d.download();
            } else if (op.equals("/salir")) {
                // Ends the session so that its download folder is removed, as sessionDownloadFiles
                // checks.
                req.getSession().invalidate();
            } else if (op.equals("/beans")) {
                // Asking twice in one request for the same name and class must return the same
                // object, so peticion reaches size 2. The session and application beans each get
                // one element per request.
                Vector peticion = (Vector) TdiBeanUtil.getRequestBean(req, "b", "java.util.Vector");
                peticion.add("x");
                ((Vector) TdiBeanUtil.getRequestBean(req, "b", "java.util.Vector")).add("y");
                Vector sesion = (Vector) TdiBeanUtil.getSessionBean(req, "b", "java.util.Vector");
                sesion.add("x");
                Vector aplicacion = (Vector) TdiBeanUtil.getApplicationBean(this, "b", "java.util.Vector");
                aplicacion.add("x");
                // Asks for the existing request bean b under another class, which must throw; the
                // adds above have already run.
                if (req.getParameter("otra") != null) TdiBeanUtil.getRequestBean(req, "b", "java.util.Hashtable");
                resp.getWriter().print(peticion.size() + " " + sesion.size() + " " + aplicacion.size());
            } else if (op.equals("/informes")) {
                boolean html = req.getParameter("html") != null;
                PrintWriter w = resp.getWriter();
                // ReportException comes last, so the text after the cookies begins with the
                // exception line.
                w.print(TdiReportUtil.ReportRequest(req, html) + TdiReportUtil.ReportParameters(req, html)
                    + TdiReportUtil.ReportHeaders(req, html) + TdiReportUtil.ReportCookies(req, html)
                    + TdiReportUtil.ReportException(new IllegalStateException("fallo <1>")));
            } else if (op.equals("/recuperar")) {
                TdiPageRecover pr = new TdiPageRecover();
                // Read before any push; the expected empty first field shows getParameter gives an
                // empty string, not null, on an empty recover.
                String vacio = pr.getParameter("c");
                pr.push(req);
                // getParameter is read after pop and the test still expects the pushed request's
                // values, so a popped TdiPageRecover keeps its parameters readable.
                resp.getWriter().print(vacio + "|" + pr.pop() + "|" + pr.getParameter("c") + "|" + pr.getParameter("r")
                    + "|" + pr.getParameter("v") + "|" + pr.getParameter("e"));
            } else if (op.equals("/apilar")) {
                multi.push(req);
            } else if (op.equals("/desapilar")) {
                // Trace with pages p=2 and p=3 kept: pop gives the p=3 URL, getParameter then
                // reads 2 from the new top, and peek returns that page's URL.
                String s = multi.pop() + "|" + multi.getParameter("p") + "|" + multi.peek();
                // Removes the last page, so the next getParameter must give an empty string and
                // the third pop must throw.
                multi.pop();
                s += "|" + multi.getParameter("p") + "|";
                try {
                    multi.pop();
                } catch (Exception e) {
                    // Only the message is kept; the expected text shows it starts with the class
                    // name followed by the helper's wording.
                    s += e.getMessage();
                }
                resp.getWriter().print(s);
            } else if (op.equals("/parametros")) {
                TdiRequestParameters rp = new TdiRequestParameters(req);
                // Capacity 2 with three ids associated: id 1 is expected to be dropped, so
                // parametrosAsociados(1) prints null while id 2 still returns rp itself.
                TdiBeanListOfRequest lista = new TdiBeanListOfRequest(2);
                lista.asociar(1, new TdiRequestParameters());
                lista.asociar(2, rp);
                lista.asociar(3, new TdiRequestParameters());
                // setParameter adds n as 5 and changeParameter replaces y's 3, both on the
                // snapshot rather than on the request.
                rp.setParameter("n", 5);
                rp.changeParameter("y", "nuevo");
                resp.getWriter().print(rp.getParameter("x") + " " + rp.getParameters("x").length + " "
                    + rp.getParameter("y") + " " + rp.getParameter("n") + " " + rp.getParameter("z") + " "
                    + lista.parametrosAsociados(1) + " " + (lista.parametrosAsociados(2) == rp));
            }
        }
    }

    /**
     * Writes a.txt and b.pdf, points DownloadingFile at the downloads folder, then starts Jetty
     * with the /t servlet and a forwarding servlet whose targets sit in the same /app tree.
     */
    @BeforeClass public static void start() throws Exception {
        dir = tmp.newFolder("ficheros");
        Files.write(new File(dir, "a.txt").toPath(), "texto a".getBytes());
        Files.write(new File(dir, "b.pdf").toPath(), "%PDF b".getBytes());
        descargas = tmp.newFolder("descargas");
        DownloadingFile.configure(descargas.getPath());
        HttpServlet destino = new HttpServlet() {
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
                // Prints its servlet path so model2Forward can tell which of its two mappings the
                // forward reached.
                resp.getWriter().print("destino " + req.getServletPath());
            }
        };
        HttpServlet reenvio = new HttpServlet() {
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
                // The url parameter may be relative, parent-relative or absolute; it is resolved
                // against this servlet's path /app/sub/fwd.
                TdiModel2.forward(this, req, resp, req.getParameter("url"));
            }
        };
        // Arguments come as pairs of mapping and servlet; the same destino object serves two
        // mappings.
        server = TestJetty.start("/t/*", new Aplicacion(), "/app/sub/fwd", reenvio, "/app/destino", destino,
            "/app/sub/destino", destino);
        base = TestJetty.base(server);
    }

    @AfterClass public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Fails on any status other than 200, with the body as the message so the server's error text
     * shows.
     */
    static TestJetty.Response get(String path, String cookie) throws Exception {
        TestJetty.Response r = TestJetty.call(base + path, null, null, cookie);
        assertEquals(r.text(), 200, r.status);
        return r;
    }

    @Test public void fileDownloads() throws Exception {
        // b.pdf holds the 6 bytes of %PDF b, hence Content-Length 6.
        TestJetty.Response r = get("/t/fichero?f=b.pdf&ct=1", null);
        assertEquals("application/pdf", r.header("Content-Type"));
        assertEquals("6", r.header("Content-Length"));
        assertNull(r.header("Content-Disposition"));
        assertEquals("%PDF b", r.text());
        r = get("/t/fichero?f=b.pdf", null);
        assertEquals("application-stream/app", r.header("Content-Type"));
        assertEquals("attachment; filename=b.pdf;", r.header("Content-Disposition"));
        // a missing file fails the request instead of sending an empty file
        assertEquals(500, TestJetty.call(base + "/t/fichero?f=falta.pdf", null, null, null).status);

        r = get("/t/zip", null);
        assertEquals("attachment; filename=todo.zip;", r.header("Content-Disposition"));
        // entries lists each zip entry as name=content and a space, in archive order; here the
        // entries are named after the files themselves.
        assertEquals("a.txt=texto a b.pdf=%PDF b ", entries(r.body));
        assertEquals("x/uno.txt=texto a x/y/dos.pdf=%PDF b ", entries(get("/t/zipRutas", null).body));

        // Extension lookup ignores case, and an unknown extension falls back to the generic
        // download type.
        assertEquals("application/postscript", TdiFileDownload.getContentType("EPS"));
        assertEquals("application-stream/app", TdiFileDownload.getContentType("nada"));
        assertEquals("application/postscript", TdiContentTypes._FileTypes.get("eps"));
        assertEquals("doc", TdiContentTypes._ContentTypes.get("application/msword"));
        // The content type of jpeg maps back to jpg, so the reverse table need not give back the
        // original key.
        assertEquals("jpg", TdiContentTypes._ContentTypes.get(TdiContentTypes._FileTypes.get("jpeg")));
    }

    static String entries(byte[] zip) throws Exception {
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        StringBuilder s = new StringBuilder();
        // getNextEntry moves to each entry in turn and readAllBytes stops at that entry's end, so
        // each content is read separately.
        for (ZipEntry e; (e = in.getNextEntry()) != null;) {
            s.append(e.getName()).append('=').append(new String(in.readAllBytes())).append(' ');
        }
        return s.toString();
    }

    @Test public void sessionDownloadFiles() throws Exception {
        TestJetty.Response r = get("/t/informe?f=mes.txt", null);
        // Keeps the name=value part of the session cookie so the second request joins the same
        // session.
        String cookie = r.header("Set-Cookie").split(";")[0];
        assertEquals("text/plain", r.header("Content-Type"));
        assertEquals("informe mes.txt", r.text());
        assertEquals("informe otro.txt", get("/t/informe?f=otro.txt", cookie).text());
        // the files go once sent; the session's folder when the session ends
        File[] sesion = descargas.listFiles();
        // One folder per session, holding one folder per request; both requests share the session
        // through the cookie.
        assertEquals(1, sesion.length);
        File[] peticiones = sesion[0].listFiles();
        assertEquals(2, peticiones.length);
        // Polls up to 100 times 20 ms, about 2 seconds, because the files are deleted only after
        // the body is sent and may outlast the client's read.
        for (int i = 0; i < 100 && peticiones[0].list().length + peticiones[1].list().length > 0; i++) {
            Thread.sleep(20); // the servlet deletes after the client has the whole body
        }
        assertEquals(0, peticiones[0].list().length + peticiones[1].list().length);
        get("/t/salir", cookie);
        // Invalidating the session must remove its whole folder, leaving descargas empty.
        assertEquals(0, descargas.list().length);
    }

    @Test public void beansByScope() throws Exception {
        TestJetty.Response r = get("/t/beans", null);
        // First request: the request bean gets x and y, so 2; the new session bean and the
        // application bean have 1 each.
        assertEquals("2 1 1", r.text());
        String cookie = r.header("Set-Cookie").split(";")[0];
        // Same session: a new request bean again reaches 2, the session bean 2, the application
        // bean 2.
        assertEquals("2 2 2", get("/t/beans", cookie).text());
        // No cookie, so a new session bean at 1, while the application bean, kept across sessions,
        // reaches 3.
        assertEquals("2 1 3", get("/t/beans", null).text());
        r = TestJetty.call(base + "/t/beans?otra=1", null, null, null);
        assertEquals(500, r.status);
        assertTrue(r.text(), r.text().contains("El bean b no es de la clase java.util.Hashtable"));
    }

    @Test public void reports() throws Exception {
        String text = get("/t/informes?a=%3Cb%3E&a=2", "c=v").text();
        // No session is created and the c=v cookie is no session cookie, hence "no session" and
        // "none".
        assertTrue(text, text.startsWith("Request: GET " + base + "/t/informes?a=%3Cb%3E&a=2\nsession.getId(): no session\n"
            + "Client session id: none\n"));
        // Parameter values are decoded, so %3Cb%3E shows as <b>, and each repeated value gets its
        // own line.
        assertTrue(text, text.contains("Parameters:\n    a = <b>\n    a = 2\n\n"));
        assertTrue(text, text.contains("Headers:\n") && text.contains("    Cookie: c=v\n"));
        assertTrue(text, text.contains("Cookies:\n    c = v\n\njava.lang.IllegalStateException: fallo <1>\n\tat "));
        String html = get("/t/informes?a=%3Cb%3E&html=1", "c=v").text();
        // HTML mode escapes values, ends lines with <br> and indents with four nbsp entities.
        assertTrue(html, html.contains("Parameters:<br>&nbsp;&nbsp;&nbsp;&nbsp;a = &lt;b&gt;<br>"));
        assertTrue(html, html.contains("Cookies:<br>&nbsp;&nbsp;&nbsp;&nbsp;c = v<br><br>"));
    }

    @Test public void model2Forward() throws Exception {
        // Against /app/sub/fwd, ../destino resolves to /app/destino and destino to
        // /app/sub/destino; a path starting with / is used as given.
        assertEquals("destino /app/destino", get("/app/sub/fwd?url=../destino", null).text());
        assertEquals("destino /app/sub/destino", get("/app/sub/fwd?url=destino", null).text());
        assertEquals("destino /app/destino", get("/app/sub/fwd?url=/app/destino", null).text());
    }

    @Test public void pageRecovery() throws Exception {
        // split with limit -1 keeps trailing empty fields, so the sixth field, for the absent e,
        // is present and empty.
        String[] s = get("/t/recuperar?c=1&r=dos&v=a+b", null).text().split("\\|", -1);
        assertEquals("", s[0]);
        // pop returns the request path with its query; the order of the parameters is not checked.
        assertTrue(s[1], s[1].startsWith("/t/recuperar?") && s[1].contains("c=1") && s[1].contains("v=a+b"));
        assertEquals("1", s[2]);
        assertEquals("dos", s[3]);
        // The + in v=a+b is decoded to a space.
        assertEquals("a b", s[4]);
        assertEquals("", s[5]);

        // at most 2 pages are kept; getParameter reads the page on top
        get("/t/apilar?p=1", null);
        get("/t/apilar?p=2", null);
        get("/t/apilar?p=3", null);
        // Three pushes into capacity 2 drop p=1; the expected text follows the /desapilar trace.
        assertEquals("/t/apilar?p=3|2|/t/apilar?p=2||tdi.servlet.TdiMultiPageRecover Antes de hacer pop() hay que hacer push()",
            get("/t/desapilar", null).text());
    }

    @Test public void requestParameterSnapshots() throws Exception {
        // x repeats, so getParameter gives 1 and getParameters has 2 values; z was never set and
        // gives null.
        assertEquals("1 2 nuevo 5 null null true", get("/t/parametros?x=1&x=2&y=3", null).text());
    }

    @Test public void requestListKeepsAnIdAssociatedAgain() {
        TdiBeanListOfRequest lista = new TdiBeanListOfRequest(2);
        TdiRequestParameters nuevos = new TdiRequestParameters();
        lista.asociar(1, new TdiRequestParameters());
        // With capacity 2, id 1 is associated twice and then id 2; the test expects id 1 to still
        // map to nuevos, the later object.
        lista.asociar(1, nuevos);
        lista.asociar(2, new TdiRequestParameters());
        assertTrue(lista.parametrosAsociados(1) == nuevos);
    }
}
