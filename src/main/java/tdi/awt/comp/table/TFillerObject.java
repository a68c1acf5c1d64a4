package tdi.awt.comp.table;

import java.awt.Graphics;
import java.awt.Rectangle;

/** this class is a filler for the table grid. It can be shown and hilited.
 */
class TFillerObject extends TObject
{
	
	public TFillerObject(int rowIndex_i, int colIndex_j)
	{
		super( rowIndex_i, colIndex_j);
	}
	
	public TFillerObject(int rowIndex_i, int colIndex_j, TColors classColors)
	{
		super( rowIndex_i, colIndex_j, classColors);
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
		
		// Reverse mode fills only the background and draws no separators.
		if (!reverse)
		{
			display.setColor(colors.getNormalBG());
			display.fillRect(rpos.x, rpos.y, rpos.width, rpos.height);
			//separators
			display.setColor(colors.getNormalFG());
			// The line sits on the last pixel row of the cell.
			if (horizontalSeparator)
				display.drawLine(rpos.x, rpos.y + rpos.height - 1,
				rpos.x + rpos.width, rpos.y + rpos.height - 1 );
			// The line is drawn at the horizontal middle of the cell, so a width of 9 puts it at
			// x+4.
			if(verticalSeparator)
				display.drawLine(rpos.x + (int) ((float)rpos.width*0.5), rpos.y,
				rpos.x + (int) ((float)rpos.width*0.5), rpos.y + rpos.height - 1);
		}
		else
		{
			display.setColor(colors.getReverseBG());
			display.fillRect(rpos.x, rpos.y, rpos.width, rpos.height);
		}
	}  //paint
	/**
	 * Like hilite and unhilite, this takes effect only when paint runs again.
	 */
	public void toggleHilite()
	{
		if (reverse) {reverse=false;}
		else {reverse=true;}
	}
	public void hilite(){reverse=true;}
	
	public void unhilite(){reverse=false;}
	public boolean getHilite(){return reverse;}
	
	public void showHorizontalSeparator( boolean flagHorizontal)
	{horizontalSeparator = flagHorizontal;}
	
	public void showVerticalSeparator( boolean flagVertical)
	{verticalSeparator = flagVertical;}
	
	
	public String toString()
	{
		StringBuffer ret= new StringBuffer("");
		ret.append("TFillerObject: ");
		ret.append(iIndex + " " + jIndex + "\n");
		return ret.toString();
	}
	
	/* status */
	private boolean reverse=false;
	private boolean horizontalSeparator=false;
	private boolean verticalSeparator=false;
};
