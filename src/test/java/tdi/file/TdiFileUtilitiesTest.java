package tdi.file;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TdiFileUtilitiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void getFilesByWildcard() throws Exception {
        File dir = tmp.getRoot();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "b.txt").createNewFile();
        new File(dir, "c.log").createNewFile();
        String[] names = TdiFileUtilities.getFiles(dir.getPath(), "*.txt", false);
        Arrays.sort(names);
        assertArrayEquals(new String[] {"a.txt", "b.txt"}, names);
        String[] full = TdiFileUtilities.getFiles(dir.getPath(), "?.log", true);
        assertEquals(1, full.length);
        assertEquals(new File(dir, "c.log").getCanonicalPath(), new File(full[0]).getCanonicalPath());
    }
}
