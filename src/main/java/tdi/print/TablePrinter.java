package tdi.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Printable over a JTable: each page prints the table's header and then as many whole rows as
 * fit below it in the imageable area of the PageFormat.
 */
public class TablePrinter implements Printable
{
  JTable table;

  public TablePrinter(JTable table)
  {
    this.table = table;
  }

  private int headerHeight()
  {
    JTableHeader header = table.getTableHeader();
    return header == null ? 0 : header.getPreferredSize().height;
  }

  private int rowsPerPage(PageFormat pf)
  {
    return Math.max(1, ((int) pf.getImageableHeight() - headerHeight()) / table.getRowHeight());
  }

  /**
   * Paginas necesarias para imprimir todas las filas (al menos una, con la cabecera).
   */
  public int calculaNumeroPaginas(PageFormat pf)
  {
    int rows = rowsPerPage(pf);
    return Math.max(1, (table.getRowCount() + rows - 1) / rows);
  }

  public int print(Graphics g, PageFormat pf, int pageIndex)
  {
    if (pageIndex >= calculaNumeroPaginas(pf))
      return NO_SUCH_PAGE;
    // A table that was never shown has no size: lay it out at its preferred size.
    if (table.getWidth() == 0)
      table.setSize(table.getPreferredSize());
    int rows = rowsPerPage(pf);
    int first = pageIndex * rows;
    int last = Math.min(table.getRowCount(), first + rows);
    int rowHeight = table.getRowHeight();
    int width = Math.min(table.getWidth(), (int) pf.getImageableWidth());

    Graphics2D g2 = (Graphics2D) g.create();
    g2.translate(pf.getImageableX(), pf.getImageableY());
    JTableHeader header = table.getTableHeader();
    if (header != null)
    {
      header.setSize(table.getWidth(), headerHeight());
      Graphics hg = g2.create(0, 0, width, headerHeight());
      header.paint(hg);
      hg.dispose();
    }
    Graphics rg = g2.create(0, headerHeight(), width, (last - first) * rowHeight);
    rg.translate(0, -first * rowHeight);
    table.paint(rg);
    rg.dispose();
    g2.dispose();
    return PAGE_EXISTS;
  }
}
