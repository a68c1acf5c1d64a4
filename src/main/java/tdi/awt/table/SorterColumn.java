/*
 * Orders table rows, each an array of TObject, by the name text of one column, compared
 * lexicographically, ascending or descending as chosen at construction.
 */
package tdi.awt.table;

import tdi.gen.TdiSorter;

public class SorterColumn extends TdiSorter {
    private int     numCol;
    private boolean flagAscending;
    
    public SorterColumn (int nc, boolean flagA) {
        super();
        numCol = nc * 2;   // each column occupies two objects in a row
        flagAscending = flagA;
    }

    public int compare (Object obj1, Object obj2) {
        String   column1 = ((TObject[]) obj1)[numCol].name;
        String   column2 = ((TObject[]) obj2)[numCol].name;

        if (flagAscending)
          return column1.compareTo (column2);

        // Descending order swaps the operands rather than negating the result; a null name in
        // either row throws NullPointerException.
        return column2.compareTo (column1);
    }
}
