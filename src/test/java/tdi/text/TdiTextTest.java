/*
 * Checks the text helpers by their exact results: wildcard matching, replacing and searching, XML
 * and HTML escaping, and ${ } parameter filling. It also covers message translation by key and
 * language, fixed-width alignment and rounding, Soundex keys with ranked full-name search, and CSV
 * output built field by field and record by record. Each test calls static helpers or a fresh
 * instance, and no state is shared between tests.
 */
package tdi.text;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.junit.Test;

public class TdiTextTest {

    // G7
    @Test
    public void wildcardMatchAndReplace() {
        // "*" matches any run of characters, and a true third argument ignores case.
        assertTrue(StringUtil.match("a*c", "abbc"));
        assertTrue(StringUtil.match("*.JAVA", "Prueba.java", true));
        // "?" takes exactly one character, so "a?c" fails on "abbc".
        assertFalse(StringUtil.match("a?c", "abbc"));
        assertTrue(StringUtil.match("a*b*c", "axxbyyc"));
        // The pattern must match the whole text, so "a*b" fails on text that ends in "c".
        assertFalse(StringUtil.match("a*b", "axxbyyc"));
        // Matches are replaced left to right without overlap, so "aaa" holds one "aa" and a
        // leftover "a". Replaced text is not scanned again, so the "a" to "ab" case ends.
        assertEquals("ba", StringUtil.replace("aaa", "aa", "b"));
        assertEquals("abab", StringUtil.replace("aa", "a", "ab"));
    }

    @Test
    public void searchStringsGivesPositionsPerWord() {
        // Returns one array of start positions per word, in the order given. A word that never
        // occurs, and the empty word, give an empty array.
        int[][] r = StringUtil.searchStrings("la casa y la cosa", new String[] {"la", "sa", "aa", "osa", ""});
        assertArrayEquals(new int[] {0, 10}, r[0]);
        assertArrayEquals(new int[] {5, 15}, r[1]);
        assertArrayEquals(new int[0], r[2]);
        assertArrayEquals(new int[] {14}, r[3]);
        assertArrayEquals(new int[0], r[4]);
        // Overlapping occurrences count, so "aa" is found at 0 and 1 in "aaa".
        assertArrayEquals(new int[] {0, 1}, StringUtil.searchStrings("aaa", new String[] {"aa"})[0]);
    }

