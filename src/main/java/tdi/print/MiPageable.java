/*
 * Adapts a TablePrinter to the Pageable interface: the page count is computed once at
 * construction, and every page below it shares one PageFormat and one Printable.
 */
package tdi.print;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

class MiPageable implements Pageable
{
  PageFormat pf;
  TablePrinter tp;
  int numPags;



  public MiPageable(TablePrinter tp, PageFormat pf)
  {
    this.tp = tp;
    this.pf = pf;
    numPags = tp.calculaNumeroPaginas(pf);
  }


  public int getNumberOfPages()
  {
    return numPags;
  }


  public PageFormat getPageFormat(int pageIndex)
  {
    // Indexes at or past the cached page count are rejected.
    if (pageIndex >= numPags)
      throw new IndexOutOfBoundsException();
    return pf;
  }


  public Printable getPrintable(int pageIndex)
  {
    if (pageIndex >= numPags)
      throw new IndexOutOfBoundsException();
    return tp;
  }
}
