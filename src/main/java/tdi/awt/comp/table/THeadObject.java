/*
 * Draws one header cell as a raised, filled box with the cell's name inside it. paint recomputes
 * the cell rectangle from the grid on every call. It then places the text one FILL width in from
 * the left and roughly centred vertically, and paints the bevelled box through borderPaint. Last,
 * it draws the name clipped so that it cannot run over the right bevel. The fill colour is white
 * for the constructors without a color set, and otherwise the normal background of the color set,
 * which setColors also updates.
 */
package tdi.awt.comp.table;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

class THeadObject extends TObject {
	Rectangle border;
	Color backGround;
	private static String FILL = "J"; //its width is used as left padding
	/**
	 * Baseline origin of the name, recomputed by paint on each call from the current border and
	 * font metrics.
	 */
	private int xpos, ypos;
	/**
	 * Number of bevel lines drawn along each edge by borderPaint; paint also trims this many
	 * pixels off the right of the text clip.
	 */
	int borderThickness = 2;

	/**
	 * The border stays an empty rectangle until paint derives it from a grid.
	 */
	public THeadObject(String name, int i, int j) {
		super(name, i, j);
		border = new Rectangle();
		backGround = new Color(255, 255, 255);
	}

	public THeadObject(String name, int i, int j, TColors colors) {
		super(name, i, j, colors);
		border = new Rectangle();
		backGround = colors.getNormalBG();
	}

	/**
	 * Takes the bounds from the grid at once, though paint recomputes them anyway.
	 */
	public THeadObject(String name, int i, int j, TGrid grid) {
		super(name, i, j);
		border = getRectangle(grid);
		backGround = new Color(255, 255, 255);
	}

	public THeadObject(String name, int i, int j, TGrid grid, TColors colors) {
		super(name, i, j, colors);
		border = getRectangle(grid);
		backGround = colors.getNormalBG();
	}

	/**
	 * Vertical placement example: a 30-pixel-high cell and a 17-pixel font height give vertSpace
	 * (30 - 17) / 2 = 6 by integer division, so the baseline is border.y + 6 + ascent + leading.
	 */
	public void paint(Graphics g, TGrid grid) {
		border = getRectangle(grid);
		Toolkit tk = Toolkit.getDefaultToolkit();
		FontMetrics fm = tk.getFontMetrics(g.getFont());
		int height = fm.getHeight();
		int ascent = fm.getMaxAscent();
		int leading = fm.getLeading();
		int vertSpace = (border.height - height) / 2;
		xpos = border.x + fm.stringWidth(FILL);
		ypos = border.y + vertSpace + ascent + leading;
		borderPaint(g);
		// setClip replaces the whole clip of the Graphics, so the caller's clip is saved here and
		// put back after the text is drawn.
		Rectangle r = g.getClipBounds(); //save previous clip bounds
		// Narrower than the cell by borderThickness, so a name wider than the cell is cut off
		// before the right bevel.
		g.setClip(border.x, border.y, border.width - borderThickness,
				border.height);
		g.setColor(colors.getNormalFG());
		g.drawString(name, xpos, ypos);
		g.setClip(r); //restore clip bounds
	}

	/**
	 * The background follows the new colors as well.
	 */
	void setColors(TColors colors) {
		super.setColors(colors);
		backGround = colors.getNormalBG();
	}

	public String toString() { // returns string which describes this object
		String string = "";
		string += "THeadObject: ";
		string += (iIndex + " " + jIndex + "\n");
		return string;
	}

	/**
	 * Fills the cell, then for each pass i from 0 to borderThickness - 1 draws the top and left
	 * edges brighter and the bottom and right edges darker, each inset by i. With a thickness of 2
	 * the bottom bevel lies on rows height - 2 and height - 3 from the top, so the last row keeps
	 * the fill colour.
	 */
	void borderPaint(Graphics g) {
		g.setColor(backGround);
		g.fillRect(border.x, border.y, border.width, border.height);
		for (int i = 0; i < borderThickness; i++) {
			g.setColor(backGround.brighter());
			g.drawLine(border.x + i, border.y + i, border.x + i, border.y
					+ border.height - borderThickness - i);
			g.drawLine(border.x + i, border.y + i, border.x + border.width
					- borderThickness - i, border.y + i);
			g.setColor(backGround.darker());
			g.drawLine(border.x + i,
					border.y + border.height - borderThickness - i, border.x
							+ border.width - borderThickness - i, border.y
							+ border.height - borderThickness - i);
			g.drawLine(border.x + border.width - borderThickness - i,
					border.y + i, border.x + border.width - borderThickness - i,
					border.y + border.height - borderThickness - i);
		}
	}
}
