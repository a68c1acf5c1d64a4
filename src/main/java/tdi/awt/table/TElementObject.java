/*
 * Paints one table cell's text, clipped to the cell rectangle taken from the grid, in normal or
 * reversed colours. In normal mode it can also draw a line along the cell's bottom edge.
 * Highlighting is a single flag that hilite, unhilite and toggleHilite set and that paint reads.
 * The mouse hooks return true, unlike the TObject defaults.
 */
package tdi.awt.table;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * Controls behaviour within a cell.
 *
 * @see TObject
 */


class TElementObject extends TObject {

	/**
	 * Text is indented by the width of this one-character string in the current font.
	 */
	private static String FILL = "J";

	private int xpos;
	private int ypos;
	private boolean reverse = false;
	private boolean horizontalSeparator = false;

	TElementObject(String name, int iIndex, int jIndex){
		super(name, iIndex, jIndex);
	}


	TElementObject(String name, int iIndex, int jIndex, TColors colors){
		super(name, iIndex, jIndex, colors);
	}


	public void paint(Graphics g, TGrid tgrid){
		Rectangle b = getRectangle(tgrid);

		FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(g.getFont());
		int hgt = fontMetrics.getHeight();
		int adv = fontMetrics.getMaxAscent();
		int leading = fontMetrics.getLeading();
		// Centres the font height in the cell, so a 20-pixel cell with a 14-pixel font gives an
		// offset of 3; the baseline then adds max ascent and leading.
		int hgtAdjust = (b.height - hgt)/2;

		xpos = b.x + fontMetrics.stringWidth(FILL);
		ypos = b.y + hgtAdjust + adv + leading;

		// The earlier clip is saved and put back at the end, so later painting is not confined to
		// this cell.
		Rectangle save = g.getClipBounds();
		g.setClip(b.x, b.y, b.width, b.height);
		g.clipRect(b.x, b.y, b.width, b.height);

		if (!reverse){
			g.setColor(colors.getNormalBG());
			g.fillRect(b.x, b.y, b.width, b.height);

			g.setColor(colors.getNormalFG());
			g.drawString(name, xpos, ypos);

			// The separator is drawn only in normal mode, in the foreground colour, on the cell's
			// last pixel row.
			if (horizontalSeparator){
				g.drawLine(b.x, (b.y + b.height) - 1, b.x + b.width, (b.y + b.height) - 1);
			}
		}else {
			g.setColor(colors.getReverseBG());
			g.fillRect(b.x, b.y, b.width, b.height);

			g.setColor(colors.getReverseFG());
			g.drawString(name, xpos, ypos);
		}

		g.setClip(save);
	}


	public boolean mouseEnter(){
		return true;
	}


	public boolean mouseMove(){
		return true;
	}


	public boolean mouseExit(){
		return true;
	}


	public boolean mouseDown(){
		return true;
	}


	public void toggleHilite(){
		if (!reverse){
			reverse = true;
		}else {
			reverse = false;
		}
	}


	public void hilite(){
		reverse = true;
	}


	public void unhilite(){
		reverse = false;
	}


	public boolean getHilite(){
		return reverse;
	}


	public void showHorizontalSeparator(boolean sep){
		horizontalSeparator = sep;
	}


	public String toString(){
		StringBuffer s = new StringBuffer("");
		s.append ("TElementObject: ");
		s.append (iIndex + " " + jIndex + "\n");
		return (s.toString());
	}
}
