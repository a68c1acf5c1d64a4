/*
 * Round-trips every value type through TdiOutputSerializer and TdiInputSerializer, both in memory
 * and over a stream. sample and check must stay in step: check reads the values back in the order
 * and types in which sample appended them. It then expects one more read to fail with EOF. A
 * TdiSerializable object is appended through its own serialize and read back by filling a fresh
 * instance.
 */
package tdi.serial;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class TdiSerializerTest {

    /**
     * serialize and deserialize must handle the fields in the same order and with the same types.
     */
    static class Punto implements TdiSerializable {
        int x;
        String nombre;
        public void serialize(TdiOutputSerializer output) {
            output.append(x);
            output.append(nombre);
        }
        public void deserialize(TdiInputSerializer input) throws Exception {
            x = input.extract_int();
            nombre = input.extract_String();
        }
    }

    /**
     * A string of more than thirty-five characters, with accented letters, quotes and braces, set
     * against the short string written just before it.
     */
    private static final String LARGA =
        "Cadena de más de treinta y cinco caracteres: áéíóú ñÑ {}''";

    private static TdiOutputSerializer sample() {
        TdiOutputSerializer out = new TdiOutputSerializer();
        out.append((byte) -5);
        out.append(true);
        out.append((short) -2034);
        out.append(-2305476);
        out.append(34.5645f);
        out.append(-2394.43929421345);
        out.append("corta: año");
        out.append(LARGA);
        // Written with the older string form, yet read back by the same extract_String.
        out.appendAntiguo("antigua: é");
        Punto p = new Punto();
        p.x = 7;
        p.nombre = "origen";
        out.append(p);
        return out;
    }

    private static void check(TdiInputSerializer in) throws Exception {
        assertEquals(-5, in.extract_byte());
        assertTrue(in.extract_boolean());
        assertEquals(-2034, in.extract_short());
        assertEquals(-2305476, in.extract_int());
        assertEquals(34.5645f, in.extract_float(), 0);
        assertEquals(-2394.43929421345, in.extract_double(), 0);
        assertEquals("corta: año", in.extract_String());
        assertEquals(LARGA, in.extract_String());
        assertEquals("antigua: é", in.extract_String());
        Punto p = new Punto();
        in.extract_object(p);
        assertEquals(7, p.x);
        assertEquals("origen", p.nombre);
        try {
            in.extract_byte();
            fail("read past the end");
        } catch (Exception e) {
            assertTrue(e.getMessage().endsWith("EOF"));
        }
    }

    @Test
    public void roundTripOfEveryType() throws Exception {
        TdiOutputSerializer out = sample();
        // getSize counts the same bytes that getData returns.
        assertEquals(out.getData().length, out.getSize());
        check(new TdiInputSerializer(out));
    }

    @Test
    public void readsAStreamThatDeliversFewBytesAtATime() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        sample().write(bytes);
        // Hands out at most three bytes per read, so the reader has to keep reading until a value
        // is complete.
        InputStream slow = new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                return super.read(b, off, Math.min(len, 3));
            }
        };
        TdiInputSerializer in = new TdiInputSerializer();
        in.read(slow);
        check(in);
        try {
            // The first four bytes give a body length of 9, but only 2 bytes follow, so read must
            // refuse the input.
            new TdiInputSerializer().read(new ByteArrayInputStream(new byte[] {0, 0, 0, 9, 1, 2}));
            fail("short body accepted");
        } catch (Exception e) {
            assertEquals("TdiInputSerializer.read() Bad length", e.getMessage());
        }
    }

    @Test
    public void dumpShowsTwoHexDigitsPerByte() throws Exception {
        byte[] data = {7, (byte) 0xAB, 'a', (byte) 0xF1};
        // Each byte is shown as two hex digits plus a space, then 36 spaces pad the twelve empty
        // columns, then the bytes appear as text with 7 and AB shown as dots.
        String row = "0000 : 07 AB 61 F1 " + "                                    " + "..añ";
        StringWriter w = new StringWriter();
        new TdiOutputSerializer(data).dump(new PrintWriter(w));
        String[] lines = w.toString().split("\r?\n");
        // The first line is the column header; index 2 holds the first data row.
        assertTrue(lines[0], lines[0].startsWith("       00 01 02 03 04 05 06 07 08 09 0A"));
        assertEquals(row, lines[2]);
        w = new StringWriter();
        new TdiInputSerializer(data).dump(new PrintWriter(w));
        // The input serializer must dump the same bytes in the same layout.
        assertEquals(row, w.toString().split("\r?\n")[2]);
    }
}
