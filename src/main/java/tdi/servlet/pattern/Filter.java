package tdi.servlet.pattern;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Filters reject a request by throwing; FilterChain stops at the first exception and runs no later
 * filter.
 */
public interface Filter {

/**
 Realiza el filtrado de la request. El primer filtro de la cadena recibe la
 request tal cual se ha recibido en el servidor web. El &uacute;ltimo filtrado
 de la cadena recibe la request ya procesada.

 */
void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException ;

}
