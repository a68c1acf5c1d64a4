/*
 * Posts one multipart body, holding a titulo field and two files, to a Jetty servlet three times
 * with a different op. The op selects save one file, save all, or delete. Each request gets its
 * own temp-op and perm-op folders under the temporary root. The response reports titulo, then the
 * sorted contents of both folders, so each call's file movement is checked as text.
 */
package tdi.net;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tdi.TestJetty;

/** W12: two files uploaded through Jetty; save one, save all, delete. */
public class TdiMultipartRequestTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void uploadSaveAndDelete() throws Exception {
        final File base = tmp.getRoot();
        Server server = TestJetty.start("/subir", new HttpServlet() {
            protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
                String op = req.getParameter("op");
                // A separate temp folder per op keeps one call's leftovers out of another call's
                // listing.
                File temp = new File(base, "temp-" + op);
                temp.mkdirs();
                TdiMultipartRequest m = new TdiMultipartRequest(req, temp.getPath(), 100000);
                String perm = new File(base, "perm-" + op).getPath();
                if (op.equals("uno")) m.save(perm, "f1");
                if (op.equals("todos")) m.save(perm);
                if (op.equals("borrar")) m.delete();
                // Format "titulo [temp files] [perm files]", with each list from list().
                resp.getWriter().print(m.getParameter("titulo") + " " + list(temp) + " " + list(new File(perm)));
            }
        });
        try {
            String url = TestJetty.base(server) + "/subir?op=";
            byte[] body = TestJetty.multipart(new String[] {"titulo", "dos"}, new String[] {"f1", "a.txt", "primero"},
                new String[] {"f2", "b.txt", "segundo"});
            // Saving only f1 moves a.txt to perm-uno and leaves b.txt in temp-uno, giving "dos
            // [b.txt] [a.txt]".
            assertEquals("dos [b.txt] [a.txt]", call(url + "uno", body));
            assertEquals("primero", new String(Files.readAllBytes(new File(base, "perm-uno/a.txt").toPath()), "UTF-8"));
            assertEquals("dos [] [a.txt, b.txt]", call(url + "todos", body));
            assertEquals("segundo", new String(Files.readAllBytes(new File(base, "perm-todos/b.txt").toPath()), "UTF-8"));
            // Delete empties the temp folder, and perm-borrar is never created, so both lists come
            // out [].
            assertEquals("dos [] []", call(url + "borrar", body));
        } finally {
            server.stop();
        }
    }

    /**
     * File.list returns null for a missing folder, shown here as []. Sorting gives a fixed order
     * to compare.
     */
    static String list(File dir) {
        String[] names = dir.list();
        if (names == null) return "[]";
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    static String call(String url, byte[] body) throws Exception {
        TestJetty.Response r = TestJetty.call(url, TestJetty.MULTIPART, body, null);
        // The body text is the failure message, so a server error is shown along with the wrong
        // status.
        assertEquals(r.text(), 200, r.status);
        return r.text();
    }
}
