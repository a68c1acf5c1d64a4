/*
 * Holds a table's cells as a grid of paintable objects, with a filler object between each pair of
 * neighbouring cells, so logical column c sits at array index 2*c in a row of 2*noColumns-1
 * objects. Row and column inserts and deletes rebuild that array, reset the objects' own indices,
 * reapply the separator settings and recompute the x/y grid. Painting shifts by the scroll offset
 * and draws only the visible rows. Focus is kept as a current and a previous row/column pair:
 * mouse handlers and the select methods move it, then hilite() marks the new target and clears the
 * old one unless multiple selections are allowed. Mouse events drive that first and are then
 * passed to listeners held in this class's own lists.
 */
package tdi.awt.table;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
   The tabledata is the class where list elements, rows and columns are
   contained. It is embedded in table. Each tableData object instance has as
   many graphic elements as rows x columns.
    */
class TableData extends TableComponent {
    /**
     * Choose what a focus change marks: the whole row, the whole column (one array index), or just
     * the focused cell; read by hilite() and mouseMoved.
     */
    static final int HILITE_ROW         = 0;
    static final int HILITE_COLUMN      = 1;
    static final int HILITE_ELEMENT     = 2;
    /**
     * In SINGLE_CLICK the focus follows the pointer and a click fires an action event; in
     * DOUBLE_CLICK the focus moves only on a click, where one click fires a selection event and
     * two fire an action event.
     */
    static final int SINGLE_CLICK       = 10;
    static final int DOUBLE_CLICK       = 20;
    /**
     * Focus value meaning nothing is focused; used as an array index it is out of range, and the
     * hilite methods catch that exception and do nothing.
     */
    static final int OUT_OF_FOCUS       = -1;
    /**
     * Dividing 1 by this factor multiplies each colour channel by 4 in brighterShade.
     */
    private static final double BRIGHTER_FACTOR  = 0.25;
    private static final double DARKER_FACTOR    = 0.75;

    private float lineSpacing = 1;

    /**
     * Counted in rows, not pixels: it is the index of the first visible row, and painting shifts
     * up by scrollY times the row height.
     */
    private int scrollY;
    /**
     * focussedRow is the current focus; _focussedRow is the previous one, saved before every focus
     * change so hilite() can clear its mark.
     */
    private int focussedRow                   = -1;
    private int _focussedRow                  = -1;
    /**
     * Holds the second tObjects index, not the logical column, so a cell in logical column c is
     * focused as 2*c; getSelColumnIndex converts back.
     */
    private int focussedColumn                = -1;
    private int _focussedColumn               = -1;

    /**
     * The last separator settings are remembered so objects created later by addRow or addColumn
     * get the same setting.
     */
    private boolean horizontalSeparator;
    private boolean verticalSeparator;
    private int hiliteMode                    = HILITE_ROW;

    private int clickMode                     = SINGLE_CLICK;
    private boolean first                     = true;

    /** tells whether mulitple selections is allowed or not */
    private boolean allowMultipleSelections   = false;

    /**
     * These lists take the place of the AWT listener registry; processMouseEvent and
     * processMouseMotionEvent call them after the table's own handling.
     */
    private Vector mouseListeners;
    private Vector mouseMotionListeners;

    /**
     * Starts an empty table; tObjects stays null until the first row or column is added.
     */
    TableData(Table parent, Font f) {
        this.parent = parent;
        noRows = 0;
        noColumns = 0;
        verticalSeparator = false;
        horizontalSeparator = false;
        allowMultipleSelections = false;
        setFont(f);
        mouseListeners = new Vector();
        mouseMotionListeners = new Vector();
    }

    /**
     * Stores the multiple-selection flag directly, without the clickMode check that
     * allowMultipleSelections(boolean) applies.
     */
    TableData(Table parent, Font f, boolean multipleSelections) {
        this.parent = parent;
        noRows = 0;
        noColumns = 0;
        verticalSeparator = false;
        horizontalSeparator = false;
        allowMultipleSelections = multipleSelections;
        setFont(f);
        mouseListeners = new Vector();
        mouseMotionListeners = new Vector();
    }

	/**
	 * Adds a row after the last row
	 */
    void addRow(String[] elem) {
        // The focus mark is taken off before the array is rebuilt and put back at the same focus
        // indices afterwards.
        hilite(focussedRow, focussedColumn, false);
        TObject[][] tmp;

        // The row width comes from noColumns, so the column count must be set (setNoColumns)
        // before the first row arrives.
        if (tObjects == null) {
            tObjects = new TObject[1][2*noColumns-1];
            for (int i=0; i<noColumns; i++)
                tObjects[0][2*i] = new
                TElementObject(elem[i], 0, 2*i, colors);
            for (int j=0; j<noColumns-1; j++)
                tObjects[0][2*j+1] = new
                TFillerObject(0, 2*j+1, colors);
        }
        else {
            // copy old objects
            tmp = new TObject[tObjects.length + 1][tObjects[0].length];
            // Existing objects are copied by reference and keep their indices, since none of them
            // moves.
            for (int i=0; i<tObjects.length; i++)
                for (int j=0; j<tObjects[i].length; j++)
                    tmp[i][j] = tObjects[i][j];

            // Cells go at even indices and fillers at odd ones; elem needs at least noColumns
            // entries and any extra entries are not used.
            for (int i=0; i<noColumns; i++)
                tmp[tmp.length-1][2*i] = new
                TElementObject(elem[i], tmp.length-1, 2*i,
                               colors);
            for (int j=0; j<noColumns-1; j++)
                tmp[tmp.length-1][2*j+1] = new
                TFillerObject(tmp.length-1, 2*j+1, colors);
            // free old memory
            tObjects = null;

            tObjects = tmp;
            tmp = null;
        }
        noRows++;

        // Separator settings are reapplied to every object so the new ones match the rest, and
        // setYGrid accounts for the extra row.
        showHorizontalSeparator(horizontalSeparator);
        showVerticalSeparator(verticalSeparator);
        setYGrid();
        hilite(focussedRow, focussedColumn, true);
    }



