/*
 * Paints a column header as a raised, bevelled box with its name text inside. The box is filled
 * with a background colour, with lighter top and left edges and darker bottom and right edges. The
 * rectangle is recomputed from the grid on every paint, so the one stored by the grid-taking
 * constructors only matters until the first paint.
 */
package tdi.awt.table;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * Controls table headers.
 *
 * @see TGrid
 * @see TObject
 */

class THeadObject extends TObject {
	
	private static String FILL= "J";

	private int xpos;
	private int ypos;
	Rectangle border;
	Color backGround;
	/**
	 * Bevel width in pixels; it also narrows the text clip on the right so text stops before the
	 * dark edge.
	 */
	int borderThickness = 2;

	public THeadObject(String name, int iIndex, int jIndex){
		super(name, iIndex, jIndex);
		border = new Rectangle();
		// Background defaults to white here; colors stays unset, so setColors must be called
		// before paint, which reads the foreground from colors.
		backGround = new Color(255, 255, 255);
	}
	
	public THeadObject(String name, int iIndex, int jIndex, TColors colors){
		super(name, iIndex, jIndex, colors);
		border = new Rectangle();
		// The bevel uses brighter and darker shades of this background.
		backGround = colors.getNormalBG();
	}

	public THeadObject(String name, int iIndex, int jIndex, TGrid grid){
		super(name, iIndex, jIndex);
		border = getRectangle(grid);
		backGround = new Color(255, 255, 255);
	}

	
	public THeadObject(String name, int iIndex, int jIndex, TGrid grid, TColors colors){
		super(name, iIndex, jIndex, colors);
		border = getRectangle(grid);
		backGround = colors.getNormalBG();
	}

	public void paint(Graphics g, TGrid tgrid){
		border = getRectangle(tgrid);

		FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(g.getFont());
		int hgt = fontMetrics.getHeight();
		int adv = fontMetrics.getMaxAscent();
		int leading = fontMetrics.getLeading();
		int hgtAdjust = (border.height - hgt) / 2;

		xpos = border.x + fontMetrics.stringWidth(FILL);
		ypos = border.y + hgtAdjust + adv + leading;

		// Background and bevel are painted before the clip is narrowed, so they cover the whole
		// cell.
		borderPaint(g);
		Rectangle save = g.getClipBounds();
		g.setClip(border.x, border.y, border.width - borderThickness, border.height);

		g.setColor(colors.getNormalFG());
		g.drawString(name, xpos, ypos);

		g.setClip(save);
	}


	public String toString(){
		StringBuffer s = new StringBuffer("");
		s.append ("THeadObject: ");
		s.append (iIndex + " " + jIndex + "\n");
		return (s.toString());
	}


	void borderPaint(Graphics g){
		// background
		g.setColor(backGround);
		g.fillRect(border.x, border.y, border.width, border.height);
		
		// border
		for (int i = 0; i < borderThickness; i++){
			// Each pass i draws one ring inset by i, so thickness 2 gives rings at offsets 0 and
			// 1. The bottom and right edges stop borderThickness short of the cell's far edges.
			g.setColor(backGround.brighter());
			g.drawLine(border.x + i, border.y + i, border.x + i, (border.y + border.height) - borderThickness - i);
			g.drawLine(border.x + i, border.y + i, (border.x + border.width) - borderThickness - i, border.y + i);

			g.setColor(backGround.darker());
			g.drawLine(border.x + i, (border.y + border.height) - borderThickness - i, (border.x + border.width) - borderThickness - i, (border.y + border.height) - borderThickness - i);
			g.drawLine((border.x + border.width) - borderThickness - i, border.y + i, (border.x + border.width) - borderThickness - i, (border.y + border.height) - borderThickness - i);
		}
	}	
}
