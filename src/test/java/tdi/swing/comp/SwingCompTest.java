/*
 * Exercises the table model, the code combo, the date and hour fields and the incrementable number
 * widgets. Tables are built on a TdiTableModel, whose row and column edit flags and width grow as
 * rows arrive. The combo and text fields are installed as both renderer and editor of JTable
 * columns. Incrementable numbers are driven through the buttons of their incrementer child. Modal
 * PanelDialogs are pressed from a helper thread while setVisible blocks the test thread.
 */
package tdi.swing.comp;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.junit.Test;

import tdi.swing.model.JTdiDateModel;
import tdi.swing.model.JTdiTimeModel;
import tdi.swing.model.TdiTableModel;

public class SwingCompTest {

    /**
     * Wraps the values in a raw Vector, the type the models take.
     */
    static Vector vec(String... s) {
        return new Vector(Arrays.asList(s));
    }

    // U4
    @Test
    public void tableModelInAJTable() {
        TdiTableModel m = new TdiTableModel();
        m.setHeaders(vec("Código", "Fecha", "Hora"));
        m.addRow(vec("A", "05/03/2024", "09:05"));
        // Adds a one-cell row, whose missing cells read back as "", as the check of row 1, column
        // 2 shows.
        m.addRow(vec("B"));
        JTable t = new JTable(m);
        assertEquals(3, t.getColumnCount());
        assertEquals("Fecha", t.getColumnName(1));
        assertEquals("", t.getValueAt(1, 2));
        assertTrue(t.isCellEditable(0, 1));
        // A cell is editable only while both its column flag and its row flag allow it. Column 0
        // and row 1 are now locked, yet cell (0, 2) stays editable.
        m.setColEditable(0, false);
        m.setRowEditable(1, false);
        assertFalse(t.isCellEditable(0, 0));
        assertFalse(t.isCellEditable(1, 1));
        assertTrue(t.isCellEditable(0, 2));

        // a wider row adds columns: their flags, and cells in the earlier rows
        m.addRow(vec("C", "", "", "extra"));
        assertEquals(4, t.getColumnCount());
        // The new fourth column has no header name, so its index "3" is shown.
        assertEquals("3", t.getColumnName(3));
        assertEquals("", t.getValueAt(0, 3));
        assertTrue(t.isCellEditable(2, 3));
        // Row flags move with their rows. After row 1 is removed, the former row 2, which was
        // never locked, becomes row 1 and is editable.
        m.removeRow(1);
        assertTrue(t.isCellEditable(1, 1));
        // Edits made through the JTable reach the same model.
        t.setValueAt("D", 1, 0);
        assertEquals("D", m.getValueAt(1, 0));
        // The table needs a size to paint into the 400 by 100 image.
        t.setSize(400, 100);
        BufferedImage img = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        t.paint(g);                                 // every cell is rendered
        g.dispose();
    }

    @Test
    public void moreHeadersAfterTheRowsGiveEmptyCells() {
        // The model starts with one column. setHeaders with two names widens it, and the existing
        // row gets "" in the new column.
        TdiTableModel m = new TdiTableModel(1);
        m.addRow(vec("A"));
        m.setHeaders(vec("Código", "Nombre"));
        assertEquals("", new JTable(m).getValueAt(0, 1));
    }

    @Test
    public void codesComboDateAndHourAsRenderersAndEditors() {
        TdiTableModel m = new TdiTableModel(3);
        m.addRow(vec("ES", "", ""));
        JTable t = new JTable(m);
        JCodesComboBox combo = new JCodesComboBox();
        combo.addItem("ES", "España");
        combo.addItem("FR", "Francia");
        JDateTextField date = new JDateTextField();
        JHourTextField hour = new JHourTextField();
        // Each widget is cast to both TableCellRenderer and TableCellEditor and installed as both
        // for its column.
        Object[] editors = { combo, date, hour };
        for (int i = 0; i < 3; i++) {
            TableColumn c = t.getColumnModel().getColumn(i);
            c.setCellRenderer((javax.swing.table.TableCellRenderer) editors[i]);
            c.setCellEditor((javax.swing.table.TableCellEditor) editors[i]);
        }
        // The renderer shows the description of the stored code, España for ES.
        assertEquals("España", ((JLabel) t.prepareRenderer(t.getCellRenderer(0, 0), 0, 0)).getText());

        // choosing an item ends the edit and stores its code
        assertTrue(t.editCellAt(0, 0));
        // Choosing an item ends the edit on its own, with no stopCellEditing call, and the model
        // stores the code FR.
        combo.setSelectedIndex(1);
        assertFalse(t.isEditing());
        assertEquals("FR", m.getValueAt(0, 0));
        assertEquals("Francia", ((JLabel) t.prepareRenderer(t.getCellRenderer(0, 0), 0, 0)).getText());

        // a date is stored as dd/MM/yyyy; a date that does not exist cancels the edit
        assertTrue(t.editCellAt(0, 1));
        // Dashes and single digits are accepted and normalized, so 5-3-2024 is stored as
        // 05/03/2024.
        date.setText("5-3-2024");
        date.stopCellEditing();
        assertEquals("05/03/2024", m.getValueAt(0, 1));
        t.editCellAt(0, 1);
        // 2023 is not a leap year, so 29/2 fails, and so does day 0.
        date.setText("29/2/2023");
        assertFalse(date.checkIsDate());
        date.setText("0/3/2024");
        assertFalse(date.checkIsDate());
        // Stopping with an invalid date still ends the edit, but the model keeps the earlier
        // 05/03/2024.
        date.stopCellEditing();
        assertFalse(t.isEditing());
        assertEquals("05/03/2024", m.getValueAt(0, 1));

        t.editCellAt(0, 2);
        // Hour and minute are padded to two digits, so 9:5 is stored as 09:05.
        hour.setText("9:5");
        hour.stopCellEditing();
        assertEquals("09:05", m.getValueAt(0, 2));
        t.editCellAt(0, 2);
        // Text that is not a time is not stored, and the cell keeps 09:05.
        hour.setText("nueve");
        hour.stopCellEditing();
        assertEquals("09:05", m.getValueAt(0, 2));
    }

