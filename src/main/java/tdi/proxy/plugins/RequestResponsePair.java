package tdi.proxy.plugins;

import java.util.Date;

import tdi.proxy.TdiHTTPRequestMessage;
import tdi.proxy.TdiHTTPResponseMessage;

/**
* Pareja de peticion/respuesta para la memoria cache
*/
class RequestResponsePair
{
	/** PETICION HTTP */
	public TdiHTTPRequestMessage request;
	/** RESPUESTA HTTP */
	public TdiHTTPResponseMessage response;
	/** FECHA Y HORA DE LA PETICION */
	public Date date;
}
