/*
 * Table header: a single row of column labels with a separator object between each pair, kept in
 * the tObjects slot layout of TableComponent. Columns are appended, inserted or deleted by
 * rebuilding that row two slots longer or shorter and re-indexing the shifted objects, then
 * rebuilding the grid and repainting. Mouse events go to the object under the pointer as found by
 * the grid. Moving sets the cursor, and dragging lets an object act on the grid, whose x
 * boundaries are then copied to the parent Table with that column highlighted. A click on a label
 * slot asks the parent to sort that column.
 */
package tdi.awt.comp.table;

class TableHead extends TableComponent
{
	private int onJ = -1;
	private int _onJ = -1;
	private int dragC = -1;
	private boolean allowDrag = true;
	private int sortOrder;

	TableHead(Table parent, java.awt.Font f)
	{
		this.parent = parent;
		noRows = 0;
		noColumns = 0;
		setFont(f);
	}

	/**
	 * One line high, so a layout manager keeps the header visible.
	 */
	public java.awt.Dimension getPreferredSize()
	{
		return new java.awt.Dimension(getSize().width, getLineHeight());
	}

	/**
	 * Appends at the end: the first column is a lone head object, and later ones add a separator
	 * and a head, so three calls yield slots {H, S, H, S, H}.
	 */
	void addColumn(String elementLabel)
	{
		//elementLabel - name of column
		noColumns++;
		noRows = 1;

		if (tObjects == null) 
		{
			tObjects = new TObject[1][1];
			tObjects[0][0] = new THeadObject(elementLabel, 0, 0, colors);
		} 
		//New column, needs to be new array
		else if (tObjects != null)
		{
			//add two for new separator object
			TObject[][] newtTablesTObjects = new TObject[1][tObjects[0].length + 2];
			for (int i = 0; i < tObjects[0].length; i++)
			{
				newtTablesTObjects[0][i] = tObjects[0][i];
			}
			//Adiciona o separador e a nova coluna
			newtTablesTObjects[0][newtTablesTObjects[0].length -2] = 
				new TSeparatorObject(0, newtTablesTObjects[0].length-2, colors);
			newtTablesTObjects[0][newtTablesTObjects[0].length -1] = 
				new THeadObject(elementLabel, 0, newtTablesTObjects[0].length -1, colors);
			tObjects = null;
			tObjects = newtTablesTObjects;
		}
		setXGrid(getSize().width);
		setYGrid();
		repaint();
	}

	/**
	 * Inserts before column col by placing the new head at slot 2*col and its separator at
	 * 2*col+1, while the old objects from 2*col onwards move two slots right and get their new
	 * indices. With slots {H0, S1, H2}, inserting at 1 gives {H0, S1, new H, new S, H2}, with the
	 * old H2 now at slot 4. A col at or past the count falls back to appending.
	 */
	void addColumn(int col, String elementLabel)
	{
		if (col >= noColumns)  {addColumn(elementLabel); return;}
		TObject[][] newTObjects = new TObject[1][tObjects[0].length + 2];
		int i = 0, j, k;
		for (j = 0; j < 2*col; j++)
		{
			newTObjects[0][i++] = tObjects[0][j];
		}
		newTObjects[0][i++] = new THeadObject(elementLabel, 0, 2*col, colors);
		newTObjects[0][i++] = new TSeparatorObject(0, 2*col+1, colors);
		for (k = 2*col+2; k < newTObjects[0].length; k++)
		{
			newTObjects[0][i++] = tObjects[0][k-2];
			newTObjects[0][i-1].setIndices(0, i-1);
		}
		tObjects = null;
		tObjects = newTObjects;
		noColumns++;
		setXGrid(getSize().width);
		setYGrid();
		repaint();
	}

	/**
	 * Returns the removed label, or null when col is not below the column count. Column 0 drops
	 * slots 0 and 1, its head and the following separator; any other column drops its head and the
	 * separator before it. Deleting column 1 of {H0, S1, H2, S3, H4} leaves {H0, S3, H4}, with S3
	 * and H4 re-indexed to 1 and 2. Removing the last remaining column leaves tObjects null.
	 */
	String deleteColumn(int col)
	{
		String elementLabel = null;
		if (col < noColumns)
		{
			if (noColumns != 1)
			{
				TObject[][] newTObjects = new TObject[1][tObjects[0].length - 2];
				int i, j;
				int i1;
				if (col == 0)
				{
					elementLabel = tObjects[0][0].getName();
					i = 0;
					for (j = 2; j < tObjects[0].length; j++)
					{
						newTObjects[0][i++] = tObjects[0][j];
						newTObjects[0][i-1].setIndices(0, i-1);
					}
				}
				else
				{
					for (i = 0; i < 2*col-1; i++)
						newTObjects[0][i] = tObjects[0][i];
					elementLabel = tObjects[0][2*col].getName();
					//Obtain the column label being deleted
					for (i1 = 2*col+1; i1 < tObjects[0].length; i1++)
					{
						newTObjects[0][i1-2] = tObjects[0][i1];
						newTObjects[0][i1-2].setIndices(0, i1-2);
					}
				} 
				// Clears the old row's references before the row is replaced.
				for (j = 0; j < tObjects[0].length; j++)
				{
					tObjects[0][j] = null;
				}
				tObjects[0] = null;
				tObjects = null;
				tObjects = newTObjects;
			}
			else
			{
				elementLabel = tObjects[0][0].getName();
				tObjects[0][0] = null;
				tObjects = null;
			}
			noColumns--;
			setXGrid(getSize().width);
			setYGrid();
			repaint();
		}
		return elementLabel;
	}

