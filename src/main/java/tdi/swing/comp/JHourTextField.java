/*
 * Text field that renders and edits table cells holding times typed as hour:minute. getCalendar
 * parses the text onto the current date and backs both checkIsHour and formatHour. Enter or a
 * table stop request validates the text and notifies listeners of a stop or a cancel; on stop the
 * table reads getCellEditorValue, which rewrites valid text as zero-padded hh:mm and leaves
 * invalid text untouched.
 */
package tdi.swing.comp;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.EventObject;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class JHourTextField extends JTextField implements TableCellRenderer, TableCellEditor, KeyListener {
  Vector vecListeners = new Vector();
  /**
   * Shared event object, created on the first notification.
   */
  ChangeEvent changeEvent = null;

// ____________________________________________________________________________

public JHourTextField() {
  super();
  // Listens to its own keys so Enter ends editing.
  this.addKeyListener(this);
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
  // Shows the stored value's text unchanged.
  if (valor == null) {
    lbl.setText("");
  } else {
    lbl.setText(valor.toString());
  }
  return(lbl);
}
// ____________________________________________________________________________

public Component getTableCellEditorComponent(JTable tabla, Object valor, boolean isSelected, int row, int col) {
  if (valor == null)
    setText("");
  else
    setText(valor.toString());
  return(this);
}
// ____________________________________________________________________________

public Object getCellEditorValue() {
  // Normalizes valid text to hh:mm before handing it to the table.
  this.formatHour();
  return(this.getText());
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
  // Valid or empty text notifies a stop, anything else a cancel; true is returned in both cases.
  if (this.checkIsHour()) {
    fireEditingStopped();
  } else {
    fireEditingCanceled();
  }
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

public boolean checkIsHour() {
  // Empty text counts as valid, meaning no time.
  if (this.getText().equals("")) {
    return(true);
  }
  try {
    this.getCalendar();
    return(true);
  } catch (Exception e) {
    return(false);
  }
}
// ____________________________________________________________________________

public Calendar getCalendar() throws Exception {
  String strHour = this.getText();
  int hora;
  int minutos;

  if (strHour.equals("")) return(null);

  // Only the first two ':' tokens are read: a missing minute throws NoSuchElementException,
  // non-numeric parts NumberFormatException, and extra parts are ignored.
  StringTokenizer st = new StringTokenizer(strHour, ":");
  hora = Integer.parseInt(st.nextToken());
  minutos = Integer.parseInt(st.nextToken());

  // Starts from the current date and time, so seconds and milliseconds are those of the call.
  Calendar cal = Calendar.getInstance();

  // Calendar is lenient by default, so out-of-range values roll over rather than fail: 25:70 reads
  // back as 02:10 on the next day, and checkIsHour accepts it.
  cal.set(Calendar.HOUR_OF_DAY, hora);
  cal.set(Calendar.MINUTE, minutos);

  return(cal);
}
// ____________________________________________________________________________

public void formatHour() {
  String strReturn = "";
  // Empty text stays empty and is not parsed.
  if (this.getText().equals("")) return;
  Calendar cal;
  try {
    cal = this.getCalendar();
  } catch (Exception e) {
    // Si es una hora incorrecta, se deja el contenido como está
    return;
  }
  int hora = cal.get(Calendar.HOUR_OF_DAY);
  int minutos = cal.get(Calendar.MINUTE);

  // Pads hour and minute to two digits: 9:5 becomes 09:05.
  if (hora < 10)
    strReturn += "0";
  strReturn += hora + ":";
  if (minutos < 10)
    strReturn += "0";
  strReturn += minutos;
  this.setText(strReturn);
}
// ____________________________________________________________________________

protected void fireEditingStopped() {
  // Notifies from the last registered listener to the first, reusing one lazily built event.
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

public void keyTyped(KeyEvent event) {
}
// ____________________________________________________________________________

/**
 Cuando un evento es KEY PRESSED se valora este evento y actúa en consecuencia
 */
public void keyPressed(KeyEvent event) {
  // Enter runs the same check as a table stop request.
  if (event.getKeyCode()==KeyEvent.VK_ENTER) {
    this.stopCellEditing();
  }
}
// ____________________________________________________________________________

public void keyReleased(KeyEvent event) {
}
// ____________________________________________________________________________
}
