/*
 * Tests Trazador's tracing. Each trace line starts with [F:instant][T:thread][G:group][N:level],
 * and a trace is written only when its level is at or above the configured nivel. Traces go to
 * .log files named by their start instant, which rotate after a number of lines and keep only the
 * newest files, or to the console when no usable directory is set. The tests also cover re-reading
 * the level by polling, querying traces by date range, text pattern, level, thread and count, and
 * zipping the files of a range.
 */
package tdi.trazas;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tdi.time.TdiQuickInstant;

/**
 * Trazador is a singleton read from /trazas.properties (a file first, then the classpath). Each
 * test builds its own Trazador from a properties file in a temporary folder, through the same
 * constructor, and puts back the singleton and System.out afterwards.
 */
public class TrazadorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The previous singleton and System.out, saved by guardar and put back by restaurar.
     */
    private Object instanciaPrevia;
    private PrintStream outPrevio;

    @Before
    public void guardar() throws Exception {
        instanciaPrevia = campoInstancia().get(null);
        outPrevio = System.out;
    }

    @After
    public void restaurar() throws Exception {
        campoInstancia().set(null, instanciaPrevia);
        System.setOut(outPrevio);
    }

    /**
     * Gives reflective access to the private static _instancia, so setting it makes
     * Trazador.instancia() return the test's object.
     */
    private static Field campoInstancia() throws Exception {
        Field f = Trazador.class.getDeclaredField("_instancia");
        f.setAccessible(true);
        return f;
    }

    private static void escribir(File f, String texto) throws Exception {
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(texto.getBytes("UTF-8"));
        fos.close();
    }

    /** The Trazador that instancia() would build from this properties file. */
    private static Trazador trazador(File props, String config) throws Exception {
        escribir(props, config);
        // The private constructor takes the path of the properties file.
        Constructor c = Trazador.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        Trazador t = (Trazador) c.newInstance(props.getPath());
        campoInstancia().set(null, t);
        return t;
    }

    private static String[] ficherosTrazas(File dir) {
        // Only names of the form date, T, time, optional underscore and six digits, .log count as
        // trace files; 20200101T000000_db.log and tdiconsole.log do not match.
        String[] nombres = dir.list((d, n) -> n.matches("\\d{8}T\\d{6}(_\\d{6})?\\.log"));
        Arrays.sort(nombres);
        return nombres;
    }

    private static String leer(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void trazasEnFicherosConRotacionYRetencion() throws Exception {
        File dir = tmp.newFolder("trazas");
        escribir(new File(dir, "20200101T000000_db.log"), "del pool");
        escribir(new File(dir, "tdiconsole.log"), "de la consola");
        // No tdi.trazas.activar key: tracing stays on.
        Trazador t = trazador(tmp.newFile(), "tdi.trazas.directorio=" + dir + "\n"
                + "tdi.trazas.reciclar=3\ntdi.trazas.max_ficheros=2\ntdi.trazas.nivel=2\n");
        assertTrue(t.activado());

        // Level 1 is below nivel 2, so this trace is dropped.
        Trazador.instancia().log(1, "descartada");
        for (int i = 1; i <= 7; i++) {
            Trazador.instancia().log(2, "linea " + i);
        }

        // 3 lines a file: the settings line + 1-2, then 3-5, then 6-7; only the last two files stay.
        String[] ficheros = ficherosTrazas(dir);
        assertEquals(2, ficheros.length);
        String previo = leer(new File(dir, ficheros[0]));
        String actual = leer(new File(dir, ficheros[1]));
        String cabecera = "[T:" + Thread.currentThread().getName() + "][G:"
                + Thread.currentThread().getThreadGroup().getName() + "][N:2]";
        assertTrue(previo, previo.matches("(\\[F:\\d{8}T\\d{6}\\]" + java.util.regex.Pattern.quote(cabecera)
                + "linea [345]\n){3}"));
        assertTrue(actual.contains(cabecera + "linea 6\n") && actual.endsWith(cabecera + "linea 7\n"));
        assertFalse(previo.contains("descartada") || actual.contains("descartada"));
        // Other .log files of the directory are not Trazador's to remove.
        assertTrue(new File(dir, "20200101T000000_db.log").exists());
        assertTrue(new File(dir, "tdiconsole.log").exists());

        // Once disabled, log writes nothing, even at level 5.
        t.desactivar();
        t.log(5, "inactiva");
        assertFalse(leer(new File(dir, ficherosTrazas(dir)[1])).contains("inactiva"));
    }

    @Test
    public void errorDeConfiguracionVaALaConsolaYSeInformaEnFichero() throws Exception {
        // A regular file used as a parent makes fichero/sub impossible to use as a directory.
        File fichero = tmp.newFile("fichero");
        ByteArrayOutputStream consola = new ByteArrayOutputStream();
        System.setOut(new PrintStream(consola, true));

        Trazador t = trazador(tmp.newFile(), "tdi.trazas.directorio=" + fichero + "/sub\n");
        t.log(0, "por consola");
        System.out.flush();

        // The directory falls back to "consola" and traces are written to System.out.
        assertEquals("consola", t.getDirectorio());
        assertTrue(consola.toString().contains("][N:0]por consola"));
        // The configuration error is reported in trazas_errores.txt in java.io.tmpdir; the report
        // is deleted so a later run cannot read a stale one.
        File errores = new File(System.getProperty("java.io.tmpdir"), "trazas_errores.txt");
        String informe = leer(errores);
        errores.delete();
        assertTrue(informe, informe.contains(fichero + "/sub/ no existe"));
    }

    @Test
    public void siNoSePuedeRotarSigueTrazandoPorConsola() throws Exception {
        File dir = tmp.newFolder("rotacion");
        ByteArrayOutputStream consola = new ByteArrayOutputStream();
        System.setOut(new PrintStream(consola, true));
        // With reciclar=1 a rotation comes after every line.
        Trazador t = trazador(tmp.newFile(), "tdi.trazas.directorio=" + dir + "\ntdi.trazas.reciclar=1\n");
        // the directory goes away: the file after the next line can't be created
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
        t.log(0, "en el fichero borrado");
        t.log(0, "tras la rotacion");
        System.out.flush();

        String texto = consola.toString();
        assertTrue(texto, texto.contains("ERROR: No se puede crear el fichero de trazas"));
        // The error is printed to the console, and later traces still appear there.
        assertTrue(texto, texto.contains("][N:0]tras la rotacion"));
    }

    @Test
    public void sondeoReleeElNivel() throws Exception {
        // The polling thread never ends, so its file must outlive the test.
        File props = File.createTempFile("trazas", ".properties");
        props.deleteOnExit();
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
        // An empty directorio means the console; nivel 0 lets level 0 through.
        Trazador t = trazador(props, "tdi.trazas.directorio=\ntdi.trazas.nivel=0\ntdi.trazas.sondeo_properties=1\n");
        assertEquals("consola", t.getDirectorio());
        assertTrue(t.isLoggable(0));

        escribir(props, "tdi.trazas.nivel=7\ntdi.trazas.sondeo_properties=1\n");
        // Waits up to 50 × 100 ms = 5 s for the poller to pick up nivel 7.
        for (int i = 0; i < 50 && t.getNivel() != 7; i++) {
            Thread.sleep(100);
        }
        assertEquals(7, t.getNivel());
        assertFalse(t.isLoggable(6));
        assertTrue(t.isLoggable(7));
    }

    /**
     * Texts of the traces, in the order returned.
     */
    private static List textos(Traza[] trazas) {
        List l = new ArrayList();
        for (int i = 0; i < trazas.length; i++) {
            l.add(trazas[i].getTexto());
        }
        return l;
    }

    @Test
    public void consultaDeTrazasYExportacion() throws Exception {
        File dir = tmp.newFolder("consulta");
        // With nivelpila=9, a level 9 trace gets the call stack written after its text.
        Trazador t = trazador(tmp.newFile(), "tdi.trazas.directorio=" + dir + "\ntdi.trazas.nivelpila=9\n");
        String ahora = new TdiQuickInstant().toISO8601();
        // Lines of other files in the directory are not traces.
        escribir(new File(dir, "notas.txt"), "[F:" + ahora + "][T:x][G:y][N:5]ajena\n");
        // A _db.log name does not match the trace file pattern, so this line must not be returned.
        escribir(new File(dir, ahora + "_db.log"), "[F:" + ahora + "][T:x][G:y][N:5]del pool\n");

        t.log(3, "alfa uno");
        t.log(4, "beta dos");
        t.log(9, "gamma con pila");
        Thread otro = new Thread(() -> t.log(3, "delta"), "hilo-consulta");
        otro.start();
        otro.join();

        // A range of one hour either side of now, built from seconds since the epoch.
        TdiQuickInstant desde = new TdiQuickInstant(System.currentTimeMillis() / 1000 - 3600);
        TdiQuickInstant hasta = new TdiQuickInstant(System.currentTimeMillis() / 1000 + 3600);
        String[] ficheros = t.getFicherosTrazasEntreFechas(desde, hasta);
        assertTrue(ficheros.length > 0);
        for (int i = 0; i < ficheros.length; i++) {
            assertTrue(ficheros[i], ficheros[i].matches("\\d{8}T\\d{6}(_\\d{6})?\\.log"));
        }

        // No patterns, level 0, no thread name and -1 as the count leave the traces unfiltered.
        Traza[] todas = t.getTrazasEntreFechas(desde, hasta, null, false, 0, null, -1);
        List textos = textos(todas);
        assertTrue(textos.containsAll(Arrays.asList("alfa uno", "beta dos", "delta")));
        assertFalse(textos.contains("ajena") || textos.contains("del pool"));
        // The stack written after the text stays in the same trace, on its own lines.
        String conPila = (String) textos.get(textos.indexOf("beta dos") + 1);
        assertTrue(conPila, conPila.startsWith("gamma con pila\ntdi.trazas.PilaDeLlamadas: TRAZA DE LA PILA"));
        assertEquals(9, todas[textos.indexOf("beta dos") + 1].getNivel());

        // Patterns use * as a wildcard; with false a trace matching either pattern is kept.
        assertEquals(Arrays.asList("alfa uno", "beta dos"), textos(t.getTrazasEntreFechas(desde, hasta,
                new String[] {"alfa*", "*dos"}, false, 0, null, -1)));
        // With true every pattern must match: only beta dos both contains an a and ends with dos.
        assertEquals(Arrays.asList("beta dos"), textos(t.getTrazasEntreFechas(desde, hasta,
                new String[] {"*a*", "*dos"}, true, 0, null, -1)));
        assertEquals(Arrays.asList("delta"), textos(t.getTrazasEntreFechas(desde, hasta,
                null, false, 0, "hilo-consulta", -1)));
        // A minimum level of 4 keeps beta (4) and gamma (9) and drops the level 3 traces.
        List altas = textos(t.getTrazasEntreFechas(desde, hasta, null, false, 4, null, -1));
        assertTrue(altas.contains("beta dos") && !altas.contains("alfa uno") && !altas.contains("delta"));
        // The last argument caps the number of traces returned, here to 1.
        assertEquals(1, t.getTrazasEntreFechas(desde, hasta, null, false, 0, null, 1).length);

        File zip = t.getFicherosTrazasComprimidos(desde, hasta);
        zip.deleteOnExit();
        // The zip is created in java.io.tmpdir and must contain every file listed for the range.
        assertEquals(new File(System.getProperty("java.io.tmpdir")), zip.getParentFile());
        List entradas = new ArrayList();
        ZipFile zf = new ZipFile(zip);
        for (Enumeration e = zf.entries(); e.hasMoreElements();) {
            entradas.add(((java.util.zip.ZipEntry) e.nextElement()).getName());
        }
        zf.close();
        zip.delete();
        assertTrue(entradas.toString(), entradas.containsAll(Arrays.asList(ficheros)));
    }

    @Test
    public void ficherosYTrazasDelRangoDeFechas() throws Exception {
        File dir = tmp.newFolder("rango");
        // Each file covers from the instant in its name until the next file starts.
        escribir(new File(dir, "20200101T100000.log"), "[F:20200101T100500][T:a][G:g][N:1]diez\n");
        escribir(new File(dir, "20200101T110000.log"),
                "[F:20200101T111000][T:a][G:g][N:1]once y diez\n[F:20200101T114000][T:a][G:g][N:1]once y cuarenta\n");
        escribir(new File(dir, "20200101T120000.log"),
                "[F:20200101T121000][T:a][G:g][N:1]doce y diez\n[F:20200101T124000][T:a][G:g][N:1]doce y cuarenta\n");
        Trazador t = trazador(tmp.newFile(), "tdi.trazas.directorio=" + dir + "\n");

        TdiQuickInstant desde = new TdiQuickInstant(2020, 1, 1, 11, 30, 0);
        TdiQuickInstant hasta = new TdiQuickInstant(2020, 1, 1, 12, 30, 0);
        // 10:00 ends when 11:00 starts, before desde; today's file starts after hasta.
        assertEquals(Arrays.asList("20200101T110000.log", "20200101T120000.log"),
                Arrays.asList(t.getFicherosTrazasEntreFechas(desde, hasta)));
        // Only traces whose own instant lies within 11:30–12:30 are returned: 11:40 and 12:10.
        assertEquals(Arrays.asList("once y cuarenta", "doce y diez"),
                textos(t.getTrazasEntreFechas(desde, hasta, null, false, 0, null, -1)));
        // A null start yields no files, and a range without files yields a null zip.
        assertEquals(0, t.getFicherosTrazasEntreFechas(null, hasta).length);
        assertNull(t.getFicherosTrazasComprimidos(new TdiQuickInstant(2019, 1, 1, 0, 0, 0),
                new TdiQuickInstant(2019, 1, 2, 0, 0, 0)));
    }
}