	public void paint(java.awt.Graphics g)
	{
		//Only if tobj's is not empty
		if (tObjects != null)
		{
			g.setFont(font);
			for (int i = 0; i < tObjects.length; i++)
			{
				for (int j = 0; j < tObjects[0].length; j++)
				{ 
					// Each object gets the current drag permission before it paints itself against
					// the grid.
					tObjects[i][j].allowDrag(allowDrag);
					tObjects[i][j].paint(g, grid);				
				}
			}
		}
	}

	/**
	 * Deletes column 0 until none remain, so tObjects ends null.
	 */
	void clear()
	{
		while (noColumns > 0) deleteColumn(0); 
	}

	void callSync()
	{
		parent.setSyncXGrid(grid.getXArr());
	}

	void allowDrag(boolean allow)
	{
		allowDrag = allow;
		try
		{
			for (int i = 0; i < tObjects[0].length; i++)
				tObjects[0][i].allowDrag(allow);
		}
		catch (NullPointerException e) {}
	}

	void setSortOrder(int j, int order)
	{
		tObjects[0][2*j].setSortOrder(order);
	}

	int getSortOrder(int j)
	{
		return tObjects[0][2*j].getSortOrder();
	}

	public void mouseEntered(java.awt.event.MouseEvent evt) 
	{
		if (grid.findInFocus(evt.getX(), evt.getY()))
		{
			// An object is highlighted only when it accepts the entry, and all others are
			// unhighlighted first, so at most one slot stays lit.
			if (tObjects[grid.getIFocus()][grid.getJFocus()].mouseEnter())
			{
				onJ = grid.getJFocus();
				//Limpa as objetos que não estão sob o focus
				for (int i = 0; i < tObjects[0].length; i++)
				{
					tObjects[0][i].unhilite();
				}
				tObjects[0][onJ].hilite();
			}
		}
	}

	public void mouseExited(java.awt.event.MouseEvent evt) 
	{
		for (int i = 0; i < tObjects[0].length; i++)
		{
			tObjects[0][i].unhilite();
		}
	}

	public void mousePressed(java.awt.event.MouseEvent evt) 
	{
		if (grid.findInFocus(evt.getX(), evt.getY()))
		{
			tObjects[grid.getIFocus()][grid.getJFocus()].mouseDown();
		}
	}

	/**
	 * Ends the column highlight set during a drag; dragC keeps the last dragged column.
	 */
	public void mouseReleased(java.awt.event.MouseEvent evt)
	{
		//No warnings after drag is finished
		if (dragC > -1) parent.hiliteColumn(dragC, false);
		parent.repaint();
	}

	public void mouseMoved(java.awt.event.MouseEvent evt)
	{
		//_onJ primarily to track changes
		_onJ = onJ;
		if (grid.findInFocus(evt.getX(), evt.getY()))
		{
			onJ = grid.getJFocus();
			// The resize cursor appears only over an object that handles the move and reports
			// itself draggable.
			if (tObjects[0][onJ].mouseMove())
			{
				if (tObjects[0][onJ].isDraggable())
					setCursor(new java.awt.Cursor(java.awt.Cursor.E_RESIZE_CURSOR));
				else
					setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
			}
			else 
				setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		}
	}

	public void mouseDragged(java.awt.event.MouseEvent evt)
	{
		// Uses the focus cell found by the last press or move, since dragging does not search the
		// grid again. When the object's drag returns true, the parent highlights that column and
		// receives the new x boundaries.
		if (tObjects[grid.getIFocus()][grid.getJFocus()].mouseDrag(evt.getX(), evt.getY(), grid))
		{
			parent.hiliteColumn(grid.getJFocus(), true);
			//Warning for this column
			dragC = grid.getJFocus();
			parent.setSyncXGrid(grid.getXArr());
			parent.repaint();
		}
	}

	/**
	 * Even slots hold labels, so slot 4 sorts column 2; clicks on odd separator slots are ignored.
	 */
	public void mouseClicked(java.awt.event.MouseEvent evt)
	{
		//Sort when label is clicked
		//Odd columns are just handles
		if (grid.getJFocus()%2 == 0)
			parent.sortColumn(grid.getJFocus()/2);
	}

	public void processMouseEvent(java.awt.event.MouseEvent evt)
	{
		// Events are dispatched only while the header has columns, and super still runs so
		// registered listeners get every event.
		if (tObjects != null)
		{
			switch(evt.getID())
			{
				case java.awt.event.MouseEvent.MOUSE_ENTERED:
					mouseEntered(evt);
					break;
				case java.awt.event.MouseEvent.MOUSE_EXITED:
					mouseExited(evt);
					break;
				case java.awt.event.MouseEvent.MOUSE_PRESSED:
					mousePressed(evt);
					break;
				case java.awt.event.MouseEvent.MOUSE_CLICKED:
					mouseClicked(evt);
					break;
				case java.awt.event.MouseEvent.MOUSE_RELEASED:
					mouseReleased(evt);
			}
		}
		super.processMouseEvent(evt);
	}

	public void processMouseMotionEvent(java.awt.event.MouseEvent evt)
	{
		if (tObjects != null)
		{
			switch(evt.getID())
			{
				case java.awt.event.MouseEvent.MOUSE_DRAGGED:
					mouseDragged(evt);
					break;
				case java.awt.event.MouseEvent.MOUSE_MOVED:
					mouseMoved(evt);
			}
		}
		super.processMouseMotionEvent(evt);
	}
}
