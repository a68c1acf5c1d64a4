/*
 * Orders table rows, each a TObject array, by the name of one column's cell, ascending or
 * descending as chosen at construction.
 */
package tdi.awt.comp.table;

import tdi.gen.TdiSorter;

public class SorterColumn extends TdiSorter
{
	public SorterColumn(int n, boolean asc)
	{    //each column takes two positions in the row array
		// Column 3 reads entry 6.
		numCol=n*2;
		flagAscending=asc;
	}
	
	public int compare(Object a, Object b)
	{
		String strA = ((TObject[]) a)[numCol].name;
		String strB = ((TObject[]) b)[numCol].name;
		
		if (flagAscending)
			return strA.compareTo(strB);
		else
			return strB.compareTo(strA);
	}
	
	private int numCol;
	private boolean flagAscending;
}
