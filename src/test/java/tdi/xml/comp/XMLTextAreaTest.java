/*
 * Exercises the XML editor component and its helper Util through their public methods. The covered
 * behaviour is pretty printing into an indented Latin-1 document with a fixed prolog, the indent
 * and tag-position helpers, and Tab and Shift+Tab on a selection. It also covers saving and
 * reading files, and the find dialog. In the dialog test, find() runs on a worker thread and is
 * expected to return only after the dialog is used. The test thread therefore polls the open
 * windows for the dialog, then drives the dialog's field and button on the event thread.
 */
package tdi.xml.comp;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.xerces.parsers.DOMParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tdi.swing.comp.PanelDialog;

public class XMLTextAreaTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void prettyPrintIndentsAndEscapes() throws Exception {
        // The two spaces between </b> and <c/> must vanish: each child goes on its own line,
        // indented four spaces, and the entities in the attribute and the text stay escaped.
        String out = Util.prettyPrint("<a x=\"1 &amp; 2\"><b>t &lt; u</b>  <c/></a>");
        assertEquals("<?xml version='1.0' encoding='ISO-8859-1'?>\n"
            + "<!DOCTYPE panel SYSTEM 'jpg.dtd'>\n"
            + "<a x=\"1 &amp; 2\">\n"
            + "    <b>t &lt; u</b>\n"
            + "    <c/>\n"
            + "</a>\n", out);
        // Element b holding both text and a child, and an unclosed b, must each raise XMLException
        // rather than give output.
        try {
            Util.prettyPrint("<a><b>text<c/></b></a>");
            fail("mixed content can't be laid out");
        } catch (XMLException e) { }
        try {
            Util.prettyPrint("<a><b></a>");
            fail("not well formed");
        } catch (XMLException e) { }
    }

    @Test
    public void tabHelpersAndInTag() {
        // A positive count prefixes every line with that many spaces.
        assertEquals("  a\n  b", Util.tab("a\nb", 2));
        // A negative count strips at most that many leading spaces per line, so "    x" loses two
        // and " y" loses its only one.
        assertEquals("  x\ny", Util.tab("    x\n y", -2));
        // Offset 2 is inside "<a b>", but offset 4 of "<a>text</a>" is the 'e' in the text between
        // tags.
        assertTrue(Util.inTag("<a b>", 2));
        assertFalse(Util.inTag("<a>text</a>", 4));
    }

    @Test
    public void textAreaFiltersTabsIndentsAndKeepsItsText() throws Exception {
        XMLTextArea area = new XMLTextArea("<a>\n<b/>\t\n</a>");
        // The constructor drops the tab character from its initial text.
        assertEquals("<a>\n<b/>\n</a>", area.getText());
        area.select(0, 7);
        area.keyPressed(new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_TAB, '\t'));
        assertEquals("    <a>\n    <b/>\n</a>", area.getText());
        area.select(4, 5);
        area.keyPressed(new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, InputEvent.SHIFT_MASK, KeyEvent.VK_TAB, '\t'));
        assertEquals("<a>\n    <b/>\n</a>", area.getText());
        assertEquals(1, area.getLineNumber(6));
        assertEquals(2, area.getColumnNumber(6));

        area.setText("<a><b>x</b></a>");
        area.prettyPrint();
        assertTrue(area.getText().endsWith("<a>\n    <b>x</b>\n</a>\n"));
        // A second pretty print must leave the text unchanged.
        String once = area.getText();
        area.prettyPrint();                             // its DOCTYPE names jpg.dtd, which is not there
        assertEquals(once, area.getText());
        // The overload given a parser must agree with the area's own result for already laid out
        // text.
        assertEquals(once, Util.prettyPrint(new DOMParser(), once));
    }

    @Test
    public void saveAndReadInLatin1WithoutTrailingSlash() throws Exception {
        XMLTextArea area = new XMLTextArea();
        area.setText("<a>jamón</a>");
        String dir = tmp.getRoot().getPath();
        area.save(dir, "f.xml");
        File f = new File(tmp.getRoot(), "f.xml");
        // The file holds exactly the Latin-1 bytes, one byte for ó, with no newline added.
        assertArrayEquals("<a>jamón</a>".getBytes("ISO-8859-1"), Files.readAllBytes(f.toPath()));
        XMLTextArea other = new XMLTextArea();
        other.read(dir, "f.xml");
        // Reading ends each line, the last one included, with a newline.
        assertEquals("<a>jamón</a>\n", other.getText());
    }

    /**
     * Depth-first search for the first component of the given type, also matching the button label
     * when text is given. That cast means text may only be passed with button types.
     */
    private static Component find(Container c, Class type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
                return child;
            if (child instanceof Container) {
                Component found = find((Container) child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void findThroughTheDialogThenFindNext() throws Exception {
        final XMLTextArea area = new XMLTextArea("<a>Uno</a><b>uno</b>");
        final String[] result = {"not run"};
        Thread t = new Thread() {
            public void run() { result[0] = area.find(); }
        };
        t.start();
        PanelDialog dialog = null;
        // Up to 100 polls, 50 ms apart, of about 5 s in all, for a visible find dialog.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof PanelDialog && w.isVisible()) dialog = (PanelDialog) w;
        }
        assertNotNull("the find dialog shows", dialog);
        final JTextField field = (JTextField) find(dialog, JTextField.class, null);
        final AbstractButton next = (AbstractButton) find(dialog, AbstractButton.class, "Find next");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { field.setText("uno"); next.doClick(); }
        });
        t.join(5000);
        // A null result means a match was found. The search ignores case, so "uno" first selects
        // "Uno" at offset 3.
        assertNull(result[0]);
        assertEquals("Uno", area.getSelectedText());
        assertNull(area.findNext());
        // The next match is the lower-case "uno" at offset 13, after "<a>Uno</a><b>".
        assertEquals(13, area.getSelectionStart());
        // With no further match, findNext reports the failure as a message instead of null.
        assertEquals("Text not found", area.findNext());
    }
}
