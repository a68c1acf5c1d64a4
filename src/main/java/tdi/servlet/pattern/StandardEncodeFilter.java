package tdi.servlet.pattern;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StandardEncodeFilter implements Filter {
public StandardEncodeFilter() { }

public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
  String contentType = request.getContentType();
  // Se compara solo el tipo, sin parametros como "; charset=UTF-8"
  if (contentType != null && contentType.indexOf(';') >= 0) {
    contentType = contentType.substring(0, contentType.indexOf(';')).trim();
  }

  // A null content type covers GET requests.
  if (contentType == null || contentType.equalsIgnoreCase("application/x-www-form-urlencoded") || contentType.equalsIgnoreCase("text/html")) {
    translateParamsToAttributes(request, response);
  }
}

/**
 *  Convierte todos los par&aacute;metros como atributos simples o
 *  arrays de Strings. Si el par&aacute;metro es simple, se guarda el primer
 *  elemento del array que devuelve la request. Si es compuesto
 *  entonces se guarda todo el array.
 */
private void translateParamsToAttributes(HttpServletRequest request, HttpServletResponse response) {

  Enumeration paramNames = request.getParameterNames();

  while (paramNames.hasMoreElements()) {
    String paramName = (String)paramNames.nextElement();
    String[] values = request.getParameterValues(paramName);
    // A single value becomes a String and repeated ones a String[], both forms accepted by the
    // array getters in RequestHelper.
    if (values.length == 1) {
      request.setAttribute(paramName, values[0]);
    }
    else {
      request.setAttribute(paramName, values);
    }
  }
}

}
