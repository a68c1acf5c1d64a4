package tdi.proxy.plugins;

import tdi.proxy.TdiHTTPProxyPlugin;
import tdi.proxy.TdiHTTPRequestMessage;
import tdi.proxy.TdiHTTPResponseMessage;

/**
* Plugin para temporizar en un proxy el tiempo de respuesta del servidor HTTP
*/
public class TraceTimePlugin implements TdiHTTPProxyPlugin
{
	/** TIEMPO DE INICIO */
	private long start;	
	/** INFORMACION DE LA PETICION */
	private TdiHTTPRequestMessage request;

	/**
	* Procesa peticion HTTP
	*/
	public TdiHTTPResponseMessage input(TdiHTTPRequestMessage request)
	{
		start = System.currentTimeMillis();
		this.request = request;
		return null;
	}

	/**
	* Procesa respuesta HTTP
	*/
	public void output(TdiHTTPResponseMessage response)
	{
		long time = System.currentTimeMillis() - start;

		System.out.print(new StringBuffer(">>>>>>> ")
			.append(request.getType()).append(" ")
			.append(request.getUrl()).append(" ")
			.append(request.getHttpVersion()).toString());
		System.out.println(new StringBuffer("   [")
			.append(time).append(" milliseconds")
			.append("]").toString());
	}
}
