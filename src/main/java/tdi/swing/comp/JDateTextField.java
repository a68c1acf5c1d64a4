/*
 * Text field that renders and edits table cells holding dates typed as day, month and year
 * separated by '/' or '-'. getCalendar parses and checks the text and is the one check behind
 * checkIsDate, getInstant and formatDate. Pressing Enter or a table stop request validates the
 * text and notifies listeners of a stop or a cancel; on stop the table reads getCellEditorValue,
 * which rewrites the text as dd/mm/yyyy, or blanks it when it is not a valid date.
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

import tdi.time.TdiQuickInstant;

public class JDateTextField extends JTextField implements TableCellRenderer, TableCellEditor, KeyListener {
  Vector vecListeners = new Vector();
  /**
   * Shared event object, created on the first notification.
   */
  ChangeEvent changeEvent = null;

// ____________________________________________________________________________

public JDateTextField() {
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
  // Shows the stored value's text as is; no date formatting happens when rendering.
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
  // Normalizes the text first, so the table receives the padded form; invalid text comes back
  // empty.
  this.formatDate();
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
  // Valid or empty text notifies a stop, invalid text a cancel; true is returned either way.
  if (this.checkIsDate()) {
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

public boolean checkIsDate() {
  // Empty text counts as valid, meaning no date.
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

public TdiQuickInstant getInstant() throws Exception {
  // Empty text gives null and parse errors propagate; Calendar months are 0-based, hence the +1.
  Calendar cal = this.getCalendar();
  if (cal == null) return(null);
  return(new TdiQuickInstant(cal.get(Calendar.YEAR),
                             cal.get(Calendar.MONTH)+1,
                             cal.get(Calendar.DAY_OF_MONTH),0,0,0));
}
// ____________________________________________________________________________

public Calendar getCalendar() throws Exception {
  String strDate = this.getText();
  String sep;
  int dia = -1;
  int mes = -1;
  int anyo = -1;

  if (strDate.equals("")) return(null);

  // A dash anywhere selects '-' as separator, otherwise '/'. Only three tokens are read: fewer
  // throw NoSuchElementException, non-numeric ones NumberFormatException, and extra ones are
  // ignored.
  if (strDate.indexOf("-") != -1) {
    sep = "-";
  } else {
    sep = "/";
  }
  StringTokenizer st = new StringTokenizer(strDate, sep);
  dia = Integer.parseInt(st.nextToken());
  mes = Integer.parseInt(st.nextToken());
  anyo = Integer.parseInt(st.nextToken());

  Calendar cal = Calendar.getInstance();

  // The century comes from the first two digits of the current year, read at each call.
  int firstDigits = Integer.parseInt(
    String.valueOf(cal.get(Calendar.YEAR)).substring(0, 2));

  // Only years below 100 get that century: with digits 20, a year of 7 becomes 2007, while 999
  // stays 999.
  if (anyo < 100) {
    anyo += firstDigits * 100;
  }
  if ((mes >= 1) && (mes <= 12)) {
    // Month lengths indexed by month minus one; February is patched per year.
    int[] daysMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    if (this.isLeapYear(anyo)) {
      daysMonth[1] = 29;
    }
    // The day runs from 1 to the month length. February has 29 days in leap years.
    if ((dia < 1) || (dia > daysMonth[mes - 1])) {
      throw new Exception ("El mes "+mes+" del año "+
          anyo+" no tiene "+dia+" dias");
    } else {
      // Time is set to 00:00:00, but the millisecond field keeps the value Calendar.getInstance
      // gave it.
      cal.set(anyo, mes-1, dia, 0, 0, 0);
      return(cal);
    }
  } else {
    throw new Exception("Mes "+mes+" no válido (tiene que estar "+
      "entre 1 y 12)");
  }
}
// ____________________________________________________________________________

public boolean isLeapYear(int y) {
  // Divisible by 4 but not by 100, or divisible by 400: 1900 gives false, 2000 gives true.
  if ((y % 4) != 0) return(false);
  return((y % 100 != 0) ? true : (y % 400 == 0));
}
// ____________________________________________________________________________

public void formatDate() {
  String strReturn = "";
  if (this.getText().equals("")) return;
  Calendar cal;
  try {
    cal = this.getCalendar();
  } catch (Exception e) {
    // Si es una fecha incorrecta, se borra el contenido para provocar la advertencia
    //  por parte del programa y dar nueva oportunidad al usuario
    this.setText("");
    return;
  }
  int dia = cal.get(Calendar.DAY_OF_MONTH);
  int mes = cal.get(Calendar.MONTH)+1;
  int anyo = cal.get(Calendar.YEAR);

  // Day and month are zero-padded to two digits, the year is not: 5-3-7 becomes 05/03/2007 when
  // the current century digits are 20.
  if (dia < 10)
    strReturn += "0";
  strReturn += dia + "/";
  if (mes < 10)
    strReturn += "0";
  strReturn += mes + "/";
  strReturn += anyo;
  this.setText(strReturn);
}
// ____________________________________________________________________________

protected void fireEditingStopped() {
  // Notifies from the last registered listener to the first, all with the same lazily built event.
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
