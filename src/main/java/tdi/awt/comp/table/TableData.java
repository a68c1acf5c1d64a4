/*
 * Holds the cells of an AWT table in a two-dimensional TObject array and draws them, scrolled by a
 * top-row index. Each array row is one table row: data cells sit at even positions and filler
 * cells at the odd positions between them, so table column c is array column 2*c and a row of n
 * columns is 2*n-1 wide. The add, insert and delete methods rebuild the array, renumber moved
 * cells with setIndices, then refresh separators, grid and highlight. Mouse handlers keep a
 * current and a previous focus (row plus array column), and hilite() compares the two to toggle or
 * clear highlights according to the highlight and click modes before the parent table is told of a
 * selection or action. Listeners registered on this component are kept in its own lists and called
 * after that internal handling.
 */
package tdi.awt.comp.table;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
* This class represents the data inside a table.
* It draws the data itself.
*/
class TableData extends TableComponent {

  /**
   * Highlight modes: hilite() and the mouse handlers mark a whole row, a whole array column or a
   * single cell depending on which one hiliteMode holds.
   */
  static final int HILITE_ROW     = 0;
  static final int HILITE_COLUMN  = 1;
  static final int HILITE_ELEMENT = 2;
  
  /**
   * Click modes: SINGLE_CLICK highlights by hovering and fires an action on any click,
   * DOUBLE_CLICK selects on click and fires an action on a double click.
   */
  static final int SINGLE_CLICK   = 10;
  static final int DOUBLE_CLICK   = 20;
  
  /**
   * Focus value meaning no cell; used as an index it makes the array access throw
   * ArrayIndexOutOfBoundsException, which the highlight methods catch, so highlighting it does
   * nothing.
   */
  static final int OUT_OF_FOCUS   = -1;  
  
  /**
   * Used as a divisor in brighterShade, so each channel is multiplied by 4; DARKER_FACTOR
   * multiplies directly, scaling each channel to three quarters.
   */
  private final static double BRIGHTER_FACTOR = 0.25;
  private final static double DARKER_FACTOR   = 0.75;
  
 /**
  * The spacing between two lines.
 */
  private float lineSpacing = 1;
      

 /**
  * The y index of the top line.
 */
  private int scrollY;
  
 /**
  * The row in focus:
  * This is the index of the row where the mouse currently lies.
 */
  private int focussedRow = OUT_OF_FOCUS;
 /**
  * The previous row in focus.
 */
  private int _focussedRow = OUT_OF_FOCUS;

 /**
  * The column in focus:
  * This is the index of the column where the mouse currently lies.
 */
  private int focussedColumn = OUT_OF_FOCUS;
 /**
  * The previous column in focus.
 */
  private int _focussedColumn = OUT_OF_FOCUS;

  
  private boolean horizontalSeparator;

  private boolean verticalSeparator;
  
  /**
   * Starts in row mode with single-click hover behaviour; setHiliteMode and setClickMode change
   * these and clear every highlight.
   */
  private int hiliteMode = HILITE_ROW;
  private int clickMode = SINGLE_CLICK;

  private boolean first = true;
  private boolean allowMultipleSelections = false;

/**
 * Listeners.
*/
  private Vector mouseListeners;
  /**
   * Mouse and motion listeners are stored here by the overridden add/remove methods and called
   * from processMouseEvent and processMouseMotionEvent.
   */
  private Vector mouseMotionListeners;
    

 /**
  * Creates an empty data area for the given table.
 */
  TableData(Table p, Font f){
    
    // Starts with no cells (tObjects stays null) so the first addRow or addColumn takes its
    // first-row or first-column path.
    parent   = p; 
    noRows   = 0;
    noColumns= 0;
    verticalSeparator = false;
    horizontalSeparator = false;
    allowMultipleSelections = false;
    setFont(f);

    mouseListeners = new Vector();
    mouseMotionListeners = new Vector();
  }

  /**
   * Unlike allowMultipleSelections(boolean), this constructor sets the multi-select flag without
   * checking the click mode.
   */
  TableData(Table p, Font f, boolean multi){
    parent   = p; 
    noRows   = 0;
    noColumns= 0;
    verticalSeparator = false;
    horizontalSeparator = false;
    allowMultipleSelections = multi;
    setFont(f);

    mouseListeners = new Vector();
    mouseMotionListeners = new Vector();
  }
  



