package tdi.awt.comp.table;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Base cell of the table grid. iIndex picks the grid row boundary and jIndex the column boundary.
 * The mouse handlers return true only when the caller should update; here they never do.
 */
class TObject {
	/**
	 * Static, so useDefaultCursor on any single object changes it for every object.
	 */
	protected static boolean useDefCursor = true;
	protected int iIndex, jIndex;
	protected String name;
	protected boolean isDraggable = false;
	protected TColors colors; //color set, foreground and background
	/**
	 * Starts at 0. Table sets it to 1 or 2 when a column is sorted.
	 */
	protected int sortOrder; //NONE,ASCENDING,DESCENDING

	TObject(int i, int j) {
		name = null;
		iIndex = i;
		jIndex = j;
		sortOrder = 0;
	}

	TObject(int i, int j, TColors colors) {
		name = null;
		iIndex = i;
		jIndex = j;
		this.colors = colors;
		sortOrder = 0;
	}

	TObject(String string, int i, int j) {
		name = string;
		iIndex = i;
		jIndex = j;
		sortOrder = 0;
	}

	TObject(String string, int i, int j, TColors colors) {
		name = string;
		iIndex = i;
		jIndex = j;
		this.colors = colors;
		sortOrder = 0;
	}

	void setIndices(int i, int j) {
		iIndex = i;
		jIndex = j;
	}

	String getName() {
		return name;
	}

	void setName(String string) {
		name = string;
	}

	void paint(Graphics g, TGrid grid) { // super class paint

		Rectangle rect = getRectangle(grid);
		g.drawRect(rect.x, rect.y, rect.width, rect.height);
	}

	/**
	 * The grid must hold a boundary at jIndex + 1 and iIndex + 1. Example: getX(2) = 40 and
	 * getX(3) = 100 give a column width of 60. A new Rectangle is built on each call.
	 */
	Rectangle getRectangle(TGrid grid) { // get rectangle bounding this object
		int xpos = 0, ypos = 0, xsize = 0, ysize = 0;
		xpos = grid.getX(jIndex);
		ypos = grid.getY(iIndex);
		xsize = grid.getX(jIndex + 1) - grid.getX(jIndex);
		ysize = grid.getY(iIndex + 1) - grid.getY(iIndex);
		return new Rectangle(xpos, ypos, xsize, ysize);
	}

	boolean mouseEnter() { // called when mouse enters the object
		boolean update = false;
		return update;
	}

	boolean mouseMove() { // called when mouse moves within object
		boolean update = false;
		return update;
	}

	boolean mouseExit() { // called when mouse leaves the object
		boolean update = false;
		return update;
	}

	boolean mouseDown() { // called when mouse button pressed within object
		boolean update = false;
		return update;
	}

	boolean mouseDrag(int x, int y, TGrid grid) { // called when mouse dragged
		boolean update = false;
		return update;
	}

	boolean mouseUp() { // called when mouse button released within object
		boolean update = false;
		return update;
	}

	void hilite() {
	}

	
	void unhilite() {
	}

	
	void toggleHilite() {
	}

	
	boolean getHilite() {
		return false;
	}

	void useDefaultCursor(boolean on) {
		useDefCursor = on;
	}

	void showHorizontalSeparator(boolean on) {
	}

	
	void showVerticalSeparator(boolean on) {
	}

	
	public String toString() { // returns string which describes this object
		String string = "";
		string += "TObject: ";
		string += (iIndex + " " + jIndex + "\n");
		return string;
	}

	
	void setColors(TColors colors) {
		this.colors = colors;
	}

	
	void allowDrag(boolean dragAllowed) { //set draggable flag
		isDraggable = dragAllowed;
	}

	
	boolean isDraggable() {
		return isDraggable;
	}

	
	void setSortOrder(int order) {
		sortOrder = order;
	}

	
	int getSortOrder() {
		return sortOrder;
	}
}
