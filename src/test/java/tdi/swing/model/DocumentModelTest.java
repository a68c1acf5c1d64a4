/*
 * Types text into the number, boolean and length-limited document models the way keystrokes do,
 * and checks which pieces each model accepts. In the number and boolean models, a piece that would
 * make the text invalid is dropped and earlier text stays. In strict mode the value must also lie
 * within the model's range, and this holds for removals as well as inserts.
 */
package tdi.swing.model;

import static org.junit.Assert.*;

import javax.swing.JTextField;
import javax.swing.text.Document;

import org.junit.Test;

// U3
public class DocumentModelTest {

    /** Types each piece at the end, as keystrokes do, and returns the text. */
    static String type(Document d, String... pieces) throws Exception {
        // Each piece is inserted at the current end, so a rejected piece leaves the text unchanged
        // and typing continues.
        for (String p : pieces)
            d.insertString(d.getLength(), p, null);
        return d.getText(0, d.getLength());
    }

    @Test
    public void integerModelsOnATextField() throws Exception {
        JTextField f = new JTextField();
        IntegerDocumentModel m = new IntegerDocumentModel(-50, 100);
        f.setDocument(m);
        // "x" is not a digit, and a "-" after digits is not a sign, so both are dropped.
        assertEquals("-42", type(m, "-", "4", "x", "2", "-"));
        m.insertString(0, "1", null);                    // nothing in front of the sign
        assertEquals("-42", f.getText());
        f.setText("");
        // Without strict mode only the characters are checked, so 500 passes a maximum of 100.
        assertEquals("500", type(m, "500"));              // not strict: no range check
        m.setStrict(true);
        f.setText("");
        // In strict mode 101 would exceed 100, so the last "1" is dropped.
        assertEquals("10", type(m, "1", "0", "1"));
        assertTrue(m.checkRange());
        assertFalse(m.checkRange(new StringBuffer("-51")));
        f.setText("");
        // The "1" is dropped because -51 is below the minimum of -50.
        assertEquals("-5", type(m, "-", "5", "1"));
        m.setMinimum(5);
        f.setText("50");
        // Removing the "5" of "50" would leave 0, below the new minimum of 5, so the removal is
        // refused.
        m.remove(0, 1);                                   // "0" would be under the minimum
        assertEquals("50", f.getText());

        ByteDocumentModel b = new ByteDocumentModel();
        b.setStrict(true);
        // -129 lies below the byte range, so the "9" is dropped.
        assertEquals("-12", type(b, "-", "1", "2", "9"));
        ShortDocumentModel s = new ShortDocumentModel((short) 0, (short) 10);
        s.setStrict(true);
        // With a minimum of 0, a lone "-" is refused.
        assertEquals("", type(s, "-"));
        LongDocumentModel l = new LongDocumentModel();
        l.setStrict(true);
        // Adding "8" would give 9223372036854775808, one above Long.MAX_VALUE.
        assertEquals("922337203685477580", type(l, "922337203685477580", "8"));
    }

    @Test
    public void floatingModelsPrecisionSeparatorAndStrictRange() throws Exception {
        FloatDocumentModel p = new FloatDocumentModel(2L);
        // Precision 2 allows two decimals, so the "4" is dropped, as is a second point.
        assertEquals("1.23", type(p, "1", ".", "2", "3", "4", "."));
        // With precision 0 the point is still accepted, but no digit may follow it.
        assertEquals("7.", type(new DoubleDocumentModel(0L), "7", ".", "5"));

        DoubleDocumentModel c = new DoubleDocumentModel(AbstractFloatingDocumentModel.COMMA);
        assertEquals(",", c.getDecimalPoint());
        // The comma model refuses "." and takes only one ",".
        assertEquals("3,5", type(c, "3", ".", ",", "5", ","));
        c.remove(0, 3);
        c.setMinimum(-10);
        c.setMaximum(10);
        c.setStrict(true);
        assertEquals("-9,5", type(c, "-", "9", ",", "5"));
        // Inserting at index 1 would give -99,5, outside -10..10.
        c.insertString(1, "9", null);                     // -99,5 is out of range
        assertEquals("-9,5", c.getText(0, c.getLength()));

        FloatDocumentModel r = new FloatDocumentModel(0f, 1f);
        r.setStrict(true);
        // 1.5 is above the maximum of 1, while "1." is accepted.
        assertEquals("1.", type(r, "1", ".", "5"));

        // the default ranges reach below zero
        DoubleDocumentModel d = new DoubleDocumentModel();
        d.setStrict(true);
        assertEquals("-0.5", type(d, "-", "0", ".", "5"));
        FloatDocumentModel f = new FloatDocumentModel();
        f.setStrict(true);
        assertEquals("0", type(f, "0"));
        // Models built from only a separator or a precision still accept the negative -2.5 in
        // strict mode.
        AbstractFloatingDocumentModel[] whole = { new DoubleDocumentModel(AbstractFloatingDocumentModel.COMMA),
            new DoubleDocumentModel(1L), new FloatDocumentModel(AbstractFloatingDocumentModel.COMMA), new FloatDocumentModel(1L) };
        for (AbstractFloatingDocumentModel w : whole) {
            w.setStrict(true);
            assertEquals("-2" + w.getDecimalPoint() + "5", type(w, "-", "2", w.getDecimalPoint(), "5"));
        }

        // the strict flag of the full constructor is kept
        AbstractFloatingDocumentModel s = new AbstractFloatingDocumentModel(AbstractFloatingDocumentModel.POINT, 1, true) {
            // checkRange accepts fewer than three characters, so with strict set by the
            // constructor the "3" is dropped.
            public boolean checkRange(StringBuffer v) {
                return v.length() < 3;
            }
        };
        assertTrue(s.getStrict());
        assertEquals("12", type(s, "1", "2", "3"));
    }

    @Test
    public void booleanAndMaxLengthModels() throws Exception {
        BooleanDocumentModel b = new BooleanDocumentModel();
        b.setStrict(false);
        // The boolean model stays strict whatever setStrict is given.
        assertTrue(b.getStrict());
        // Only a single 0 or 1 is accepted, so the second "1", the "-" and the "2" are dropped.
        assertEquals("1", type(b, "1", "1", "-", "2"));
        b.remove(0, 1);
        assertEquals("0", type(b, "0"));
        BooleanDocumentModel none = new BooleanDocumentModel(true, false);
        // With these constructor arguments even "1" is refused.
        assertEquals("", type(none, "1"));

        MaxLengthDocumentModel m = new MaxLengthDocumentModel(5);
        // An insert that overflows is cut to fit: "defg" adds only "de", and "h" adds nothing.
        assertEquals("abcde", type(m, "abc", "defg", "h"));
        // A maximum of 0 sets no limit.
        assertEquals("abcdefgh", type(new MaxLengthDocumentModel(0), "abcd", "efgh"));
    }
}
