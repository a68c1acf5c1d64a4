/*
 * Combines a header component and a data component into one panel and keeps them in step. Column
 * changes go to both parts, row changes go to the data part, and most mutators end with updateUI
 * and repaint. updateUI adds a vertical scrollbar, plus a spacer of the same width in the header
 * strip, when the rows exceed the visible page, and removes both when they fit. repaint rebuilds
 * both grids and resets the scrollbar range. Moving the scrollbar sets the data's scroll row
 * through TableScroll. Item and action listeners are kept in vectors and notified by the
 * package-private fire methods.
 */
package tdi.awt.comp.table;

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

public class Table extends Panel implements ItemSelectable {

    /**
     * Values for setHiliteMode and getHiliteMode, handed straight to the data component.
     */
    public static final int HILITE_ROW     = 0;
    public static final int HILITE_COLUMN  = 1;
    public static final int HILITE_ELEMENT = 2;

    /**
     * Values for setClickMode; SINGLE_CLICK also forces single selection.
     */
    public static final int SINGLE_CLICK   = 10;
    public static final int DOUBLE_CLICK   = 20;

    public static final int OUT_OF_FOCUS = -1;

    private TableHead tableHead;
    TableData tableData;
    private Scrollbar scrollBar;
    private Canvas dummy;
    private int ydiff;
    private int noRows, noColumns;
    /**
     * Reused in the constructor: it first holds the bold header font, then ends as the plain data
     * font.
     */
    Font font;
    private boolean first = true;
    private Dimension _size;
    private boolean allowMultipleSelections = false;
    private int clickMode = SINGLE_CLICK;
    private boolean allowDrag = true;
    /**
     * Set only by setEnabled and returned by isEnabled, in place of the panel's own enabled state.
     */
    private boolean isEnabled = true;
    private Vector itemListeners;
    private Vector actionListeners;

    /**
     * Header strip: the header sits in its centre, and the spacer is added on its east side while
     * the scrollbar is shown.
     */
    private Panel top;

    /**
     * The scrollbar value is a row index, because repaint and updateUI set its range to 0..number
     * of rows. Each change becomes the data's first visible row.
     */
    class TableScroll implements AdjustmentListener {
        public void adjustmentValueChanged(AdjustmentEvent e) {
            tableData.setScrollY(e.getValue());
            repaint();
        }
    }

    /**
     * True while the scrollbar and spacer are in the layout. Only updateUI changes it, and
     * repaint, setSize, setFonts and selectRow read it to decide whether to size around the
     * scrollbar or move it.
     */
    private boolean isScrollVisible = false;