	/**
	 * Inserts a row at the given index
	 */
    void addRow(int afterRow, String[] elem) {
        // afterRow is the index the new row takes: with 3 rows and afterRow 1, row 0 stays, the
        // new row becomes 1 and old rows 1 and 2 become 2 and 3. Any index at or past noRows
        // appends, which also covers an empty table.
        if (afterRow >= noRows) {
            addRow(elem);
            return;
        }

        hilite(focussedRow, focussedColumn, false);
        TObject[][] tmp;
        // copy old objects
        tmp = new TObject[tObjects.length + 1][tObjects[0].length];
        // Rows before the insertion index are copied unchanged.
        for (int i=0; i<afterRow; i++)
            for (int j=0; j<tObjects[0].length; j++)
                tmp[i][j] = tObjects[i][j];
        // put new objects
        for (int i=0; i<noColumns; i++)
            tmp[afterRow][2*i] = new TElementObject(elem[i], afterRow, 2*i,
                                                    colors);
        for (int j=0; j<noColumns-1; j++)
            tmp[afterRow][2*j+1] = new
            TFillerObject(afterRow, 2*j+1, colors);

        // copy other old objects
        for (int i=afterRow+1; i<tmp.length; i++)
            for (int j=0; j<tmp[0].length; j++) {
                // Rows at or after the insertion index move down one, and setIndices keeps each
                // object's stored position in step with its new place.
                tmp[i][j] = tObjects[i-1][j];
                tmp[i][j].setIndices(i, j);
            }

        // free old memory
        tObjects = null;

        tObjects = tmp;
        tmp = null;

        noRows++;

        showHorizontalSeparator(horizontalSeparator);
        showVerticalSeparator(verticalSeparator);
        setYGrid();
        hilite(focussedRow, focussedColumn, true);
    }



	/**
	 * Adds a column after the last column
	 */
    void addColumn(String[] elem) {
        hilite(focussedRow, focussedColumn, false);
        TObject[][] tmp;

        // With no objects yet, a single-column table is built with one row per entry of elem, so
        // noRows comes from elem.length and no filler is needed.
        if (tObjects == null) {
            tObjects = new TObject[elem.length][1];
            for (int i=0; i<elem.length; i++)
                tObjects[i][0] = new TElementObject(elem[i], i, 0,
                                                    colors);
            noRows = elem.length;
            noColumns = 1;
        }
        else {
            // newColumns is the current array width (2*noColumns-1), so the filler goes at that
            // index and the new cell just after it: with 2 columns the width is 3, the filler
            // lands at 3 and the cell at 4.
            int newRows = tObjects.length;
            int newColumns = tObjects[0].length;

            // copy old objects
            tmp = new TObject[newRows][newColumns+2];
            for (int i=0; i<tObjects.length; i++)
                for (int j=0; j<tObjects[i].length; j++)
                    tmp[i][j] = tObjects[i][j];

            // add objects
            for (int i=0; i<tObjects.length; i++) {
                // elem needs one entry per existing row.
                tmp[i][newColumns] = new TFillerObject(i, newColumns,
                                                       colors);
                tmp[i][newColumns+1] = new TElementObject(elem[i],
                                                          i, newColumns+1,
                                                          colors);
            }
            // free old memory
            tObjects = null;

            tObjects = tmp;
            tmp = null;

            noColumns++;
        }

        showHorizontalSeparator(horizontalSeparator);
        showVerticalSeparator(verticalSeparator);
        // The x grid is recomputed from the current width because the column count changed.
        setXGrid(getSize().width);
        setYGrid();
        hilite(focussedRow, focussedColumn, true);
    }


	/**
	 * Inserts a column at the given index
	 */

