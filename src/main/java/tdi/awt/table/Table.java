package tdi.awt.table;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * A Panel with the TableHead above the TableData. A vertical scrollbar is added only while there
 * are more rows than fit on one page. Selection is reported to ItemListeners on single click and
 * to ActionListeners on double click.
 */
public class Table extends Panel implements ItemSelectable
{
	 /**
   * Use this flag to let the Table know that only the row is to be highlighted.
	*/

	 public static final int HILITE_ROW = 0;

	 /**
   * Use this flag to let the Table know that only the column is to be
   * highlighted.
	*/

	public static final int HILITE_COLUMN = 1;

	 /**
   * Use this flag to let the Table know that only the element is to
	 * be highlighted.
	*/

	 public static final int HILITE_ELEMENT = 2;

	 /**
   * Use this flag to let the Table know that single click
	 * selection mode is required.
	*/

	 public static final int SINGLE_CLICK = 10;

	 /**
   * Use this flag to let the Table know that double click
	 * selection mode is required.
	*/

	 public static final int DOUBLE_CLICK = 20;

	 /**
   * Use this flag to let the Table know that no element has focus.
	*/

	 public static final int OUT_OF_FOCUS = -1;

private TableHead tableHead;
TableData tableData;
private Scrollbar scrollBar;
private Canvas dummy;

private int ydiff;
private int noRows, noColumns;
private boolean first = true;
private Dimension _size;

private boolean allowMultipleSelections = false;
private int clickMode = SINGLE_CLICK;
private boolean allowDrag = true;
private boolean isEnabled = true;
// Vectors of all ItemListeners and ActionListeners for this Table.
private Vector itemListeners;
private Vector actionListeners;
private Panel top;
private boolean isScrollVisible=false;
Font font;

/**
 * The scrollbar value is the index of the top visible row. It is passed straight to the data as
 * its vertical scroll offset.
 */
class TableScroll implements AdjustmentListener {
	public void adjustmentValueChanged(AdjustmentEvent ae) {
		tableData.setScrollY(ae.getValue());
		repaint();
	}
}

	/**
   * Constructor. Creates a default Table which has
	 * single-click mode as its default behaviour.
	*/
public Table()
{
	// The field is reused: the head gets the bold font, and the field is left holding the plain
	// one given to the data.
	font=new Font("Helvetica", Font.BOLD, 14);
	tableHead = new TableHead(this,font);
	font=new Font("Helvetica", Font.PLAIN, 14);
	tableData = new TableData(this,font);
	// Starts with a one-step range. updateUI sets the real range once the rows outgrow the page.
	scrollBar = new Scrollbar(Scrollbar.VERTICAL , 0 , 1, 0, 1);
	scrollBar.addAdjustmentListener(new TableScroll());
	dummy=new Canvas();
	setLayout( new BorderLayout(0,0));

	// Set the TableHead to be above and to occupy the footprint of the TableData.
	// Important to do this in a panel top.
	top = new Panel();
	// The head sits in its own panel so that updateUI can put the dummy canvas in that panel's
	// East slot. The dummy is as wide as the scrollbar, which keeps the head columns in line with
	// the data columns.
	top.setLayout( new BorderLayout(0,0));
	top.add("Center",tableHead);
	add("North", top);
	add("Center", tableData );

	validate();
	// Init the TableData's parameters.
	allowMultipleSelections = false;
	tableData.allowMultipleSelections(allowMultipleSelections);

	setColors();

	// Init the Table's internal Vectors.
	itemListeners = new Vector();
	actionListeners = new Vector();
	// Without this mask, processComponentEvent is not called for resize and show unless a
	// ComponentListener happens to be registered.
	enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
}