 /**
  * This method adds a row to the table.
 */
  void addRow(String data[]){
  
    // The focused cell is unhighlighted before the array is rebuilt and highlighted again
    // afterwards, so the mark is redrawn on the cells that sit at the focus indices once the new
    // row exists.
    hilite(focussedRow, focussedColumn, false);
  
  // this is the first row
    if (tObjects == null){
      // The row width 2*noColumns-1 needs noColumns to be at least 1 beforehand (for example set
      // by setNoColumns); with 3 columns the row holds elements at 0, 2, 4 and fillers at 1, 3,
      // and data must have at least noColumns entries.
      tObjects = new TObject[1][2*noColumns - 1];
      
      for (int i = 0; i < noColumns; i++)
        tObjects[0][2*i] = 
         new TElementObject(data[i], 0, 2*i, colors);
        
      for (int i = 0; i < noColumns -1; i++)
        tObjects[0][2*i + 1] = 
         new TFillerObject(0, 2*i +1, colors);
    }

  // there is already a row
    else {
      // Arrays cannot grow, so a copy one row longer is made and the existing row arrays are
      // copied into it before the new last row is filled.
      TObject new2DArr[][] = new TObject[tObjects.length+ 1][tObjects[0].length];
      for (int i = 0; i < tObjects.length; i++)
        for (int j = 0; j < tObjects[i].length; j++)
          new2DArr[i][j] = tObjects[i][j];

      for (int i = 0; i < noColumns; i++)
        new2DArr[new2DArr.length - 1][2*i] = 
         new TElementObject(data[i], new2DArr.length-1, 2*i, colors);
        
      for (int i = 0; i < noColumns -1; i++)
        new2DArr[new2DArr.length - 1][2*i + 1] = 
         new TFillerObject(new2DArr.length - 1, 2*i +1, colors);

      tObjects = null;
      tObjects = new2DArr;
      new2DArr = null;
    }
    
    noRows++;
    // Separator flags are pushed to every cell again, which gives the newly created cells the
    // current setting; setYGrid then accounts for the extra row.
    showHorizontalSeparator(horizontalSeparator);
    showVerticalSeparator(verticalSeparator);
    setYGrid();
    hilite(focussedRow, focussedColumn, true);
  }
   

 /**
  * This method adds a row to the table.
 */
  void addRow(int row, String data[]){
    
    // An index at or past the end appends, so inserting at noRows behaves like addRow(data).
    if (row >= noRows) {
      addRow(data);
      return;
    }

    hilite(focussedRow, focussedColumn, false);
    
    // Rows before the insertion point are copied unchanged, the new row is built at index row, and
    // later rows move down one; with 3 rows and row 1, old rows 0, 1, 2 end up at 0, 2, 3.
    TObject new2DArr[][] = new TObject[tObjects.length + 1][tObjects[0].length];
    for (int i = 0; i < row; i++)
      for (int j = 0; j < tObjects[0].length; j++)
        new2DArr[i][j] = tObjects[i][j];

    for (int i = 0; i < noColumns; i++)
      new2DArr[row][2*i] = 
       new TElementObject(data[i], row, 2*i, colors);
        
    for (int i = 0; i < noColumns -1; i++)
      new2DArr[row][2*i + 1] = 
       new TFillerObject(row, 2*i +1, colors);

    // Every moved cell is told its new row index through setIndices, since cells carry their own
    // row and column.
    for (int i = row + 1; i < new2DArr.length; i++)
      for (int j = 0; j < new2DArr[0].length; j++){
        new2DArr[i][j] = tObjects[i-1][j];
        new2DArr[i][j].setIndices(i, j);
      }

    tObjects = null;
    tObjects = new2DArr;
    new2DArr = null;

    noRows++;
    showHorizontalSeparator(horizontalSeparator);
    showVerticalSeparator(verticalSeparator);
    setYGrid();
    hilite(focussedRow, focussedColumn, true);    
  }
  
      
 /**
  * This method adds a column to the table.
 */
  void addColumn(String data[]){
  
    // Same unhighlight, rebuild, rehighlight order as addRow, because the array shape changes
    // under the focus indices.
    hilite(focussedRow, focussedColumn, false);
  
  // this is the first column
    if (tObjects == null){
      // The first column defines the row count: one array row per entry of data, each one cell
      // wide with no filler.
      tObjects = new TObject[data.length][1];
        
      for (int i = 0; i < data.length; i++)
        tObjects[i][0] = 
         new TElementObject(data[i], i, 0, colors);
        
      noRows = data.length;
      noColumns = 1;
    }

  // there is already a column
    else {
      int size_y = tObjects.length;
      int size_x = tObjects[0].length;
      
      // Each appended column adds two array positions: a filler at the old width and the new
      // element after it; from width 3, filler goes to 3 and element to 4, giving width 5.
      TObject merged[][] = new TObject[size_y][size_x + 2];
      
      for (int i = 0; i < tObjects.length; i++)
      	for (int j = 0; j < tObjects[i].length; j++)
      	  merged[i][j] = tObjects[i][j];
      	
      for (int i = 0; i < tObjects.length; i++){      	  
      	merged[i][size_x] = 
         new TFillerObject(i, size_x, colors);
         
        merged[i][size_x + 1] = 
         new TElementObject(data[i], i, size_x + 1, colors);
      }      	

      tObjects = null;
      tObjects = merged;
      merged = null;
      noColumns++;
    }

    showHorizontalSeparator(horizontalSeparator);
    showVerticalSeparator(verticalSeparator);
    // The horizontal grid is rebuilt from the current component width because the column count
    // changed; setYGrid follows for the rows.
    setXGrid(getSize().width);
    setYGrid();
    hilite(focussedRow, focussedColumn, true);
  } 
  

