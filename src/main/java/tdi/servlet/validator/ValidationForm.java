/*
 * Keeps named forms and runs request validation on the one whose name matches, passing it the
 * shared message handler. Forms are added with addForm and the handler may be replaced before
 * validate is called; the result is that form's error list, or a one-element list holding the
 * not-found message.
 */
package tdi.servlet.validator;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class ValidationForm {
  private Vector _forms;
  private MessageHandler _msgHandler;

  public ValidationForm() {
    this._forms = new Vector();
    // A default handler lets validate work without a prior setMessageHandler call.
    this._msgHandler = new MessageHandlerImpl();
  }

  public void setMessageHandler(MessageHandler msgHandler) {
    this._msgHandler = msgHandler;
  }

  public void addForm(Form value) {
    this._forms.addElement(value);
    return;
  }

  public String toString() {
    String str = "ValidationForm:\n";
    str += "---------------\n";
    if (this._forms == null) {
      return (str);
    } else {
      for (int i=0; i<this._forms.size(); i++) {
        str += ((Form)this._forms.elementAt(i)).toString();
        str += '\n';
      }
      return (str);
    }
  }

  /**
   * First match wins, so a later form with the same name is never used.
   */
  private Form findForm(String name) {
    if (this._forms == null) return (null);
    Form form = null;
    for (int i=0; i<this._forms.size(); i++) {
      form = (Form)this._forms.elementAt(i);
      if (form.getName().equals(name)) return (form);
    }
    return (null);
  }

  public Vector validate(HttpServletRequest request,
                         String formName
                         ) {
    Form form = this.findForm(formName);
    if (form != null) {
      return (form.validate(request, this._msgHandler));
    } else {
      Vector errores = new Vector();
      errores.addElement(this._msgHandler.getErrorMsgFormNotFound(formName));
      return (errores);
    }
  }
}