    /**
     * The incrementer is child 2 of the number. doClick(0) presses its button with no hold delay,
     * so the action fires at once.
     */
    static void up(JTdiIncrementableNumber n) {
        ((JTdiIncrementer) n.getComponent(2))._BtIncrement.doClick(0);
    }

    static void down(JTdiIncrementableNumber n) {
        ((JTdiIncrementer) n.getComponent(2))._BtDecrement.doClick(0);
    }

    /**
     * Returns the value as displayed, which the checks compare as text.
     */
    static String text(JTdiIncrementableNumber n) {
        return n.getTextField().getText();
    }

    // U5
    @Test
    public void incrementableNumberKeepsItsRange() {
        JTdiIncrementableNumber n = new JTdiIncrementableNumber(1, 31, false);
        final Vector seen = new Vector();
        n.addIncrementableListener(new JTdiIncrementableNumber.IncrementableListener() {
            public void onChange(JTdiIncrementableNumber.ChangeEvent evt) {
                seen.addElement(Long.valueOf(evt.getValue()));
            }
            public void onFinish(EventObject evt) {
                seen.addElement("fin");
            }
        });
        // The asserted two columns match the two digits of the maximum 31.
        assertEquals(2, n.getTextField().getColumns());
        // Trace of seen: setValue adds nothing, while each press reports the clamped value. Two
        // presses up from 30 give 31 and 31, and a press down at 1 gives 1. The Enter action then
        // reports 1 again and calls onFinish, which adds "fin".
        n.setValue(30);
        up(n);
        up(n);
        assertEquals("31", text(n));
        n.setValue(1);
        down(n);
        assertEquals("1", text(n));
        n.getTextField().postActionEvent();
        assertEquals(Arrays.asList(31L, 31L, 1L, 1L, "fin"), seen);
        // 40 is above the maximum, and getValue stays at 1.
        n.setValue(40);
        assertEquals(1, n.getValue());
    }

    @Test
    public void threeNumbersFieldWithDateAndTimeModels() {
        // The model takes year, month and day in that order. On the field, children 0, 2 and 4
        // show day, month and year, and value1, value2 and value3 hold day, month and year.
        JTdiDateModel dm = new JTdiDateModel((short) 2024, (short) 1, (short) 31);
        JTdiThreeNumbersField f = new JTdiThreeNumbersField(dm, false);
        JTdiIncrementableNumber day = (JTdiIncrementableNumber) f.getComponent(0);
        JTdiIncrementableNumber month = (JTdiIncrementableNumber) f.getComponent(2);
        JTdiIncrementableNumber year = (JTdiIncrementableNumber) f.getComponent(4);
        assertEquals("31", text(day));
        dm.setValues(15, 3, 2024);
        assertEquals(15, dm.getValue1());
        assertEquals(3, dm.getValue2());
        assertEquals(2024, dm.getValue3());
        assertEquals("15 3 2024", text(day) + " " + text(month) + " " + text(year));
        // The day is set through the model. After the press below, getInstant also reports month
        // 4, matching the field.
        dm.setValue1(31);
        up(day);                                    // 32/3 rolls into April
        assertEquals("1 4", text(day) + " " + text(month));
        assertEquals(4, dm.getInstant().getMonth());

        JTdiTimeModel tm = new JTdiTimeModel((short) 23, (short) 59, (short) 0);
        JTdiThreeNumbersField t = new JTdiThreeNumbersField(tm, false);
        JTdiIncrementableNumber hour = (JTdiIncrementableNumber) t.getComponent(0);
        JTdiIncrementableNumber minute = (JTdiIncrementableNumber) t.getComponent(2);
        up(minute);                                 // 23:60 is 00:00
        // The minute overflow carries into the hour, which wraps from 23 to 0.
        assertEquals(0, tm.getValue1());
        assertEquals("0 0", text(hour) + " " + text(minute));
        hour.setValue(30);                          // no hour above 24
        assertEquals("0", text(hour));
        // Going down from hour 0 wraps to 23.
        down(hour);
        assertEquals(23, tm.getValue1());
        // Disabling the whole field also disables the text fields of its numbers.
        t.setEnabled(false);
        assertFalse(hour.getTextField().isEnabled());
    }

