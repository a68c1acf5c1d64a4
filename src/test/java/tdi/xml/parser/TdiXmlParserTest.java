/*
 * Checks a tree parser over a Latin-1 document built from either a stream or a file path, its path
 * queries (absolute, with a wildcard, and relative to a node), and its interactive main. The main
 * test swaps System.in, out and err and restores them in finally, so a failure cannot leave later
 * tests with the fake streams.
 */
package tdi.xml.parser;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TdiXmlParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String XML = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
        + "<documento titulo=\"Año\"><autor><nombre>Miguel</nombre></autor>"
        + "<autor><nombre>Luca</nombre></autor>"
        + "<origen><poblacion>Alcalá de Henares</poblacion></origen>En un lugar</documento>";

    @Test
    public void treeSearchedByPath() throws Exception {
        byte[] latin1 = XML.getBytes("ISO-8859-1");
        File f = tmp.newFile("doc.xml");
        Files.write(f.toPath(), latin1);
        // Both constructors must yield the same tree, with the accented characters decoded from
        // Latin-1.
        TdiXmlParser[] parsers = {new TdiXmlParser(new ByteArrayInputStream(latin1)), new TdiXmlParser(f.getPath())};
        for (int i = 0; i < parsers.length; i++) {
            TdiXmlNode root = parsers[i].getTree();
            assertEquals("documento", root.getTag());
            assertEquals("Año", root.getAttributeByName("titulo"));
            // The root's contents are only its own text, not the names inside its descendants.
            assertEquals("En un lugar", root.getContents());
            assertEquals("Alcalá de Henares", parsers[i].getNodesByPath("documento/origen/poblacion")[0].getContents());
        }
        TdiXmlParser parser = parsers[0];
        // The leading "*" lets the query reach both nombre elements two levels below the root,
        // returned in document order.
        TdiXmlNode[] nombres = parser.getNodesByPath("*/nombre");
        assertEquals(2, nombres.length);
        assertEquals("Miguel", nombres[0].getContents());
        assertEquals("documento/autor/nombre", nombres[1].getPath());
        TdiXmlNode[] autores = parser.getTree().getChildsByName("autor");
        assertEquals(2, autores.length);
        // Searching from the second autor node finds only its own nombre.
        TdiXmlNode[] relative = parser.getNodesByPath(autores[1], "nombre");
        assertEquals(1, relative.length);
        assertEquals("Luca", relative[0].getContents());
        // A trailing "*" in the name matches by prefix.
        assertEquals("origen", parser.getTree().getFirstChildByName("orig*").getTag());
        // A path with no match yields an empty array, not null.
        assertEquals(0, parser.getNodesByPath("documento/nada").length);
    }

    @Test
    public void mainSearchesTheDocumentItBuilds() throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        try {
            // Two lines on standard input feed main, and its output must list both nombre nodes,
            // each followed by its contents in brackets.
            System.setIn(new ByteArrayInputStream("documento\nautor/nombre\n".getBytes("UTF-8")));
            System.setOut(new PrintStream(seen, true, "UTF-8"));
            // Error output is swallowed so the run stays quiet.
            System.setErr(new PrintStream(new ByteArrayOutputStream()));
            TdiXmlParser.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        String text = seen.toString("UTF-8");
        assertTrue(text, text.contains("NODOS ENCONTRADOS: 2"));
        assertTrue(text, text.contains("documento/autor/nombre [Miguel]"));
        assertTrue(text, text.contains("documento/autor/nombre [Luca]"));
    }
}
