/*
 * Tests the static helpers of TdiFileUtilities inside a temporary folder: wildcard file listing,
 * the modification date of a file or class-path resource, string work on paths and names, zip
 * compression and extraction, reading whole files and streams, and recursive deletion. The path
 * helpers are checked on strings alone and accept both / and \ as separators. The zip test also
 * checks that extraction refuses an entry leading outside the target folder and removes what it
 * had already written.
 */
package tdi.file;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tdi.time.TdiQuickInstant;

public class TdiFileUtilitiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void getFilesByWildcard() throws Exception {
        File dir = tmp.getRoot();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "b.txt").createNewFile();
        new File(dir, "c.log").createNewFile();
        // The last argument picks bare names or full paths; the listing order is not fixed, so
        // names are sorted and full paths compared in canonical form.
        String[] names = TdiFileUtilities.getFiles(dir.getPath(), "*.txt", false);
        Arrays.sort(names);
        assertArrayEquals(new String[] {"a.txt", "b.txt"}, names);
        String[] full = TdiFileUtilities.getFiles(dir.getPath(), "?.log", true);
        assertEquals(1, full.length);
        assertEquals(new File(dir, "c.log").getCanonicalPath(), new File(full[0]).getCanonicalPath());
    }

    @Test
    public void fileOrResourceDate() throws Exception {
        File f = tmp.newFile("fecha.txt");
        // GregorianCalendar months start at 0, so 4 is May, which getMonth is expected to return
        // as 5.
        f.setLastModified(new GregorianCalendar(2004, 4, 6, 7, 8, 9).getTimeInMillis());
        TdiQuickInstant date = TdiFileUtilities.getFileOrResourceDate(f.getPath());
        assertEquals(2004, date.getYear());
        assertEquals(5, date.getMonth());
        assertEquals(6, date.getDay());
        assertEquals(7, date.getHour());
        // not a file here: a resource beside tdi.file.TdiFileUtilities
        int year = new GregorianCalendar().get(GregorianCalendar.YEAR);
        // A name that is not a file is looked up as a resource beside the class; only a plausible
        // year is required, and a name found neither way gives null.
        int resourceYear = TdiFileUtilities.getFileOrResourceDate("TdiFileUtilities.class").getYear();
        assertTrue(resourceYear > 1990 && resourceYear <= year);
        assertNull(TdiFileUtilities.getFileOrResourceDate("no/existe.txt"));
    }

    @Test
    public void pathsAndNames() throws Exception {
        // Backslashes become slashes and repeated separators collapse to one.
        assertEquals("c:/a/b/c/d", TdiFileUtilities.normalizePath("c:\\a\\\\b///c//d"));
        // makeRelative climbs from the base to the common ancestor and then goes down: /a/c/d and
        // /a/c/e/f share /a/c, giving ../e/f; proyecto and proyecto2 are different folders, not a
        // prefix match.
        assertEquals("../e/f", TdiFileUtilities.makeRelative("/a/c/d", "/a/c/e/f"));
        assertEquals("../../b", TdiFileUtilities.makeRelative("/a/c", "/b"));
        assertEquals("../../proyecto2/lib", TdiFileUtilities.makeRelative("/srv/proyecto/web", "/srv/proyecto2/lib"));
        // Doubled slashes are ignored, equal paths give ., a trailing slash on the base is
        // accepted, and a relative target comes back unchanged with ./ in front.
        assertEquals("d", TdiFileUtilities.makeRelative("/a//c", "/a/c///d"));
        assertEquals(".", TdiFileUtilities.makeRelative("/a/c", "/a/c"));
        assertEquals("src/Main.java", TdiFileUtilities.makeRelative("/home/ana/proyecto/", "/home/ana/proyecto/src/Main.java"));
        assertEquals("./x/y", TdiFileUtilities.makeRelative("/a", "x/y"));
        // A relative base is refused with an exception whose message says it must be absolute.
        try {
            TdiFileUtilities.makeRelative("a", "/b");
            fail("relative base accepted");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("debe ser absoluto"));
        }
        assertEquals("fichero.fpr", TdiFileUtilities.getFilename("c:/pepe/juan\\fichero.fpr"));
        // With false the name drops everything from its first dot; getExtension takes what follows
        // the last dot of the file name only, so a dot in a folder name gives an empty result.
        assertEquals("x", TdiFileUtilities.getFilename("d/x.tar.gz", false));
        assertEquals("gz", TdiFileUtilities.getExtension("d/x.tar.gz"));
        assertEquals("", TdiFileUtilities.getExtension("dir.v2/file"));
        assertEquals("d/fichero.dd", TdiFileUtilities.renameExtension("d/fichero.fpr", "dd"));
        assertEquals("c:/pepe", TdiFileUtilities.getDirectory("c:/pepe/fichero.fpr"));
        assertEquals("dir/", TdiFileUtilities.directoryFormat("dir"));
        assertFalse(TdiFileUtilities.isValidName("a:b"));
        assertTrue(TdiFileUtilities.isValidName("nombre.txt"));
    }

    @Test
    public void zipAndUnzip() throws Exception {
        File a = tmp.newFile("a.txt");
        File sub = tmp.newFolder("sub");
        File b = new File(sub, "b.txt");
        Files.write(a.toPath(), "uno".getBytes("UTF-8"));
        Files.write(b.toPath(), "dos".getBytes("UTF-8"));
        String zip = new File(tmp.getRoot(), "f.zip").getPath();
        // Files from two folders go into one zip; with false only file names are kept, so b.txt is
        // extracted straight into out.
        TdiFileUtilities.compress(new String[] {a.getPath(), b.getPath()}, zip, false);
        File out = tmp.newFolder("out");
        TdiFileUtilities.extract(zip, out.getPath(), false);
        assertArrayEquals("dos".getBytes("UTF-8"), TdiFileUtilities.loadFile(new File(out, "b.txt").getPath()));
        assertEquals(3, TdiFileUtilities.getSize(new File(out, "a.txt").getPath()));
        // an entry's stream gives less than its length through available()
        ZipInputStream entries = new ZipInputStream(new FileInputStream(zip));
        entries.getNextEntry();
        assertEquals("uno", new String(TdiFileUtilities.getBytes(entries), "UTF-8"));
        entries.close();

        // with folder names; an entry that climbs out of the target stops it and undoes the rest
        File evil = new File(tmp.getRoot(), "evil.zip");
        // The second entry's name starts with ../, so writing it would land in the root of tmp
        // beside out2.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(evil));
        zos.putNextEntry(new ZipEntry("dir/x.txt"));
        zos.write(1);
        zos.putNextEntry(new ZipEntry("../fuera.txt"));
        zos.write(2);
        zos.close();
        File out2 = tmp.newFolder("out2");
        // With true folder names are kept; the extract throws, nothing is written outside, and
        // dir/x.txt from the first entry is removed, leaving out2 empty.
        try {
            TdiFileUtilities.extract(evil.getPath(), out2.getPath(), true);
            fail("entry outside the target accepted");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("fuera del directorio"));
        }
        assertFalse(new File(tmp.getRoot(), "fuera.txt").exists());
        assertEquals(0, out2.list().length);

        // deleteRecursivo takes a path string and removes the folder together with its contents.
        TdiFileUtilities.deleteRecursivo(tmp.getRoot().getPath() + "/sub");
        assertFalse(sub.exists());
    }
}