 /**
  * This method adds a column at column index column.
 */
  void addColumn(int column, String data[]){
    // Inserting needs an existing array and an index before the last column; otherwise the data is
    // appended by addColumn(data) at the end.
    if (column < noColumns && tObjects != null) {
      hilite(focussedRow, focussedColumn, false);
      TObject merged[][] = new TObject[tObjects.length][tObjects[0].length + 2];    

      // Array columns before 2*column are kept in place; the new element goes to 2*column and its
      // filler to 2*column+1.
      for (int i = 0; i < tObjects.length; i++){
        for (int j = 0; j < 2*column; j++){
	        merged[i][j] = tObjects[i][j];
        }
      }

      for (int i = 0; i < tObjects.length; i++){        
	      merged[i][2*column] = 
	       new TElementObject(data[i], i, 2*column, colors);
	      merged[i][2*column + 1] = 
	       new TFillerObject(i, 2*column +1, colors);
      }
      

      // The remaining cells shift right by two and are renumbered; inserting at column 0 into a
      // width-3 row moves old positions 0, 1, 2 to 2, 3, 4.
      for (int i = 0; i < tObjects.length; i++){
        for (int j = 2*column + 2; j < merged[0].length; j++){
	  	    merged[i][j] = tObjects[i][j - 2];
	        merged[i][j].setIndices(i, j);
        }      
      } 

      tObjects = null;
      tObjects = merged;
      noColumns++;
    
    showHorizontalSeparator(horizontalSeparator);
    showVerticalSeparator(verticalSeparator);
    setXGrid(getSize().width);
    setYGrid();
    hilite(focussedRow, focussedColumn, true);
    return;
    }

  // out of bounds or no data
    addColumn(data);
  }

 /**
  * This method is used to delete a row at row rowIndex.
  * @params int rowIndex the index of the row to delete
  * @return String[] the data of the row which has been deleted
 */   
  String[] deleteRow(int rowIndex){
    String deleted[] = null;
    
    try {
    
      // With no data tObjects is null and the NullPointerException is caught, so the method then
      // returns null without changing anything.
      TObject merged[][] = new TObject[tObjects.length - 1][tObjects[0].length];

      for (int i = 0; i < rowIndex; i++){
        for (int j = 0; j < tObjects[i].length; j++){
	        merged[i][j] = tObjects[i][j];
        }
      }


      // The returned texts come from the even array positions of the removed row, one string per
      // table column.
      deleted = new String[noColumns];
      
      // Rows after the deleted one move up one and are renumbered through setIndices so their
      // stored row index matches their position.
      for (int i = rowIndex + 1; i < tObjects.length; i++){
        for (int j = 0; j < tObjects[i].length; j++){
	        merged[i-1][j] = tObjects[i][j];
	        merged[i-1][j].setIndices(i-1, j);
        }   
      }
      
      for (int i = 0; i < noColumns; i++)
       deleted[i] = tObjects[rowIndex][2*i].getName();
      

      tObjects = null;
      tObjects = merged;
      merged = null;
      noRows--;
      // The focused rows below the deleted one move up with it; a deleted focused row is gone.
      if (focussedRow == rowIndex) focussedRow = OUT_OF_FOCUS; else if (focussedRow > rowIndex) focussedRow--;
      if (_focussedRow == rowIndex) _focussedRow = OUT_OF_FOCUS; else if (_focussedRow > rowIndex) _focussedRow--;

      // Removing the last row sets the array to null, so a later addRow or addColumn starts again
      // from its first-row or first-column path.
      if (noRows == 0)
        tObjects = null;

      setYGrid();
      repaint();

    } catch (NullPointerException e) {}
    
    return  deleted;
  }
  

 /**
  * This method is used to delete a column at column columnIndex.
  * @params int columnIndex the index of the column to delete
  * @return String[] the data of the column which has been deleted
 */  
  String[] deleteColumn(int columnIndex){
    String deleted[] = null;
    
    // A column index at or past noColumns leaves the table as it is and returns null.
    if (columnIndex < noColumns) {
      deleted = new String[noRows];

      // Removing the only column leaves no cells, so the data is dropped.
      if (noColumns == 1) {
      	// The single column's texts are collected before the array is dropped, and noRows is reset
      	// because no cells remain.
      	for (int i = 0; i < deleted.length; i++)
      	  deleted[i] = tObjects[i][0].getName();
        tObjects = null;
        noRows = 0;
      }

      else   	
        try {
          TObject merged[][] = new TObject[tObjects.length][tObjects[0].length - 2];
          // Column 0 has its filler to its right, so positions 0 and 1 are dropped and the rest
          // shift left by two; any other column drops its element and the filler to its left.
          if (columnIndex == 0) {
            for (int i = 0; i < tObjects.length; i++){
            	for (int j = 2; j < tObjects[0].length; j++){
              	    merged[i][j-2] = tObjects[i][j];
	        	merged[i][j-2].setIndices(i, j-2);
              	}
            }
          } else {
            // For column c the positions before 2*c-1 stay; with 3 columns (width 5) and c = 1,
            // position 0 stays, 1 and 2 are dropped, and 3, 4 move to 1, 2.
            for (int i = 0; i < tObjects.length; i++){
              	for (int j = 0; j < 2*columnIndex - 1; j++){
	        	merged[i][j] = tObjects[i][j];
              	}
            }


            for (int i = 0; i < deleted.length; i++)
              deleted[i] = tObjects[i][2*columnIndex].getName();
            
          
            for (int i = 0; i < tObjects.length; i++){
	            for (int j = 2*columnIndex + 1; j < tObjects[0].length; j++){
	      	    merged[i][j-2] = tObjects[i][j];
	      	    merged[i][j-2].setIndices(i, j-2);
	            }
            }
          }

          // The deleted texts are read from the old array at 2*columnIndex, which is still intact
          // because merged is a separate array.
          for (int i = 0; i < deleted.length; i++)
   	    deleted[i] = tObjects[i][2*columnIndex].getName();

          tObjects = null;
          tObjects = merged;

        } catch (NullPointerException e) {}
      
      // The count is lowered for both paths; in the single-column path this brings noColumns to 0.
      if (noColumns > 0) noColumns--;
      
      setXGrid(getSize().width);
      setYGrid();
      repaint();

    }                
    
    return deleted;
  }
  

