/*
 * Checks that TdiConsole.init sends System.out and System.err into a TdiConsole window and a log
 * file in the order they were written. The cases are a 300-line burst, the error stream, a writer
 * thread that has ended and a pause. end must hide the window and give back the original streams,
 * including output still pending at that moment. Each test puts System.out and System.err back in
 * finally, so a failure does not leave later tests writing into the console.
 */
package tdi.trazas;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs a display (the test command starts Xvfb when DISPLAY is not set). */
public class TdiConsoleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String leer(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * Polls the file up to 100 × 100 ms = 10 s for the text, then lets the event queue drain.
     */
    private static void esperar(File f, String texto) throws Exception {
        for (int i = 0; i < 100 && !leer(f).contains(texto); i++) {
            Thread.sleep(100);
        }
        // The window and the file are written together on the event thread.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void muestraYGuardaLaSalidaEnOrden() throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        File log = new File(tmp.getRoot(), "consola.log");
        StringBuilder esperado = new StringBuilder();
        TdiConsole consola = null;
        try {
            TdiConsole.init(log.getPath());
            // A burst: many chunks wait in the pipe before the event thread shows the first.
            for (int i = 0; i < 300; i++) {
                System.out.println("linea " + i);
                esperado.append("linea ").append(i).append('\n');
            }
            esperar(log, "linea 299");
            System.err.println("por System.err");
            esperar(log, "por System.err");
            // the reader goes on after the thread that wrote last has ended
            Thread hilo = new Thread(() -> System.out.println("desde un hilo"));
            hilo.start();
            hilo.join();
            // A 3.5 s pause after the writing thread ended; output written afterwards must still
            // reach the console.
            Thread.sleep(3500);
            System.out.println("y despues");
            esperar(log, "y despues");
            // The window is found among all frames as the showing TdiConsole, because init returns
            // nothing.
            for (Frame f : Frame.getFrames()) {
                if (f instanceof TdiConsole && f.isShowing()) {
                    consola = (TdiConsole) f;
                }
            }
            assertNotNull(consola);
            TdiConsole.end();
            assertFalse(consola.isShowing());
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // The window text must start with exactly the 300 lines, so no chunk may be lost or
        // reordered.
        String ventana = consola.textArea.getText();
        assertTrue(ventana, ventana.startsWith(esperado.toString()));
        assertTrue(ventana, ventana.endsWith("por System.err\ndesde un hilo\ny despues\n"));
        // The file gets each chunk as read, each followed by a line break.
        String fichero = leer(log);
        assertTrue(fichero.startsWith("TDI Web Start "));
        // Line breaks are dropped before comparing, because the file adds one after each chunk.
        assertTrue(fichero.replace("\n", "").contains(esperado.toString().replace("\n", "")));
        assertTrue(fichero.contains("por System.err"));
    }

    @Test
    public void endDevuelveLaSalidaYGuardaLoQueQuedaba() throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        File log = new File(tmp.getRoot(), "final.log");
        try {
            TdiConsole.init(log.getPath());
            for (int i = 0; i < 300; i++) {
                System.out.println("ultima " + i);
            }
            // end is called right after the burst, without waiting, so lines still in transit must
            // still reach the file.
            TdiConsole.end();
            // end must restore the very PrintStream objects that init replaced.
            assertSame(out, System.out);
            assertSame(err, System.err);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        esperar(log, "ultima 299");
        assertTrue(leer(log).contains("ultima 299"));
    }
}
