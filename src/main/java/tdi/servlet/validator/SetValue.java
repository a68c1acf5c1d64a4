/*
 * Holds an id and an ordered list of allowed strings and checks input against that list. validate
 * returns null on an exact, case-sensitive match and otherwise the message handler's error text
 * for the field; isElementOf tests one character as a one-character string.
 */
package tdi.servlet.validator;

import java.util.Vector;

public class SetValue {
  private String _id;
  private Vector _values;

  public SetValue(String id) {
    this._id = id;
    this._values = new Vector();
  }

  public void addValue(String value) {
    this._values.addElement(value);
  }

  public String toString() {
    String str = "SetValue:\n";
    str += "---------\n";
    str += "Id: "+this._id+'\n';
    if (this._values == null) {
      return (str);
    } else {
      for (int i=0; i<this._values.size(); i++) {
        str += this._values.elementAt(i);
        str += '\n';
      }
      return (str);
    }
  }

  public String getId() {
    return (this._id);
  }

  /**
   * An empty list rejects every value; a null value throws only when the list has entries.
   */
  public String validate(String campo,
                         String value,
                         MessageHandler msgHandler
                         ) {
    for (int i=0; i<this._values.size(); i++) {
      if (value.equals((String)this._values.elementAt(i))) return (null);
    }
    return(msgHandler.getErrorMsgAnyField(campo, value));
  }

  public boolean isElementOf(char value) {
    for (int i=0; i<this._values.size(); i++) {
      String valueString = new String(new Character(value).toString());
      if (valueString.equals(this._values.elementAt(i))) return (true);
    }
    return(false);
  }
}
