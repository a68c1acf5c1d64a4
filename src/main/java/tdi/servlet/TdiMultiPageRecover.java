package tdi.servlet;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import tdi.trazas.Trazador;

/**
 * TdiPageRecover es una clase simple que guarda la petición actual
 * HttpServletRequest (la página actual) y exporta la página actual
 * si el código del servlet se reordena por alguna razón como una entrada
 * de acceso. Esta clase es usada intensivamente como un simple stack para
 * mostrar nuevas entradas desde cualquier página web.
 *
 */
public class TdiMultiPageRecover extends TdiPageRecover
{
	/**
	 * Construye el TdiPageRecover
	 */
	public TdiMultiPageRecover(int maxSize)
	{
		_pages = new Vector();
		_maxSize = maxSize;
	}

	/**
	 * Guarda la página actual para un futuro pop().
	 * Every peticion tramitada por el servlet HttpServlet que necesite ser reaccionada
	 * tras comprobaciones debe ser guardada para ser luego sacada.
	 * Ejemplo 'você nao esta logado', 'is necesario que te identifiques', etc.
	 * la ultima peticion puede ser guardada en el Stack y recuperada más tarde.
	 *
	 * @param request Peticion Web actual
	 */
	public void push (HttpServletRequest request)
	{
		// super.push builds the URL with its query string, and popping it from the one-slot parent
		// cannot fail because _page was just set. push(page) then runs this class's push(String)
		// and adds the URL to the Vector.
		super.push(request);
		try
		{
			String page = super.pop();
			push(page);
		}
		catch(Exception e) {}
	}

	/**
	 * Guarda la página actual para un futuro pop().
	 * Every peticion tramitada por el servlet HttpServlet que necesite ser reaccionada
	 * tras comprobaciones debe ser guardada para ser luego sacada.
	 * Ejemplo 'você nao esta logado', 'is necesario que te identifiques', etc.
	 * la ultima peticion puede ser guardada en el Stack y recuperada más tarde.
	 *
	 * @param page URL de la peticion Web actual
	 */
	public void push(String page)
	{
		// A _maxSize of zero or less means no limit. At the limit the oldest entry goes first:
		// with _maxSize 3, pushing a, b, c, d leaves b, c, d.
		if (_maxSize > 0 && _pages.size() == _maxSize)
			_pages.removeElementAt(0);
		_pages.addElement(page);
		Trazador.instancia().log(1, getClass().getName() + "push: " + page);
	}

	/**
	 * Recupera la URL de la ultima peticion HttpServletRequest
	 */
	public String pop() throws Exception
	{
		if (_pages.size() == 0)
			throw new Exception(getClass().getName() + " Antes de hacer pop() hay que hacer push()");
		// The last element is the top of the stack. pop removes it, peek does not.
		String s = (String) _pages.elementAt(_pages.size()-1);
		_pages.removeElementAt(_pages.size()-1);
		Trazador.instancia().log(1, getClass().getName() + "pop: " + s);
		return s;
	}

	/**
	 * Lee la URL de la última petición HttpServletRequest pero sin sacarla del stack
	 */
	public String peek() throws Exception
	{
		if (_pages.size() == 0)
			throw new Exception(getClass().getName() + " Antes de hacer peek() hay que hacer push()");
		String s = (String) _pages.elementAt(_pages.size()-1);
		Trazador.instancia().log(1, getClass().getName() + "peek: " + s);
		return s;
	}

	/**
	 * Devuelve el valor del parametro name de la URL de la cima del stack,
	 * o "" si el stack esta vacio.
	 */
	public String getParameter(String name) throws Exception
	{
		if (_pages.size() == 0)
			return "";
		return getParameter(peek(), name);
	}

	/** En esté Vector se guarda la url de las peticiones. */
	private Vector _pages = null;
	private int _maxSize;
}
