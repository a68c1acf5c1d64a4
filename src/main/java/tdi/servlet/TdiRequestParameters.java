package tdi.servlet;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Esta esta clase Guarda uno o más objetos String que son los parametros de entrada
 * de una petición HTTP.
 *
 * Esta clase es usada para crear peticiones HTTP abstractamente.
 *
 */
public class TdiRequestParameters {

	/*
	 * Construye el TdiRequestParameters vacío
	 */
	public TdiRequestParameters() {
		_parameters = new Hashtable();
	}
	
	/**
	 * Construye el TdiRequestParameters a partir de la HttpServletRequest de entrada.
	 */
	public TdiRequestParameters(HttpServletRequest request) {
		
		_parameters = new Hashtable();
		Enumeration params = request.getParameterNames();
		if (params.hasMoreElements()) {
			while (params.hasMoreElements()) {
				String key = (String) params.nextElement();
				String[] values = request.getParameterValues(key);
				// Each name maps to its whole String[] of values, stored as the request gives it.
				_parameters.put(key, values);
			}
		}							
	}
	
	/**
	 * Devuelve el valor del parametro de nombre name
	 */
	public String getParameter(String name) {	
		// Only the first value is returned, and null when the name is absent.
		String[] values = (String[]) _parameters.get(name);
		if(values != null)
			return values[0];
		else
			return null;		
	}

	/**
	 * Devuelve array con los valores del parametro name
	 */	
	public String[] getParameters(String name) {
		return (String[]) _parameters.get(name);
	}
	
	/**
	 * Modifica el parametro name con el valor value
	 */ 
	public void setParameter(String name, String value) {
		// Replaces any earlier values with a one-element array.
		String[] values = new String[1];
		values[0] = value;
		_parameters.put(name, values);
	}

	/**
	 * Fija el parametro name con el array values
	 */
	public void setParameters(String name, String[] values) {
		// The caller's array itself is stored, so later changes to it show through getParameters.
		_parameters.put(name, values);
	}
	
	/**
	 * Modifica el parametro name con el valor value
	 */ 
	public void setParameter(String name, int value) {		
		setParameter(name, Integer.toString(value));	
	}
	
	/**
	 * Elimina el parametro name y fija el nuevo valor value
	 */
	public void changeParameter(String name, String value) {
		_parameters.remove(name);
		setParameter(name, value);
	}

	/** En esté objeto se guardan los parametros. */
	private Hashtable _parameters = null;
}
