/*
 * Checks that the table printer splits the 50 rows of a JTable into pages that each repeat the
 * header, and that the pageable wrapper agrees with it. A renderer that records every row index it
 * is asked to paint shows which rows land on a page. The expected page count is worked out from
 * the imageable height, the header height and the fixed row height. It is then compared with
 * calculaNumeroPaginas, getNumberOfPages and the results of print.
 */
package tdi.print;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.junit.Test;

public class TablePrinterTest {

    @Test
    public void pagesTheRowsUnderTheHeader() throws Exception {
        JTable table = new JTable(50, 3);
        for (int r = 0; r < 50; r++) table.setValueAt("row " + r, r, 0);
        table.setRowHeight(20);
        final TreeSet painted = new TreeSet();
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable t, Object v, boolean s, boolean f, int row, int col) {
                painted.add(Integer.valueOf(row));
                return super.getTableCellRendererComponent(t, v, s, f, row, col);
            }
        });
        Paper paper = new Paper();
        paper.setSize(400, 300);
        paper.setImageableArea(10, 10, 380, 280);
        PageFormat pf = new PageFormat();
        pf.setPaper(paper);

        TablePrinter tp = new TablePrinter(table);
        int header = table.getTableHeader().getPreferredSize().height;
        // Rows per page are the 280-point imageable height less the header, divided by the
        // 20-point row height; with a 16-point header that is 264 / 20 = 13 rows.
        int rows = (280 - header) / 20;
        // This is ceiling division: with 13 rows per page, (50 + 12) / 13 = 4 pages, the last one
        // holding rows 39 to 49.
        int pages = (50 + rows - 1) / rows;
        assertEquals(pages, tp.calculaNumeroPaginas(pf));

        MiPageable pageable = new MiPageable(tp, pf);
        assertEquals(pages, pageable.getNumberOfPages());
        // Every page index maps to the same printer, and indexes from the page count upward must
        // be refused.
        assertSame(tp, pageable.getPrintable(pages - 1));
        try {
            pageable.getPrintable(pages);
            fail("one past the last page");
        } catch (IndexOutOfBoundsException e) { }
        try {
            pageable.getPageFormat(pages);
            fail("one past the last page");
        } catch (IndexOutOfBoundsException e) { }

        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // Page index 1 is the second page, so the rows painted on it run from rows to 2 * rows -
        // 1.
        assertEquals(Printable.PAGE_EXISTS, tp.print(img.createGraphics(), pf, 1));
        assertEquals(Integer.valueOf(rows), painted.first());
        assertEquals(Integer.valueOf(2 * rows - 1), painted.last());
        painted.clear();
        // The last page must end at row 49, the final row, and the index after it reports that no
        // such page exists.
        assertEquals(Printable.PAGE_EXISTS, tp.print(img.createGraphics(), pf, pages - 1));
        assertEquals(Integer.valueOf(49), painted.last());
        assertEquals(Printable.NO_SUCH_PAGE, tp.print(img.createGraphics(), pf, pages));
        // nothing is drawn outside the imageable area
        assertEquals(0, img.getRGB(5, 5) & 0xFFFFFF);
    }
}
