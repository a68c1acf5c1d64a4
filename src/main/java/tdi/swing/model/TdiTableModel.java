package tdi.swing.model;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Rows are Vectors of cells. vecRowEditable holds one Boolean per row and must stay index-aligned
 * with vecData.
 */
public class TdiTableModel extends AbstractTableModel {

  private Vector vecHeaders   = new Vector();
  private Vector vecData      = new Vector();
  private Vector vecColEditable = new Vector();
  private Vector vecRowEditable = new Vector();

  /**
   * Headers are the strings "0" to numCols-1, and every column starts editable.
   */
  public TdiTableModel(int numCols){
    super();
    //no headers specified so create a default series of headers
    for(int i=0;i<numCols;i++) {
      vecHeaders.addElement(String.valueOf(i));
      vecColEditable.addElement(new Boolean(true));
    }
   }

  public TdiTableModel() {
    super();
  }


  public void setHeaders(Vector vecHeaders) {
    this.vecHeaders = vecHeaders;
    // cada columna nueva empieza editable, como en addColumn
    for (int i=vecColEditable.size();i<vecHeaders.size();i++)
      vecColEditable.addElement(new Boolean(true));
    for (int i=0;i<vecData.size();i++)
      for (int j=((Vector)vecData.elementAt(i)).size();j<vecHeaders.size();j++)
        ((Vector)vecData.elementAt(i)).addElement("");
    fireTableStructureChanged();
  }

  public int getRowCount(){ return vecData.size(); }
  public int getColumnCount(){ return vecHeaders.size(); }

  public String getColumnName(int col){
    return vecHeaders.elementAt(col).toString();
  }

  /**
   * A cell is editable only when both its column flag and its row flag are true.
   */
  public boolean isCellEditable(int row,int col){
    if (((Boolean)vecColEditable.elementAt(col)).booleanValue() && ((Boolean)vecRowEditable.elementAt(row)).booleanValue())
      return  true;
    else return false;
  }

  public Object getValueAt(int row,int col){
    return ((Vector)vecData.elementAt(row)).elementAt(col);
  }

  public void setValueAt(Object obj,int row,int col){
    ((Vector)vecData.elementAt(row)).setElementAt(obj,col);
    fireTableDataChanged();
  }

  /**
   * Each existing row gets an empty cell so that every row stays as wide as the header list.
   */
  public void addColumn(String columnName){
    vecHeaders.addElement(columnName);
    vecColEditable.addElement(new Boolean(true));
    for (int i=0;i<vecData.size();i++) {
        ((Vector)vecData.elementAt(i)).addElement("");
    }
    fireTableStructureChanged();
  }

  /**
   * The caller's vector is padded in place with "" up to the header count, and that same vector is
   * stored. A longer row adds columns (through addColumn) named by index: 3 headers and a 5-cell
   * row add "3" and "4".
   */
  public void addRow(Vector vecRow){
    Vector vecAux= vecRow;
    for (int i=vecAux.size();i<vecHeaders.size();i++)
      vecAux.addElement("");
    for (int i=vecHeaders.size();i<vecAux.size();i++)
      addColumn(String.valueOf(i));
    vecData.addElement(vecRow);
    vecRowEditable.addElement(new Boolean(true));
    fireTableRowsInserted(vecData.size()-1,vecData.size()-1);
  }

   public void setColEditable(int col, boolean valor) {
     vecColEditable.setElementAt(new Boolean(valor),col);
   }

   public void setRowEditable(int row, boolean valor) {
        vecRowEditable.setElementAt(new Boolean(valor),row);
  }

  public void removeRow(int row) {
   vecData.removeElementAt(row);
   // mantiene alineados los indicadores de edicion con las filas
   vecRowEditable.removeElementAt(row);
    fireTableRowsDeleted(row,row);
  }


}
