package tdi.servlet;

import java.net.URL;
import java.net.URLEncoder;

import tdi.trazas.Trazador;

/**
* This class is in charge of peticiones of one search to altavista.com. This 
* search result is a TdiInternetSearchResult object.
* <br>
* Altavista.com server is at URL: <b>http://www.altavista.com</b>
*/
public class AltavistaComAgent extends TdiInternetSearchAgent {


	/**
	* Selecciona la búsqueda URL apropiada
	*
	* @param ctx la consulta a ejecutar
	* @return los resultados de buscar en Altavista.com
	* @exception throwable about every exception, both java panics como no data, etc. 
	*/

	public TdiInternetSearchResult doSearch(String ctx) throws Exception {
		//Codificamos la consulta
		String ctxEncoded = URLEncoder.encode(ctx);

		//Obtenemos URL
		URL URLQuery = new URL(getProtocol(), getHost(), getPort(), getCGI() + ctxEncoded);

		//Hacemos consulta
		return doSearch(URLQuery, ctxEncoded);
	}


	/**
	* Selecciona la búsqueda URL apropiada. El argumento ctx has to be encoded
	* previously. Debe ser set (redundantely) two times: argument URLQuery 
	* <i>and</i> argument ctx
	*
	* Realiza la consulta equivalente al método que coge url en lugar de String
	*/
	public TdiInternetSearchResult doSearch(URL URLQuery, String ctx)
		throws Exception {
		//Obtenemos la página html como string
		String html = getHTML(URLQuery);

		//Mira si hay página Next
		int pos = html.indexOf("nbsp; <a href=\"");
		String next = null;
		// Markers are matched exactly and case-sensitively. The text before "<a" is the tail of an
		// "&nbsp;" entity.
		if (pos >= 0) {
			pos += "nbsp; <a href=\"".length();

			int pos2 = html.indexOf("\">", pos);
			if (pos2 > 0) {
				//Encontrado!
				next = html.substring(pos, pos2);
				next = getProtocol() + "://" + getHost() + ":" + getPort() + next;
			}
		}

		//Buscamos página prev
		pos = html.indexOf("<p>Result Pages: <a href=\"");
		String prev = null;
		if (pos >= 0) {
			pos += "<p>Result Pages: <a href=\"".length();

			int pos2 = html.indexOf("\">", pos);
			// pos2 is searched from beyond the marker, so any match is positive and this test only
			// means found.
			if (pos2 > 0) {
				//Encontrado!!
				prev = html.substring(pos, pos2);
				prev = getProtocol() + "://" + getHost() + ":" + getPort() + prev;
			}
		}
		//1. Construimos el objeto resultado
		TdiInternetSearchResult sRes = new TdiInternetSearchResult(getName(), ctx, getProtocol() + "://" + getHost(), prev, next);

		//2. Analizamos cada resultado
		int k = 0; //Variable para voy analizando
		// k moves to the "<br>" that ends each summary, so items are read in page order and none
		// twice.
		while (k < html.length()) {
			//Buscamos donde empieza el primer enlace
			int i = html.indexOf("<dl><dt>", k);
			if (i < 0) {
				//No hay más
				break;
			} else {
				i = html.indexOf("<b><a href=\"", i);
			}
			if (i < 0) {
				break;
			}

			// Buscamos el acceso de la página de cierre
			int j = html.indexOf("\">", i);
			if (j < 0) {
				break;
			}
			String urlC = html.substring(i + "<b><a href=\"".length(), j);
			Trazador.instancia().log(1, getClass().getName() + urlC);

			//Escaneamos ahora el título
			i = j + 2;
			// The title runs from just past the '">' that closes the link to the next "</a>".
			j = html.indexOf("</a>", i);
			if (j < 0) {
				break;
			}
			String title = html.substring(i, j);
			Trazador.instancia().log(1, getClass().getName() + title);

			// Buscamos ahora el extracto de la página de cierre
			i = html.indexOf("<dd>", j);
			if (i < 0) {
				break;
			}
			j = html.indexOf("<br>", i);
			if (j < 0) {
				break;
			}
			// i + 5 skips the four characters of "<dd>" plus the one character after it.
			String summary = html.substring(i + 5, j);
			Trazador.instancia().log(1, getClass().getName() + summary);

			//Now we can add the result
			k = j;
			Trazador.instancia().log(1, getClass().getName() + " LENGTH: " + html.length() + " " + "K : " + k);
			// Every result gets -1 as its last argument, since the page provides no such value.
			sRes.addResult(urlC, title, summary, -1);
		}

		//Fin de consulta: devolvemos objeto
		return sRes;
	}

	/**
	* El constructor de la clase, que crea el agente
	*/
	public AltavistaComAgent() throws Exception {
		//super(name, protocol(http), host, port, CGI) 
		super("altavista", ///Nombre
		"http", ///protocolo
		"www.altavista.com", ///host
		80, ///puerto
		"/cgi-bin/query?&q=" //CGI
		);
	}

	/**
	*  Método main para comprobación
	*/

	public static void main(String[] argv) {
		try {
			//init el acceso al proxy
			TdiInternetSearchAgent.init("proxy.example", "8080", "", "");

			//Instanciamos nuestro agente
			AltavistaComAgent a = new AltavistaComAgent();

			//Hacemos búsqueda
			TdiInternetSearchResult r = a.doSearch("terra networks");

			//Mostramos por la pantalla
			System.out.println(r);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