	/**
   * Applications use this constructor to create a Table
	 * according to whether or not they want to have multiple
	 * elements selected.
	 * @param allowMultipleSelections If true, the application implies that
	 * multiple row-selection is required.
	 * <BR><BR> Initialised with the default SINGLE_CLICK mode.
	*/

public Table(boolean allowMultipleSelections)
{
	// this() has already applied defaults. This repeats the selection and click setup with the
	// caller's choice, then reapplies the default colours to the components.
	this();
	this.allowMultipleSelections = allowMultipleSelections;
	tableData.allowMultipleSelections(allowMultipleSelections);
	tableData.setClickMode(clickMode);
	setColors();
}

	/**
   * Applications use this constructor to create a Table
	 * according to whether or not they want to build
	 * a {SINGLE, DOUBLE}-click Table system.
	 * @param clickMode The means of element selection.
	*/

public Table(boolean allowMultipleSelections, int clickMode)
{
	this(allowMultipleSelections);
	this.clickMode = clickMode;
	tableData.setClickMode(clickMode);

	// Single-click mode always forces multiple selection off. Any other mode keeps the choice made
	// by the caller.
	if (clickMode!=SINGLE_CLICK)
	{
		// DOUBLE_CLICK
		tableData.allowMultipleSelections(this.allowMultipleSelections);
	}	else	{
		// SINGLE-CLICK
		tableData.allowMultipleSelections(false);
	}
	setColors();
}

	/**
   * Appends a new ActionListener to the Vector of ActionListeners for
	 * this Table.
	 * <BR>This is the listener for double-clicks.
	 * @param al The listener to be added.
	*/

public void addActionListener( ActionListener al)
{
	actionListeners.addElement( al);
}

	/**
   * Appends a column to the Table.
	 * @param title The title that accompanies the new column.
	 * @param column The values of the new column.
	*/

public void addColumn( String title, String[] column)
{
	addColumn( getNoColumns(), title, column);
}

	/**
   * Adds a column to the Table at the given index.
	 * @param columnIndex The index at which the new column is to be added.
	 * @param title The title that accompanies the new column.
	 * @param data The values of the new column.
	*/

public void addColumn( int columnIndex, String title, String[] data)
{
		// The title goes in first. The data only takes the column when this leaves the head
		// exactly one column ahead of it; otherwise the data just copies the head's column count.
		tableHead.addColumn(columnIndex, title);
		if (tableHead.getNoColumns()-tableData.getNoColumns()==1)
		{
			// Rows already there get empty cells in a column that comes without values.
			if (data == null && tableData.getNoRows() > 0) data = new String[0];
			try
			{
				// A short array is padded with empty strings up to the current row count. With 5
				// rows and 3 values, entries 3 and 4 become "". A longer array is passed on
				// unchanged.
				if (data.length<tableData.getNoRows())
				{
					String[] column = new String[tableData.getNoRows()];
					for (int i=0; i<data.length ; i++)
					{
						column[i]=data[i];
					}

					for (int i=data.length ; i<column.length ; i++)
					{
						column[i]=new String("");
					}

					tableData.addColumn(columnIndex, column);
				}
				else
				{
					tableData.addColumn(columnIndex,data);
				}
				updateUI();
				repaint();
			}	catch (NullPointerException npe)	{
				// First time. Let tableData store the TableHead's vectors deep.
				tableData.setNoColumns(tableHead.getNoColumns());
				// A null data array ends up here, because data.length throws. Then only the column
				// count and the head's grid are synced.
				tableHead.callSync();
				updateUI();
				tableData.repaint();
			}
		}	else	{
			tableData.setNoColumns(tableHead.getNoColumns());
		}
}

	/**
   * Appends a new ItemListener to the Vector of ItemListeners for
	 * this Table.
	 * <BR>This is the listener for single-clicks.
	 * @param il The listener to be added.
	*/

public void addItemListener( ItemListener il)
{
	itemListeners.addElement( il);
}
	/**
   * Adds a new MouseListener to the Vector of
	 * listeners of the TableData object (the actual component
	 * that is rendered on the screen).
	 * @param ml The listener to be added.
	*/

public void addMouseListener(MouseListener ml)
{
	tableData.addMouseListener(ml);
}

