package tdi.proxy.plugins;

import java.util.ArrayList;
import java.util.Date;

import tdi.proxy.TdiHTTPProxyPlugin;
import tdi.proxy.TdiHTTPRequestMessage;
import tdi.proxy.TdiHTTPResponseMessage;

/**
* Plugin para INTERCEPTAR COMUNICACIONES HTTP
*/
public class MemoryCachePlugin implements TdiHTTPProxyPlugin
{
	/** PAREJA PETICION/RESPUESTA  A LA MEMORIA CACHE */
	private ArrayList cache = new ArrayList();

	/** PAREJA DE PETICION/RESPUESTA A CONSIDERAR POR LA MEMORIA CACHE */
	private RequestResponsePair currentPair;	

	/**
	* Constructor
	*/
	public MemoryCachePlugin()
	{
	}

	/**
	* Procesa peticion HTTP
	*/
	public TdiHTTPResponseMessage input(TdiHTTPRequestMessage request)
	{		
		RequestResponsePair pair;
		for (int i=0; i<cache.size(); i++)
		{
			pair = (RequestResponsePair) cache.get(i);		
			if (pair.request.equals(request))
			{
				// REQUEST CACHE ENCONTRADA
				System.out.println("***** CACHÉ");
				currentPair = null;
				return pair.response;
			}		
		}
		
		System.out.println("***** NO CACHÉ");
		currentPair = new RequestResponsePair();
		currentPair.request = request;
		currentPair.date = new Date();
		
		return null;
	}

	/**
	* Procesa respuesta HTTP
	*/
	public void output(TdiHTTPResponseMessage response)
	{
		if (currentPair != null)
		{
			currentPair.response = response;
			cache.add(currentPair);
		}		
	}
}
