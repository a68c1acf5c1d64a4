/*
 * Exercises the general utilities one at a time: typed property files, four quicksort variants
 * over arrays and Vectors, two command-line parsers, and a generator that writes a class referring
 * to the public types of a source tree. It also covers the level-filtered info log, an XML message
 * catalogue, the Enum base class and TdiHashcode. The log test changes the shared level of
 * TdiLog.info and restores it in a finally block. The generator test compiles the generated source
 * with the system Java compiler and loads it through its own class loader.
 */
package tdi.gen;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TdiGenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates the parent folders first so nested paths, as in the generator test, can be written;
     * FileWriter uses the platform default charset.
     */
    private File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    // G1
    @Test
    public void typedPropertiesFromFile() throws Exception {
        // bad is not a number and empty has no value, so the fallbacks get exercised.
        File f = write(tmp.newFile("a.properties"), "n=42\nd=2.5\nb=TRUE\nbad=x\nempty=\n");
        TdiProperties p = new TdiProperties(f.getPath());
        assertEquals(Integer.valueOf(42), p.getInteger("n"));
        assertEquals(2.5, p.getDouble("d").doubleValue(), 0);
        assertTrue(p.getBoolean("b"));
        assertNull(p.getInteger("bad"));
        assertEquals(Integer.valueOf(7), p.getInteger("bad", 7));
        // An empty value counts as absent for exists, yet getString returns it as "" instead of
        // the default; only a missing key yields the default.
        assertFalse(p.exists("empty"));
        assertEquals("", p.getString("empty", "def"));
        assertEquals("def", p.getString("none", "def"));
        assertNotNull(p.getFileDate());
        assertEquals(Integer.valueOf(42), new TdiPropertiesB(f.getPath()).getInteger("n"));
        // A missing file must fail with a message that names the file.
        try {
            new TdiProperties(new File(tmp.getRoot(), "none.properties").getPath());
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("none.properties"));
        }
    }

    /**
     * Compares by length only, so strings of equal length count as equal.
     */
    static class LengthSorter extends TdiSorter {
        int compares;
        public int compare(Object l, Object r) {
            // stops a run-away sort instead of letting it take minutes
            if (++compares > 100000) throw new IllegalStateException("too many compares");
            return ((String) l).length() - ((String) r).length();
        }
    }

    /**
     * Runs all eight variants on fresh copies: methods 0 to 3 sort an Object array, 4 to 7 a
     * Vector of the same strings. Only lengths are compared with the expected order, since
     * equal-length items may end up in any order.
     */
    private void sortAll(String[] data) {
        String[] expected = data.clone();
        Arrays.sort(expected, (a, b) -> a.length() - b.length());
        for (int m = 0; m < 8; m++) {
            LengthSorter s = new LengthSorter();
            Object[] arr = data.clone();
            Vector v = new Vector(Arrays.asList(data));
            switch (m) {
                case 0: s.quicksort(arr); break;
                case 1: s.quicksort2(arr); break;
                case 2: s.quicksort3(arr); break;
                case 3: s.quicksort4(arr); break;
                case 4: s.quicksort(v); break;
                case 5: s.quicksort2(v); break;
                case 6: s.quicksort3(v); break;
                default: s.quicksort4(v);
            }
            Object[] got = m < 4 ? arr : v.toArray();
            for (int i = 0; i < got.length; i++)
                assertEquals("method " + m, expected[i].length(), ((String) got[i]).length());
        }
    }

    // G2
    @Test
    public void sortsWithCustomComparison() {
        sortAll(new String[] {"ccc", "a", "dddd", "bb", "", "eeeee"});
    }

    @Test
    public void sortsEmptyAndRepeatedValues() {
        sortAll(new String[0]);
        sortAll(new String[] {"x"});
        // 200 items with 5 distinct keys: quicksort2 must not re-split the same segments
        String[] many = new String[200];
        // i * 7 % 5 cycles through 0, 2, 4, 1, 3, so the lengths 5, 3, 1, 4, 2 repeat; for i = 1,
        // 7 % 5 = 2 gives "xxx". Each of the 5 lengths appears 40 times.
        for (int i = 0; i < many.length; i++) many[i] = "xxxxx".substring(i * 7 % 5);
        sortAll(many);
    }

    // G3
    @Test
    public void commandLineArguments() {
        // "skip" comes before any flag and is not recorded; -cp takes both values that follow it;
        // -flag is last and has no value.
        TdiArgumentParser p = new TdiArgumentParser(new String[] {"skip", "-xml", "f.xml", "-cp", "a.jar", "b.jar", "-n", "5", "-flag"});
        assertEquals("f.xml", p.get("xml"));
        assertEquals(Arrays.asList("a.jar", "b.jar"), Arrays.asList(p.getAll("cp")));
        // Each value is followed by a space, including the last.
        assertEquals("a.jar b.jar ", p.getAllAsString("cp"));
        assertEquals(Integer.valueOf(5), p.getAsInteger("n"));
        assertEquals(Integer.valueOf(9), p.getAsInteger("none", 9));
        assertTrue(p.exist("flag"));
        assertNull(p.get("flag"));
        assertFalse(p.exist("skip"));
        // The second constructor argument sets the flag prefix, here "/".
        assertEquals("v", new TdiArgumentParser(new String[] {"/o", "v"}, "/").get("o"));
        // ArgumentParser keeps the leading dash in its keys and gives "" for a flag without a
        // value; numberOfArguments counts all three array elements, the value included.
        ArgumentParser a = new ArgumentParser(new String[] {"-+test", "value", "-last"});
        assertEquals("value", a.value("-+test"));
        assertEquals("", a.value("-last"));
        assertTrue(a.exists("-last"));
        assertEquals(3, a.numberOfArguments());
    }

    // G4
    @Test
    public void generatorWritesCompilableLoader() throws Exception {
        File src = tmp.newFolder("src");
        write(new File(src, "app/model/Cliente.java"), "package app.model;\npublic class Cliente { }\n");
        write(new File(src, "app/model/Servicio.java"), "package app.model;\npublic interface Servicio { }\n");
        // Oculta is package-private and must not appear in the generated class.
        write(new File(src, "app/model/Oculta.java"), "package app.model;\nclass Oculta { }\n");
        new File(src, "app/init").mkdirs();
        // -d is the source root, -p the package and -c the class name, which together give the
        // path read next.
        AllClassesGenerator.main(new String[] {"-d", src.getPath(), "-p", "app.init", "-c", "Todas"});
        File gen = new File(src, "app/init/Todas.java");
        String text = new String(Files.readAllBytes(gen.toPath()));
        assertTrue(text.contains("app.model.Cliente.class"));
        assertTrue(text.contains("app.model.Servicio.class"));
        assertFalse(text.contains("Oculta"));
        File out = tmp.newFolder("out");
        // The generated source is compiled together with the three model sources it may refer to;
        // 0 means the compiler reported success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(),
                gen.getPath(), new File(src, "app/model/Cliente.java").getPath(),
                new File(src, "app/model/Servicio.java").getPath(), new File(src, "app/model/Oculta.java").getPath()));
        URLClassLoader loader = new URLClassLoader(new URL[] {out.toURI().toURL()});
        // Instantiating through the no-argument constructor shows the class links against the
        // compiled model classes.
        assertNotNull(loader.loadClass("app.init.Todas").getConstructor().newInstance());
        loader.close();
    }

    // G5
    @Test
    public void levelLogsAppendToFile() throws Exception {
        // nanoTime makes the mark unique, since the log file is appended to and may hold lines
        // from earlier runs.
        String mark = "G5-" + System.nanoTime();
        // With level 5, the message logged at 1 must be dropped and the one at 7 written.
        TdiLog.info.setLevel(5);
        try {
            TdiLog.info.log(mark + " descartado", 1);
            TdiLog.info.log(mark + " aceptado", 7);
        } finally {
            TdiLog.info.setLevel(0);
        }
        // tdiinfo.log is read from the working directory.
        String text = new String(Files.readAllBytes(new File("tdiinfo.log").toPath()));
        assertFalse(text.contains(mark + " descartado"));
        // Expects dd/dd/dddd,dd:dd:dd, four spaces, the message and a line end.
        assertTrue(mark, text.matches("(?s).*\\d\\d/\\d\\d/\\d{4},\\d\\d:\\d\\d:\\d\\d    " + mark + " aceptado\n.*"));
    }

    // G6
    @Test
    public void messageCatalogueFromResource() throws Exception {
        // The path starting with "/" is read as a classpath resource; es and en are found, and es
        // is current.
        MessageTranslator mt = new MessageTranslator("/tdi/gen/ejemplo.msg");
        List<String> langs = Arrays.asList(mt.getLanguages());
        assertEquals(2, langs.size());
        assertTrue(langs.contains("es") && langs.contains("en"));
        assertEquals("es", mt.getCurrentLanguage());
        assertEquals("Adiós", mt.translate("adios"));
        assertEquals("Hello", mt.translate("hola", "en"));
        // an empty <en/> element leaves that translation missing, the rest loads
        assertEquals("Aceptar", mt.translate("aceptar", "es"));
        mt.setPrefix("<i>");
        mt.setSuffix("</i>");
        mt.setLanguage("en");
        // aceptar has no English text and nada no entry at all, so both return the id wrapped in
        // the prefix and suffix.
        assertEquals("<i>aceptar</i>", mt.translate("aceptar"));
        assertEquals("<i>nada</i>", mt.translate("nada"));
        try {
            // An unknown language throws and leaves the current one unchanged.
            mt.setLanguage("fr");
            fail();
        } catch (Exception e) {
            assertEquals("en", mt.getCurrentLanguage());
        }
    }

    @Test
    public void languageOnlyGivenEmptyIsSkipped() throws Exception {
        File f = write(tmp.newFile("m.xml"), "<m><message id=\"uno\"><es>Uno</es><fr/></message>"
                + "<message id=\"dos\"><es>Dos</es></message></m>");
        MessageTranslator mt = new MessageTranslator(f.getPath());
        // fr appears only as an empty element, so it is not listed as a language.
        assertEquals(Arrays.asList("es"), Arrays.asList(mt.getLanguages()));
        assertEquals("Uno", mt.translate("uno"));
        assertEquals("Dos", mt.translate("dos"));
    }

    static class Color extends Enum {
        static final Color ROJO = new Color("ROJO");
        static final Color VERDE = new Color("VERDE");
        private Color(String id) { super(id); }
    }

    // G17
    @Test
    public void enumChainAndHashcodes() {
        // Ordinals follow declaration order, and next and prev walk that chain.
        assertEquals(Color.ROJO.ord + 1, Color.VERDE.ord);
        assertSame(Color.VERDE, Color.ROJO.next());
        assertSame(Color.ROJO, Color.VERDE.prev());
        assertEquals("VERDE", Color.VERDE.toString());
        boolean found = false;
        // Enum.elements covers every Enum instance in the JVM, so the test searches for ROJO and
        // expects at least two.
        for (Enumeration e = Enum.elements(); e.hasMoreElements();) found |= e.nextElement() == Color.ROJO;
        assertTrue(found);
        assertTrue(Enum.size() >= 2);

        // concat multiplies the running hash by 23 and adds the value: 1 * 23 + 5 = 28.
        assertEquals(28, TdiHashcode.concat(1, 5));
        assertEquals(TdiHashcode.concat(TdiHashcode.concat(1, "a"), "b"), (1 * 23 + "a".hashCode()) * 23 + "b".hashCode());
        // Order matters: by the rule above, (1*23+2)*23+3 = 578 but (1*23+3)*23+2 = 600.
        assertNotEquals(TdiHashcode.concat(TdiHashcode.concat(1, 2), 3), TdiHashcode.concat(TdiHashcode.concat(1, 3), 2));
        // A boxed Boolean and the primitive true must hash the same.
        assertEquals(TdiHashcode.concat(0, Boolean.TRUE), TdiHashcode.concat(0, true));
    }
}
