package tdi.awt.table;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

/**
 This package-access class encapsulates the notion of a TableComponent which has
 grid properties.

 This class implements various utility methods like setting the Font,
 getting the lineHeight, colours and so forth.
*/

class TableComponent extends Canvas
{
	/**
	 * A Canvas drawn on a TGrid. Each row of tObjects holds 2n-1 entries for n columns, and
	 * elements sit at the even indexes 0, 2, 4 and so on.
	 */
	protected int noRows;
	protected int noColumns;
	protected Font font;
	protected int ydiff;
	protected TGrid grid;
	protected TColors colors;
	protected int focusedElement;
	protected TObject[][] tObjects;
	protected Table parent;
	protected int[] scaleArr;

	 TableComponent()
	 {
	  colors = new TColors();
		grid = new TGrid();

		// Listen to mouse and mouse-motion events.

		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	/**
	 * Switches the Canvas's own enabled state and the delivery of mouse events through
	 * processEvent.
	 */
	public void setEnabled(boolean state)
	{
		super.setEnabled(state);
		if(state)
		{
			enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		}
		else
		{
			disableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		}
	}

	 public void setFont(Font f)
	 {
			if (f!=null)
			{
				// A null font falls back to SansSerif 12 for the metrics. The Canvas itself is
				// given the argument as passed, and null there means the container's font is
				// inherited.
				font = f;
			}
			else
			{
				font = new Font("SansSerif",Font.PLAIN,12);
			}
			super.setFont(f);

			// The line height follows from the font metrics.
			FontMetrics fmet = Toolkit.getDefaultToolkit().getFontMetrics(font);
			int lWidth = fmet.getLeading();
			int aWidth = fmet.getMaxAscent();
			int dWidth = fmet.getMaxDescent();
			// The line height is leading plus max ascent plus max descent. Leading 2, ascent 13
			// and descent 4 give 19.
			int lineHeight = lWidth+aWidth+dWidth;
			grid.setLineHeight(lineHeight);
	 }

		/**
		 * The argument is ignored. Returns the font last set, or the fallback.
		 */
		Font getFont(Font _fnt)
		{
				return font;
		}

	 int getNoColumns()
	 {
	  if ((tObjects != null) && (tObjects[0] != null))
	   {
					int arrLength = tObjects[0].length;
					// Turns the 2n-1 entries back into n. 5 entries give 5/2 + 1 = 3 columns.
					return ((int) (arrLength/2) + 1);
			}
	  else
	   {
					return 0;
			}
	 }

	 int getNoRows()
	 {
	 		if (tObjects!=null)
	 		{
					return tObjects.length;
			}
			else
			{
					return 0;
			}
	 }

	 protected void setXGrid(int width)
	 {
			// Does nothing until both noRows and noColumns are positive. It uses the fields, not
			// the counts taken from tObjects.
			if ((noRows>0) && (noColumns >0))
			{
				// Every column gets an equal share. Width 300 over 3 columns with a separator
				// width of 2 gives {0, 98, 100, 198, 200, 300}: start and end pairs for each
				// column.
				int avg = (int) (((float) width)/noColumns);
				if ( grid == null)
				{
					grid = new TGrid();
				}
				// Refresh the line height from the current font.
				this.setFont(font);

				int[] xArr = new int[2*noColumns];

				// Max index of grid is (2(n-1) + 1)
				xArr[0] = 0;
				// Get the X coordinates of the borders of each column. Ensure that it is == 2x(noColumns).
				for ( int i=1 ; i < noColumns ; i++)
				{
					xArr[2*i] = xArr[2*i-2] + avg;
				}

				// Now set for each of the odd coordinates. The main grid works in pairs.
				// Don't forget the separator Widths.
				for ( int i=0 ; i < noColumns - (1) ; i++)
				{
						xArr[2*i+1] = xArr[2*i+2] - grid.getSepWidth();
				}

				// The last is massaged to be the same as the width of the screen.
				xArr[xArr.length-1] = width;

				// The last end is forced to the full width, so integer rounding never leaves a gap
				// at the right edge.
				grid.setXArr(xArr);
				xArr = null;
		 }
	 }

	 // Creates a fixed grid for the number of elements in each column - equi-size ones.
	 protected void setYGrid()
	 {
		if ((noRows>0) && (noColumns >0))
		{
			// There are noRows+1 boundaries. Line height 19 and 3 rows give {0, 19, 38, 57}.
			int[] yArr = new int[noRows+1];

			for ( int i=0 ; i < yArr.length ; i++)
			{
				yArr[i] = (int) (i * grid.getLineHeight() );
			}
			grid.setYArr(yArr);
		}
	 }

	 // Same as the former method, except the number of entries is given.
	 protected void setYGrid(int size)
	 {
			// size is the number of boundaries, which covers size-1 rows.
			int[] yArr = new int[size];

			for ( int i=0 ; i < yArr.length ; i++)
			{
				yArr[i] = (int) (i * grid.getLineHeight() );
			}
			grid.setYArr(yArr);
	 }

	 int getLineHeight()
	 {
	 		return grid.getLineHeight();
	 }

	 protected void resetYGrid()
	 {
	 		setYGrid();
		}

	    void scaleX(float scaleValue)
	    {
	      grid.scaleX( scaleValue);
      }

	 void setColors(TColors colors)
	 {
          this.colors = colors;
	  try
	   {
		// A null array, or a null entry, ends the loop there. Entries after it keep their old
		// colours.
		for (int i = 0; i < tObjects.length; i++)
		 {
		  for (int j = 0; j < tObjects[i].length; j++)
		   {
		    tObjects[i][j].setColors(colors);
		   }
		 }
	   }
    catch (NullPointerException npe) {}
	  repaint();
	 }

	 /**
	 * Sets the colours for the given row and column of TObjects.
	 * A row of -1 colours the whole column, a column of -1 colours the whole row.
	 * @param row and col The row and column index of the TObject to be coloured.
	 * @param c The colours object that contains the colour values.
	 */

  void setColors(int row, int col, TColors c)
   {
    // A null entry or an out-of-range index ends the colouring quietly. The repaint still runs
    // either way.
    try
     {
	if (row==-1)
	 {
		// Take care of column colour setup.
		for (int i = 0; i < noRows; i++)
			{
					tObjects[i][2*col].setColors(c);
			}
       }
	else if (col==-1)
	 {
		// Take care of row colour setup.
		for (int i = 0; i < noColumns; i++)
			{
				tObjects[row][2*i].setColors(c);
			}
	 }
	else
	 {
		tObjects[row][2*col].setColors(c);
	 }
     }
   catch (NullPointerException npe) {}
   catch (IndexOutOfBoundsException ioobe) {}
   repaint();
  }

	    // Some resetting.
            void resetGrid()
            {
              if (noColumns>0)
             {
                    // The x grid is rebuilt from the current width. Nothing happens while there
                    // are no columns.
                    grid.setXWidth(getSize().width);
                    setYGrid();
             }
            }

        void setScale(int[] newScale)
        {
                // The weights are kept here and also handed to the grid, which is where getScale
                // reads them from.
                this.scaleArr=newScale;
                grid.setWeights(newScale);
        }

		int[] getScale()
		{
			return grid.getWeights();
		}
}