	/**
   * Adds a new MouseMotionListener to the Vector of
	 * listeners of the TableData object (the actual component
	 * that is rendered on the screen).
	 * @param ml The listener to be added.
	*/

public void addMouseMotionListener(MouseMotionListener ml)
{
	tableData.addMouseMotionListener(ml);
}

	/**
   * Appends a new row filled with the elements in the array row to the Table.
	 * @param row The array of elements that goes into the new row.
	*/

public void addRow( String[] row)
{
	addRow( getNoRows(), row);
}

	/**
   * Adds a new row filled with the elements in the array row to the Table.
	 * The row is added at the given index.
	 * @param rowIndex The index of the new row.
	 * @param row The array of elements that goes into the new row.
	*/

public void addRow( int rowIndex, String[] row)
{
		// A short row is padded with empty strings to the head's column count. With 4 columns and
		// 2 values, cells 2 and 3 become "". A null row throws NullPointerException here.
		if (row.length<tableHead.getNoColumns())
		{
			String[] _row = new String[tableHead.getNoColumns()];
			for (int i=0; i<row.length ; i++)
			{
				_row[i]=row[i];
			}

			for (int i=row.length ; i<_row.length ; i++)
			{
				_row[i]=new String("");
			}

			tableData.addRow(rowIndex, _row);
		}
		else
		{
			tableData.addRow(rowIndex, row);
		}
		// Runs after every row insert so that the data's column count and the shared x grid follow
		// the head.
		tableData.setNoColumns(tableHead.getNoColumns());
		tableHead.callSync();
		updateUI();
		repaint();
}

	/**
   * Allows/disallows drag of columns.
	 * Setting it to true allows user to change column order.
	 * @param allowDrag Boolean flag that decides this value.
	*/

public void allowDrag( boolean allowDrag)
{
	this.allowDrag = allowDrag;
	tableHead.allowDrag(allowDrag);
}

	/**
   * Sets the Table to be of a row-select multiple selection mode.
	 * If this is done, selection means that an entire row is highlighted.
	*/

public void allowMultipleSelections( boolean allowMultipleSelections)
{
	tableData.allowMultipleSelections( allowMultipleSelections);
}

	/**
   * Clears the Table's contents. Scroll position is also reset to top.
	 * Values of grid values, fonts, highlighting and click modes is not reset.
	*/

public void clear()
{
	// Scroll and selection are moved to the first row while the rows still exist, then the data is
	// dropped.
	scrollBar.setValue(0);
	selectRow(0);
	tableData.clear();
	updateUI();
	repaint();
}

	/**
   * Clears the Table's contents like its TableHead's column titles.
	 * Values of grid values, fonts, highlighting and click modes are not reset.
	*/

public void clearAll()
{
	clear();
	tableHead.clear();
	updateUI();
	repaint();
}

	/**
   * Allows the user to delete a column.
	 * Only one column may be deleted at a time.
	 * Returns the values of the deleted column.
	 * The values of the proceeding column assume the representational index of the deleted column vis-a-vis
	 * the Components.
	 * @param index The index of the column to be deleted.
	 */

public String[] deleteColumn(int index)
{
	String[] returnVal = (String[])null;

	// Returns null, and leaves both parts unchanged, when index is not below the column count. The
	// head column is removed before the data column.
	if (index < tableHead.getNoColumns())
	{
		tableHead.deleteColumn(index);
		returnVal = tableData.deleteColumn(index);
		updateUI();

		repaint();
	}

	return returnVal;
}

	/**
   * Allows the user to delete a row.
	 * Only one row may be deleted at a time.
	 * Returns the values of the deleted row.
	 * The values of the proceeding rows assume the representational index of the deleted row vis-a-vis
	 * the Components.
	 * @param index The index of the row to be deleted.
	 */

public String[] deleteRow(int index)
{
	String[] returnVal = (String[])null;

	// Returns null and does nothing when index is not below the row count.
	if (index < tableData.getNoRows())
	{
		returnVal = tableData.deleteRow(index);
		updateUI();
		repaint();
	}

	return returnVal;
}