 /**
  * Gets the data of the element at row, column.
 */
  String getElement(int row, int column){
    try {    
      // Table column c is read from array column 2*c; an empty table or an index outside the array
      // gives null.
      return tObjects[row][2*column].getName();

    // NullPointer is the case when there is no data in table
    // -> always return null
    } catch (NullPointerException e) {
      return null;

    // index is out of range, also return null
    } catch (IndexOutOfBoundsException e) {
      return null;
    }
  }
    
 /**
  * Sets the text of the element at row, column.
 */  
  void setElement(int row, int column, String name){
    try {
      tObjects[row][2*column].setName(name);

      // Only this one cell is redrawn at once, through getGraphics with the same upward shift
      // update uses; getGraphics returns null when the component is not displayable, and that
      // exception is caught.
      int dy = (-1)*scrollY*(grid.getY(1) - grid.getY(0));
      Graphics g = getGraphics();
      g.translate(0, dy);
      tObjects[row][2*column].paint(g, grid);
      g.dispose();

    } catch (NullPointerException e) {
    } catch (IndexOutOfBoundsException e) {
    }
  }


 /**
  * Sets the text of the element at row, column.
 */  
  void setElement(TElement element){
    try {
      // Same immediate single-cell update as setElement(row, column, name), with row, column and
      // text taken from the TElement.
      tObjects[element.getRow()][2*element.getColumn()].setName(element.getData());

      int dy = (-1)*scrollY*(grid.getY(1) - grid.getY(0));
      Graphics g = getGraphics();
      g.translate(0, dy);
      tObjects[element.getRow()][2*element.getColumn()].paint(g, grid);
      g.dispose();

    } catch (NullPointerException e) {
    } catch (IndexOutOfBoundsException e) {
    }
  }


 /**
  * This is the paint method which always calls update.
 */
  public void paint(Graphics g){
    update(g);
  }
  

 /**
  * This method is called if something must be drawn.
 */
  public void update(Graphics g){
  
    try {      
      // Drawing is shifted up by scrollY times the row height, taken as grid.getY(1) minus
      // grid.getY(0); with scrollY 3 and rows 20 pixels apart the shift is 60 pixels.
      g.translate(0, (-1)*scrollY*(grid.getY(1) - grid.getY(0)));
      g.setFont(font);
      
      try {
        // One row past the bottom row is also painted, so a partly visible last line is drawn;
        // running past the array throws an exception that is caught.
        int bottomRow = getBottomRow();
        bottomRow++;
        
        for (int i = getTopRow(); i <= bottomRow; i++)
          for (int j = 0; j < tObjects[0].length; j++)
            tObjects[i][j].paint(g, grid);
      } catch (NullPointerException e) {
      } catch (ArrayIndexOutOfBoundsException e) {
      }
          
      // The area below the last row, starting at noRows times the row height in shifted
      // coordinates, is filled with the normal background to wipe out earlier contents.
      int t = noRows*(grid.getY(1) - grid.getY(0));
      int r = getSize().width;
      
      g.setColor(colors.getNormalBG());
      g.fillRect(0, t, r, getSize().height);
    
    } catch (NullPointerException e) {
      // If anything in the drawing setup is null, the whole component is cleared to the normal
      // background instead.
      g.translate(0, 0);
      
      g.setColor(colors.getNormalBG());
      g.fillRect(0, 0, getSize().width, getSize().height);
    }
  }
  

  /**
   * Draws a two-pixel sunken frame from the normal background colour: darker lines on the top and
   * left edges, brighter ones on the bottom and right.
   */
  void borderPaint(Graphics g) {
  
    Color brighter = null;
    Color darker = null;
    
    Color background = colors.getNormalBG();
    g.setColor(background);

    Rectangle r = new Rectangle(0, 0, getSize().width, getSize().height);

    brighter = brighterShade(background);
    darker = darkerShade(background);
    
    int borderWidth = 2;
    
    // Each pass draws one frame ring, moving one pixel further inward each time.
    for(int i = 0; i < borderWidth; i++){
      Color top = darker;
      Color bottom = brighter;
      
      g.setColor(top);
      g.drawLine(r.x + i, r.y + i, r.x + i, r.y + (r.height - 1 - i));
      g.drawLine(r.x + i, r.y + i, r.x + (r.width - 1 - i), r.y + i);
      
      // The extra-dark bottom shade is used only when the border is one pixel wide, where the
      // first ring is also the last.
      if(i == borderWidth - 1 && i == 0)
        g.setColor(darkerShade(bottom));
      else
        g.setColor(bottom);
        
      g.drawLine(r.x + i, r.y + (r.height - 1 - i), r.x + (r.width - 1 - i), r.y + (r.height - 1 - i));        
      g.drawLine(r.x + (r.width - 1 - i), r.y + i, r.x + (r.width - 1 - i), r.y + (r.height - 1 - i)); 
    } 
  }
    
    
 /**
  * Generates brighter shade of color.
 */
  private Color brighterShade(Color c) {
    Color brighter;
    
    // Each channel is multiplied by 4 and capped at 255; a channel of 50 becomes 200 and one of
    // 100 becomes 255.
    brighter = new Color(
     Math.min((int)(c.getRed()*(1/BRIGHTER_FACTOR)), 255),
     Math.min((int)(c.getGreen()*(1/BRIGHTER_FACTOR)), 255),
     Math.min((int)(c.getBlue()*(1/BRIGHTER_FACTOR)), 255)
    );
    
    // When scaling leaves the colour unchanged, as for black or for all channels at 255, white is
    // returned so the shade still differs.
    if(brighter.equals(c))
      return Color.white;
    else
      return brighter;
  }  
  