    void addColumn(int afterColumn, String[] elem) {
        // Appends when the index is past the last column or when there are no objects to insert
        // into.
        if ((afterColumn >= noColumns) || (tObjects == null)) {
            addColumn(elem);
            return;
        }

        hilite(focussedRow, focussedColumn, false);
        TObject[][] tmp;
        // copy old objects
        tmp = new TObject[tObjects.length][tObjects[0].length + 2];
        // With 2 columns, [E0 F1 E2] and afterColumn 1: E0 and F1 are copied, the new cell and
        // filler go to 2 and 3, and E2 moves to 4, giving [E0 F1 Enew Fnew E2].
        for (int i=0; i<tObjects.length; i++)
            for (int j=0; j<2*afterColumn; j++)
                tmp[i][j] = tObjects[i][j];
        // put new objects
        for (int i=0; i<tObjects.length; i++) {
            tmp[i][2*afterColumn] = new TElementObject(elem[i], i,
                                                       2*afterColumn,
                                                       colors);
            tmp[i][2*afterColumn+1] = new TFillerObject(i, 2*afterColumn+1,
                                                        colors);
        }

        // copy other old objects
        for (int i=0; i<tObjects.length; i++)
            for (int j=2*afterColumn+2; j<tmp[0].length; j++) {
                // Everything from the old index 2*afterColumn on shifts right by two slots, one
                // cell and one filler.
                tmp[i][j] = tObjects[i][j-2];
                tmp[i][j].setIndices(i, j);
            }

        // free old memory
        tObjects = null;
        tObjects = tmp;
        noColumns++;

        showHorizontalSeparator(horizontalSeparator);
        showVerticalSeparator(verticalSeparator);
        setXGrid(getSize().width);
        setYGrid();
        hilite(focussedRow, focussedColumn, true);
    }


	/**
	 * Deletes a certain row
	 */
    String[] deleteRow(int row) {
        TObject[][] tmp;
        String[] elem = null;
        try {
            // When there are no objects, this throws a NullPointerException that the catch at the
            // end swallows, so the method returns null and nothing changes.
            tmp = new TObject[tObjects.length-1][tObjects[0].length];

            // copy old objects
            for (int i=0; i<row; i++)
                for (int j=0; j<tObjects[i].length; j++)
                    tmp[i][j] = tObjects[i][j];
            // copy other old objects
            elem = new String[noColumns];
            // Rows below the deleted one move up by one and their objects are reindexed.
            for (int i=row+1; i<tObjects.length; i++)
                for (int j=0; j<tObjects[i].length; j++) {
                    tmp[i-1][j] = tObjects[i][j];
                    tmp[i-1][j].setIndices(i-1, j);
                }
            // Names are read from the old array before it is replaced, one per logical column at
            // index 2*i.
            for (int i=0; i<noColumns; i++)
                elem[i] = tObjects[row][2*i].getName();
            // free old memory
            tObjects = null;

            tObjects = tmp;
            tmp = null;

            noRows--;
            // The focused rows below the deleted one move up with it; a deleted focused row is gone.
            if (focussedRow == row) focussedRow = OUT_OF_FOCUS; else if (focussedRow > row) focussedRow--;
            if (_focussedRow == row) _focussedRow = OUT_OF_FOCUS; else if (_focussedRow > row) _focussedRow--;
            // With the last row gone the objects are dropped, so the next addRow builds a fresh
            // array from noColumns.
            if (noRows == 0)
                tObjects = null;

            setYGrid();
            repaint();
        }
        catch (NullPointerException e) { }
        return elem;
    }


	/**
	 * Delete the column with the given index.
	 * Returns the elements in the column that was deleted or null
	 * if no items were deleted.
	 */
    String[] deleteColumn(int index) {
        TObject[][] tmp;
        String[] elem = null;
        // An index at or past noColumns returns null and changes nothing, not even a repaint.
        if (index < noColumns) {
            elem = new String[noRows];
            // delete only column
            if (noColumns == 1) {
                // With a single column the names are saved and everything is dropped, rows
                // included.
                for (int i=0; i<elem.length; i++)
                    elem[i] = tObjects[i][0].getName();
                // With the last column gone, the objects are dropped. update() then lands in its
                // NullPointerException branch and fills the whole area with the background.
                tObjects = null;
                noRows = 0;
            }
            else {
                try {
                    tmp = new TObject[tObjects.length][tObjects[0].length-2];

                    // delete first column
                    if (index == 0) {
                        // Removing column 0 drops cell 0 and the filler at 1, and every later
                        // object shifts left by two.
                        for (int i=0; i<tObjects.length; i++)
                            for (int j=2; j<tObjects[0].length; j++) {
                                tmp[i][j-2] = tObjects[i][j];
                                tmp[i][j-2].setIndices(i, j-2);
                            }
                    }
                    // delete any other column
                    else {
                        // copy old objects
                        for (int i=0; i<tObjects.length; i++)
                            for (int j=0; j<2*index-1; j++)
                                tmp[i][j] = tObjects[i][j];

                        // save elements
                        for (int i=0; i<elem.length; i++)
                            elem[i] = tObjects[i][2*index].getName();

                        // copy other objects
                        for (int i=0; i<tObjects.length; i++)
                            for (int j=2*index+1; j<tObjects[0].length; j++) {
                                tmp[i][j-2] = tObjects[i][j];
                                tmp[i][j-2].setIndices(i, j-2);
                            }
                    }

                    for (int i=0; i<elem.length; i++)
                        elem[i] = tObjects[i][2*index].getName();

                    // free old memory
                    tObjects = null;

                    tObjects = tmp;
                }
                catch (NullPointerException e) { }
            }
            // Keeps the count from going below zero.
            if (noColumns > 0)
                noColumns--;
            setXGrid(getSize().width);
            setYGrid();
            repaint();
        }

        return elem;
    }


	/**
	 * Returns the element of table
	 */
    String getElement(int row, int column) {
        try {
            // Maps the logical column to its array index; an empty table or an out-of-range
            // position gives null.
            return tObjects[row][2*column].getName();
        }
        catch (NullPointerException e) {
            return null;
        }
        catch (IndexOutOfBoundsException e) {
            return null;
        }
    }


