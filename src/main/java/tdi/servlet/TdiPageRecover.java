package tdi.servlet;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;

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
public class TdiPageRecover
{
	/**
	 * Guarda la URL de la peticion.
	 * Al método push() o lo pasas una HttpServletRequest o la URL de la peticion.
	 * Toda petición que validamos con HttpServletRequest debe ser guardada en el stack
	 * de TdiPageRecover para luego ser recuperada por el métdo pop().
	 */
	public void push(HttpServletRequest request)
	{
		// Rebuilds the request as URI plus query string, e.g. /app/x?a=1,2&b=3. Values of a
		// repeated parameter are joined with commas, and values are URL-encoded but names are not.
		String uri = request.getRequestURI();
		StringBuffer parameters = new StringBuffer("");
		Enumeration params = request.getParameterNames();
		if (params.hasMoreElements())
		{
			parameters.append("?");
			while (params.hasMoreElements())
			{
				String key = (String) params.nextElement();
				parameters.append(key);
				parameters.append("=");
				String[] values = request.getParameterValues(key);
				for (int i=0; i<values.length; i++)
				{
					// URLEncoder.encode(String) uses the platform default encoding.
					parameters.append(URLEncoder.encode(values[i]));
					if (i<values.length-1)
						parameters.append(",");
				}
				if (params.hasMoreElements())
					parameters.append("&");
			}
		}
		_page = uri + parameters.toString();
		Trazador.instancia().log(1, getClass().getName() + " PUSH: " + _page);
	}

	/**
	 * Guarda la URL de la peticion.
	 * Hay que pasar la URL de la petición al método push().
	 * Toda petición validada con HttpServletRequest debe ser guardada en el stack
	 * del TdiPageRecover para ser luego recuperada por el métdo pop().
	 */
	public void push(String page)
	{
		// Only one page is kept, and each push overwrites the one before.
		_page = page;
		Trazador.instancia().log(1, getClass().getName() + " PUSH: " + _page);
	}

	/**
	 * Método para hacer pop() del stack de TdiPageRecover.
	 * Devuelve la URL de la petición actual.
	 */
	public String pop() throws Exception
	{
		if (_page == null)
		{
			Trazador.instancia().log(2, getClass().getName() + " Antes de hacer pop() hay que hacer push()");
			throw new Exception(getClass().getName() + " Antes de hacer pop() hay que hacer push()");
		}
		// pop does not clear _page, so repeated pops return the same URL until the next push.
		Trazador.instancia().log(1, getClass().getName() + " POP: " + _page);
		return _page;
	}

	/**
	 * Devuelve el valor del parametro name extraído de la URL guardada,
	 * o "" si no hay ninguna URL guardada.
	*/
	public String getParameter(String name) throws Exception
	{
		if (_page == null)
		{
			Trazador.instancia().log(3, getClass().getName() + " No hay pageRecover");
			return "";
		}

		return getParameter(_page, name);
	}

	/**
	 * Devuelve el valor decodificado del parametro name en la query de la URL page,
	 * o "" si no esta: con /x?a=1&b=2, "b" da "2".
	 */
	protected static String getParameter(String page, String name)
	{
		int query = page.indexOf('?');
		if (query < 0)
			return "";
		StringTokenizer params = new StringTokenizer(page.substring(query+1), "&");
		while (params.hasMoreTokens())
		{
			String param = params.nextToken();
			if (param.startsWith(name + "="))
				return URLDecoder.decode(param.substring(name.length()+1));
		}
		return "";
	}

	/** En esté objeto se guarda la url de la última petición. */
	private String _page = null;
}