    @Test
    public void escapingAndParameters() {
        // All five XML special characters are escaped.
        assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;&apos;", StringUtil.escapeXML("<a href=\"x\">&'", false));
        // In CDATA mode a "]]>" inside the text is split across two sections, because it would
        // otherwise end the first one.
        assertEquals("<![CDATA[a]]]]><![CDATA[>b]]>", StringUtil.escapeXML("a]]>b", true));
        // Entities are decoded once, so "&amp;lt;" becomes "&lt;" and not "<".
        assertEquals("<a>&lt;é", StringUtil.desescaparCaracteres("&lt;a&gt;&amp;lt;&eacute;"));
        // Both CRLF and LF turn into <br>, and a trailing line break is dropped.
        assertEquals("a<br>b", StringUtil.replaceLineFeedWithBR("a\r\nb\n"));
        assertEquals("hello world", StringUtil.substringSpaces("hello world foo", 3, 13));
        // The result is cut to 10 characters, the last three being "...".
        assertEquals("abcdefg...", StringUtil.substring("abcdefghijkl", 10));
        assertEquals("a&#45;b", StringUtil.toHTML("a-b"));
        Hashtable p = new Hashtable();
        p.put("x", "1");
        // A parameter missing from the table is filled with "--no definido--", while an unclosed
        // "${" makes the whole result "Error".
        assertEquals("a=1; b=--no definido--", StringUtil.replaceParameters("a=${x}; b=${y}", p, "${", "}"));
        assertEquals("Error", StringUtil.replaceParameters("a=${x", p, "${", "}"));
    }

    // G8
    @Test
    public void translatesWithParameters() throws Exception {
        // Each line has the form key.language=text with $(name) placeholders, and the stream is
        // read as ISO-8859-1.
        String msgs = "m1.es=El usuario $(user) no puede $(action)\nm1.en=User $(user) cannot $(action)\n";
        TdiTranslator t = new TdiTranslator(new ByteArrayInputStream(msgs.getBytes("ISO-8859-1")));
        Hashtable p = new Hashtable();
        p.put("user", "pepe");
        p.put("action", "borrar");
        assertEquals("User pepe cannot borrar", t.translate("m1", "en", p));
        // Without parameters each placeholder gets "--no definido--", and an unknown key gives a
        // bracketed notice.
        assertEquals("El usuario --no definido-- no puede --no definido--", t.translate("m1", "es"));
        assertEquals("[Mensaje m2 no traducido al idioma es]", t.translate("m2", "es", p));
    }

    // G9
    @Test
    public void fixedWidthText() {
        // Text is padded with the fill character up to the width. Longer text is cut to its first
        // characters even when aligning right, and null gives fill only.
        assertEquals("abc..", TextFormatter.AlignTextLeft("abc", 5, '.'));
        assertEquals("..abc", TextFormatter.AlignTextRight("abc", 5, '.'));
        assertEquals("abc", TextFormatter.AlignTextRight("abcdef", 3, '.'));
        assertEquals("   ", TextFormatter.AlignTextLeft(null, 3, ' '));
        // Zero padding goes in front of the sign, giving 00-42.
        assertEquals("00-42", TextFormatter.AlignNumberRight(-42, 5, '0'));
        // A number wider than the width gives "ERROR" instead of a cut value.
        assertEquals("ERROR", TextFormatter.AlignNumberRight(12345L, 4, ' '));
        // Values are rounded to the given number of decimals: 401.236... becomes 401.24, and 401.7
        // becomes 402.
        assertEquals("401.24", TextFormatter.format(401.2363223445, 2));
        assertEquals("402", TextFormatter.format(401.7, 0));
    }

    // G10
    @Test
    public void fullNameSearchBestFirst() {
        TdiSoundex s = new TdiSoundex();
        // Only names close to the query come back, best first. Juan Garzia, with soundexCount 2
        // and evaluation 3.25, ranks above Juan García López, and the other two names are left
        // out.
        TdiSoundex.NameMatching[] r = s.findFullNames(new String[] {"Juan García López", "Pedro Martínez", "Juan Garzia", "Ana"},
                "juan garcia", null, 5);
        assertEquals(2, r.length);
        assertEquals(2, r[0].index);
        assertEquals("Juan Garzia", r[0].target);
        assertEquals(2, r[0].soundexCount);
        assertEquals(3.25, r[0].evaluation, 1e-9);
        assertEquals(0, r[1].index);
        // The last argument caps the number of results, so only one of the two matches comes back.
        assertEquals(1, s.findFullNames(new String[] {"Juan García López", "Juan Garzia"}, "juan garcia", null, 1).length);
        // a long list with many equal evaluations sorts without breaking the comparator's contract
        String[] muchos = new String[100];
        // Builds 100 names from three repeated values, so most evaluations tie.
        for (int i = 0; i < muchos.length; i++) muchos[i] = new String[] {"Juan Garcia", "Juan Garzia Lopez", "Juan Perez"}[i % 3];
        assertEquals("Juan Garcia", s.findFullNames(muchos, "juan garcia", null, 5)[0].target);
    }

    @Test
    public void soundexKeys() {
        TdiSoundex es = new TdiSoundex();
        // the Spanish simplification (accents, ce/ci, ch) reaches the key
        assertEquals("G600", es.generateKey("Garcia"));
        assertEquals("G600", es.generateKey("García"));
        assertEquals("G600", es.generateKey("Garzia"));
        assertEquals(es.generateKey("Sánchez"), es.generateKey("Sanches"));
        assertEquals("Z800", es.generateKey("Chema"));
        assertEquals("B100", es.generateKey("Bob"));
        // Classic English Soundex codes are used here, so Robert and Rupert share R163.
        TdiSoundex en = new TdiSoundex(false, 4, TdiSoundex.ENGLISH_SOUNDEX);
        assertEquals("R163", en.generateKey("Robert"));
        assertEquals("R163", en.generateKey("Rupert"));
        assertEquals("P236", en.generateKey("Pfister"));
        // With true as the first argument the first letter is coded too, giving a key of four
        // digits.
        assertEquals("2600", new TdiSoundex(true, 4, TdiSoundex.SPANISH_SOUNDEX).generateKey("García"));
        // A length of 0 gives an empty key.
        assertEquals("", new TdiSoundex(false, 0, 7).generateKey("x"));
    }

    // G11
    @Test
    public void csvRecords() throws Exception {
        // The default separator is ";" and the default quote is '"'. The output opens with a SEP=
        // line naming the separator, and every field, including the last of a record, is followed
        // by the separator.
        CSVOutput out = new CSVOutput();
        out.addField("1");
        // 2.5 is written with one decimal and the default locale's decimal separator, which the
        // expected string reads from DecimalFormatSymbols.
        out.addField(2.5, 1);
        out.newRecord();
        out.addField("año");
        out.addField("x;y");
        // A field holding the separator or the quote is quoted and its quotes doubled, and null
        // gives an empty field.
        out.addField("di \"no\"");
        out.addField((String) null);
        out.newRecord();
        String expected = "SEP=;\n1;2" + new java.text.DecimalFormatSymbols().getDecimalSeparator()
                + "5;\naño;\"x;y\";\"di \"\"no\"\"\";;\n";
        assertEquals(expected, out.toString());
        assertEquals(expected, new String(out.getOutputStream().toByteArray(), StandardCharsets.UTF_8));
        // getLength counts UTF-8 bytes, so the ñ of año counts as two.
        assertEquals(expected.getBytes(StandardCharsets.UTF_8).length, out.getLength());
        // With a tab separator and ' as quote, "it's" is quoted and its apostrophe doubled.
        CSVOutput tab = new CSVOutput('\t', '\'');
        tab.addField("it's");
        assertEquals("SEP=\t\n'it''s'\t", tab.toString());
    }

    @Test
    public void csvFieldWithALineBreakStaysInItsRecord() {
        CSVOutput out = new CSVOutput();
        // A field with a line break is quoted, and the break stays inside the quotes, so the
        // record is not split.
        out.addField("linea 1\nlinea 2");
        out.addField("a\r\nb");
        out.newRecord();
        assertEquals("SEP=;\n\"linea 1\nlinea 2\";\"a\r\nb\";\n", out.toString());
    }
}
