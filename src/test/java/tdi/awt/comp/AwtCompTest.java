/*
 * JUnit 4 tests that drive AWT components the way AWT would, by dispatching action events, calling
 * key listeners and setting text, and then check the resulting state. They cover tab selection and
 * removal with the order of ItemEvents, date checking and formatting, the choice's data, sorting
 * and edits, a text field's length limit, and the sizes and bounds that VerticalLayout gives,
 * including insets and gaps.
 */
package tdi.awt.comp;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import tdi.awt.layout.VerticalLayout;

// U2
public class AwtCompTest {

    @Test
    public void tabPanelAddSelectRemove() {
        TabPanel tp = new TabPanel();
        final Vector events = new Vector();
        tp.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Each entry is "+" or "-" followed by the label's text, so the vector records the
                // order of selections and deselections.
                events.addElement((e.getStateChange() == ItemEvent.SELECTED ? "+" : "-") + ((Label) e.getItem()).getText());
            }
        });
        Label[] tabs = { new Label("a"), new Label("b"), new Label("c"), new Label("d") };
        for (int i = 0; i < tabs.length; i++)
            tp.addTab("Tab" + i, tabs[i]);
        assertEquals(0, tp.getSelectedIndex());
        Button third = (Button) tp.PnlBotones.getComponent(2);
        third.dispatchEvent(new ActionEvent(third, ActionEvent.ACTION_PERFORMED, "Tab2"));
        assertEquals(2, tp.getSelectedIndex());
        assertFalse(third.isEnabled());
        assertTrue(tabs[2].isVisible() && !tabs[0].isVisible());
        // The first tab added is selected on its own, which gives "+a". Choosing the third tab
        // then deselects "a" before selecting "c".
        assertEquals(Arrays.asList("+a", "-a", "+c"), events);

        tp.removeTab(tabs[0]);                      // the selection stays on "c"
        assertEquals(1, tp.getSelectedIndex());
        assertSame(tabs[2], tp.getSelectedObjects()[0]);
        tp.removeTab(tabs[2]);                      // "d" takes the place of the removed tab
        assertSame(tabs[3], tp.getSelectedObjects()[0]);
        assertTrue(tabs[3].isVisible());
        tp.removeTab(tabs[3]);                      // the last one: back to "b"
        assertEquals(0, tp.getSelectedIndex());
        assertSame(tabs[1], tp.getSelectedObjects()[0]);
        tp.removeTab(tabs[1]);
        // With no tabs left, getSelectedObjects returns null rather than an empty array.
        assertEquals(-1, tp.getSelectedIndex());
        assertNull(tp.getSelectedObjects());
    }

    @Test
    public void dateTextFieldChecksAndFormats() {
        DateTextField d = new DateTextField();
        // The empty text counts as a date, and 2024 is a leap year. "-" works as a separator, and
        // one-digit fields and two-digit years are accepted. The bad list covers a non-leap year,
        // month 13, 31 April, day 0, a missing field and letters.
        String[] good = { "", "29/02/2024", "31-12-2023", "1/1/07" };
        String[] bad = { "29/02/2023", "32/13/2024", "31/04/2024", "0/1/2024", "12/2024", "a/b/c" };
        for (String s : good) {
            d.setText(s);
            assertTrue(s, d.checkIsDate());
        }
        for (String s : bad) {
            d.setText(s);
            assertFalse(s, d.checkIsDate());
        }
        d.setText("5-3-2024");
        d.formatDate();
        assertEquals("05/03/2024", d.getText());
        // The century is the first two digits of the current year, for example "20" in 2025, so
        // "1/1/07" becomes 01/01/2007.
        String century = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)).substring(0, 2);
        d.setText("1/1/07");
        d.formatDate();
        assertEquals("01/01/" + century + "07", d.getText());
        d.setText("32/13/2024");
        d.formatDate();
        assertEquals("32/13/2024", d.getText());
    }

    @Test
    public void tdiChoiceData() {
        TdiChoice c = new TdiChoice();
        Vector v = new Vector(Arrays.asList("pera", "manzana", "uva"));
        c.setData(v);
        assertEquals(3, c.getItemCount());
        c.sort();
        assertEquals("manzana", c.getItem(0));
        assertEquals(2, c.indexOf("uva"));
        // After sort the items are manzana, pera, uva. add appends kiwi at the end, without
        // re-sorting, and removing index 0 leaves pera, uva, kiwi.
        c.add("kiwi");
        c.remove(0);
        assertEquals(0, c.indexOf("pera"));
        assertEquals(c.getItem(2), "kiwi");
        assertEquals(2, c.indexOf("kiwi"));
        Vector same = new Vector(Arrays.asList("uno", "dos"));
        c.setData(same);
        // Setting the same vector twice neither duplicates the items nor changes the vector.
        c.setData(same);
        assertEquals(2, c.getItemCount());
        assertEquals(Arrays.asList("uno", "dos"), same);
        assertEquals(1, c.indexOf("dos"));
    }

    static boolean typed(TdiTextField f, char ch) {
        KeyEvent e = new KeyEvent(f, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch);
        for (KeyListener k : f.getKeyListeners())      // as AWT hands a typed key to them
            k.keyTyped(e);
        // True when no listener consumed the event, which is how the field lets the character in.
        return !e.isConsumed();
    }

    @Test
    public void tdiTextFieldLengthLimit() {
        // The test treats 5 as the limit: four characters accept one more, and five refuse one.
        // Backspace and newline always pass, and a limit of 0 removes the check.
        TdiTextField f = new TdiTextField("abcd", 10, 5);
        assertTrue(typed(f, 'e'));
        f.setText("abcde");
        assertFalse(typed(f, 'f'));
        assertTrue(typed(f, '\b'));
        assertTrue(typed(f, '\n'));
        f.setMaxLength(0);
        assertTrue(typed(f, 'f'));
    }

    static Canvas box(int w, int h) {
        Canvas c = new Canvas();
        c.setPreferredSize(new Dimension(w, h));
        return c;
    }

    @Test
    public void verticalLayoutStacksComponents() {
        VerticalLayout l = new VerticalLayout(2, 4);
        Panel wide = new Panel(l);
        wide.add(box(100, 10));
        Panel p = new Panel(l) {
            public Insets getInsets() {
                return new Insets(10, 3, 6, 2);
            }
        };
        p.add(box(40, 20));
        p.add(box(30, 30));
        // Insets are 3 and 2 across and 10 and 6 down. The width is the widest box, 40, plus 2 on
        // each side. The height is each box plus a gap of 4 before it, so 24 + 34, plus 16 of
        // insets. The expected minimum matches only the gaps and insets.
        assertEquals(new Dimension(44 + 5, 24 + 34 + 16), l.preferredLayoutSize(p));
        assertEquals(new Dimension(4 + 5, 4 + 4 + 16), l.minimumLayoutSize(p));
        // Measuring another panel with the same layout instance must not carry its 100-wide box
        // into p: p's first box is still laid out 40 wide.
        l.preferredLayoutSize(wide);
        p.setSize(200, 200);
        l.layoutContainer(p);
        assertEquals(new Rectangle(5, 14, 40, 20), p.getComponent(0).getBounds());
        assertEquals(new Rectangle(5, 38, 40, 30), p.getComponent(1).getBounds());
        // A wider box added later makes the first box 60 wide too.
        p.add(box(60, 5));
        l.layoutContainer(p);
        assertEquals(60, p.getComponent(0).getWidth());
    }
}
