package tdi.proxy.plugins;

import tdi.proxy.TdiHTTPProxyPlugin;
import tdi.proxy.TdiHTTPRequestMessage;
import tdi.proxy.TdiHTTPResponseMessage;

/**
* Plugin para monitorizar en un proxy ambas direcciones de comunicaciones HTTP
*/
public class ConsoleTracePlugin implements TdiHTTPProxyPlugin
{
	/**
	* Procesa peticion HTTP
	*/
	public TdiHTTPResponseMessage input(TdiHTTPRequestMessage request)
	{
		request.write(System.out);
		return null;
	}

	/**
	* Procesa respuesta HTTP
	*/
	public void output(TdiHTTPResponseMessage response)
	{
		response.write(System.out, true);
	}
}
