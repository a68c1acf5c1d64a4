/*
 * JUnit 4 tests for the AWT Table, its header TableHead and its data area, each run on the event
 * thread through edt. Helpers build a table of three names and ages, read a column back as one
 * string, send press, release and click sequences at row centres, and paint components into images
 * to sample cell colours. The tests cover sorting by header clicks, row and column deletion,
 * dragging a column edge, selection modes with their item and action events, colour setters,
 * scrolling and page height, and grid positions after layout changes and repaints.
 */
package tdi.awt.comp.table;

import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

// U1
public class TableTest {

    /**
     * The two arrays are read in parallel: index i gives the name and age of one row.
     */
    static final String[] NAMES = { "Pedro", "Ana", "Luis" };
    static final String[] AGES = { "30", "25", "41" };

    /** Runs a test body on the event thread, where the table's own events run too. */
    static void edt(Runnable body) throws Throwable {
        // invokeAndWait wraps whatever the body throws, including AssertionError, in
        // InvocationTargetException. Rethrowing the cause lets JUnit report the real failure.
        try {
            EventQueue.invokeAndWait(body);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    static Table filled(Table t) {
        t.setSize(300, 200);
        // A null list of values adds a column with no data, so any existing rows get "" in it.
        t.addColumn("Nombre", null);
        t.addColumn("Edad", null);
        for (int i = 0; i < NAMES.length; i++)
            t.addRow(new String[] { NAMES[i], AGES[i] });
        return t;
    }

    static String column(Table t, int col) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < t.getNoRows(); i++)
            b.append(t.getElement(i, col)).append(' ');
        // trim drops the trailing space, and with it any empty values at the end of the column.
        return b.toString().trim();
    }

