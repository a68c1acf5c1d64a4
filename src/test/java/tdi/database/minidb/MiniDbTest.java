/*
 * Exercises the MiniDb table store end to end: a folder is scanned for *.minidb text files, each
 * parsed into a MiniDbTable, and the tests then search with wildcard patterns, read typed values,
 * insert, update, remove, save and reparse. The table text is a header (version, table name,
 * separator, a field list of name,type,uniqueness) followed by one row per line. A second test
 * feeds malformed variants of that text to the parser and expects each one to be rejected with a
 * line-tagged message. Tables are built both from a path and from a StringBuffer, and toString
 * output is expected to parse back into an equal table.
 */
package tdi.database.minidb;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * B7: MiniDb over a folder of *.minidb files, searches, typed getters, changes, save and reload.
 */
public class MiniDbTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Four rows after a header whose first line ends in CRLF and the rest in LF, so the parser is
     * expected to accept both endings. The fecha column mixes a date alone, a date with
     * colon-separated time, a date with compact time and a time alone, which are read back below.
     */
    static final String PRODUCTOS = "TDIMINIDB:1.0\r\nTABLE:productos\nSEPARATOR:|\n"
            + "FIELDS:nombre,string,unique|categoria,string,not unique|cantidad,int,not unique|"
            + "precio,float,not unique|comprar,boolean,not unique|letra,char,not unique|"
            + "fecha,datetime,not unique\n"
            + "queso|lacteos|3|6.45|false|q|20060110\n"
            + "leche|lacteos|12|0.78|TRUE|l|20060110T08:30:15\n"
            + "yogures|lacteos|8|0.30|false|y|20060111T083015\n"
            + "croquetas|congelados|1|2.34|false|c|12:05:09";

    /**
     * Writes the text into the temporary folder as ISO-8859-1 bytes and returns the file so it can
     * be reloaded after save.
     */
    File escribir(String name, String content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    @Test
    public void cargaBuscaModificaGuardaYRecarga() throws Exception {
        File f = escribir("productos.minidb", PRODUCTOS);
        // A second table with ; as separator plus a .txt file: only the two .minidb files count,
        // so getTables has length 2 and nota gives null.
        escribir("otra.minidb", "TDIMINIDB:1.0\nTABLE:otra\nSEPARATOR:;\nFIELDS:id,int,unique\n7");
        escribir("nota.txt", "no es una tabla");

        MiniDb db = new MiniDb(tmp.getRoot().getAbsolutePath());
        assertEquals(2, db.getTables().length);
        // Table names are looked up without regard to case, so OTRA and Productos both match.
        assertEquals(7, db.getTable("OTRA").getInt(0, "id"));
        assertNull(db.getTable("nota"));
        MiniDbTable t = db.getTable("Productos");

        assertEquals(4, t.getNumRows());
        assertEquals(7, t.getNumFields());
        // find takes * for any run and ? for one character and must match the whole value: y*
        // gives row 2 (yogures), ?ue* row 0 (queso), and lech finds nothing because it is only a
        // prefix of leche.
        assertArrayEquals(new int[] {2}, t.find("nombre", "y*"));
        assertArrayEquals(new int[] {0}, t.find("nombre", "?ue*"));
        assertArrayEquals(new int[] {1}, t.find("nombre", "l?c*e"));
        assertArrayEquals(new int[] {1}, t.find("nombre", "leche"));
        assertArrayEquals(new int[0], t.find("nombre", "lech"));
        // findAND keeps rows matching every pair, and l* matches only leche, which is lacteos, so
        // [1]; findOR joins the matches, l* or lacteos giving rows 0 to 2 and leaving croquetas
        // out.
        assertArrayEquals(new int[] {1}, t.findAND(new String[] {"nombre", "categoria"},
                new String[] {"l*", "lacteos"}));
        assertArrayEquals(new int[] {0, 1, 2}, t.findOR(new String[] {"nombre", "categoria"},
                new String[] {"l*", "lacteos"}));
        // With no conditions AND returns every row and OR returns none.
        assertArrayEquals(new int[] {0, 1, 2, 3}, t.findAND(new String[0], new String[0]));
        assertArrayEquals(new int[0], t.findOR(new String[0], new String[0]));
        // An unknown field name throws rather than returning no rows.
        try {
            t.find("peso", "*");
            fail();
        } catch (Exception e) {
        }

        assertEquals(12, t.getInt(1, "cantidad"));
        // Getters take either a field name or a zero-based column index; column 3 is precio.
        assertEquals(0.78, t.getFloat(1, 3), 1e-9);
        // TRUE in capitals still reads as true.
        assertTrue(t.getBoolean(1, "comprar"));
        assertFalse(t.getBoolean(0, "comprar"));
        assertEquals('q', t.getChar(0, "letra"));
        // 20060110T08:30:15 gives January 2006 at 08:30:15; row 2's compact 083015 still yields
        // day 11, and row 3's bare 12:05:09 keeps year 1970 with minute 5.
        Calendar c = t.getDateTime(1, "fecha");
        assertEquals(2006, c.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
        assertEquals(8, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, c.get(Calendar.SECOND));
        assertEquals(11, t.getDateTime(2, "fecha").get(Calendar.DATE));
        assertEquals(1970, t.getDateTime(3, "fecha").get(Calendar.YEAR));
        assertEquals(5, t.getDateTime(3, "fecha").get(Calendar.MINUTE));

        // unique values are compared as they are, never as patterns
        t.insert(new String[] {"jamón", "embutidos", "1", "3", "true", "j", "20051012"});
        t.insert(new String[] {"q*", "otros", "1", "1", "false", "x", "20051012"});
        t.insert(new String[] {"?????", "otros", "1", "1", "false", "x", "20051012"});
        // A literal repeat of queso is refused, and the message names the field and value as
        // nombre=queso.
        try {
            t.insert(new String[] {"queso", "otros", "1", "1", "false", "x", "20051012"});
            fail("duplicate unique value");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nombre=queso"));
        }
        // A row with fewer values than fields is refused; with the three accepted inserts the
        // table has 7 rows and jamón sits at index 4.
        try {
            t.insert(new String[] {"pan"});
            fail();
        } catch (Exception e) {
        }
        assertEquals(7, t.getNumRows());
        assertArrayEquals(new int[] {4}, t.find("nombre", "jamón"));

        // One update replaces the whole row, the next a single field by name, so row 0 ends with
        // categoria light.
        t.update(0, new String[] {"queso de burgos", "lacteos", "3", "6.20", "false", "q", "20051126"});
        t.update(0, "categoria", "light");
        // Removing row 1 shifts later rows down to indexes 0 to 5, so index 6 is out of range and
        // throws.
        t.remove(1);
        try {
            t.remove(6);
            fail();
        } catch (Exception e) {
        }
        // save writes back to the file the table came from; reloading gives the same toString, 6
        // rows, yogures now at index 1 and jamón at 3.
        t.save();

        MiniDbTable otra = new MiniDbTable(f.getAbsolutePath());
        assertEquals(t.toString(), otra.toString());
        assertEquals(6, otra.getNumRows());
        assertEquals("light", otra.getString(0, "categoria"));
        assertEquals("yogures", otra.getString(1, 0));
        assertArrayEquals(new int[] {3}, otra.find("nombre", "jamón"));
        // Parsing the toString text again rebuilds the table, and field lookup ignores case.
        assertEquals(0, new MiniDbTable(new StringBuffer(otra.toString())).getFieldIndex("NOMBRE"));
    }

    @Test
    public void erroresDeFormato() throws Exception {
        // Each sample breaks one rule: wrong version, no FIELDS line, x as an int, two characters
        // as a char, si as a boolean, a datetime with year only, a row with too few values and an
        // unknown type name.
        String[] malos = {
            "TDIMINIDB:1.1\nTABLE:t\nSEPARATOR:|\nFIELDS:a,int,unique",
            "TDIMINIDB:1.0\nTABLE:t\nSEPARATOR:|",
            "TDIMINIDB:1.0\nTABLE:t\nSEPARATOR:|\nFIELDS:a,int,unique\nx",
            "TDIMINIDB:1.0\nTABLE:t\nSEPARATOR:|\nFIELDS:a,int,unique|b,char,not unique\n1|ab",
            "TDIMINIDB:1.0\nTABLE:t\nSEPARATOR:|\nFIELDS:a,int,unique|b,boolean,not unique\n1|si",
            "TDIMINIDB:1.0\nTABLE:t\nSEPARATOR:|\nFIELDS:a,int,unique|b,datetime,not unique\n1|2006",
            "TDIMINIDB:1.0\nTABLE:t\nSEPARATOR:|\nFIELDS:a,int,unique|b,int,not unique\n1",
            "TDIMINIDB:1.0\nTABLE:t\nSEPARATOR:|\nFIELDS:a,entero,unique",
        };
        for (int i = 0; i < malos.length; i++) {
            try {
                new MiniDbTable(new StringBuffer(malos[i]));
                fail("accepted " + malos[i]);
            } catch (Exception e) {
                // Every rejection must carry the same parse message with its line reference.
                assertTrue(e.getMessage(), e.getMessage().contains(".parse() Error en la línea"));
            }
        }
        try {
            // A folder that does not exist makes the MiniDb constructor throw.
            new MiniDb(new File(tmp.getRoot(), "no").getAbsolutePath());
            fail();
        } catch (Exception e) {
        }
    }
}