	/**
	 * Sets the element of table
	 */
    void setElement(int row, int column, String name) {
        try {
            // The name is stored before painting, so if getGraphics returns null because the
            // component is not displayed, the exception is caught and the new text still shows on
            // the next full paint; only this cell is redrawn, with the same scroll shift as
            // update.
            tObjects[row][2*column].setName(name);
            Graphics g = getGraphics();
            g.translate(0, -1 * scrollY * (grid.getY(1)-grid.getY(0)));
            tObjects[row][2*column].paint(g, grid);
            g.dispose();
        }
        catch (NullPointerException e) {
            return;
        }
        catch (IndexOutOfBoundsException e) {
            return;
        }
    }


	/**
	 * Sets the element of table
	 */
    void setElement(TElement element) {
        try {
            // The TElement carries the logical row and column and the new text; its column is
            // doubled to find the cell.
            tObjects[element.getRow()][2*element.getColumn()].setName(element.getData());
            Graphics g = getGraphics();
            g.translate(0, -1 * scrollY * (grid.getY(1)-grid.getY(0)));
            tObjects[element.getRow()][2*element.getColumn()].paint(g, grid);
            g.dispose();
        }
        catch (NullPointerException e) {
            return;
        }
        catch (IndexOutOfBoundsException e) {
            return;
        }
    }


    public void paint(Graphics g) {
        // paint and update do the same full redraw.
        update(g);
    }

	/**
	 * Paints all elements of the table
	 */
    public void update(Graphics g) {
        try {
            // update draws everything itself, background included, so AWT's default
            // clear-then-paint is not used; the shift moves row scrollY to the top.
            g.translate(0, -1 * scrollY * (grid.getY(1)-grid.getY(0)));
            g.setFont(font);
            try {
                // Draws from the top visible row to one past the bottom one so a partly visible
                // last line is filled; past the end the index exception is caught, and with no
                // objects the null array is caught.
                int yEnd = getBottomRow() + 1;
                for (int i=getTopRow(); i<=yEnd; i++)
                    for (int j=0; j<tObjects[0].length; j++)
                        tObjects[i][j].paint(g, grid);
            }
            catch (NullPointerException noObject) {}
            catch (ArrayIndexOutOfBoundsException ignore) {}

            // Clears the area below the last row, in the shifted coordinates, so removed rows do
            // not stay on screen.
            int y = noRows * (grid.getY(1) - grid.getY(0));
            int w = getSize().width;
            g.setColor(colors.getNormalBG());
            g.fillRect(0, y, w, getSize().height);
        }
        catch (NullPointerException e) {
            // If the grid or colours are not available, the whole area is filled with the
            // background.
            g.translate(0, 0);
            g.setColor(colors.getNormalBG());
            g.fillRect(0, 0, getSize().width, getSize().height);
        }
    }


	/**
	 * Draws the border
	 */
    void borderPaint(Graphics graph) {
        Color bright = null;
        Color dark = null;

        // Draws a two-pixel bevel from the background colour: dark on the left and top, bright on
        // the right and bottom.
        Color c = colors.getNormalBG();
        graph.setColor(c);
        Rectangle rect = new Rectangle(0, 0, getSize().width, getSize().height);
        bright = brighterShade(c);
        dark = darkerShade(c);

        int dimension = 2;	// always 2
        // Each pass draws one pixel further in, so the two passes make the border two pixels wide.
        for (int i=0; i<dimension; i++) {
            Color cLeftTop = dark;
            Color cRightBottom = bright;

            // left top
            graph.setColor(cLeftTop);
            graph.drawLine(rect.x + i,
		    rect.y + i,
		    rect.x + i,
		    rect.y + (rect.height-1 - i));

            graph.drawLine(rect.x + i,
		    rect.y + i,
		    rect.x + (rect.width-1 - i),
		    rect.y + i);

            // right bottom
            if ((i == dimension-1) && (i==0))
                graph.setColor(darkerShade(cRightBottom));
            else
                graph.setColor(cRightBottom);

            graph.drawLine(rect.x + i,
		    rect.y + (rect.height-1 - i),
		    rect.x + (rect.width-1 - i),
		    rect.y + (rect.height-1 - i));
            graph.drawLine(rect.x + (rect.width-1 - i),
		    rect.y + i,
		    rect.x + (rect.width-1 - i),
		    rect.y + (rect.height-1 - i));
        }
    }


	/**
	 * Calculates the brighter shade of the normal color
	 */
    private Color brighterShade(Color c) {

        // Each channel is multiplied by 4 and capped at 255: a grey of 100 gives 400, capped to
        // 255.
        Color color = new Color(
	    Math.min((int) (c.getRed() * (1/ BRIGHTER_FACTOR)), 255),
	    Math.min((int) (c.getGreen() * (1/ BRIGHTER_FACTOR)), 255),
	    Math.min((int) (c.getBlue() * (1/ BRIGHTER_FACTOR)), 255));

        // When the result equals the input, as with pure black where 0 times 4 is still 0, white
        // is used so the bright edge still differs from the background.
        if (color.equals(c))
            return Color.white;
        else
            return color;
    }


