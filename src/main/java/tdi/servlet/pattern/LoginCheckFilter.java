package tdi.servlet.pattern;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Este filtro comprueba si el usuario que hace la petici&oacute;n est&aacute;
 * autenticado. Para ello comprueba si en la sesi&oacute;n est&aacute; asignado un
 * objeto con un nombre concreto. Se dar&aacute; por autenticado el usuario si
 * el objeto existe.
 */
public class LoginCheckFilter implements Filter {

public LoginCheckFilter(String sessionBeanName) {
  _sessionBeanName = sessionBeanName;
}

/**
 * Comprueba si existe el objeto con el nombre indicado en el
 * constructor y lanza una excepci&oacute;n si no la encuentra
 */
public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
  // A session is created if none exists, so a first request reaches the null check and fails as
  // unauthenticated.
  HttpSession session = request.getSession(true);
  Object user = null;
  try {
    // Any non-null object under this name counts as logged in; its type is never checked.
    user = session.getValue(_sessionBeanName);
  }
  catch (IllegalStateException e) {
    throw new ServletException("La sesión está invalidada");
  }
  if (user == null) {
    throw new ServletException("El usuario no ha sido autenticado");
  }
}

private String _sessionBeanName;
}
