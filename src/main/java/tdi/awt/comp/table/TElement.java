/*
 * Holds a row index, column index and string value; toString appends them to the default object
 * text, as in "...: [2, 5 x]" for row 2, column 5, data x.
 */
package tdi.awt.comp.table;

public class TElement
{
	
	public TElement(int irow, int jcolumn, String ddata)
	{
		row = irow;
		column = jcolumn;
		data = ddata;
	}
	
	public int getRow()
	{
		return row;
	}
	
	public void setRow(int r)
	{
		row=r;
	}
	
	public int getColumn()
	{
		return column;
	}
	
	public void setColumn(int r)
	{
		column=r;
	}
	
	public String getData()
	{
		return data;
	}
	
	public void setData(String newdata)
	{
		data=newdata;
	}
	
	public String toString()
	{
		StringBuffer ret= new StringBuffer("");
		ret.append( super.toString() );
		ret.append(": [");
		ret.append(row);
		ret.append(", ");
		ret.append(column + " " + data + "]");
		return ret.toString();
	}
	
	private int row;
	private int column;
	private String data;
}