 /**
  * Generates darker shade of color.
 */
  private Color darkerShade(Color c) {
    Color darker;
    
    // Each channel is scaled to three quarters and truncated; 200 becomes 150.
    darker = new Color(
     Math.max((int)(c.getRed()*DARKER_FACTOR), 0),
     Math.max((int)(c.getGreen()*DARKER_FACTOR), 0),
     Math.max((int)(c.getBlue()*DARKER_FACTOR), 0)
    );
    
    // When scaling leaves the colour unchanged, as for black, black is returned.
    if(darker.equals(c))
      return Color.black;
    else
      return darker;
  }  

 /**
  * Sets the index of the top row shown.
 */
  void setScrollY(int topRow){
    // The value is read by update and by the mouse handlers, which add it to the visible row under
    // the pointer to get the array row.
    scrollY = topRow;
  }
  
 /**
  * Hilites or unhilites a row.
 */
  void hiliteRow(int irow, boolean hilite){
  
    try {
      // The check only rejects indices too large; OUT_OF_FOCUS (-1) passes it and the array access
      // throws, which is caught, so unhighlighting no focus does nothing.
      if (irow < tObjects.length){
        for (int i = 0; i < tObjects[irow].length; i++)
        
          if (hilite == true) 
            tObjects[irow][i].hilite();
          else 
            tObjects[irow][i].unhilite();
      }
      
    } catch (ArrayIndexOutOfBoundsException e) {}
  }
  

 /**
  * Hilites or unhilites a row (toggles hilite).
 */
  void hiliteRow(int irow){
  
    try {
      if (irow < tObjects.length){
        for (int i = 0; i < tObjects[irow].length; i++)
          tObjects[irow][i].toggleHilite();
      }
      
    } catch (ArrayIndexOutOfBoundsException e) {}
  }
  

 /**
  * Hilites or unhilites a column.
 */
  void hiliteColumn(int jcolumn, boolean hilite){
    try {
      // jcolumn is an array column (2*c for table column c), not a table column index.
      if (jcolumn < tObjects[0].length){
        for (int i = 0; i < tObjects.length; i++)
          if (hilite == true) tObjects[i][jcolumn].hilite();
          else tObjects[i][jcolumn].unhilite();
      }

    } catch (ArrayIndexOutOfBoundsException e) {

    } catch (NullPointerException e){
    }
  }
  

 /**
  * Hilites or unhilites a column (toggle hilite).
 */
  void hiliteColumn(int jcolumn){
    try {
      if (jcolumn < tObjects[0].length){
        for (int i = 0; i < tObjects.length; i++)
          tObjects[i][jcolumn].toggleHilite();
      }

    } catch (ArrayIndexOutOfBoundsException e) {
    } catch (NullPointerException e){
    }
  }
  

 /**
  * Hilites or unhilites the element at (irow, jcolumn)
  * depending on the hilite mode of the table.
 */
  void hilite(int irow, int jcolumn, boolean hilite){
    // Dispatches on hiliteMode; an empty table or a focus of OUT_OF_FOCUS throws inside the
    // branches and is caught, so nothing is marked.
    try {
      if (hiliteMode == HILITE_ROW){
        hiliteRow(irow, hilite);
      } else if (hiliteMode == HILITE_COLUMN){
        hiliteColumn(jcolumn, hilite);
      } else if (hiliteMode == HILITE_ELEMENT){
        if (hilite == true)
          tObjects[irow][jcolumn].hilite();
        else tObjects[irow][jcolumn].unhilite();
      }
      
    } catch (ArrayIndexOutOfBoundsException e) {
    } catch (NullPointerException e){
    }
  }

  /**
   * Works from the current and previous focus set by the callers: the same cell or line is
   * toggled; a new one is toggled and the previous one cleared unless multiple selections are
   * allowed.
   */
  void hilite(){
    if (focussedRow < getNoRows() && _focussedRow < getNoRows()){
      // In element mode the two accesses are guarded separately, so an out-of-range previous focus
      // does not stop the new cell from being toggled.
      if (hiliteMode == HILITE_ELEMENT) {
        try {

        // both have not changed
          if (focussedRow == _focussedRow && focussedColumn == _focussedColumn) {
            tObjects[focussedRow][focussedColumn].toggleHilite();
          }

        // the focus has changed
          else {
            try {
              tObjects[focussedRow][focussedColumn].toggleHilite();
            } catch (ArrayIndexOutOfBoundsException e) {
            }
          
            try {
              if (!allowMultipleSelections)
                tObjects[_focussedRow][_focussedColumn].unhilite();
            } catch (ArrayIndexOutOfBoundsException e) {
            }
          }

        } catch (ArrayIndexOutOfBoundsException e) {
        }
      }


      else if (hiliteMode == HILITE_ROW) {
        // Unchanged focus toggles the row, so a second click or select on the same row removes its
        // highlight.
        if (focussedRow == _focussedRow){
          hiliteRow(focussedRow);
          
        } else {
          hiliteRow(focussedRow);  
          if (allowMultipleSelections) return;
          hiliteRow(_focussedRow, false);
        }

      } else if (hiliteMode == HILITE_COLUMN) {

        if (focussedColumn == _focussedColumn){
          hiliteColumn(focussedColumn);
        } else {
          hiliteColumn(focussedColumn);  
          if (allowMultipleSelections) return;
          hiliteColumn(_focussedColumn, false);
        }         
      }
    }
 }
    