	/**
   * Returns the click mode for this Table.
	*/

public int getClickMode()
{
	return tableData.getClickMode();
}

	/**
   * Returns the String value of the element at the given row and column.
	*/

public String getElement(int row, int column)
{
	return tableData.getElement(row,column);
}

	/**
   * Returns the fonts being used by the TableHead and the TableData.
	 * The element at the 0th index is the font for the TableHead and the
	 * element at the 1st index is the font for the TableData.
	*/

	public Font[] getFonts()
	{
		// Index 0 is the head font and index 1 is the data font.
		Font[] fonts={ tableHead.getFont(), tableData.getFont()};
		return fonts;
	}

	/**
   * Returns the highlightig mode in use for this Table.
	*/

public int getHiliteMode()
{
	return tableData.getHiliteMode();
}

	/**
   * Returns the number of columns in this Table.
	*/

public int getNoColumns()
{
	return tableHead.getNoColumns();
}

	/**
   * Returns the number of rows in this Table.
	*/

public int getNoRows()
{
	return tableData.getNoRows();
}

	/**
   * Returns an array of the current scale values.
	*/

public int[] getScale()
{
	return tableHead.getScale();
}

	/**
   * Returns the column index of the element selected in single-click and
	 * single select mode.
	*/

public int getSelColumnIndex()
{
	return tableData.getSelColumnIndex();
}

	/**
   * Returns an array of the currently selected objects.
	*/

public Object[] getSelectedObjects()
{
	return tableData.getSelection();
}

	/**
   * This is available when the table is in multiselect mode. Returns an array of the currently selected elements.
	 * <BR> Each element is represented by an object of the class TElement. The TElement class is a public class
	 * that has the easing methods which allow this Table to identify the row, column, bounding rectangle,
	 * value and TColors of a particular element.
	 * <BR> If a TElement returns as (null), then it is effectively telling the user that that row/column combination
	 * is not occupied by a TElement or that that combination is not selected.
	*/

public TElement[] getSelection()
{
	return tableData.getSelection();
}

	/**
   * Returns the row index of the element selected in single-click and
	 * single select mode.
	*/

public int getSelRowIndex()
{
	return tableData.getSelRowIndex();
}

	/**
   * Returns the index of the bottom row currently viewable. Ofcourse, if scrolled down.
	*/

public int getBottomRowIndex()
{
	return tableData.getBottomRow();
}

	/**
   * Returns the number of rows that can be accomodated in the Table without making the Table implement scrollBars...
	*/

public int getPageHeight()
{
	return tableData.getPageHeight();
}

	/**
   * Returns the index of the top row currently viewable.
	*/

public int getTopRowIndex()
{
	return tableData.getTopRow();
}

	/**
   * Returns true if the element at the given (row,column) is selected
	 * in multiselect mode.
	*/

public boolean isElementSelected( int row, int col)
{
	return tableData.isElementSelected(row,col);
}

public boolean isEnabled()
{
	return isEnabled;
}

// Recompute the layout whenever the Table is resized or shown.
public final void processComponentEvent(ComponentEvent ce)
{
	if ((ce.getID()==ComponentEvent.COMPONENT_RESIZED) || (ce.getID()==ComponentEvent.COMPONENT_SHOWN))
	{
		updateUI();
	}
	// Passed on so that registered ComponentListeners still get the event.
	super.processComponentEvent(ce);
}

	/**
   * Removes an ActionListener from the Table.
	 * @param al The listener to be removed.
	*/

public void removeActionListener( ActionListener al)
{
	actionListeners.removeElement( al);
}

	/**
   * Removes an ItemListener from the Table.
	 * @param il The listener to be removed.
	*/

public void removeItemListener( ItemListener il)
{
	itemListeners.removeElement( il);
}