	/**
	 * Calculates the darker shade of the normal color
	 */
    private Color darkerShade(Color c) {
        Color color = new Color(
	    Math.max((int) (c.getRed() * DARKER_FACTOR), 0),
	    Math.max((int) (c.getGreen() * DARKER_FACTOR), 0),
	    Math.max((int) (c.getBlue() * DARKER_FACTOR), 0));
        // Each channel is scaled by 0.75 (200 becomes 150); when nothing changes, as with black,
        // black is returned.
        if (color.equals(c))
            return Color.black;
        else
            return color;
    }


	/**
	 * Sets scrol y position
	 */
    void setScrollY(int scrolly) {
        // Only stores the value; the caller must repaint for the shift to show.
        scrollY = scrolly;
    }


	/**
	 * Paints given row
	 */
    void hiliteRow(int row, boolean hilite) {
        // Sets or clears every object in one row, fillers included; out-of-range rows,
        // OUT_OF_FOCUS among them, end quietly.
        try {
            if (row < tObjects.length)
                for (int i=0; i<tObjects[row].length; i++)
                    if (hilite)
                        tObjects[row][i].hilite();
                    else
                        tObjects[row][i].unhilite();
        }
        catch (ArrayIndexOutOfBoundsException e) {
            return;
        }
    }


	/**
	 * Toggles hilite and noHilite
	 */
    void hiliteRow(int row) {
        // Used by hilite() for the new focus row, so the same row picked twice is marked and then
        // unmarked.
        try {
            if (row < tObjects.length)
                for (int i=0; i<tObjects[row].length; i++)
                    tObjects[row][i].toggleHilite();
        }
        catch (ArrayIndexOutOfBoundsException e) {
            return;
        }
    }


	/**
	 * Paints given column
	 */
    void hiliteColumn(int column, boolean hilite) {
        try {
            // column is an array index, so logical column c is passed as 2*c; a missing column or
            // empty table ends quietly.
            if (column < tObjects[0].length)
                for (int i=0; i<tObjects.length; i++)
                    if (hilite)
                        tObjects[i][column].hilite();
                    else
                        tObjects[i][column].unhilite();
        }
        catch (ArrayIndexOutOfBoundsException e) {
            return;
        }
        catch (NullPointerException e) {
            return;
        }
    }


	/**
	 * Toggles hilite and noHilite
	 */
    void hiliteColumn(int column) {
        try {
            if (column < tObjects[0].length)
                for (int i=0; i<tObjects.length; i++)
                    tObjects[i][column].toggleHilite();
        }
        catch (ArrayIndexOutOfBoundsException e) {
            return;
        }
        catch (NullPointerException e) {
            return;
        }
    }


