package tdi.servlet.validator;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds alternative options. The form passes if any single option passes.
 */
public class Validation {
  private Vector _options;

  public Validation() {
    this._options = new Vector();
  }

  public void addOption(Option option) {
    this._options.addElement(option);
  }

  public String toString() {
    String str = "Validation:\n";
    str += "----------\n";
    if (this._options == null) {
      return (str);
    } else {
      for (int i=0; i<this._options.size(); i++) {
        str += ((Option)this._options.elementAt(i)).toString();
        str += '\n';
      }
      return (str);
    }
  }

  /**
   * Returns an empty vector as soon as one option yields no errors. Otherwise it returns every
   * option's errors in order, with a conjunction message before each option's errors except the
   * first. For example, with two failing options A and B the result is A's errors, then the
   * conjunction, then B's errors.
   */
  public Vector validate(HttpServletRequest request,
                         MessageHandler msgHandler
                         ) {
    Vector errorMessages = new Vector();
    Vector errorMessagesOption;
    if (this._options == null) return (errorMessages);
    for (int i=0; i<this._options.size(); i++) {
      errorMessagesOption =
        ((Option)this._options.elementAt(i)).validate(request, msgHandler);
      if (errorMessagesOption.size() == 0) {
        /* Si al menos una regla se ha cumplido, las ecuaciones se aceptan
           y no se genera ningún mensaje */
        errorMessages.clear();
        return(errorMessages);
      }
      /* Si las condiciones establecidas en la opción no se cumplen, ésta
         genera mensajes de error */
      if (i>0) {
        /* Se añade un mensaje de conjunción, puesto que esta opción no es la
           primera */
        errorMessages.addElement(msgHandler.getMsgConjuntionO());
      }
      /* Añadir todos los mensajes de error generados por la opción
         para formar la condición de error */
      for (int k=0; k<errorMessagesOption.size(); k++) {
        errorMessages.addElement(errorMessagesOption.elementAt(k));
      } 
    }
    return (errorMessages);
  }

}
