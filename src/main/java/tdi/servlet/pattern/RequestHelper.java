package tdi.servlet.pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestHelper {

 /**
  * Petici&oacute;n recibida.
  */
 HttpServletRequest _request;

 /**
  * Respuesta.
  */
 HttpServletResponse _response;

 /**
  * Nombre del atributo o par&aacute;metro que identifica la acci&oacute;n.
  */
 static String _action = "accion";

 /**
  * Constructor para la ayuda en la petici&oacute;n. La petici&oacute;n y
  * la clase de respuesta puede obtenerse a partir de este objeto.
  */
 public RequestHelper(HttpServletRequest request, HttpServletResponse response) {
  _request = request;
  _response = response;
 }

 /**
  * Obtiene el comando correspondiente a partir de la petici&oacute;n.
  */
 public Command getCommand() throws Exception {
   // Obtiene el identificador de la acci&oacute;n
   String action = firstValue(_request.getAttribute(_action));
   // An attribute set by a filter takes precedence over the raw parameter.
   if (action == null) {
     action = _request.getParameter(_action);
   }
   // Fails if no factory instance has been registered yet.
   return CommandFactory.getInstance().create(action);
 }

 public HttpServletRequest getRequest() {
  return _request;
 }

 public HttpServletResponse getResponse() {
  return _response;
 }

public Object getAttribute(String attribute) {
  return _request.getAttribute(attribute);
}

public void setAttribute(String attribute, Object value) {
  _request.setAttribute(attribute, value);
}

public int getIntAttribute(String attribute) {
  // Throws if the attribute is missing or not a number.
  return Integer.parseInt(firstValue(_request.getAttribute(attribute)));
}

public int getIntAttribute(String attribute, int defaultValue) {
  int value = defaultValue;
  try {
    // Missing or malformed values yield defaultValue.
    value = Integer.parseInt(firstValue(_request.getAttribute(attribute)));
  } catch (Exception e) { }
  return value;
}

public double getDoubleAttribute(String attribute, double defaultValue) {
  double value = defaultValue;
  try {
    value = Double.parseDouble(firstValue(_request.getAttribute(attribute)));
  } catch (Exception e) { }
  return value;
}

public String getStringAttribute(String attribute) {
  return firstValue(_request.getAttribute(attribute));
}

/**
 * Valor de un atributo String o primer valor de un String[] (par&aacute;metro repetido).
 */
static String firstValue(Object value) {
  if (value instanceof String[]) {
    return ((String[])value)[0];
  }
  return (String)value;
}

public String[] getStringArrayAttributes(String attribute) {
  Object value = _request.getAttribute(attribute);
  if (value == null) {
    return new String[0];
  }
  else if (value instanceof String) {
    return new String[]{(String)value};
  }
  else {
    // Any other non-String type causes a ClassCastException.
    return ((String[])value);
  }
}

public int[] getIntArrayAttributes(String attribute) {
  Object value = _request.getAttribute(attribute);
  int[] values = new int[0];
  if (value == null) {
    return values;
  }
  else if (! (value instanceof String)) {
    // One non-numeric element fails the whole call with a NumberFormatException.
    values = new int[((String[])value).length];
    for (int i=0; i< ((String[])value).length; i++) {
      values[i] = Integer.parseInt(((String[])value)[i]);
    }
    return values;
  }
  else {
    values = new int[1];
    values[0] = Integer.parseInt((String)value);
    return values;
  }
}

  /**
   * Static, so it changes the action name for every helper.
   */
  public static void setActionString(String action) {
    _action = action;
  }
}