	/**
   * Removes a MouseListener from the TableData object, the one that is
	 * rendered on the screen.
	 * @param ml The listener to be removed.
	*/

public void removeMouseListener(MouseListener ml)
{
	tableData.removeMouseListener(ml);
}

	/**
   * Removes a MouseMotionListener from the TableData object, the one that is
	 * rendered on the screen.
	 * @param ml The listener to be removed.
	*/

public void removeMouseMotionListener(MouseMotionListener ml)
{
	tableData.removeMouseMotionListener(ml);
}

	/**
	 *
	 * Makes the TableHead, TableData and the the Table component redraw themselves.
	 * This is available in case the user wants to forcibly redraw because, for example,
	 * he has called deleteColumn() or deleteRow() and realises that the Panel has not
	 * been refreshed to reflect that there was a effectively a "compaction" of the
	 * index numbers of the components for that ege of the Table or that the user simply
	 * wants to use a little paint() power.
	 */

public final void repaint()
{
	// Tell the two components to recalculate their lines' dimensions.
	tableData.resetGrid();
	tableHead.resetGrid();

	// Make this Panel paint itself. The two canvases within it will not update
	// unless this is called.
	super.repaint();
	tableHead.repaint();
	tableData.repaint();
	dummy.repaint();
	// Now reset the scrollbar, if visible.
	if (isScrollVisible)
	{
		// setValues moves the thumb to 0, so the old position is saved and put back afterwards.
		// AWT clamps the restored value if the row count has shrunk.
		int value = scrollBar.getValue();
		// The visible amount is one less than the page height. With 30 rows and a page height of
		// 10, the thumb spans 9 and the value can reach 21.
		scrollBar.setValues(0,(tableData.getPageHeight()-1),0,tableData.getNoRows());
		scrollBar.setUnitIncrement(1);
		scrollBar.setValue(value);
	}
}

	/**
   * The scrollbars need to be repositioned.
	 * The proportions of the TableData and the TableHead also need to be maintained
	 * if the newSize <> oldSize.
	*/

public final void setSize(int x,int y)
{
	// The Table sets its own size and then forks the two sizes needed by the tableHead and tableData
	// components.
	super.setSize(x,y);

	// While the scrollbar is shown, the head and data are narrowed by its width, and the dummy
	// takes that width so the head still lines up. The head is one line high; the data gets y less
	// one data line height.
	if (isScrollVisible)
	{
		int sbarWidth = scrollBar.getSize().width;
		dummy.setSize(sbarWidth,dummy.getSize().height);
		tableHead.setSize(x-sbarWidth,tableHead.getLineHeight());
		tableData.setSize(x-sbarWidth,y-tableData.getLineHeight());
	}	else	{
		tableHead.setSize(x,tableHead.getLineHeight());
		tableData.setSize(x,y-tableData.getLineHeight());
	}
}

	/**
   * This method is available for the user to build a keyboard-support mechanism.
	 * Calling this from a KeyTypedAdapter adding this row as a KeyListener to the Table
	 * will make selection work. Beware of a user calling this from a MouseListener, as
	 * this might blow up.
	 * @param index The index of the column to be selected.
	*/

public void selectColumn(int index)
{
	tableData.selectColumn(index);
}