	/**
	 * Paints the given row or column
	 */
    void hilite(int row, int col, boolean hilite) {
        // Sets the mark for the current mode; row and col are array indices as held in the focus
        // fields, and no focus or an empty table makes it a no-op.
        try {
            // hilite the whole row
            if (hiliteMode == HILITE_ROW)
                hiliteRow(row, hilite);

            // hilite the whole column
            else if (hiliteMode == HILITE_COLUMN)
                hiliteColumn(col, hilite);

            // hilite only the element
            else if (hiliteMode == HILITE_ELEMENT) {
                if (hilite)
                    tObjects[row][col].hilite();
                else
                    tObjects[row][col].unhilite();
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            return;
        }
        catch (NullPointerException e) {
            return;
        }
    }


	/**
	 * Toggles hilite and noHilite for focussed row, column or element
	 */
    void hilite() {
        // A focus left past the row count, for example after rows were deleted, cancels the whole
        // update.
        if ((focussedRow >= getNoRows()) || (_focussedRow >= getNoRows()))
            return;
        // hilite only the element
        if (hiliteMode == HILITE_ELEMENT) {
            try {
                //      hilite same element
                if ((focussedRow == _focussedRow)
                    && (focussedColumn == _focussedColumn))
                    tObjects[focussedRow][focussedColumn].toggleHilite();
                else {
                    // hilite new element
                    try {
                        tObjects[focussedRow][focussedColumn].toggleHilite();
                    }
                    catch (ArrayIndexOutOfBoundsException e) {}

                    // remove hilite from old element
                    try {
                        // The previous element keeps its mark only when multiple selections are
                        // allowed.
                        if (!allowMultipleSelections)
                            tObjects[_focussedRow][_focussedColumn].
                                unhilite();
                    }
                    catch (ArrayIndexOutOfBoundsException e) {}
                }
            }
            catch (ArrayIndexOutOfBoundsException e) {
                return;
            }
        }
        else if (hiliteMode == HILITE_ROW) {
            // hilite same row
            if (focussedRow == _focussedRow)
                hiliteRow(focussedRow);

            else {
                // hilite new row
                hiliteRow(focussedRow);

                // remove hilite from old row
                if (!allowMultipleSelections)
                    hiliteRow(_focussedRow, false);
            }
        }
        else if (hiliteMode == HILITE_COLUMN)
            if (focussedColumn == _focussedColumn)
                hiliteColumn(focussedColumn);
            else {
                // Column mode toggles the new column and clears the previous one unless multiple
                // selections are allowed.
                hiliteColumn(focussedColumn);
                if (!allowMultipleSelections)
                    hiliteColumn(_focussedColumn, false);
            }
    }


	/**
	 * Shows/hides horizontal separator
	 */
    void showHorizontalSeparator(boolean show) {
        // The setting is stored even with no objects, so rows added later get it.
        horizontalSeparator = show;
        if (tObjects != null)
            for (int i=0; i<tObjects.length; i++)
                for (int j=0; j<tObjects[0].length; j++) {
                    tObjects[i][j].showHorizontalSeparator(show);
                }
        else return;
    }


	/**
	 * Shows/hides vertical separator
	 */
    void showVerticalSeparator(boolean show) {
        verticalSeparator = show;
        if (tObjects != null)
            for (int i=0; i<tObjects.length; i++)
                for (int j=0; j<tObjects[0].length; j++) {
                    tObjects[i][j].showVerticalSeparator(show);
                }
        else return;
    }


	/**
	 * Clears all rows in the table (including focus)
	 */
    void clear() {
        // Focus is reset before the rows go; deleteRow repaints after each row it removes.
        focussedRow = OUT_OF_FOCUS;
        _focussedRow = OUT_OF_FOCUS;
        focussedColumn = OUT_OF_FOCUS;
        _focussedColumn = OUT_OF_FOCUS;
        while (noRows > 0)
            deleteRow(0);
        repaint();
    }


	/**
	 * Returns index of row in focus
	 */
    int rowInFocus() {
        return focussedRow;
    }


	/**
	 * Overrides setSize(int x, int y)
	 */
    public void setSize(int x, int y) {
        super.setSize(x, y);
    }


	/**
	 * Sets hilite mode
	 */
    void setHiliteMode(int mode) {
        hiliteMode = mode;
        // All marks are cleared because they were set for the previous mode; with no objects the
        // exception ends the method before repaint.
        try {
            for (int i=0; i<tObjects.length; i++)
                for (int j=0; j<tObjects[i].length; j++)
                    tObjects[i][j].unhilite();
            repaint();
        }
        catch (NullPointerException e) { return; }
    }


	/**
	 * Returns hilite mode
	 */
    int getHiliteMode() {
        return hiliteMode;
    }


	/**
	 * Reutrn click mode
	 */
    int getClickMode() {
        return clickMode;
    }


	/**
	 * Sets click mode
	 */
    void setClickMode(int mode) {
        clickMode = mode;
        try {
            // Marks are cleared because their meaning depends on the click mode; with no objects
            // the exception skips the repaint.
            for (int i=0; i<tObjects.length; i++)
                for (int j=0; j<tObjects[i].length; j++)
                    tObjects[i][j].unhilite();
            repaint();
        }
        catch (NullPointerException e) { return; }
    }


	/**
	 * Syncronises the xGrid of the table with the left and right TableData
	 */
    void setSyncXGrid(int[] xarr) {
        // Replaces the grid's column x positions with the given ones, so columns line up with the
        // neighbouring table parts.
        grid.setXArr(xarr);
    }


	/**
	 * Returns the index of the row in focus
	 */
    int getSelRowIndex() {
        int sel = focussedRow;
        return sel;
    }


	/**
	 * Returns the index of the column in focus
	 */
    int getSelColumnIndex() {
        // Converts the array index to the logical column: 4 gives 2, and any negative value gives
        // OUT_OF_FOCUS.
        int sel = (focussedColumn < 0) ? OUT_OF_FOCUS : focussedColumn/2;
        return sel;
    }


	/**
	 * Returns the selected elements
	 */
    TElement[] getSelection() {
        try {
            // calculate the number for selections
            int cnt = 0;
            // Two passes, the first counting and the second filling; only even indices (cells) are
            // read, so in row mode a marked row yields every cell, in row-major order.
            for (int i=0; i<tObjects.length; i++)
                for (int j=0; j<tObjects[i].length; j+=2)
                    if (tObjects[i][j].getHilite())
                        cnt++;


            // No marks gives null, not an empty array; so does an empty table, through the catch
            // below.
            if (cnt == 0)
                return null;

            // fill out the return array with the right values
            TElement[] e = new TElement[cnt];
            cnt=0;
            for (int i=0; i<tObjects.length; i++)
                for (int j=0; j<tObjects[i].length; j+=2)
                    if (tObjects[i][j].getHilite())
                        e[cnt++] = new TElement(i, j/2,
                                                tObjects[i][j].getName());
            return e;
        }
        catch (NullPointerException e) {}
        catch (ArrayIndexOutOfBoundsException e) {}
        return null;
    }


	/**
	 * Allows the user to select multiple rows and columns
	 */
    void allowMultipleSelections(boolean multiple) {
        // Multiple selections are kept only in DOUBLE_CLICK mode, so setClickMode(DOUBLE_CLICK)
        // must come before this call for true to take effect.
        if (clickMode == DOUBLE_CLICK)
            allowMultipleSelections = multiple;
        else
            allowMultipleSelections = false;
    }


	/**
	 * Selects the row with the given index
	 */
    void selectRow(int index) {
        // The old focus is saved first so hilite() can clear it; in row mode selecting the focused
        // row again toggles it off.
        if (index < noRows) {
            _focussedRow = focussedRow;
            focussedRow = index;
            hilite();
            repaint();
        }
    }


	/**
	 * Selects the column with the given index
	 */
    void selectColumn(int index) {
        if (index < noColumns) {
            _focussedColumn = focussedColumn;
            // Stored as an array index, twice the logical column.
            focussedColumn = index * 2;
            hilite();
            repaint();
        }
    }


	/**
	 * Returns true if the cel (row, column) is selected
	 */
    boolean isElementSelected(int row, int column) {
        try {
            // Doubles the logical column; an out-of-range position or empty table counts as not
            // selected.
            return tObjects[row][column*2].getHilite();
        }
        catch (IndexOutOfBoundsException e) {
            return false;
        }
        catch (NullPointerException e) {
            return false;
        }
    }


	/**
	 * Sets the number of columns
	 */
    void setNoColumns(int columns) {
        // Only sets the count, with no rebuild; addRow on an empty table uses it for the row
        // width.
        noColumns = columns;
    }


	/**
	 * Return the position of the top row in the list
	 */
    int getTopRow() {
        // -1 for an empty table; otherwise the scroll position, which is counted in rows.
        if (getNoRows() == 0)
            return -1;
        else
            return scrollY;
    }


	/**
	 * Return the position of the bottom row in the list
	 */
    int getBottomRow() {
        // For example, top row 5 with a page height of 10 gives 14. This is clamped to the last
        // row index when it reaches the row count.
        int bottomRow = getTopRow() + getPageHeight() - 1;
        if (bottomRow >= getNoRows())
            return getNoRows() - 1;
        else
            return bottomRow;
    }


	/**
	 * Returns the height in lines of the list (list size)
	 */
    int getPageHeight() {
        int _pageHeight = 0;
        // Whole lines that fit in the height: 100 pixels at a 16-pixel line height gives 6; a line
        // height of zero or less gives 0, which avoids dividing by zero.
        if (getLineHeight() > 0)
            _pageHeight = (int) ((float) getSize().height / getLineHeight());
        return _pageHeight;
    }


	/**
	 * Sets the linespacing
	 */
    void setLineSpacing(double linespacing) {
        // Passed to the grid, which holds the row positions.
        grid.setLineSpacing(linespacing);
    }


	/**
	 * Sorts after a column
	 */
    void sortColumn(int column, boolean ascending) {
        if (tObjects == null)
            return;

        // The focused rows are found again by their objects after the sort.
        TObject[] f = (focussedRow >= 0 && focussedRow < tObjects.length) ? tObjects[focussedRow] : null;
        TObject[] _f = (_focussedRow >= 0 && _focussedRow < tObjects.length) ? tObjects[_focussedRow] : null;
        // The sort reorders whole row arrays in place, so every cell keeps its filler neighbours.
        new SorterColumn(column, ascending).quicksort(tObjects);

        // After the sort every object gets its new indices, and the focus rows are found again by
        // array identity.
        for (short i=0; i<tObjects.length; i++) {
            for (short j=0; j<tObjects[i].length; j++)
                tObjects[i][j].setIndices(i, j);
            if (tObjects[i] == f) focussedRow = i;
            if (tObjects[i] == _f) _focussedRow = i;
        }

        repaint();
    }


	/**
	 * Method to add focus when in 'Action mode'
	 */
    void mouseEntered(MouseEvent evt) {
        // Hover focus applies only in SINGLE_CLICK mode.
        if (clickMode == SINGLE_CLICK) {
            _focussedRow = focussedRow;
            _focussedColumn = focussedColumn;

            // scrollY is added to the grid's row to get the array row, which must exist; the
            // cell's mouseEnter result decides whether focus moves to it.
            if (grid.findInFocus(evt.getX(), evt.getY()) && scrollY + grid.getIFocus() < getNoRows())
                if (tObjects[scrollY + grid.getIFocus()][grid.getJFocus()].mouseEnter()) {
                    focussedRow = scrollY + grid.getIFocus();
                    focussedColumn = grid.getJFocus();
                }

            hilite();

            // check if need to repaint
            if (_focussedRow != focussedRow
                || _focussedColumn != focussedColumn)
                repaint();
        }
    }


	/**
	 * Method to remove focus when in single click mode
	 */
    void mouseExited(MouseEvent evt) {
        if (clickMode == SINGLE_CLICK) {
            _focussedRow = focussedRow;
            _focussedColumn = focussedColumn;

            // Clearing the focus lets hilite() remove the previous mark, unless multiple
            // selections are allowed.
            focussedRow = OUT_OF_FOCUS;
            focussedColumn = OUT_OF_FOCUS;

            hilite();

            repaint();
        }
    }


	/**
	 * Method implementing the double click mode
	 */
    void mouseClicked(MouseEvent evt) {
        // A click counts only on a cell over an existing row.
        if (clickMode == DOUBLE_CLICK) {
            if (grid.findInFocus(evt.getX(), evt.getY()) && scrollY + grid.getIFocus() < getNoRows()) {
                _focussedRow = focussedRow;
                _focussedColumn = focussedColumn;

                // If the cell's mouseDown refuses, focus stays put and no event is sent.
                if (tObjects[scrollY + grid.getIFocus()][grid.getJFocus()].mouseDown()) {
                    focussedRow = scrollY + grid.getIFocus();
                    focussedColumn = grid.getJFocus();
                } else
                    return;

                hilite();
                repaint();

                // One click sends a selection event carrying the cell's new mark (true when just
                // marked, false when just unmarked); two clicks send an action event.
                if (evt.getClickCount() == 1)
                    try {
                        boolean hi = tObjects[focussedRow][focussedColumn].getHilite();
                        parent.fireSelectionEvent(hi);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        return;
                    }
                else if (evt.getClickCount() == 2)
                    parent.fireActionEvent();
            }
        } else if (clickMode == SINGLE_CLICK) {
            // In SINGLE_CLICK mode the hover has already set the focus, so a click only fires the
            // action event.
            parent.fireActionEvent();
        }
    }


	/**
	 * Method for handling mouse over event
	 */
    void mouseMoved(MouseEvent evt) {
        if (clickMode == SINGLE_CLICK) {
            _focussedRow = focussedRow;
            _focussedColumn = focussedColumn;

            if (grid.findInFocus(evt.getX(), evt.getY()) && scrollY + grid.getIFocus() < getNoRows()) {
                if (tObjects[scrollY + grid.getIFocus()][grid.getJFocus()].mouseMove()) {
                    focussedRow = scrollY + grid.getIFocus();
                    focussedColumn = grid.getJFocus();
                }
            } else {
                // The pointer is off the cells, so focus is cleared and the old mark goes in the
                // update below.
                focussedRow = -1;
                focussedColumn = -1;
            }

            // hilite() toggles, so it runs only when the part of the focus that matters in this
            // mode changed; calling it for the same target again would flip the mark back.
            if (hiliteMode == HILITE_ELEMENT
                && (focussedRow != _focussedRow
                || focussedColumn != _focussedColumn)
                || hiliteMode == HILITE_ROW
                && focussedRow != _focussedRow
                || hiliteMode == HILITE_COLUMN
                && focussedColumn != _focussedColumn) {

                hilite();

                // send selection event
                try {
                    // With no focus the index is out of range and no selection event is sent.
                    boolean hi = tObjects[focussedRow][focussedColumn].getHilite();
                    parent.fireSelectionEvent(hi);
                } catch (ArrayIndexOutOfBoundsException e) {

                }
                repaint();
            }
        }
    }


    /* events from AWT */
    public void processMouseEvent(MouseEvent evt) {
        // The table's own handling needs objects, but listeners are notified either way.
        if (tObjects != null) {
            switch (evt.getID()) {
                case MouseEvent.MOUSE_CLICKED: 	mouseClicked(evt); break;
                case MouseEvent.MOUSE_EXITED: 	mouseExited(evt); break;
                case MouseEvent.MOUSE_ENTERED: 	mouseEntered(evt); break;
                default:	break;
            }
        }

        // pass to other listeners
        switch (evt.getID()) {
            case MouseEvent.MOUSE_CLICKED:
                for (int i=0; i<mouseListeners.size(); i++)
                    ((MouseListener) mouseListeners.elementAt(i)).mouseClicked(evt);
                break;
            case MouseEvent.MOUSE_RELEASED:
                for (int i=0; i<mouseListeners.size(); i++)
                    ((MouseListener) mouseListeners.elementAt(i)).mouseReleased(evt);
                break;
            case MouseEvent.MOUSE_PRESSED:
                for (int i=0; i<mouseListeners.size(); i++)
                    ((MouseListener) mouseListeners.elementAt(i)).mousePressed(evt);
                break;
            case MouseEvent.MOUSE_ENTERED:
                for (int i=0; i<mouseListeners.size(); i++)
                    ((MouseListener) mouseListeners.elementAt(i)).mouseEntered(evt);
                break;
            case MouseEvent.MOUSE_EXITED:
                for (int i=0; i<mouseListeners.size(); i++)
                    ((MouseListener) mouseListeners.elementAt(i)).mouseExited(evt);
                break;
        }

        // The superclass is still called after the table's own handling.
        super.processMouseEvent(evt);
    }

    public void processMouseMotionEvent(MouseEvent evt) {
        if (tObjects != null) {
            switch (evt.getID()) {
                case MouseEvent.MOUSE_MOVED:	mouseMoved(evt); break;
                default:	break;
            }
        }

        // pass to other listeners
        switch (evt.getID()) {
            case MouseEvent.MOUSE_MOVED:
                for (int i=0; i<mouseMotionListeners.size(); i++)
                    ((MouseMotionListener) mouseMotionListeners.elementAt(i))
                        .mouseMoved(evt);
                break;
            case MouseEvent.MOUSE_DRAGGED:
                for (int i=0; i<mouseMotionListeners.size(); i++)
                    ((MouseMotionListener) mouseMotionListeners.elementAt(i))
                        .mouseDragged(evt);
                break;
        }

        super.processMouseMotionEvent(evt);
    }


    /* listeners from the super class that we want to control */
    public void addMouseListener(MouseListener ml) {
        // Listeners go to this class's own list; duplicates are allowed, and each copy is called.
        mouseListeners.addElement(ml);
    }


    public void addMouseMotionListener(MouseMotionListener ml) {
        mouseMotionListeners.addElement(ml);
    }


    public void removeMouseListener(MouseListener ml) {
        // removeElement takes out only the first matching entry.
        mouseListeners.removeElement(ml);
    }


    public void removeMouseMotionListener(MouseMotionListener ml) {
        mouseMotionListeners.removeElement(ml);
    }
}