 /**
  * Shows (or hides if flag == false) the horizontal separator
  * in the table.
 */
  void showHorizontalSeparator (boolean tf){
    // The flag is remembered even with no cells, so rows and columns added later receive it from
    // the add methods.
    horizontalSeparator = tf;
    if (tObjects != null) {
      for (int i = 0; i < tObjects.length; i++)
        for (int j = 0; j < tObjects[0].length; j++)
          tObjects[i][j].showHorizontalSeparator(tf);
    }
    
  }


 /**
  * Shows (or hides if flag == false) the vertical separator
  * in the table.
 */
  void showVerticalSeparator (boolean tf){
    verticalSeparator = tf;
    if (tObjects != null) {
      for (int i = 0; i < tObjects.length; i++)
        for (int j = 0; j < tObjects[0].length; j++)
          tObjects[i][j].showVerticalSeparator(tf);     
    }
  }
  

 /**
  * Clears all data in the table.
 */
  void clear() {
    focussedRow = OUT_OF_FOCUS;
    _focussedRow = OUT_OF_FOCUS;
    focussedColumn = OUT_OF_FOCUS;
    _focussedColumn = OUT_OF_FOCUS;

    // deleteRow(0) is repeated until the count reaches 0, which also resets tObjects to null when
    // the last row goes.
    while (noRows > 0)
      deleteRow(0);
    repaint();
  }
    

 /**
  * Returns the row which has the focus (mouse moved on that line).
 */
  int rowInFocus(){
    return focussedRow;
  }
  

 /**
  * Sets the size (dimension) of this component.
 */
  public void setSize(int width, int height){
    super.setSize(width, height);
  }


  /**
   * Changing the mode clears every highlight, since marks made for rows, columns or cells would
   * mean something else in another mode.
   */
  void setHiliteMode(int mode){
    hiliteMode = mode;
    
    try {
      for (int i = 0; i < tObjects.length; i++){
        for (int j = 0; j < tObjects[i].length; j++){
          tObjects[i][j].unhilite();
        }
      }
      repaint();
      
    } catch (NullPointerException e) {}
    
  }
  
  int getHiliteMode(){
    return hiliteMode;
  }  

  int getClickMode(){
    return clickMode;
  }

  /**
   * Every highlight is cleared for the same reason as in setHiliteMode; with no data the
   * NullPointerException is caught.
   */
  void setClickMode(int cMode){
    clickMode = cMode;
    
    try {
      for (int i = 0; i < tObjects.length; i++){
        for (int j = 0; j < tObjects[i].length; j++){
          tObjects[i][j].unhilite();
        }
      }
      repaint();
    } catch (NullPointerException e) {}
    
  }


 /**
  * This method is called to set the x-marks of the grid.
 */
  void setSyncXGrid(int xArr[]){
    // Column x positions are passed straight to the grid.
    grid.setXArr(xArr);
  }
  
  
 /**
  * This method returns the row in focus, that is the row
  * which currently is selected.
 */
  int getSelRowIndex(){
    return focussedRow;
  }


 /**
  * This method returns the column in focus, that is the colum
  * which currently is selected.
 */
  int getSelColumnIndex(){
    // focussedColumn holds an array column, so halving gives the table column; array column 4 is
    // table column 2, while -1 is returned unchanged.
    int col = (focussedColumn < 0) ? focussedColumn : focussedColumn / 2;    
    return col;
  }


 /**
  * This method returns an array of elements which are hilited.
 */
  TElement[] getSelection(){
    // The selection is built in two passes over the even array positions: the first counts
    // highlighted elements to size the array, the second fills it with row, table column and text.
    TElement selection[] = null;    
    try {
      int count = 0;
      for (int i = 0; i < tObjects.length; i++)
        for (int j = 0; j < tObjects[i].length; j+=2)
          if (tObjects[i][j].getHilite() == true)
            count++;

      // An empty selection returns null rather than an empty array.
      if (count == 0) return (null);

      selection = new TElement[count];
      count = 0;
      
      for (int i = 0; i < tObjects.length; i++)
        for (int j = 0; j < tObjects[i].length; j+=2)
          if (tObjects[i][j].getHilite() == true)
            selection[count++] = 
             new TElement(i, j/2, tObjects[i][j].getName());
      
    } catch (NullPointerException e) {
      return (null);

    } catch (ArrayIndexOutOfBoundsException e) {
      return (null);
    }
    
    return selection;
  }


  /**
   * Multiple selections are allowed only in DOUBLE_CLICK mode; in any other mode the flag is
   * forced to false.
   */
  void allowMultipleSelections(boolean multi){
    if (clickMode == DOUBLE_CLICK) allowMultipleSelections = multi;
    else allowMultipleSelections = false; 
  } 
  

