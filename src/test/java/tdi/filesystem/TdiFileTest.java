/*
 * Runs one scripted series of file operations on two TdiFile backends, a disk one and a database
 * one, through a Maker that builds a TdiFile for a path. Almost every check builds a fresh object
 * with the Maker, so a passing assertion shows the backend stored the change and not just the
 * object that made it. The database tests first run the DDL script inside one transaction. Every
 * object the Maker builds then shares that transaction, which is rolled back or committed at the
 * end.
 */
package tdi.filesystem;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tdi.database.TdiDatabaseTransaction;
import tdi.database.TdiPoolDatabase;

/**
 * B10: the same sequence on TdiFSFile (temp folder) and on TdiDBFileOracle (table TdiFicheros
 * created from src/main/resources/TdiFicheros.sql on the Oracle stand-in).
 */
public class TdiFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Lets secuencia and propioArbol run on either backend; the tests pass TdiFSFile::new or a
     * lambda bound to the open transaction.
     */
    interface Maker {
        TdiFile f(String path);
    }

    /**
     * "hola jamón\n" is 11 characters but 12 bytes in UTF-8, since ó takes two, so the length
     * checks compare byte counts.
     */
    static final byte[] DATOS = "hola jamón\n".getBytes(StandardCharsets.UTF_8);

    /**
     * Reads the whole content into memory; try-with-resources closes the stream even when the
     * transfer fails.
     */
    static byte[] leer(TdiFile f) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = f.read()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    /** mkdirs, write, read, list, rename, move, copy, delete, checked on fresh objects too. */
    static void secuencia(Maker m, String base) throws IOException {
        // mkdirs must create the missing intermediate folder a as well as b, as the next two
        // assertions check.
        m.f(base + "/a/b").mkdirs();
        assertTrue(m.f(base + "/a").isDirectory());
        assertTrue(m.f(base + "/a/b").isDirectory());

        m.f(base + "/a/b/x.txt").write(new ByteArrayInputStream(DATOS));
        TdiFile x = m.f(base + "/a/b/x.txt");
        assertTrue(x.isFile());
        assertEquals(DATOS.length, x.length());
        assertArrayEquals(DATOS, leer(x));

        TdiFile[] hijos = m.f(base + "/a/b").listFiles();
        assertEquals(1, hijos.length);
        assertEquals("x.txt", hijos[0].getName());

        // rename an entry straight from listFiles
        hijos[0].rename("y.txt");
        // The object returned by listFiles must follow its own rename, while a fresh object for
        // the old path no longer exists.
        assertEquals("y.txt", hijos[0].getName());
        assertTrue(hijos[0].exists());
        assertFalse(m.f(base + "/a/b/x.txt").exists());
        assertArrayEquals(DATOS, leer(m.f(base + "/a/b/y.txt")));

        // move a file and then a folder with its subtree
        TdiFile c = m.f(base + "/c");
        c.mkdir();
        TdiFile y = m.f(base + "/a/b/y.txt");
        // setParent moves the entry under c and keeps its name; the old path must be gone
        // afterwards.
        y.setParent(c);
        assertEquals("y.txt", y.getName());
        assertTrue(y.exists());
        assertFalse(m.f(base + "/a/b/y.txt").exists());
        assertArrayEquals(DATOS, leer(m.f(base + "/c/y.txt")));

        m.f(base + "/a").setParent(c);
        assertTrue(m.f(base + "/c/a/b").isDirectory());
        assertFalse(m.f(base + "/a").exists());

        // Moving c under its own descendant c/a must throw IOException and leave the subtree as it
        // was, which the two assertions after the catch check.
        try {
            m.f(base + "/c").setParent(m.f(base + "/c/a"));
            fail("moved into its own subtree");
        } catch (IOException e) {
        }
        assertTrue(m.f(base + "/c/a/b").isDirectory());
        assertFalse(m.f(base + "/c/a/c").exists());

        // Copying a file into a folder leaves the source in place, so both paths must read the
        // same bytes.
        m.f(base + "/c/y.txt").copy(m.f(base + "/c/a/b"));
        assertArrayEquals(DATOS, leer(m.f(base + "/c/a/b/y.txt")));
        assertArrayEquals(DATOS, leer(m.f(base + "/c/y.txt")));
        // Copying folder c/a into base recreates base/a with its subtree; the path is free because
        // base/a was moved away earlier.
        m.f(base + "/c/a").copy(m.f(base));
        assertArrayEquals(DATOS, leer(m.f(base + "/a/b/y.txt")));

        // delete(true) removes c and everything under it, while the copy made into base/a must
        // survive.
        m.f(base + "/c").delete(true);
        assertFalse(m.f(base + "/c").exists());
        assertFalse(m.f(base + "/c/a/b/y.txt").exists());
        assertTrue(m.f(base + "/a/b/y.txt").exists());
    }

    /** A folder moved onto itself or copied into its own subtree is refused and stays as it was. */
    static void propioArbol(Maker m, String base) throws IOException {
        m.f(base + "/a/b").mkdirs();
        try {
            // Moving a folder onto itself is refused the same way as moving it into its own
            // subtree.
            m.f(base + "/a").setParent(m.f(base + "/a"));
            fail("moved onto itself");
        } catch (IOException e) {
        }
        try {
            m.f(base + "/a").copy(m.f(base + "/a/b"));
            fail("copied into its own subtree");
        } catch (IOException e) {
        }
        assertTrue(m.f(base + "/a").isDirectory());
        assertTrue(m.f(base + "/a/b").isDirectory());
        assertFalse(m.f(base + "/a/b/a").exists());
    }

    @Test
    public void dentroDeSuPropioArbol() throws Exception {
        // Runs the check on disk first, then on a database built from the DDL script.
        propioArbol(TdiFSFile::new, tmp.getRoot().getAbsolutePath());
        Properties p = new Properties();
        p.setProperty("database.driver", "oracle.jdbc.driver.OracleDriver");
        // System.nanoTime makes this URL differ from the one in enBaseDeDatos and from earlier
        // runs.
        p.setProperty("database.url", "jdbc:oracle:thin:@127.0.0.1:1521:TDIFILEARBOL" + System.nanoTime());
        p.setProperty("database.user", "tfo");
        p.setProperty("database.password", "tfo");
        TdiPoolDatabase db = new TdiPoolDatabase(p);
        try {
            TdiDatabaseTransaction t = db.begin();
            // Lines starting with "--" are stripped before splitting on ";", so a semicolon in a
            // comment line cannot cut a statement. Blank pieces, such as the one after the last
            // ";", are skipped.
            for (String sql : new String(TdiFileTest.class.getResourceAsStream("/TdiFicheros.sql").readAllBytes(),
                    StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";"))
                if (sql.trim().length() > 0)
                    t.update(sql.trim());
            propioArbol(path -> new TdiDBFileOracle(t, path), "/base");
            // Rolled back, so this test leaves no rows behind.
            t.rollback();
        } finally {
            db.close();
        }
    }

    @Test
    public void enDisco() throws Exception {
        String base = tmp.getRoot().getAbsolutePath();
        Maker m = TdiFSFile::new;
        secuencia(m, base);

        TdiFile y = m.f(base + "/a/b/y.txt");
        // The disk backend must report exactly three attributes and refuse any custom one with an
        // IOException.
        assertEquals(Boolean.TRUE, y.getAttribute(TdiFSFile.ATTR_CAN_READ));
        assertEquals(3, y.getAttributes().size());
        try {
            y.setAttribute("autor", "ana");
            fail();
        } catch (IOException e) {
        }
    }

    @Test
    public void enBaseDeDatos() throws Exception {
        Properties p = new Properties();
        p.setProperty("database.driver", "oracle.jdbc.driver.OracleDriver");
        p.setProperty("database.url", "jdbc:oracle:thin:@127.0.0.1:1521:TDIFILETEST" + System.nanoTime());
        p.setProperty("database.user", "tfo");
        p.setProperty("database.password", "tfo");
        // A pool of one connection; every object the Maker builds shares the single transaction t.
        p.setProperty("database.pool.maxconnections", "1");
        TdiPoolDatabase db = new TdiPoolDatabase(p);
        try {
            TdiDatabaseTransaction t = db.begin();
            String ddl = new String(TdiFileTest.class.getResourceAsStream("/TdiFicheros.sql").readAllBytes(),
                    StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            for (String sql : ddl.split(";"))
                if (sql.trim().length() > 0)
                    t.update(sql.trim());
            Maker m = path -> new TdiDBFileOracle(t, path);
            secuencia(m, "/base");
            // list returns absolute paths; after secuencia deleted c, only a is left under base.
            assertArrayEquals(new String[] {"/base/a"}, m.f("/base").list());

            // attributes survive a reload
            m.f("/base/a/b/y.txt").setAttribute("autor", "ana");
            TdiFile y = m.f("/base/a/b/y.txt");
            assertTrue(y.exists());
            assertEquals("ana", y.getAttribute("autor"));
            // a fresh object loads its row for the attributes and the date; the length is what
            // was written, from a stream that hands it over in two parts
            assertEquals("ana", m.f("/base/a/b/y.txt").getAttributes().get("autor"));
            // The stream hands over 2000 bytes and then 3000, so the write has to keep reading
            // past the first part for the stored length to be 5000.
            m.f("/base/a/b/z.txt").write(new SequenceInputStream(new ByteArrayInputStream(new byte[2000]),
                    new ByteArrayInputStream(new byte[3000])));
            assertEquals(5000, m.f("/base/a/b/z.txt").length());
            m.f("/base/a/b/z.txt").setLastModified(1577934245L);
            assertEquals(1577934245L, m.f("/base/a/b/z.txt").lastModified());
            // overwrite keeps the row and its attributes
            byte[] otro = {1, 2, 3};
            // y was loaded before setAttribute. Writing through it must update the existing row,
            // so the attribute is still found on the fresh object loaded next.
            y.write(new ByteArrayInputStream(otro));
            y = m.f("/base/a/b/y.txt");
            assertArrayEquals(otro, leer(y));
            assertEquals(3, y.length());
            assertEquals("ana", y.getAttributes().get("autor"));

            // a path without '/' has no parent
            TdiFile suelto = m.f("suelto");
            suelto.mkdir();
            suelto.rename("suelto2");
            // With no '/' the whole path is the name, so rename replaces the full absolute path.
            assertEquals("suelto2", suelto.getAbsolutePath());
            assertTrue(m.f("suelto2").isDirectory());
            assertFalse(m.f("suelto").exists());
            // Committed, unlike in dentroDeSuPropioArbol.
            t.commit();
        } finally {
            db.close();
        }
    }
}