    /**
     * Builds the header with a bold 14-point font and the data with a plain one. The scrollbar and
     * spacer are created here but only enter the layout when updateUI finds more rows than fit.
     */
    public Table() {
        super();
        font = new Font("Helvetica", Font.BOLD, 14);
        tableHead = new TableHead(this, font);
        font = new Font("Helvetica", Font.PLAIN, 14);
        tableData = new TableData(this, font);
        // Arguments are orientation, value, visible amount, minimum and maximum; the real range is
        // set later from the row count.
        scrollBar = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, 1);
        scrollBar.addAdjustmentListener(new TableScroll());
        // As wide as the scrollbar below it, so the header and the data share one width.
        dummy = new Canvas() {
            public Dimension getPreferredSize() { return new Dimension(scrollBar.getPreferredSize().width, 0); }
        };
        setLayout(new BorderLayout(0, 0));
        //the top half of the table (label + dummy)
        top = new Panel();
        top.setLayout(new BorderLayout(0, 0));
        top.add("Center", tableHead);
        add("North", top);
        //the bottom of the table
        add("Center", tableData);
        validate();
        allowMultipleSelections = false;
        tableData.allowMultipleSelections(allowMultipleSelections);
        setColors(); //default colors
        itemListeners = new Vector();
        actionListeners = new Vector();
        // Needed so processComponentEvent receives resize and show events even when no
        // ComponentListener is registered.
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
    }

    /**
     * Passes the multiple-selection flag as given and sends the default SINGLE_CLICK mode to the
     * data component. Only setClickMode ties selection to the click mode, which the three-argument
     * constructor then calls.
     */
    public Table(boolean multipleSelections) {
        this();
        allowMultipleSelections = multipleSelections;
        tableData.allowMultipleSelections(allowMultipleSelections);
        tableData.setClickMode(clickMode);
        setColors(); //default colors
    }

    public Table(boolean multipleSelections, int clickMode) {
        this(multipleSelections);

        //SINGLE_CLICK table supports only
        //single selection mode
        setClickMode(clickMode);
    }

    public void addActionListener(ActionListener listener) {
        actionListeners.addElement(listener);
    }

    // ---------------------------------------------------------
    // addColumn
    // adds a new column with the given name and values to the
    // table at last position
    // ---------------------------------------------------------
    public void addColumn(String name, String[] values) {
        // The header's column count is the next free position.
        addColumn(getNoColumns(), name, values);
    }

    // ---------------------------------------------------------
    // addColumn
    // adds a new column with the given name and values to the
    // table at specified position
    // ---------------------------------------------------------
    public void addColumn(int col, String name, String[] values) {
        // The header is updated first; a count difference of exactly one means the data part still
        // lacks the new column. Any other difference only copies the header's column count to the
        // data part.
        tableHead.addColumn(col, name);

        if ((tableHead.getNoColumns() - tableData.getNoColumns()) == 1) {
            // Rows already there get empty cells in a column that comes without values.
            if (values == null && tableData.getNoRows() > 0) values = new String[0];
            // With null values and no rows, values.length throws here. The catch branch then
            // registers the column by count only and resyncs the header.
            try {
                //pad the values so they fit the rows...
                if (values.length < tableData.getNoRows()) {
                    String[] valuesFILLER = new String [tableData.getNoRows()];
                    int k;
                    for (k=0;k < values.length;k++)
                        valuesFILLER[k] = values[k];
                    for (k=values.length;k < valuesFILLER.length;k++)
                        valuesFILLER[k] = new String("");
                    tableData.addColumn(col, valuesFILLER);
                } else {
                    tableData.addColumn(col, values);
                }
                updateUI(); //recalculates table width
                repaint();
            } catch (NullPointerException npe) { //values are null
                tableData.setNoColumns(tableHead.getNoColumns());
                tableHead.callSync();
                updateUI();
                tableData.repaint();
            }
        } else
            tableData.setNoColumns(tableHead.getNoColumns());
    }

    // ---------------------------------------------------------
    // addItemListener
    // see ItemSelectable
    // ---------------------------------------------------------
    public void addItemListener(ItemListener listener) {
        itemListeners.addElement(listener);
    }

    /**
     * Mouse listeners are registered on the data area rather than on the panel, so header clicks
     * do not reach them and event coordinates are relative to the data area.
     */
    public void addMouseListener(MouseListener listener) {
        tableData.addMouseListener(listener);
    }

    public void addMouseMotionListener(MouseMotionListener listener) {
        tableData.addMouseMotionListener(listener);
    }

    // ---------------------------------------------------------
    // addRow
    // adds a new row with the given values to the
    // table at last position
    // ---------------------------------------------------------
    public void addRow(String[] values) {
        // Appends after the last existing row.
        addRow(getNoRows(), values);
    }

    // ---------------------------------------------------------
    // addRow
    // adds a new row with the given values to the
    // table at specified position
    // ---------------------------------------------------------
    public void addRow(int row, String[] values) {
        // values must not be null, since its length is read at once. Short rows are padded, for
        // example 4 columns and {"x", "y"} become {"x", "y", "", ""}, while longer arrays are
        // passed unchanged.
        if (values.length < tableHead.getNoColumns()) {
            //pad the values so they fit the columns...
            String[] valuesFILLER = new String [tableHead.getNoColumns()];
            int k;
            for (k=0;k < values.length;k++)
                valuesFILLER[k] = values[k];
            for (k=values.length;k < valuesFILLER.length;k++)
                valuesFILLER[k] = new String("");
            tableData.addRow(row, valuesFILLER);
        }
        else
            tableData.addRow(row, values);

        // Copies the header's column count into the data part after each row insert and resyncs
        // the header. updateUI may then bring in the scrollbar if the new row overflows the page.
        tableData.setNoColumns(tableHead.getNoColumns());
        tableHead.callSync();
        updateUI();   //recalculates table height
        repaint();
    }

    // ---------------------------------------------------------
    // allowDrag
    // allow dragging of columns
    // ---------------------------------------------------------
    public void allowDrag(boolean dragAllowed) {
        allowDrag = dragAllowed;
        tableHead.allowDrag(dragAllowed);
    }

    // ---------------------------------------------------------
    // allowMultipleSelections
    // allow multiple selection
    // ---------------------------------------------------------
    public void allowMultipleSelections(boolean multipleSelections) {
        allowMultipleSelections = multipleSelections;
        tableData.allowMultipleSelections(multipleSelections);
    }

    // ---------------------------------------------------------
    // clear
    // clear all data in the table
    // ---------------------------------------------------------
    public void clear() {
        // Scrolls back to the top and selects row 0 before the data is emptied. updateUI then runs
        // on an empty table, which leaves the scrollbar as it was.
        scrollBar.setValue(0);
        selectRow(0);
        tableData.clear();
        updateUI();
        repaint();
    }

    // ---------------------------------------------------------
    // clearAll
    // clear all data in the table, including header
    // ---------------------------------------------------------
    public void clearAll() {
        // Data first, then header, and the sizes are recomputed once both are empty.
        clear();
        tableHead.clear();
        updateUI();  //recalculates table size
        repaint();
    }

    // ---------------------------------------------------------
    // deleteColumn
    // delete a column
    // ---------------------------------------------------------
    public String[] deleteColumn(int col){
        String[] values = null;

        // Only the upper bound is checked. The result is null when col is not below the column
        // count, and otherwise it is whatever the data part returns for the removed column.
        if (col < tableHead.getNoColumns()) {
            tableHead.deleteColumn(col);
            values = tableData.deleteColumn(col);
            updateUI(); //recalculates table width
            repaint();
        }
        return values;
    }

    // ---------------------------------------------------------
    // deleteRow
    // delete a row
    // ---------------------------------------------------------
    public String[] deleteRow(int row){
        String[] values = null;

        // Same pattern as deleteColumn: null when row is not below the row count.
        if (row < tableData.getNoRows()) {
            values = tableData.deleteRow(row);
            updateUI(); //recalculate table height
            repaint();
        }
        return values;
    }

    // ---------------------------------------------------------
    // getClickMode
    // ---------------------------------------------------------
    public int getClickMode()
    {   return tableData.getClickMode();  }

    public String getElement(int row, int col) {
        return tableData.getElement(row, col);
    }

    /**
     * Header font first, data font second, the same order setFonts takes.
     */
    public Font[] getFonts() {
        Font[] fonts = new Font[2];
        fonts[0] = tableHead.getFont();
        fonts[1] = tableData.getFont();
        return fonts;
    }


    // ---------------------------------------------------------
    // getHiliteMode
    // gets current hilite mode set by user
    // ---------------------------------------------------------
    public int getHiliteMode() {
        return tableData.getHiliteMode();
    }

    // ---------------------------------------------------------
    // getNoColumns
    // ---------------------------------------------------------
    public int getNoColumns() {
       return tableHead.getNoColumns();
    }

    // ---------------------------------------------------------
    // getNoRows
    // ---------------------------------------------------------
    public int getNoRows() {
       return tableData.getNoRows();
    }

    // ---------------------------------------------------------
    // getScale
    // get scale
    // ---------------------------------------------------------
    public int[] getScale() {
        return tableHead.getScale();
    }

    // ---------------------------------------------------------
    // getSelColumn
    // ---------------------------------------------------------
    public int getSelColumnIndex() {
       return tableData.getSelColumnIndex();
    }

    // ---------------------------------------------------------
    // getSelectedObjects
    // return selected objects
    // * needed for extension of ItemSelectable
    // ---------------------------------------------------------
    public Object [] getSelectedObjects() {
        // The TElement array is returned as Object[] to satisfy ItemSelectable.
        TElement[] selection = tableData.getSelection();
        return selection;
    }

    // ---------------------------------------------------------
    // getSelRow
    // ---------------------------------------------------------
    public int getSelRowIndex() {
       return tableData.getSelRowIndex();
    }

    // ---------------------------------------------------------
    // getSelection
    // return selected data elements
    // ---------------------------------------------------------
    public TElement[] getSelection() {
        TElement[] selection = tableData.getSelection();
        return selection;
    }

    // ---------------------------------------------------------
    // getBottomRow
    // return index of the bottom row
    // ---------------------------------------------------------
    public int getBottomRowIndex()
    {   return tableData.getBottomRow();    }

    // ---------------------------------------------------------
    // getPageHeight()
    // return the number rows of the visible page
    // ---------------------------------------------------------
    public int getPageHeight()
    {   return tableData.getPageHeight();    }

    // ---------------------------------------------------------
    // getTopRow
    // return index of the top row
    // ---------------------------------------------------------
    public int getTopRowIndex()
    {   return tableData.getTopRow();    }

    // ---------------------------------------------------------
    // isElementSelected
    // return true if (row, column) is selected
    // ---------------------------------------------------------
    public boolean isElementSelected(int row, int column) {
         return tableData.isElementSelected(row, column);
    }

    // ---------------------------------------------------------
    // isEnabled
    // ---------------------------------------------------------
    public boolean isEnabled() {
        return isEnabled;
    }

    // ---------------------------------------------------------
    // processComponentEvent
    // overridden to capture resize and show events
    // ---------------------------------------------------------
    public final void
    processComponentEvent(ComponentEvent e) {
       // A resize or a first show can change how many rows fit, so updateUI re-decides whether the
       // scrollbar is needed before normal processing.
       if ((e.getID() == ComponentEvent.COMPONENT_RESIZED) ||
            (e.getID() == ComponentEvent.COMPONENT_SHOWN)) {
            updateUI();
        }
        super.processComponentEvent(e);
    }

    // ---------------------------------------------------------
    // removeActionListener
    // ---------------------------------------------------------
    public void removeActionListener(ActionListener listener) {
        actionListeners.removeElement(listener);
    }

    // ---------------------------------------------------------
    // removeItemListener
    // see ItemSelectable
    // ---------------------------------------------------------
    public void removeItemListener(ItemListener listener) {
        itemListeners.removeElement(listener);
    }

    public void removeMouseListener(MouseListener listener) {
        tableData.removeMouseListener(listener);
    }

    public void removeMouseMotionListener(MouseMotionListener listener) {
        tableData.removeMouseMotionListener(listener);
    }

    // ---------------------------------------------------------
    // repaint
    // repaint the table components and adjust the scrollBar
    // to display the proper values
    // ---------------------------------------------------------
    public final void repaint() {
        // Grids are rebuilt before painting so that both parts draw with the current column
        // widths.
        tableData.resetGrid(); //the width of columns might have changed...
        tableHead.resetGrid();
        super.repaint();
        tableHead.repaint();
        tableData.repaint();
        dummy.repaint();

        // setValues resets the value, so the current position is saved and restored. Example: 50
        // rows and a 20-row page give a visible amount of 19 and a maximum of 50, so AWT keeps the
        // value within 0..31. Without a scrollbar the data scrolls back to row 0.
        if (isScrollVisible) {
            int scrollY = scrollBar.getValue();
            scrollBar.setValues(0, tableData.getPageHeight() - 1,
                                0, tableData.getNoRows());
            scrollBar.setUnitIncrement(1);
            scrollBar.setValue(scrollY);
        } else
            tableData.setScrollY(0);
    }

    /**
     * The header gets one header line of height, and the data gets the full height minus one data
     * line. Both widths lose the scrollbar width while it is shown.
     */
    public final void setSize(int mx, int my) {
         super.setSize(mx, my);

        if (isScrollVisible) {
            dummy.setSize(scrollBar.getSize().width, dummy.getSize().height);
            tableHead.setSize(mx - scrollBar.getSize().width, tableHead.getLineHeight());
            tableData.setSize(mx - scrollBar.getSize().width, my - tableData.getLineHeight());
        } else {
            tableHead.setSize(mx, tableHead.getLineHeight());
            tableData.setSize(mx, my - tableData.getLineHeight());
        }

        repaint();
    }

    // ---------------------------------------------------------
    // selectColumn
    // ---------------------------------------------------------
    public void selectColumn(int col) {
        tableData.selectColumn(col);
    }

    // ---------------------------------------------------------
    // selectRow
    // ---------------------------------------------------------

    public void selectRow(int row)
    {

        // Scrolls only when the rows exceed one page, and only as far as needed. Example: page 10,
        // rows 5..14 visible, row 20 gives scroll row 20 - 14 + 5 = 11, so row 20 becomes the
        // bottom row. Row 3 becomes the top row. The scrollbar follows only while it is shown.
        int pageheight = tableData.getPageHeight();
        int pagestart = tableData.getTopRow();
        int pageend = tableData.getBottomRow();

        // scroll only if the rows don't fit on one page
        if (getNoRows() > pageheight)
        {
            if (row < pagestart) // row is above the visible page
            {
                tableData.setScrollY(row);
                if (isScrollVisible)
                    scrollBar.setValue(row); // need to move to the row
            }
            else if (row > tableData.getBottomRow()) // row is below the visible page
            {
                tableData.setScrollY(row-pageend+pagestart);
                if (isScrollVisible)
                    scrollBar.setValue(row-pageend+pagestart);
            }
        }

        tableData.selectRow(row);

    }



    // ---------------------------------------------------------
    // setClickMode
    // choice of SINGLE or DOUBLE click modes
    // default is SINGLE_CLICK
    // ---------------------------------------------------------
    public void setClickMode(int mode) {
       // SINGLE_CLICK always turns multiple selection off. Other modes take back the setting
       // asked for in the constructor or in allowMultipleSelections.
       tableData.setClickMode(mode);
        if (mode == SINGLE_CLICK)
            tableData.allowMultipleSelections(false);
        else
            tableData.allowMultipleSelections(allowMultipleSelections);
    }

    // ---------------------------------------------------------
    // setColors
    // sets colors for the table (headers, data background,
    // text, hilite colors
    // ---------------------------------------------------------
    public void setColors(
                  Color backgroundHeadColor,
                  Color textHeadColor,
                  Color backgroundDataColor,
                  Color textDataColor,
                  Color backgroundHiliteColor,
                  Color textHiliteColor) {

        // Header colors carry no hilite colours, so both are null.
        TColors headColors = new TColors(backgroundHeadColor, textHeadColor, null, null);
        tableHead.setColors(headColors);

        TColors dataColors = new TColors(backgroundDataColor, textDataColor,
                                       backgroundHiliteColor, textHiliteColor);
        tableData.setColors(dataColors);

    }

    // ---------------------------------------------------------
    // setColors
    // sets colors of a selected object
    // ---------------------------------------------------------
    public void setColors(int i, int j,
                          Color backgroundNormColor,
                          Color textNormColor,
                          Color backgroundHiliteColor,
                          Color textHiliteColor) {

        // Applies one color set to the single data cell at row i, column j.
        TColors colors = new TColors(backgroundNormColor, textNormColor,
                                       backgroundHiliteColor, textHiliteColor);

        tableData.setColors(i, j, colors);
    }

    public void setColumnColors(
                int colIndex,
                Color backgroundNormColor,
                Color textNormColor,
                Color backgroundHiliteColor,
                Color textHiliteColor) {

        TColors colors = new TColors(backgroundNormColor, textNormColor,
                                       backgroundHiliteColor, textHiliteColor);

        // Passes -1 in the row position together with the column index.
        tableData.setColors(-1, colIndex, colors);
    }
    //------------------------------------------------

    // ---------------------------------------------------------
    // setElement
    // set string element of a data cell
    // ---------------------------------------------------------
    public void setElement(int row, int col, String element) {
         tableData.setElement(row, col, element);
    }

    // ---------------------------------------------------------
    // setElement
    // set TElement (col/row)
    // ---------------------------------------------------------
    public void setElement(TElement element) {
         tableData.setElement(element);
    }

    // ---------------------------------------------------------
    // setEnabled
    // ---------------------------------------------------------
    public void setEnabled(boolean enabled) {
         // Passes the state to both parts and the field, but does not change the panel's own
         // component state.
         tableHead.setEnabled(enabled);
         tableData.setEnabled(enabled);
         isEnabled = enabled;
    }

    // ---------------------------------------------------------
    // setFonts
    // set fonts of header and data
    // ---------------------------------------------------------
    public void setFonts(Font font1, Font font2) {
         // Line heights depend on the fonts, so both parts are resized and validated. updateUI
         // then runs because a different page height can show or hide the scrollbar.
         tableHead.setFont(font1);
         tableData.setFont(font2);
        if (isScrollVisible) {
            tableHead.setSize(getSize().width - scrollBar.getSize().width,
                              tableHead.getLineHeight());
            tableData.setSize(getSize().width - scrollBar.getSize().width,
                              getSize().height - tableData.getLineHeight());
            dummy.setSize(scrollBar.getSize().width, tableHead.getSize().height);
        } else {
            tableHead.setSize(getSize().width, tableHead.getLineHeight());
            tableData.setSize(getSize().width, getSize().height - tableData.getLineHeight());
        }
        validate();
        updateUI(); //recalculates size due to font change
        repaint();
    }

    // ---------------------------------------------------------
    // setHiliteMode
    // elements in the same row, column, or a single data element
    // are hilited
    // ---------------------------------------------------------
    public void setHiliteMode(int mode) {
        tableData.setHiliteMode(mode);
    }

    // ---------------------------------------------------------
    // setLineSpacing
    // set the line spacing scale
    // ---------------------------------------------------------
    public void setLineSpacing(double spacing) {
        tableData.setLineSpacing(spacing);
    }

    // ---------------------------------------------------------
    // setRowColors
    // alternate colors for a row
    // ---------------------------------------------------------
    public void setRowColors(
                  int rowIndex,
                  Color backgroundNormColor,
                  Color textNormColor,
                  Color backgroundHiliteColor,
                  Color textHiliteColor) {

        TColors colors = new TColors(backgroundNormColor, textNormColor,
                                       backgroundHiliteColor, textHiliteColor);

        // Passes -1 in the column position together with the row index.
        tableData.setColors(rowIndex, -1, colors);
    }

    // ---------------------------------------------------------
    // setScale
    // number of columns must equal number of elements in scale
    // ---------------------------------------------------------
    public void setScale(int[] scale) throws IllegalArgumentException {
        // The scale needs exactly one entry per column, or IllegalArgumentException is thrown; a
        // null scale is ignored. Example: 3 columns accept {1, 2, 1}. The header and data get the
        // scale, then the header resyncs.
        try {
            if (scale.length != getNoColumns()) {
                throw new IllegalArgumentException();
            }
            else {
                tableHead.setScale(scale);
                tableData.setScale(scale);
                tableHead.callSync();
            }
        } catch (NullPointerException npe) {}
    }


    // ---------------------------------------------------------
    // sortColumn
    // sort a column in ascending or descending order
    // ---------------------------------------------------------
    public void sortColumn(int column) {
        // Sort orders follow TObject's 0 none, 1 ascending, 2 descending. A column already at 1 is
        // sorted with false and marked 2; otherwise it is sorted with true and marked 1. Every
        // other column is reset to 0, so repeated calls on one column alternate between 1 and 2.
        if (tableHead.getSortOrder(column) == 1) {
            tableData.sortColumn(column, false);
        } else {
            tableData.sortColumn(column, true);
        }
        for (short i = 0; i < getNoColumns(); ++i) {
            if (i == column) {
                if (tableHead.getSortOrder(i) == 1)
                    tableHead.setSortOrder(i, 2);
                else
                    tableHead.setSortOrder(i, 1);
            } else
                tableHead.setSortOrder(i, 0);
        }
    }
    // ---------------------------------------------------------
    // showHorizontalSeparator
    // ---------------------------------------------------------
    public void showHorizontalSeparator(boolean show) {
       if (tableData != null)
           tableData.showHorizontalSeparator(show);
    }

    // ---------------------------------------------------------
    // showVerticalSeparator
    // ---------------------------------------------------------
    public void showVerticalSeparator(boolean show) {
       if (tableData != null)
           tableData.showVerticalSeparator(show);
    }

    void hiliteColumn(int col, boolean on) {
        tableData.hiliteColumn(col, on);
    }

    /**
     * Hands the given x grid to the data part and repaints the spacer above the scrollbar.
     */
    void setSyncXGrid(int[] xGrid) {
       tableData.setSyncXGrid(xGrid);
       dummy.repaint();
    }

    // ---------------------------------------------------------
    // setColors
    // set default colors
    // ---------------------------------------------------------
    private void setColors() {
        // Defaults: gray header with black text, white data with black text, and a hilite of white
        // text on black.
        setColors(Color.gray,
                  Color.black,
                  Color.white,
                  Color.black,
                  Color.black,
                  Color.white);
    }

    void fireActionEvent() {
        // The action command is null, and listeners are called in the order they were added.
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
        for (int i = 0; i < actionListeners.size(); i++) {
            ((ActionListener) actionListeners.elementAt(i)).
                         actionPerformed(e);
        }
    }

    /**
     * The ItemEvent carries no item, only SELECTED or DESELECTED, and is sent to each item
     * listener in the order they were added.
     */
    void fireSelectionEvent(boolean isSelection) {
        byte statechange;
        if (isSelection) statechange = (byte) ItemEvent.SELECTED; else statechange = (byte) ItemEvent.DESELECTED;
        ItemEvent e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, null, statechange);
        for (int i = 0; i < itemListeners.size(); i++) {
            ((ItemListener) itemListeners.elementAt(i)).
                         itemStateChanged(e);
        }
    }

    /**
     * Does nothing while the table has no rows, so the scrollbar keeps its state then. Example: a
     * 20-row page with 25 rows adds the scrollbar; deleting down to 20 rows removes it again.
     */
    void updateUI() {
        // to avoid an exception catch case when noRows = 0
        if (getNoRows() > 0) {
            if (getPageHeight() < getNoRows()) {
                if (!isScrollVisible) {
                    top.add("East", dummy);
                    add("East", scrollBar);
                    isScrollVisible = true;
                    // Layout must run before the sizes are set, so that the scrollbar has its real
                    // width to subtract.
                    validate();
                    tableHead.setSize(getSize().width - scrollBar.getSize().width,
                                      tableHead.getLineHeight());
                    tableData.setSize(getSize().width - scrollBar.getSize().width,
                                      getSize().height - tableData.getLineHeight());
                    dummy.setSize(scrollBar.getSize().width, tableHead.getSize().height);
                }
            } else if (getPageHeight() >= getNoRows()) {
                if (isScrollVisible) {
                    top.remove(dummy);
                    remove(scrollBar);
                    isScrollVisible = false;
                    validate();
                    tableHead.setSize(getSize().width, tableHead.getLineHeight());
                    tableData.setSize(getSize().width, getSize().height - tableData.getLineHeight());
                }
            }

            // Grids are rebuilt after any resize, then the scrollbar range is reset and its value
            // restored, as in repaint.
            tableData.resetGrid();
            tableHead.resetGrid();

            if (isScrollVisible) {
                int scrollY = scrollBar.getValue();
                scrollBar.setValues(0, tableData.getPageHeight() - 1,
                                    0, tableData.getNoRows());
                scrollBar.setUnitIncrement(1);
                scrollBar.setValue(scrollY);
            }
        }
    }
}