	/**
   * This method is available for the user to build a keyboard-support mechanism.
	 * Calling this from a KeyTypedAdapter adding this row as a KeyListener to the Table
	 * will make selection work. Beware of a user calling this from a MouseListener, as
	 * this might blow up.
	 * @param row The index of the row to be selected.
	*/

public void selectRow(int row)
{
	int maxShow = tableData.getPageHeight();
	int topRow = tableData.getTopRow();
	int bottomRow = tableData.getBottomRow();

	// Scrolling happens only when the rows do not all fit. A row already in view is selected
	// without moving the scroll position.
	if ( getNoRows() > maxShow )
	{
		// Scroll the selected row into view if it lies above or below the visible rows.
		if (row < topRow)
		{
			tableData.setScrollY(row);
			// The scrollbar is moved together with the data so that the two stay in step.
			if (isScrollVisible) scrollBar.setValue(row);
		}	else	if ( row > tableData.getBottomRow())	{
			// Scrolls so that the row becomes the bottom visible row. With top 5, bottom 14 and
			// row 20, the new top is 20 - 14 + 5 = 11.
			tableData.setScrollY(row-bottomRow+topRow);
			if (isScrollVisible) scrollBar.setValue( row-bottomRow+topRow );
		}
	}
	tableData.selectRow(row);
}

	/**
   * Sets the click mode for the application.
	 * @param clickMode The selection mode. Must be one of SINGLE_CLICK or DOUBLE_CLICK.
	*/

public void setClickMode(int clickMode)
{
	tableData.setClickMode( clickMode);
	// Single click forces multiple selection off. Switching to double click does not turn it back
	// on.
	if (clickMode==SINGLE_CLICK)
	{
		tableData.allowMultipleSelections(false);
	}
}

	/**
   * Sets the foreground and background colours for all of the Components.
	 * @param fgTableHead TableHead foreground.
	 * @param bgTableHead TableHead background.
	 * @param fgTableData TableData foreground.
	 * @param bgTableData TableData background.
	 * @param fgSelectedTableData Foreground of selected TableData element.
	 * @param bgSelectedTableData Background of selected TableData element.
	*/

public void setColors(Color fgTableHead, Color bgTableHead,
											Color fgTableData, Color bgTableData,
												 Color fgSelectedTableData, Color bgSelectedTableData)
{
		// The head has no selected state, so its selection colours are null.
		TColors colors = new TColors( fgTableHead, bgTableHead, null, null);
		tableHead.setColors(colors);
		colors = new TColors( fgTableData, bgTableData, fgSelectedTableData, bgSelectedTableData);
		tableData.setColors(colors);
}

	/**
   * Sets the foreground and background colours for a position
	 * described by row and col.
	 * Row and col are 0-indexed points in the table that describe the position
	 * the caption of whose colours need to be set. Neither the tableHead nor the
	 * tableData Component's external colours are touched.
	 * @param row Row index of the position.
	 * @param col Column index of the position.
	 * @param bgColor Background color preferrably to be used while highlighting.
	 * @param fgColor the corresponding Foreground color.
	*/

public void setColors( int row, int col,
											 Color bgColor, Color fgColor,
												 Color bgSelectedTableData, Color fgSelectedTableData)
{
			TColors colors = new TColors( fgColor, bgColor, fgSelectedTableData, bgSelectedTableData);
			tableData.setColors( row, col, colors);
}

	/**
   * Set the foreground and background colours for a column whose index is col.
	 * TableHead and TableData Component's external colours are not touched.
	 * @param col The index of the column to be painted.
	 * @param bgColor The column's background color.
	 * @param fgColor The column's foreground color.
	 * @param highlightBg Element's background color when highlighted.
	 * @param highlightFg Elements's foreground color when highlighted.
	*/

public void setColumnColors( int col, Color bgColor, Color fgColor, Color highlightBg, Color highlightFg)
{
		TColors colors = new TColors( fgColor, bgColor, highlightFg, highlightBg);
		// OUT_OF_FOCUS (-1) in the row position makes this a call for the whole column.
		tableData.setColors(OUT_OF_FOCUS, col, colors);
}

	/**
   * Appends an element below the last element of the table, if the row is a
	 * one beyond the last row; otherwise it replaces the element at the given
	 * position.
	 *
	 * @param row The index of the row into which the element is to be inserted.
	 * @param col The index of the column into which the element is to be inserted.
	 * @param element The String value of the new element.
	*/

public void setElement( int row, int col, String element)
{
	tableData.setElement( row, col, element);
}