    @Test
    public void driverFrames() throws Exception {
        // The frames are built only so their components can be read, and all three are disposed in
        // the finally block.
        JTdiIncrementerDriverFrame f1 = new JTdiIncrementerDriverFrame();
        JTdiIncrementableNumberDriverFrame f2 = new JTdiIncrementableNumberDriverFrame();
        JTdiThreeNumbersFieldDriverFrame f3 = new JTdiThreeNumbersFieldDriverFrame();
        try {
            assertTrue(f1.getContentPane().getComponent(0) instanceof JTdiIncrementer);
            // The number in the second frame starts at 20.
            assertEquals(20, ((JTdiIncrementableNumber) f2.getContentPane().getComponent(0)).getValue());
            Container p = f3.getContentPane();
            ((JTdiThreeNumbersField) p.getComponent(0)).getModel().setValues(15, 3, 2024);
            ((JTdiThreeNumbersField) p.getComponent(1)).getModel().setValues(9, 5, 7);
            // The button of the three-numbers frame prints the date and time to System.out. Output
            // is therefore captured in a buffer, and the original stream is restored even if the
            // click throws.
            PrintStream out = System.out;
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            System.setOut(new PrintStream(buf, true));
            try {
                ((JButton) p.getComponent(3)).doClick(0);
            } finally {
                System.setOut(out);
            }
            // The date is printed as dd/MM/yyyy and the time as HH:mm:ss, separated by two spaces.
            assertEquals("15/03/2024  09:05:07", buf.toString().trim());
        } finally {
            f1.dispose();
            f2.dispose();
            f3.dispose();
        }
    }

    // U6
    @Test
    public void panelDialogAcceptAndCancel() throws Exception {
        JPanel panel = new JPanel();
        panel.add(new JLabel("¿Seguro?"));
        // Builds a modal dialog around the panel, and its buttons are renamed before it is shown.
        PanelDialog d = PanelDialog.getDialog(panel, "Confirmar", true);
        try {
            d.labelAceptar("Sí");
            d.labelCancelar("No");
            assertEquals("Confirmar", d.getTitle());
            assertTrue(d.isModal());
            // Nothing has been accepted before the first showing.
            assertFalse(d.wasAccepted());
            // The same dialog is shown three times, and each showing sets wasAccepted anew. A
            // press on Sí gives true, and the close box that follows gives false.
            assertTrue(showAndPress(d, "Sí"));
            assertFalse(showAndPress(d, null));         // shown again and closed by its close box
            assertFalse(showAndPress(d, "No"));
        } finally {
            d.dispose();
        }
        // A dialog built this way has only an Aceptar button, as the two lookups check.
        PanelDialog one = PanelDialog.getDialog((Component) null, new JPanel(), "Aviso", false);
        try {
            assertNotNull(button(one.getContentPane(), "Aceptar"));
            assertNull(button(one.getContentPane(), "Cancelar"));
            assertTrue(showAndPress(one, "Aceptar"));
        } finally {
            one.dispose();
        }
    }

    /**
     * Searches nested containers depth first for a JButton with exactly this text, returning null
     * when none matches. A matching subtree is searched twice, once to test and once to return.
     */
    static JButton button(Container c, String label) {
        for (Component k : c.getComponents()) {
            if (k instanceof JButton && label.equals(((JButton) k).getText()))
                return (JButton) k;
            if (k instanceof Container && button((Container) k, label) != null)
                return button((Container) k, label);
        }
        return null;
    }

    /** Shows the modal dialog, presses a button (null: the close box) once it is on screen, returns wasAccepted. */
    static boolean showAndPress(final PanelDialog d, String label) {
        // The button is looked up before showing, because setVisible(true) on a modal dialog
        // blocks this thread until the dialog closes.
        final JButton b = label == null ? null : button(d.getContentPane(), label);
        // The helper polls every 20 ms until the dialog is on screen, then posts the press to the
        // event dispatch thread, where Swing events must run. An interrupt just ends the helper.
        Thread presser = new Thread() {
            public void run() {
                try {
                    while (!d.isShowing())
                        Thread.sleep(20);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (b == null)
                                d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
                            else
                                b.doClick(0);
                        }
                    });
                } catch (InterruptedException e) {
                }
            }
        };
        presser.start();
        // For a modal dialog this call returns only once the press has closed it.
        d.setVisible(true);
        return d.wasAccepted();
    }
}
