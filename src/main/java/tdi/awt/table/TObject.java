/*
 * Base for table cells, holding a row index i and a column index j into a TGrid, plus an optional
 * label, colours and a sort order. It supplies do-nothing or false-returning defaults for the
 * mouse, highlight and separator hooks, which subclasses override. A cell's pixel rectangle is
 * derived from the grid on demand, so moving grid lines moves the cell without touching it.
 */
package tdi.awt.table;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Controls TObjects behaviours.  Subclasses override the default behaviours.
 *
 * @see TGrid
 *
 */
class TObject {

	protected int iIndex;
	protected int jIndex;
	protected String name = null;
	protected TColors colors;
	/**
	 * Static, so useDefaultCursor called on any one instance changes it for all of them.
	 */
	protected static boolean useDefCursor = true;
	protected boolean isDraggable = false;
	protected int sortOrder;


	TObject(int iIndex, int jIndex){
		this.iIndex = iIndex;
		this.jIndex = jIndex;
		sortOrder = 0;
	}


	TObject(int iIndex, int jIndex, TColors colors){
		this.iIndex = iIndex;
		this.jIndex = jIndex;
		this.colors = colors;
		sortOrder = 0;
	}


	TObject(String name, int iIndex, int jIndex){
		this.name = name;
		this.iIndex = iIndex;
		this.jIndex = jIndex;
		sortOrder = 0;
	}


	TObject(String name, int iIndex, int jIndex, TColors colors){
		this.name = name;
		this.iIndex = iIndex;
		this.jIndex = jIndex;
		this.colors = colors;
		sortOrder = 0;
	}


	void setIndices(int iIndex, int jIndex){
		this.iIndex = iIndex;
		this.jIndex = jIndex;
	}


	String getName(){
		return name;
	}


	void setName(String name){
		this.name = name;
	}


	/**
	 * The default paints only an outline, in whatever colour the graphics context already holds.
	 */
	void paint(Graphics g, TGrid tgrid){
		Rectangle rect = getRectangle(tgrid);
		g.drawRect(rect.x, rect.y, rect.width, rect.height);
	}


	/**
	 * Spans grid lines jIndex to jIndex + 1 and iIndex to iIndex + 1, so each index must be below
	 * the last grid index. With x = {0, 99, 100, 200}, jIndex 2 gives x 100 and width 100.
	 */
	Rectangle getRectangle(TGrid tgrid){
		int x = tgrid.getX(jIndex);
		int y = tgrid.getY(iIndex);
		int width = tgrid.getX(jIndex + 1) - tgrid.getX(jIndex);
		int height = tgrid.getY(iIndex + 1) - tgrid.getY(iIndex);
		return new Rectangle(x, y, width, height);
	}


	/**
	 * Mouse hooks report false by default; subclasses that react to the event return true.
	 */
	boolean mouseEnter(){
		return false;
	}


	boolean mouseMove(){
		return false;
	}


	boolean mouseExit(){
		return false;
	}


	boolean mouseDown(){
		return false;
	}


	boolean mouseDrag(int posx, int posy, TGrid tg){
		return false;
	}


	boolean mouseUp(){
		return false;
	}


	void hilite(){
	}
	

	void unhilite(){
	}


	void toggleHilite(){
	}


	boolean getHilite(){
		return false;
	}


	/**
	 * The flag is static, so this instance method sets it for every TObject.
	 */
	void useDefaultCursor(boolean def){
		useDefCursor = def;
	}


	void showHorizontalSeparator(boolean sep){
	}
	

	void showVerticalSeparator(boolean sep){
	}
	

	public String toString(){
		StringBuffer s = new StringBuffer ("");
		s.append ("TObject: ");
		s.append (iIndex + " " + jIndex + "\n");
		return (s.toString());
	}
	
	
	void setColors(TColors colors){
		this.colors = colors;
	}
	
	
	void allowDrag(boolean allow){
		isDraggable = allow;
	}
	
	
	boolean isDraggable(){
		return isDraggable;
	}
	
	
	void setSortOrder(int sortOrder){
		this.sortOrder = sortOrder;
	}
	
	
	int getSortOrder(){
		return sortOrder;
	}
}