	/**
   * Adds or changes the content of one element.
	 * Calls on the tableData method of the same name.
	*/

public void setElement(TElement element)
{
	tableData.setElement(element);
}

	/**
   * Enables and disables a Table.
	 * In a disabled state, the Table does not allow any kind of selection.
	*/
public void setEnabled(boolean enable)
{
	// The Panel itself is not disabled. isEnabled reports this field, not the Component state.
	tableHead.setEnabled(enable);
	tableData.setEnabled(enable);
	isEnabled=enable;
}

	/**
   * Sets the two fonts used by the TableHead and the TableData.
	 * There is NO validation for this method.
	 * @param titleFont Font used by the TableHead (to draw each TCaption).
	 * @param tableFont Font used by the TableData (to draw each TElement).
	*/

public void setFonts(Font titleFont, Font tableFont)
{
	tableHead.setFont(titleFont);
	tableData.setFont(tableFont);

	// Line heights follow the new fonts, so the head and data are resized before the layout is
	// redone.
	if (isScrollVisible)
	{
		tableHead.setSize(getSize().width-scrollBar.getSize().width,tableHead.getLineHeight());
		tableData.setSize(getSize().width-scrollBar.getSize().width,getSize().height-tableData.getLineHeight());
		dummy.setSize(scrollBar.getSize().width,tableHead.getSize().height);
	}	else {
		tableHead.setSize(getSize().width,tableHead.getLineHeight());
		tableData.setSize(getSize().width,getSize().height-tableData.getLineHeight());
	}
	validate();
	updateUI();
	repaint();
}

	/**
   * Sets the highlighting mode which determines whether the <BR>Table highlights (selects)
	 * a Row/Column/Element when hit-by-a-mouseEvent.
	*/

	public void setHiliteMode(int hiliteMode)
	{
		tableData.setHiliteMode(hiliteMode);
	}

	/**
   * This is a scaling coefficient. The user provides this to set the
	 * spacing between lines as a multiple of the font height.
	*/
public void setLineSpacing(double lineSpacing)
{
	tableData.setLineSpacing(lineSpacing);
}

/**
 * Sets the colours of the given row.
 * @param row The index of the reference row.
 * @param fgColor Foreground of the row.
 * @param bgColor Background of the row.
 * @param fg The foreground for a selected element.
 * @param bg The background for a selected element.
 */

public void setRowColors(int row, Color fgColor, Color bgColor, Color fg, Color bg)
{
		TColors colors = new TColors( fgColor, bgColor, fg, bg);
		tableData.setColors(row, OUT_OF_FOCUS, colors);
}

	/**
   * This method is used to set the scale weights for horizontal scaling of columns whenever the width of the Table
	 * changes. The sides of the columns move according to the scale values.
	 * <BR> For example, {1,1,1,1} would make all the columns of even width.
	 * @throws IllegalArgumentException if the number of weights differs from the number of columns.
	 */
public void setScale(int[] newScale) throws IllegalArgumentException
{
		try	{
			// The weight count must match the column count. A null array is ignored, with no
			// change and no exception.
			if (newScale.length!=getNoColumns())
			{
				throw new IllegalArgumentException();
			}	else	{
				tableHead.setScale(newScale);

				tableData.setScale(newScale);
				tableHead.callSync();
			}
		}	catch (NullPointerException npe)	{
	}
}

	/**
   * Sorts the Table on the given column, toggling the column's sort order
	 * and marking all other columns as unsorted.
	 * @param index The index of the column to be sorted.
	*/

public void sortColumn(int index)
{
	// We toggle the column's sort order.
	if ( tableHead.getSortOrder(index) == 1 )
	{
		tableData.sortColumn( index, false);
	}	else	{
		tableData.sortColumn( index, true);
	}

	for ( short i=0 ; i<getNoColumns() ; i++)
	{
		if ( i == index)
		{
			if (tableHead.getSortOrder(i) == 1)
			{
				tableHead.setSortOrder( i, 2);
			}	else	{
				tableHead.setSortOrder( i, 1);
			}
		}	else	{
			tableHead.setSortOrder(i, 0);
		}
	}
}

