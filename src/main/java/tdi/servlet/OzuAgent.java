package tdi.servlet;

import java.net.URL;
import java.net.URLEncoder;

import tdi.trazas.Trazador;

/**
* This class is in charge of petitions of one search to ozu.com. This 
* search result is a TdiInternetSearchResult object.
* <br>
* Usually the ozu server will be at URL: <b>http://www.ozu.com</b>
*/
public class OzuAgent extends TdiInternetSearchAgent {


	/**
	* Selecciona la búsqueda URL apropiada
	*
	* @param ctx la consulta a ejecutar
	* @return los resultados de buscar en Ozu.com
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
		int pos = html.indexOf("nbsp; <a href=");
		String next = null;
		// These markers carry no opening quote and are matched exactly and case-sensitively; a
		// quote opening the Next link is skipped. Next and Previous are kept as in the page, not
		// made absolute.
		if (pos >= 0) {
			pos += "nbsp; <a href=".length();
			if (html.startsWith("\"", pos)) pos++;

			int pos2 = html.indexOf("\">", pos);
			// pos2 is searched past the marker, so any match is positive and this test only means
			// found.
			if (pos2 > 0) {
				//Encontrado!
				next = html.substring(pos, pos2);
			}
		}

		//Buscamos página prev
		pos = html.indexOf("<p>Result Pages: <a href=");
		String prev = null;
		if (pos >= 0) {
			pos += "<p>Result Pages: <a href=".length();

			int pos2 = html.indexOf(">", pos);
			if (pos2 > 0) {
				//Encontrado!!
				prev = html.substring(pos, pos2);
			}
		}
		//1. Construimos el objeto resultado
		TdiInternetSearchResult sRes = new TdiInternetSearchResult(getName(), ctx, getProtocol() + "://" + getHost(), prev, next);

		//2. Analizamos cada resultado
		int k = 0; //Variable para voy analizando
		// Each pass sets k to the "<br>" that ends the summary, so items are read in page order.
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
			// The title starts past the '">' that closes the link and ends at the next "</a>".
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
			// Every result gets -1 as its last argument, since no such value is read from the
			// page.
			sRes.addResult(urlC, title, summary, -1);
		}

		//Fin de consulta: devolvemos objeto
		return sRes;
	}

	/**
	* El constructor de la clase, que crea el agente
	*/
	public OzuAgent() throws Exception {
		//super(name, protocol(http), host, port, CGI) 
		super("ozu", ///Nombre
		"http", ///protocolo
		"www.ozu.com", ///host
		80, ///puerto
		"/cgi-ozu/uncgi.cgi/ozu_search.cgi?search_type=todo&search_dir=&caps=off&boolexp=off&str=whole&search_item=" //CGI
		);
	}
}