    static void mouse(Component c, int id, int x, int y, int clicks) {
        // Time and modifiers are 0 and there is no popup trigger. dispatchEvent delivers the event
        // synchronously, so its effect can be asserted right after.
        c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, clicks, false));
    }

    /** A press, release and click at x, y, as one click of the mouse. */
    static void click(Component c, int x, int y, int clicks) {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, clicks);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y, clicks);
        mouse(c, MouseEvent.MOUSE_CLICKED, x, y, clicks);
    }

    static int rowY(Table t, int row) {
        // This is the vertical centre of the row in the data area: with a 16-pixel line height,
        // row 2 gives 2*16 + 8 = 40.
        return row * t.tableData.getLineHeight() + t.tableData.getLineHeight() / 2;
    }

    static BufferedImage paint(Component c) {
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setClip(0, 0, c.getWidth(), c.getHeight());
        c.paint(g);
        g.dispose();
        return img;
    }

    /** The colour near the right end of a data cell, clear of its text. */
    static Color cell(Table t, BufferedImage img, int row, int col) {
        // The tests use grid.getX(2*col) as a column's left edge and 2*col+1 as the separator
        // after it. The sample is taken 4 pixels left of that separator.
        return new Color(img.getRGB(t.tableData.grid.getX(2 * col + 1) - 4, rowY(t, row)));
    }

    @Test
    public void columnsRowsAndSortingByHeaderClick() throws Throwable {
        edt(() -> {
            Table t = filled(new Table());
            // Only two values are given for three rows, so Luis's city is "".
            t.addColumn("Ciudad", new String[] { "Bilbao", "Madrid" });
            assertEquals(3, t.getNoColumns());
            assertEquals(3, t.getNoRows());
            assertEquals("Bilbao Madrid", column(t, 2));
            TableHead head = (TableHead) ((Panel) t.getComponent(0)).getComponent(0);
            int x = head.grid.getX(0) + 5;
            // The first click on a header sorts ascending, and a second click on the same header
            // reverses the order. Ages move with their names: 25 41 30.
            click(head, x, 5, 1);
            assertEquals("Ana Luis Pedro", column(t, 0));
            assertEquals("25 41 30", column(t, 1));
            click(head, x, 5, 1);
            assertEquals("Pedro Luis Ana", column(t, 0));
            // Sorting by age gives Ana 25 Madrid, Pedro 30 Bilbao, Luis 41 "". Row 1 is therefore
            // Pedro's, and deleteRow returns that row's values across all columns.
            click(head, head.grid.getX(2) + 5, 5, 1);
            assertEquals("25 30 41", column(t, 1));
            assertEquals(Arrays.asList("Pedro", "30", "Bilbao"), Arrays.asList(t.deleteRow(1)));
            assertEquals(2, t.getNoRows());
            assertEquals(Arrays.asList("Madrid", ""), Arrays.asList(t.deleteColumn(2)));
            assertEquals(2, t.getNoColumns());
        });
    }

    @Test
    public void columnResizeByDrag() throws Throwable {
        edt(() -> {
            Table t = filled(new Table());
            TableHead head = (TableHead) ((Panel) t.getComponent(0)).getComponent(0);
            int sep = head.grid.getX(1);
            paint(head);                                // as shown: painting makes the columns draggable
            // The move puts the pointer on the separator before the press. Dragging it to x=60
            // moves the next column's left edge to 61 in both the header and the data grid.
            mouse(head, MouseEvent.MOUSE_MOVED, sep, 5, 0);
            mouse(head, MouseEvent.MOUSE_PRESSED, sep, 5, 1);
            mouse(head, MouseEvent.MOUSE_DRAGGED, 60, 5, 0);
            mouse(head, MouseEvent.MOUSE_RELEASED, 60, 5, 1);
            assertEquals(61, head.grid.getX(2));
            assertEquals(61, t.tableData.grid.getX(2));
            // Once dragging is disallowed, the same press and drag leave the edge at 61.
            t.allowDrag(false);
            mouse(head, MouseEvent.MOUSE_PRESSED, 60, 5, 1);
            mouse(head, MouseEvent.MOUSE_DRAGGED, 100, 5, 0);
            assertEquals(61, t.tableData.grid.getX(2));
        });
    }

    @Test
    public void selectionModesAndEvents() throws Throwable {
        edt(() -> {
            final Vector events = new Vector();
            // The first argument is taken here as multiple selection. Clicks on rows 0 and 2 leave
            // both selected: 2 rows times 2 columns gives the 4 selected elements.
            Table t = filled(new Table(true, Table.DOUBLE_CLICK));
            t.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    events.addElement(e.getID() + ":" + e.getStateChange());
                }
            });
            t.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    events.addElement("action");
                }
            });
            assertEquals(Table.DOUBLE_CLICK, t.getClickMode());
            click(t.tableData, 10, rowY(t, 0), 1);
            click(t.tableData, 10, rowY(t, 2), 1);
            assertTrue(t.isElementSelected(0, 0) && t.isElementSelected(2, 1));
            assertEquals(4, t.getSelection().length);
            click(t.tableData, 10, rowY(t, 2), 1);
            assertFalse(t.isElementSelected(2, 0));
            // A single click on a selected row deselects it. The double click adds only the
            // action, with no item event.
            click(t.tableData, 10, rowY(t, 2), 2);
            String sel = ItemEvent.ITEM_STATE_CHANGED + ":" + ItemEvent.SELECTED;
            String desel = ItemEvent.ITEM_STATE_CHANGED + ":" + ItemEvent.DESELECTED;
            assertEquals(Arrays.asList(sel, sel, desel, "action"), events);

            // In single mode, clicking row 2 drops the selection of row 0.
            Table single = filled(new Table(false, Table.DOUBLE_CLICK));
            click(single.tableData, 10, rowY(single, 0), 1);
            click(single.tableData, 10, rowY(single, 2), 1);
            assertFalse(single.isElementSelected(0, 0));
            assertEquals(2, single.getSelRowIndex());
            // the selected row is followed through a sort and a deleted row
            single.sortColumn(0);
            // Row 2 holds Luis. Sorting by name moves him to index 1, deleting Ana moves him to 0,
            // and the click on row 1 then selects Pedro.
            assertEquals("Luis", single.getElement(single.getSelRowIndex(), 0));
            single.deleteRow(0);
            assertEquals("Luis", single.getElement(single.getSelRowIndex(), 0));
            click(single.tableData, 10, rowY(single, 1), 1);
            assertFalse(single.isElementSelected(0, 0));
            assertEquals("Pedro", single.getElement(single.getSelRowIndex(), 0));

            Table later = filled(new Table(true));
            // Setting the click mode after construction keeps multiple selection working, as both
            // selected rows show.
            later.setClickMode(Table.DOUBLE_CLICK);
            click(later.tableData, 10, rowY(later, 0), 1);
            click(later.tableData, 10, rowY(later, 1), 1);
            assertTrue(later.isElementSelected(0, 0) && later.isElementSelected(1, 0));

            // single click: the row under the mouse is selected, a click is an action
            Table hover = filled(new Table());
            events.clear();
            hover.addActionListener(e -> events.addElement("action"));
            // A move with no button pressed is enough to select the row under the pointer, and
            // moving to another row moves the selection.
            mouse(hover.tableData, MouseEvent.MOUSE_MOVED, 10, rowY(hover, 1), 0);
            assertTrue(hover.isElementSelected(1, 0));
            mouse(hover.tableData, MouseEvent.MOUSE_MOVED, 10, rowY(hover, 2), 0);
            assertFalse(hover.isElementSelected(1, 0));
            assertEquals(2, hover.getSelRowIndex());
            mouse(hover.tableData, MouseEvent.MOUSE_CLICKED, 10, rowY(hover, 2), 1);
            assertEquals(Arrays.asList("action"), events);
        });
    }

    @Test
    public void colorsFollowTheSetters() throws Throwable {
        edt(() -> {
            Table t = filled(new Table());
            TableHead head = (TableHead) ((Panel) t.getComponent(0)).getComponent(0);
            // Of the six colours, the first is sampled in the header and the second in an
            // unselected data cell. The fifth appears later on the selected row.
            t.setColors(Color.blue, Color.white, Color.white, Color.black, Color.red, Color.yellow);
            assertEquals(Color.blue, new Color(paint(head).getRGB(head.grid.getX(1) - 6, head.getLineHeight() / 2)));
            BufferedImage img = paint(t.tableData);
            assertEquals(Color.white, cell(t, img, 0, 0));

            t.setColumnColors(1, Color.green, Color.black, Color.black, Color.green);
            t.setRowColors(2, Color.orange, Color.black, Color.black, Color.orange);
            t.selectRow(0);
            img = paint(t.tableData);
            // Column 1's first colour fills its unselected cells, and row 2's first colour fills
            // its cells in column 0. Selected row 0 shows the table's red in column 0 but black in
            // column 1, where the column's own colours apply.
            assertEquals(Color.green, cell(t, img, 1, 1));
            assertEquals(Color.white, cell(t, img, 1, 0));
            // The pixel on the separator after column 0 stays white, not column 1's green.
            assertEquals(Color.white, new Color(img.getRGB(t.tableData.grid.getX(1), rowY(t, 1))));
            assertEquals(Color.orange, cell(t, img, 2, 0));
            assertEquals(Color.red, cell(t, img, 0, 0));
            assertEquals(Color.black, cell(t, img, 0, 1));
        });
    }

    @Test
    public void scrollingAndBottomRow() throws Throwable {
        edt(() -> {
            Table t = new Table();
            int lh = t.tableData.getLineHeight();
            // The table is 12 line heights tall and the expected page is 11 rows, so 10 rows fit
            // with no Scrollbar and the bottom row is 9.
            t.setSize(300, 12 * lh);
            t.addColumn("N", null);
            for (int i = 0; i < 10; i++)
                t.addRow(new String[] { "r" + i });
            assertEquals(11, t.getPageHeight());
            assertEquals(0, t.getTopRowIndex());
            assertEquals(9, t.getBottomRowIndex());
            assertFalse(Arrays.asList(t.getComponents()).stream().anyMatch(c -> c instanceof Scrollbar));

            for (int i = 10; i < 30; i++)
                t.addRow(new String[] { "r" + i });
            assertTrue(Arrays.asList(t.getComponents()).stream().anyMatch(c -> c instanceof Scrollbar));
            // Selecting a row below the page scrolls it to the bottom: top = 25 - 11 + 1 = 15.
            // Selecting a row above the page makes it the top row.
            t.selectRow(25);
            assertEquals(15, t.getTopRowIndex());
            assertEquals(25, t.getBottomRowIndex());
            t.selectRow(3);
            assertEquals(3, t.getTopRowIndex());

            Font big = new Font("Dialog", Font.PLAIN, 28);
            // A larger second font is expected to make rows taller, so fewer rows fit on a page.
            t.setFonts(new Font("Dialog", Font.BOLD, 12), big);
            assertEquals(big, t.getFonts()[1]);
            assertTrue(t.getPageHeight() < 11);
        });
    }

    @Test(timeout = 20000)
    public void clearAfterDeletingTheOnlyColumn() throws Throwable {
        edt(() -> {
            Table t = new Table();
            t.setSize(300, 200);
            t.addColumn("Nombre", null);
            for (int i = 0; i < NAMES.length; i++)
                t.addRow(new String[] { NAMES[i] });
            // Deleting the only column returns its values in row order. After clear, the table
            // must still accept a new column and rows.
            assertEquals(Arrays.asList(NAMES), Arrays.asList(t.deleteColumn(0)));
            t.clear();
            assertEquals(0, t.getNoRows());
            assertEquals(Table.OUT_OF_FOCUS, t.getSelColumnIndex());
            t.addColumn("Edad", null);
            t.addRow(new String[] { "25" });
            assertEquals("25", t.getElement(0, 0));
        });
    }

    @Test(timeout = 20000)
    public void laterRowsFitAfterColumnChanges() throws Throwable {
        edt(() -> {
            Table t = filled(new Table());
            // A column index past the last column gives null from the data area, and rows can
            // still be added afterwards.
            assertNull(t.tableData.deleteColumn(2));
            t.addRow(new String[] { "Eva", "30" });
            assertEquals("30", t.getElement(t.getNoRows() - 1, 1));
            // a column with no values on a table with rows
            t.addColumn("Ciudad", null);
            assertEquals("", t.getElement(0, 2));
            t.addRow(new String[] { "Rosa", "41", "Vigo" });
            assertEquals("Vigo", t.getElement(t.getNoRows() - 1, 2));
        });
    }

    @Test
    public void paintsIntoAnImageWithoutAClip() throws Throwable {
        edt(() -> {
            Table t = filled(new Table());
            TableHead head = (TableHead) ((Panel) t.getComponent(0)).getComponent(0);
            // Unlike the paint helper, this sets no clip, and the header and the data area paint
            // into the same image.
            BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();             // an offscreen graphics has no clip
            head.paint(g);
            g.dispose();
            g = img.getGraphics();
            t.tableData.paint(g);
            g.dispose();
            assertEquals(Color.white, cell(t, img, 2, 1));     // the image starts black
        });
    }

    /** Lays the table out in a 300x200 panel, as a window would, and repaints it. */
    static void layOut(Table t) {
        // With no parent, the table is put in a BorderLayout panel so that it fills the 300x200
        // area.
        if (t.getParent() == null)
            new Panel(new BorderLayout()).add(t);
        t.getParent().setSize(300, 200);
        // Layout runs from the outer panel to the table and then to its first child, the panel
        // that holds the header.
        t.getParent().doLayout();
        t.doLayout();
        ((Panel) t.getComponent(0)).doLayout();
        t.repaint();
    }

    @Test
    public void columnsAndHeaderInALaidOutTable() throws Throwable {
        edt(() -> {
            Table before = new Table();
            before.addColumn("Nombre", null);
            before.addColumn("Edad", null);
            before.addRow(new String[] { "Ana", "25" });
            layOut(before);
            // The two columns share the 300-pixel width, so the second starts at 150.
            assertEquals(150, before.tableData.grid.getX(2));

            Table after = new Table();
            // Laying out an empty table first must not leave the header with a wrong height once a
            // column and a row arrive.
            layOut(after);
            after.addColumn("Nombre", null);
            after.addRow(new String[] { "Ana" });
            layOut(after);
            TableHead head = (TableHead) ((Panel) after.getComponent(0)).getComponent(0);
            assertEquals(head.getLineHeight(), head.getHeight());
        });
    }

    @Test
    public void gridAfterTheLayoutAndAfterRepaints() throws Throwable {
        // filled before its parts have a size, as a main fills it before showing the frame
        Table t = new Table();
        Panel p = new Panel(new BorderLayout());
        edt(() -> {
            t.addColumn("Nombre", null);
            t.addColumn("Edad", null);
            t.addRow(new String[] { "Ana", "25" });
            p.add(t);
            p.setSize(300, 200);
            p.doLayout();                               // the table's resize comes before its parts'
        });
        // Each edt call is queued behind the events that the previous one posted, such as resize
        // events from setSize and doLayout. Those events run before the parts are laid out here
        // and before the grid is read.
        edt(() -> { t.doLayout(); ((Panel) t.getComponent(0)).doLayout(); });
        edt(() -> assertEquals(150, t.tableData.grid.getX(2)));

        Frame f = new Frame();
        Table s = new Table();
        edt(() -> {
            f.add(s);
            s.addColumn("N", null);
            s.addColumn("M", null);
            for (int i = 0; i < 30; i++)
                s.addRow(new String[] { "r" + i, "m" });
            f.addNotify();                              // the scrollbar gets its real width
            f.setSize(300, 200);
            f.validate();
        });
        edt(() -> {
            // The copy keeps the positions as they were before the repaints, whatever array
            // getXArr returns afterwards.
            int[] x = s.tableData.grid.getXArr().clone();
            for (int i = 0; i < 20; i++)
                s.repaint();
            f.dispose();
            assertTrue(x[2] > 0);
            assertArrayEquals(x, s.tableData.grid.getXArr());
        });
    }
}