	/**
   * Turns on/off the horizontal separator.
	*/

public void showHorizontalSeparator(boolean showSeparator)
{
	if (tableData!=null)
	{
		tableData.showHorizontalSeparator(showSeparator);
	}
}

	/**
   * Turns on/off the vertical separator.
	*/

public void showVerticalSeparator(boolean showSeparator)
{
	if (tableData!=null)
	{
		tableData.showVerticalSeparator(showSeparator);
	}
}

	void hiliteColumn(int columnIndex, boolean hiliteState)
	{
		tableData.hiliteColumn(columnIndex, hiliteState);
	}

// A method for TableData and TableHead start-up to set their xGrid coordinates to be the same.
void setSyncXGrid(int[] xGrid)
{
	tableData.setSyncXGrid(xGrid);
	dummy.repaint();
}

private void setColors()
{
	// Set the default colours.
		// fgTableHead, bgTableHead, fgTableData, bgTableData, fgSel, bgSel
		setColors( Color.black, Color.gray, Color.black, Color.white, Color.white, Color.black);
}

void fireActionEvent()
{
	// The command string is null. Listeners run in the order they were added, and one added twice
	// runs twice; removeActionListener removes only the first copy.
	ActionEvent ae = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,null);
	for ( int i=0 ; i<actionListeners.size() ; i++)
	{
			( (ActionListener) actionListeners.elementAt(i)).actionPerformed(ae);
	}
}

void fireSelectionEvent(boolean select)
{
	byte state;
	if (select==true)
	{
		state=ItemEvent.SELECTED;
	}
	else
	{
		state=ItemEvent.DESELECTED;
	}

	// The event id is 0 and the item is null, so listeners can only rely on getStateChange and the
	// source.
	ItemEvent ie = new ItemEvent(this,0,null, state);
	for ( int i=0 ; i<itemListeners.size(); i++)
	{
			( (ItemListener) itemListeners.elementAt(i)).itemStateChanged(ie);
	}
}

/**
 * Adds the scrollbar when the rows exceed the page height and removes it when they fit again. With
 * no rows nothing is done, and the scrollbar keeps its current state.
 */
void updateUI()
{
	if (getNoRows()>0)
	{
		if (getPageHeight()<getNoRows() && !isScrollVisible)
		{
			// The dummy goes into the head panel together with the scrollbar, so the head loses
			// the same width as the data.
			top.add("East", dummy);
			add("East", scrollBar);
			isScrollVisible=true;
			// Laying out first gives the scrollbar its real width. Before that its size is zero,
			// and the head and data would not be narrowed.
			validate();
			tableHead.setSize(getSize().width-scrollBar.getSize().width,tableHead.getLineHeight());
			tableData.setSize(getSize().width-scrollBar.getSize().width,getSize().height-tableData.getLineHeight());
			dummy.setSize(scrollBar.getSize().width,tableHead.getSize().height);
		}	else if (getPageHeight()>=getNoRows() && isScrollVisible)	{
			top.remove(dummy);
			remove(scrollBar);
			isScrollVisible=false;
			validate();
			tableHead.setSize(getSize().width,tableHead.getLineHeight());
			tableData.setSize(getSize().width,getSize().height-tableData.getLineHeight());
		}
		tableData.resetGrid();
		tableHead.resetGrid();

		if (isScrollVisible)
		{
			int value = scrollBar.getValue();
			// The range is refreshed on every update so that the thumb tracks the row count and
			// page height.
			scrollBar.setValues(0,(tableData.getPageHeight()-1),0,tableData.getNoRows());
			scrollBar.setUnitIncrement(1);
			scrollBar.setValue(value);
		}
	}
}

}