  /**
   * The old focus becomes the previous one before hilite() runs, so selecting a different row
   * moves the highlight and selecting the same row toggles it off.
   */
  void selectRow(int row){
    if (row < noRows) {
      _focussedRow = focussedRow;
      focussedRow = row;
      hilite();
      repaint();
    }
  }


  /**
   * The table column is stored as its array column, 2*column, to match what the mouse handlers
   * store.
   */
  void selectColumn(int column){
    if (column < noColumns) {
      _focussedColumn = focussedColumn;
      focussedColumn = 2*column;
      hilite();
      repaint();
    }
  }


  boolean isElementSelected(int i, int j){
    try {
      return tObjects[i][2*j].getHilite();

    } catch (IndexOutOfBoundsException e){
      return false;

    } catch (NullPointerException e){
      return false;
    }
  }


  void setNoColumns(int noCols){
    noColumns = noCols;
  }    


  /**
   * An empty table has no top row and gives -1; otherwise the scroll index is the top row.
   */
  int getTopRow(){
  
    if (getNoRows() == 0)
      return -1;
    
    return scrollY;
  }


  /**
   * Last visible row is top + page height - 1, limited to the last row; top 3 with a page of 5
   * gives 7, or 5 when there are only 6 rows.
   */
  int getBottomRow(){
    int maxRows = getTopRow() + getPageHeight() - 1;

    if (maxRows >= getNoRows())
      return (getNoRows() - 1);
    
    return maxRows;
  }


  int getPageHeight(){    
    
    int maxRows = 0;
    
    // Rows per page is the component height divided by the line height, truncated; 100 pixels at
    // 20 per line gives 5, and a line height of 0 gives 0.
    if (getLineHeight() > 0)
        maxRows = (int)((float)getSize().height/getLineHeight());
    
    return maxRows;
  }


  void setLineSpacing(double factor){
    grid.setLineSpacing(factor);
  }


 /**
  * This method sorts the tObjects object with a quicksort algorithm.
  */
  void sortColumn(int column, boolean ascending) {

    if(tObjects == null) return;

    // The focused rows are remembered by their row arrays, not their indices, so the focus follows
    // its data through the sort.
    SorterColumn sorter = new SorterColumn(column, ascending);

    // The focused rows are found again by their objects after the sort.
    TObject f[] = (focussedRow >= 0 && focussedRow < tObjects.length) ? tObjects[focussedRow] : null;
    TObject _f[] = (_focussedRow >= 0 && _focussedRow < tObjects.length) ? tObjects[_focussedRow] : null;
    sorter.quicksort(tObjects);
    
    // After sorting every cell is renumbered so its stored indices match its new position, and the
    // focus indices are moved to where their rows ended up.
    for (short i = 0; i < tObjects.length; i++) {
      for (short j = 0; j < tObjects[i].length; j++)
  	    tObjects[i][j].setIndices(i, j);
      if (tObjects[i] == f) focussedRow = i;
      if (tObjects[i] == _f) _focussedRow = i;
    }
  	    
    repaint();
  }

  /**
   * In single-click mode entering the component may already put a cell into focus; the cell's
   * mouseEnter must return true for it to take the focus.
   */
  void mouseEntered(MouseEvent m){
    if (clickMode == SINGLE_CLICK){
      _focussedRow = focussedRow;
      _focussedColumn = focussedColumn;
  
      // findInFocus locates the visible cell under the pointer; adding scrollY turns its visible
      // row into an array row, and pointers below the last row are ignored.
      if (grid.findInFocus(m.getX(), m.getY()) && scrollY + grid.getIFocus() < getNoRows()){
        if (tObjects[scrollY + grid.getIFocus()][grid.getJFocus()].mouseEnter()){
          focussedRow = scrollY + grid.getIFocus();
          focussedColumn = grid.getJFocus();
        }
      }
      hilite();

      if (_focussedRow != focussedRow || _focussedColumn != focussedColumn){
        repaint();
      }
    } 
  }


  void mouseExited(MouseEvent m){
    if (clickMode == SINGLE_CLICK){
      _focussedRow = focussedRow;
      _focussedColumn = focussedColumn;

      focussedRow = OUT_OF_FOCUS;
      focussedColumn = OUT_OF_FOCUS;

      hilite();
      repaint();
    }
  }


  /**
   * In double-click mode a click on a cell whose mouseDown returns true moves the focus there and
   * updates the highlight; a click that hits no cell still fires a selection or action event with
   * the old focus.
   */
  void mouseClicked(MouseEvent m){
    if (clickMode == DOUBLE_CLICK){
      if (grid.findInFocus(m.getX(), m.getY()) && scrollY + grid.getIFocus() < getNoRows()){
      
        _focussedRow = focussedRow;
        _focussedColumn = focussedColumn;
        
        if (tObjects[scrollY + grid.getIFocus()][grid.getJFocus()].mouseDown()){
          focussedRow = scrollY + grid.getIFocus();
          focussedColumn = grid.getJFocus();
        } else return;

        hilite();
        repaint();

        // A single click reports the clicked cell's new highlight state to the parent as a
        // selection event; a double click fires an action event instead.
        if (m.getClickCount() == 1){
          try {
            boolean hilited = tObjects[focussedRow][focussedColumn].getHilite();
            parent.fireSelectionEvent(hilited);
          } catch (ArrayIndexOutOfBoundsException e){}
        } else if (m.getClickCount() ==2)
	      parent.fireActionEvent();
      }
    } else if (clickMode == SINGLE_CLICK){
      // In single-click mode the hover has already made the selection, so any click is reported as
      // an action.
      parent.fireActionEvent();
    }
  }

