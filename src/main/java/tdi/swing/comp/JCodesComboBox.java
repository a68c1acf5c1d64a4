/*
 * Combo box that pairs every displayed item with a hidden code and serves as both renderer and
 * editor for a table column holding codes. The codes live in a vector kept index-for-index with
 * the combo items, so rendering, selecting and reading a value all go through index lookups
 * between the two lists. Selecting an item fires itemStateChanged, which ends editing and notifies
 * the registered cell-editor listeners, after which the table reads the selected code back.
 */
package tdi.swing.comp;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class JCodesComboBox extends JComboBox implements TableCellRenderer, TableCellEditor, ItemListener {
  /**
   * The code at index i belongs to item i; in this class only the two-argument add and insert and
   * the removal methods update both lists together.
   */
  Vector vecCodigos;
  Vector vecListeners;
  /**
   * Built on the first notification and reused for every later stopped or canceled event.
   */
  ChangeEvent changeEvent = null;
// ____________________________________________________________________________

public JCodesComboBox() {
  super();
  vecCodigos = new Vector();
  vecListeners = new Vector();
  this.addItemListener(this);
}
// ____________________________________________________________________________

public void paint(Graphics g) {
  super.paint(g);
}
// ____________________________________________________________________________

public Component getTableCellRendererComponent(JTable tabla, Object valor, boolean isSelected, boolean hasFocus, int row, int col) {
  //
  // En este método será donde se redibuje el componente que se de, en este
  //    caso es un JLabel, aunque podría ser un JTextField o cualquier otro
  //    del JSwing
  // El método recibirá el JTable,
  //                      el valor de la celda de tipo Object,
  //                      si está seleccionada o no,
  //                      si ha recibido el foco o no,
  //                      el número de fila,
  //                      el número de columna
  //
  JLabel lbl = new JLabel();
  if (isSelected) {
    lbl.setForeground(tabla.getSelectionForeground());
    lbl.setBackground(tabla.getSelectionBackground());
  } else {
    lbl.setForeground(tabla.getForeground());
    lbl.setBackground(tabla.getBackground());
  }
  lbl.setFont(tabla.getFont());
  // The cell holds a code; a null or unknown code shows an empty label. Example: codes [A, B] with
  // items [Uno, Dos] and value B give index 1 and the text Dos.
  if (valor == null)
    lbl.setText("");
  else if (vecCodigos.indexOf(valor) == -1)
    lbl.setText("");
  else
    lbl.setText(super.getItemAt(vecCodigos.indexOf(valor)).toString());
  return(lbl);
}
// ____________________________________________________________________________

public Component getTableCellEditorComponent(JTable tabla, Object valor, boolean isSelected, int row, int col) {
  // A null or unknown code yields -1, which the overridden setSelectedIndex turns into an empty
  // selection.
  int idx;
  if (valor == null)
    idx = -1;
   else
    idx = vecCodigos.indexOf(valor);
  this.setSelectedIndex(idx);
  return(this);
}
// ____________________________________________________________________________

public Object getCellEditorValue() {
  // Returns the code, not the displayed item, so the table model stores codes.
  return(this.getSelectedCode());
}
// ____________________________________________________________________________

public boolean isCellEditable(EventObject evt) {
  return(true);
}
// ____________________________________________________________________________

public boolean shouldSelectCell(EventObject evt) {
  return(true);
}
// ____________________________________________________________________________

public boolean stopCellEditing() {
  // Accepts every edit; the selection is not checked.
  fireEditingStopped();
  return(true);
}
// ____________________________________________________________________________

public void cancelCellEditing() {
  this.fireEditingCanceled();
}
// ____________________________________________________________________________

public void addCellEditorListener(CellEditorListener L) {
  vecListeners.addElement(L);
}
// ____________________________________________________________________________

public void removeCellEditorListener(CellEditorListener L) {
  vecListeners.removeElement(L);
}
// ____________________________________________________________________________

public void addItem(Object codigo, Object valor) {
  vecCodigos.addElement(codigo);
  super.addItem(valor);
}
// ____________________________________________________________________________

public void insertItemAt(Object codigo, Object valor, int index) {
  // The code is inserted first, so an out-of-range index throws before the combo changes.
  vecCodigos.insertElementAt(codigo, index);
  super.insertItemAt(valor, index);
}
// ____________________________________________________________________________

public void removeAllItems() {
  this.vecCodigos.removeAllElements();
  super.removeAllItems();
}
// ____________________________________________________________________________

public void removeItemAt(int iIndex) {
  // Removes the code and the item at the same index to keep both lists aligned.
  this.vecCodigos.removeElementAt(iIndex);
  super.removeItemAt(iIndex);
}
// ____________________________________________________________________________

public Object getSelectedCode() {
  // Maps the selected index back to its code; with nothing selected it returns null.
  if (this.getSelectedIndex() == -1)
    return(null);
  else
      return(this.vecCodigos.elementAt(this.getSelectedIndex()));
}
// ____________________________________________________________________________

public void setSelectedIndex(int idx) {
  // Index -1 sets a null item with the box made editable for that single call, then leaves it
  // non-editable whatever it was before.
  if (idx == -1) {
    // Se vacía la casilla quitando la selección
    setEditable(true);
    setSelectedItem(null);
    setEditable(false);
  } else {
    super.setSelectedIndex(idx);
  }
}
// ____________________________________________________________________________

public void setSelectedCode(Object codigo) {
  setSelectedIndex(this.vecCodigos.indexOf(codigo));
}
// ____________________________________________________________________________

protected void fireEditingStopped() {
  // Listeners are called from last registered to first, all with the same shared event.
  for (int i=vecListeners.size()-1;i>=0;i--) {
    if (changeEvent == null)
      changeEvent = new ChangeEvent(this); // Construimos el evento si no lo habían hecho
    ((CellEditorListener)vecListeners.elementAt(i)).editingStopped(changeEvent);
  }
}
// ____________________________________________________________________________

protected void fireEditingCanceled() {
  for (int i=vecListeners.size()-1;i>=0;i--) {
    if (changeEvent == null)
      changeEvent = new ChangeEvent(this); // Construimos el evento si no lo habían hecho
    ((CellEditorListener)vecListeners.elementAt(i)).editingCanceled(changeEvent);
  }
}
// ____________________________________________________________________________

/**
 Para la lista desplegable.
 Este método solo tendrá sentido cuando es la tabla la que está
 en edición.
 */
public void itemStateChanged(ItemEvent evt) {
  // Runs on every selection change, including ones made by setSelectedIndex or setSelectedCode,
  // and JComboBox reports a deselect and a select for one change, so listeners can be notified
  // twice.
  this.stopCellEditing();
}

}
