package tdi.awt.comp.table;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

/** this class is an element of the table grid. It can be shown and hilited.
 */
class TElementObject extends TObject
{
	
	TElementObject(String name, int rowIndex_i, int colIndex_j)
	{
		super( name, rowIndex_i, colIndex_j);
	}
	
	TElementObject(String name, int rowIndex_i, int colIndex_j, TColors classColors)
	{
		super( name, rowIndex_i, colIndex_j, classColors);
	}
	
	/* methods common to all the objects added to a grid */
	
	/* displays the object
	 * @param display is the graphics where the object is drawn
	 * @param grid is used to calculate the rectangle
	 * where the object must be drawn
	 **/
	public void paint(Graphics display, TGrid grid)
	{
		//get rectangle
		Rectangle rpos = getRectangle(grid);
		
		//center text
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(display.getFont());
		int height = fm.getHeight();
		// Despite its name, descent holds the max ascent. The baseline is the top plus half the
		// spare height plus ascent and leading. For example, a height of 20, font height 14,
		// ascent 11 and leading 1 gives y+15.
		int descent = fm.getMaxAscent();
		int leading = fm.getLeading();
		int empty = (rpos.height - height) / 2;
		// The text is indented by the width of FILL.
		xpos = rpos.x + fm.stringWidth(FILL);
		ypos = rpos.y + empty + descent + leading;
		// The clip is saved so it can be restored after drawing is confined to this cell.
		Rectangle iRect = display.getClipBounds();
		display.setClip(rpos.x, rpos.y, rpos.width, rpos.height );
		// clipRect intersects with the clip set on the line above, so the clip stays the cell
		// rectangle.
		display.clipRect(rpos.x, rpos.y, rpos.width, rpos.height );
		if (!reverse)
		{
			display.setColor(colors.getNormalBG());
			display.fillRect(rpos.x, rpos.y, rpos.width, rpos.height);
			display.setColor(colors.getNormalFG());
			display.drawString(name, xpos, ypos);
			//draw horizontal
			if (horizontalSeparator)
			{
				// The separator is drawn on the cell's last pixel row and only in normal mode.
				display.drawLine(rpos.x, rpos.y + rpos.height - 1,
				rpos.x + rpos.width, rpos.y + rpos.height - 1 );
			}
		}
		else  /* REVERSE */
		{
			display.setColor(colors.getReverseBG());
			display.fillRect(rpos.x, rpos.y, rpos.width, rpos.height);
			display.setColor(colors.getReverseFG());
			display.drawString(name, xpos, ypos);
		}
		//restore the previous clip
		display.setClip(iRect);
	}  //paint
	
	/* mouse enter event, always handled */
	public boolean mouseEnter()
	{
		return true;
	}
	
	/* mouse move event, always handled */
	public boolean mouseMove()
	{
		return true;
	}
	
	/* mouse exit event, always handled */
	public boolean mouseExit()
	{
		return true;
	}
	
	/* mouse down event, always handled */
	public boolean mouseDown()
	{
		return true;
	}
	
	/**
	 * The change shows only on the next paint.
	 */
	public void toggleHilite()
	{
		if (!reverse)
		{
			reverse=true;
		}
		else
		{
			reverse=false;
		}
	}
	
	/**
	 * switch to hilite
	 */
	public void hilite()
	{
		reverse=true;
	}
	
	/**
	 * switch to unhilite
	 */
	public void unhilite()
	{
		reverse=false;
	}
	
	/** returns true if the element is highlited */
	public boolean getHilite()
	{
		return reverse;
	}
	
	public void showHorizontalSeparator( boolean flagHorizontal)
	{
		horizontalSeparator = flagHorizontal;
	}
	
	
	public String toString()
	{
		StringBuffer ret= new StringBuffer("");
		ret.append("TElementObject: ");
		ret.append(iIndex + " " + jIndex + "\n");
		return ret.toString();
	}
	
	/* data */
	private static String FILL="J";
	/* output display */
	private int xpos;
	private int ypos;
	
	/* status */
	private boolean reverse=false;
	private boolean horizontalSeparator=false;
};
