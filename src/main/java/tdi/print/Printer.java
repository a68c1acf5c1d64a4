/*
 * Prints plain text or an AWT component through the AWT PrintJob dialog, returning false when the
 * dialog yields no job. The text path lays tokens out within margins derived from the screen
 * resolution, wrapping at the page width and starting a new page Graphics when the next line would
 * pass the bottom. The component path centres one component on a single page.
 */
package tdi.print;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFrame;

public class Printer {
  public static final Font defaultFont = new Font("courier", Font.PLAIN, 12);

  public static boolean print(String s) {
    return print(s, defaultFont);
  }

  public static boolean print(String s, Font font) {
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
    int fontHeight = fm.getHeight();
    int fontAscent = fm.getAscent();
    PrintJob pj = Toolkit.getDefaultToolkit().getPrintJob(new JFrame(), "Print", new Properties());
    if (pj == null)
      return false;
    int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
    // With a screen resolution of 96, margins are 96 top and bottom and 48 left and right, so the
    // printable width is the page width minus 96.
    int topMargin = screenResolution;
    int leftMargin = screenResolution/2;

    Dimension pageSize = new Dimension(pj.getPageDimension());
    pageSize.width -= 2*leftMargin;
    pageSize.height -= 2*topMargin;

    boolean ok = true;
    try {
      Graphics g = null;
      int line = fontAscent;
      int column = 0;
      int maxLine = pageSize.height - fontHeight;
      int tabGap = 8 * fm.stringWidth(" ");

      BufferedReader r = new BufferedReader(new StringReader(s));
      String data;
      while ((data = r.readLine()) != null) {
        if (data.equals("")) data = " ";
        StringTokenizer st = new StringTokenizer(data, " \t", true);

        while (st.hasMoreElements()) {
          String token = (String) st.nextElement();
          boolean isTab = token.equals("\t");
          int stringWidth;
          if (isTab) {
            // Advances to the next multiple of tabGap: with tabGap 56 and column 10, nextCol is 56
            // and the tab is 46 wide; at column 56 it jumps to 112.
            int nextCol = (column+tabGap)/tabGap*tabGap;
            stringWidth = nextCol - column;
          } else
            stringWidth = fm.stringWidth(token);
          if (column+stringWidth > pageSize.width) {
            line += fontHeight;
            column = 0;
            if (isTab) stringWidth = tabGap;
            if (line > maxLine) {
              g.dispose();
              g = null;
            }
          }
          // The first token drawn also opens a page here, resetting the pen to the top-left of the
          // clipped area.
          if (g == null) {
            g = pj.getGraphics();
            g.translate(leftMargin,topMargin);
            g.clipRect(0,0,pageSize.width,pageSize.height);
            g.setFont(font);
            line = fontAscent;
            column = 0;
            if (isTab) stringWidth = tabGap;
          }
          if (!isTab)
            g.drawString(token, column, line);
          column += stringWidth;
        }
        // Makes the first token of the next input line wrap, so each input line starts a new
        // printed line; empty lines were turned into a space so they too advance a line.
        column = pageSize.width;
      }
      if (g != null) g.dispose();
    } catch (Exception e) {
      System.out.println("*** Printer.print() " + e);
      ok = false;
    } finally {
      pj.end();
    }
    return ok;
  }


  public static boolean print(Component c) {
    PrintJob pj = Toolkit.getDefaultToolkit().getPrintJob(new JFrame(), "Print", new Properties());
    if (pj != null) {
      Graphics g = pj.getGraphics();
      Dimension od = c.getSize();
      Dimension pd = pj.getPageDimension();
      // Centres by offsetting half the spare space: a 400x300 component on a 612x792 page is drawn
      // from (106,246).
      g.translate((pd.width-od.width)/2,(pd.height-od.height)/2);
      c.print(g);
      g.dispose();
      pj.end();
      return true;
    }
    return false;
  }

}
