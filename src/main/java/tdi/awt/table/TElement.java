/*
 * Holds one cell's row index, column index and text, with getters, setters and a debug string.
 */
package tdi.awt.table;

public class TElement {
	private int     row;
	private int     column;
	private String  data;
	
	public TElement (int r, int c, String d) {
		row = r;
		column = c;
		data = d;
	}
	
	public int getRow () {
		return (row);
	}
	
	public void setRow (int r) {
		row = r;
	}
	
	public int getColumn () {
		return (column);
	}
	
	public void setColumn (int c) {
		column = c;
	}
	
	public String getData () {
		return (data);
	}
	
	public void setData (String d) {
		data = d;
	}
	
	public String toString () {
		StringBuffer s = new StringBuffer ("");
		
		// Puts the default Object identity before the bracketed fields, so row 2, column 3, data
		// abc gives "[2, 3 abc]".
		s.append (super.toString() + ": ");
		s.append ("[" + row + ", " + column + " " + data + "]");
		
		return (s.toString ());
	}
}