 /**
  * Handles the mouse movement event.
 */
  void mouseMoved(MouseEvent m){
    // Hover handling for single-click mode: the pointer position sets the focus, and leaving every
    // cell sets it to OUT_OF_FOCUS.
    if (clickMode == SINGLE_CLICK){
      _focussedRow = focussedRow;
      _focussedColumn = focussedColumn;
      
    // check if the mouse is over an element and get row, column
      if (grid.findInFocus(m.getX(), m.getY()) && scrollY + grid.getIFocus() < getNoRows()){
        
        if (tObjects[scrollY + grid.getIFocus()][grid.getJFocus()].mouseMove()){
          focussedRow = scrollY + grid.getIFocus();
          focussedColumn = grid.getJFocus();
        }
        
      } else {
        focussedRow = OUT_OF_FOCUS;
        focussedColumn = OUT_OF_FOCUS;
      }
      
      // Highlights change only when the focus moved in the dimension that matters for the mode;
      // moving within the same row in row mode does nothing.
      if ((hiliteMode == HILITE_ELEMENT && (focussedRow != _focussedRow || focussedColumn != _focussedColumn)) ||
          (hiliteMode == HILITE_ROW     && (focussedRow != _focussedRow)) ||
       	   (hiliteMode == HILITE_COLUMN   && (focussedColumn != _focussedColumn)))  {
       	  
       	  hilite();

       	  try {
            // The selection event carries the new highlight state of the focused cell; with no
            // focus the access throws and no event is sent.
            boolean hilited = tObjects[focussedRow][focussedColumn].getHilite();
            parent.fireSelectionEvent(hilited);
          } catch (ArrayIndexOutOfBoundsException e){}
            
          repaint();
      }
    }
  }


  public void processMouseEvent(MouseEvent e){

    // Internal focus handling needs cells, so it runs only when data exists; the registered
    // listeners below are called in every case.
    if (tObjects != null) {
      switch (e.getID()){
        case MouseEvent.MOUSE_CLICKED:
          mouseClicked(e); break;
    
        case MouseEvent.MOUSE_ENTERED:
          mouseEntered(e); break;

        case MouseEvent.MOUSE_EXITED:
          mouseExited(e);  break;
    
        default: 
          break;
      }
    }

    // Listeners are called in the order they were added, after the table has updated its own focus
    // and highlight.
    switch (e.getID()){
      case MouseEvent.MOUSE_CLICKED:
        for (int i = 0; i < mouseListeners.size(); i++)
          ((MouseListener)(mouseListeners.elementAt(i))).mouseClicked(e);
      break;

      case MouseEvent.MOUSE_ENTERED:
        for (int i = 0; i < mouseListeners.size(); i++)
          ((MouseListener)(mouseListeners.elementAt(i))).mouseEntered(e);
      break;

      case MouseEvent.MOUSE_EXITED:
        for (int i = 0; i < mouseListeners.size(); i++)
          ((MouseListener)(mouseListeners.elementAt(i))).mouseExited(e);
      break;

      case MouseEvent.MOUSE_PRESSED:
        for (int i = 0; i < mouseListeners.size(); i++)
          ((MouseListener)(mouseListeners.elementAt(i))).mousePressed(e);
      break;

      case MouseEvent.MOUSE_RELEASED:
        for (int i = 0; i < mouseListeners.size(); i++)
          ((MouseListener)(mouseListeners.elementAt(i))).mouseReleased(e);
      break;

      default: 
      break;
    }

    // The event then goes on to the normal AWT handling of the superclass.
    super.processMouseEvent(e);

  }


  public void processMouseMotionEvent(MouseEvent e){
    if (tObjects != null) {
      switch (e.getID()){
        case MouseEvent.MOUSE_MOVED:
          mouseMoved(e); break;
        
        default: break;
      }
    }
    
    switch (e.getID()){
      case MouseEvent.MOUSE_MOVED:
        for (int i = 0; i < mouseMotionListeners.size(); i++)
          ((MouseMotionListener)(mouseMotionListeners.elementAt(i))).mouseMoved(e);
        break;

      case MouseEvent.MOUSE_DRAGGED:
        for (int i = 0; i < mouseMotionListeners.size(); i++)
          ((MouseMotionListener)(mouseMotionListeners.elementAt(i))).mouseDragged(e);
        break;

      default: break;
    }		
    
    super.processMouseMotionEvent(e);
    
  }

  /**
   * Listeners go into this component's own list rather than the standard AWT list, and are called
   * from processMouseEvent.
   */
  public void addMouseListener(MouseListener l){
    mouseListeners.addElement(l);
  }

  public void addMouseMotionListener(MouseMotionListener l){
    mouseMotionListeners.addElement(l);
  }


  public void removeMouseListener(MouseListener l){
    mouseListeners.removeElement(l);
  }

  public void removeMouseMotionListener(MouseMotionListener l){
    mouseMotionListeners.removeElement(l);
  }

}
