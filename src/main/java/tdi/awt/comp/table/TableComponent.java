/*
 * Base canvas for the table's parts. It holds a grid of TObject cells in which each row alternates
 * column objects in even slots with separator objects in odd slots, plus a TGrid that maps those
 * slots to pixel boundaries. The font sets the grid's line height, and setXGrid and setYGrid turn
 * the component's width and row count into boundary arrays. Resize events rebuild those arrays
 * through resetGrid. Color changes are pushed to the cell objects and followed by a repaint, and
 * mouse delivery is switched on and off with the enabled state.
 */
package tdi.awt.comp.table;

class TableComponent extends java.awt.Canvas
{
	protected int noRows;
	protected int noColumns;
	protected java.awt.Font font; //same font used for object heights
	protected int ydiff;

	protected TObject[][] tObjects;
	protected Table parent;
	protected int focusedElement;
	protected TGrid grid = new TGrid();
	protected TColors colors = new TColors();
	protected int[] scaleArr;

	TableComponent() 
	{
		// Mouse events reach processMouseEvent only while their masks are on; setEnabled switches
		// them. Resize events always come.
		enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK |
		java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK | java.awt.AWTEvent.COMPONENT_EVENT_MASK);
	}

	/**
	 * The grid is redone once a layout gives this part its real size.
	 */
	protected void processComponentEvent(java.awt.event.ComponentEvent e)
	{
		if (e.getID() == java.awt.event.ComponentEvent.COMPONENT_RESIZED) resetGrid();
		super.processComponentEvent(e);
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (enabled)
			enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK |
			java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK);
		else
			disableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK |
			java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	public void setFont(java.awt.Font f)
	{
		if (f != null) font = f;
		else font = new java.awt.Font("SansSerif", 
			java.awt.Font.PLAIN, 12);
		super.setFont(f);
		java.awt.FontMetrics fM = java.awt.Toolkit.getDefaultToolkit().getFontMetrics(font);
		// Line height is leading plus maximum ascent and descent, e.g. 2 + 12 + 3 = 17 pixels, and
		// every row boundary built in setYGrid is a multiple of it.
		int hgt = fM.getLeading() + fM.getMaxAscent() + fM.getMaxDescent();
		grid.setLineHeight(hgt);
	}

	java.awt.Font getFont(java.awt.Font f) { return font; }

	int getNoColumns() 
	{ 
		if (tObjects != null && tObjects[0] != null)
		{
			int len = tObjects[0].length;
			// Slots alternate column and separator, so n columns take 2n-1 slots: 5 slots give
			// 5/2+1 = 3 columns.
			return len/2 + 1;
		}
		else
			return 0;
	}

	int getNoRows() 
	{ 
		if (tObjects != null)
			return tObjects.length;
		else
			return 0;
	}

	protected void setXGrid(int xwidth)
	{
		if (noRows > 0 && noColumns > 0)
		{
			float c = (float)xwidth/noColumns;
			if (grid == null) grid = new TGrid();
			// Recomputes the line height from the current font before the boundaries are built.
			setFont(font);

			// Even entries are column starts spaced by the equal share c, and odd entries are
			// column ends one separator width before the next start. The last end is the full
			// width: width 300 over 3 columns with separator width 4 gives {0, 96, 100, 196, 200,
			// 300}.
			int[] arr = new int[2*noColumns];
			arr[0] = 0;
			int i;
			for (i = 1; i < noColumns; i++)
				arr[2*i] = (int)(arr[2*i-2] + c);
			for (i = 0; i < noColumns - 1; i++)
				arr[2*i+1] = arr[2*i+2] - grid.getSepWidth();
			arr[arr.length - 1] = xwidth;
			grid.setXArr(arr);	
			arr = null;
		}
	}

	protected void setYGrid()
	{
		if (noRows > 0 && noColumns > 0)
		{
			// There are noRows + 1 row boundaries, e.g. 2 rows at height 17 give {0, 17, 34}.
			int[] arr = new int[noRows + 1];
			for (int i = 0; i < arr.length; i++)
				arr[i] = i * grid.getLineHeight();
			grid.setYArr(arr);
		}
	}

	protected void setYGrid(int rows)
	{
		int[] arr = new int[rows];
		for (int i = 0; i < arr.length; i++)
			arr[i] = i * grid.getLineHeight();
		grid.setYArr(arr);
	}

	int getLineHeight()
	{
		return grid.getLineHeight();
	}

	protected void resetYGrid()
	{
		setYGrid();
	}

	void scaleX(float factor)
	{
		grid.scaleX(factor);
	}

	void setColors(TColors colors)
	{
		this.colors = colors;
		// While no cell objects exist, the null access is swallowed, so only the stored colors
		// change; TableHead passes those stored colors to objects it creates later.
		try
		{
			for (int i = 0; i < tObjects.length; i++)
			{
				for (int j = 0; j < tObjects[i].length; j++)
					tObjects[i][j].setColors(colors);
			}
		}
		catch(NullPointerException e){}
		repaint();
	}

	void setColors(int i, int j, TColors colors)
	{
		try
		{
			// i == -1 colors column j (slot 2*j) in every row. j == -1 colors every column object of
			// row i.
			if (i == -1)
			{
				for (int k = 0; k < noRows; k++)
					tObjects[k][2*j].setColors(colors);
			}
			else if (j == -1)
			{
				for (int k = 0; k < noColumns; k++)
					tObjects[i][2*k].setColors(colors);
			}
			else 
				tObjects[i][2*j].setColors(colors);
		} catch (NullPointerException | IndexOutOfBoundsException e) {}
		repaint();
	}

	void resetGrid()
	{
		// Nothing is rebuilt until at least one column exists.
		if (noColumns > 0) 
		{
			grid.setXWidth(getSize().width);
			setYGrid();
		}
	}

	void setScale(int[] pieces)
	{
		scaleArr = pieces;
		grid.setWeights(pieces);
	}

	/**
	 * Reads the weights back from the grid, not from scaleArr.
	 */
	int[] getScale() {return grid.getWeights(); }
}
