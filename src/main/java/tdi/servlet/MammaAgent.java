package tdi.servlet;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * This kind of search is not done into the WWW Net but into a META search
 * mamma.com where there are searchs done into a equal other searchings
 * that are specialized, like altavista, yahoo, etc. 
 */
public class MammaAgent extends TdiInternetSearchAgent {


	/**
	* Selecciona la búsqueda URL apropiada
	*
	* @param ctx la consulta a ejecutar
	* @return los resultados de buscar en Mamma.com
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
	*
	*/
	public TdiInternetSearchResult doSearch(URL URLQuery, String ctx) throws Exception {
		//Obtenemos la página como texto
		String html = getHTML(URLQuery);

		//Comprobamos si hay siguiente página
		// Buscamos en el html la cadena "\">Next</a>"
		String txt_next = "\">Next</a>";
		int posIni;
		// Next must be an absolute link: the last ' href="http:' before '">Next</a>'. The text up
		// to the closing quote is kept as is.
		int posFin = html.indexOf(txt_next, 0);
		String next = null;
		if (posFin >= 0) {
			//Esta este string ahora tomamos la dirección
			posIni = html.lastIndexOf(" href=\"http:", posFin);
			if (posIni >= 0) {
				posIni += " href=\"".length();
				next = html.substring(posIni, posFin);
			}
		}

		/* The same with the previous returning page.*/

		String txt_prev = "\">Previous</a>";
		// Previous is the last '<a href="' before '">Previous</a>', up to the closing quote.
		posFin = html.indexOf(txt_prev, 0);
		String prev = null;
		if (posFin >= 0) {
			//Buscamos ahora el principio del tag
			posIni = html.lastIndexOf("<a href=\"", posFin);
			if (posIni >= 0) {
				posIni += "<a href=\"".length();
				prev = html.substring(posIni, posFin);
			}
		}

		//El resultado se rellena a continuación
		TdiInternetSearchResult sRes = new TdiInternetSearchResult(getName(), ctx, getProtocol() + "://" + getHost(), prev, next);

		/* I use k for looking to all the document html*/
		int k = 0;
		// Each item begins at the "<!-- START ITEM -->" marker. A missing piece in an item ends
		// the scan and keeps the results found so far.
		while (k < html.length()) {
			/*Here I look the beginning of the following page*/
			int i = html.indexOf("<!-- START ITEM -->", k);
			//This means that there is not more of result
			if (i < 0) {
				break;
			}

			/*Here I look  for the URL that have to be following */
			int j = html.indexOf("&dest=", i);
			if (j < 0) {
				break;
			}
			int urlIni = j + "&dest=".length();
			j = html.indexOf("&", urlIni);
			if (j < 0) {
				break;
			}
			String urlC = html.substring(urlIni, j);

			/*Here we have t search for the title*/
			urlC = URLDecoder.decode(urlC);
			// The title starts right after the '">' that closes the link's opening tag and runs to
			// "</a>".
			j = html.indexOf("\">", j);
			if (j < 0) {
				break;
			}
			j = j + "\">".length();

			//Calculamos su fin
			int j1 = html.indexOf("</a>", j);
			if (j1 < 0) {
				break;
			}
			String title = html.substring(j, j1);

			//Buscamos el extracto
			j = html.indexOf("<br>", j1);

			if (j < 0) {
				break;
			}
			j = j + "<br>".length();
			//Marcamos su fin
			j1 = html.indexOf("<br>", j);

			if (j1 < 0) {
				break;
			}

			String summary = html.substring(j, j1);
			// k moves to the summary's closing "<br>", so the next search starts past this item.
			k = j1;
			sRes.addResult(urlC, title, summary, -1);
		}

		return sRes;
	}

	/*
	 * El constructor de la clase
	 * Instanciación de esta clase
	 */
	public MammaAgent() throws Exception {
		//super(name, protocol(http), host, port, CGI) 
		super("mamma", //<---------------NAME
		"http", //<--------------PROTOCOL
		"www.mamma.com", //<--------HOST
		80, //<-------------------PORT
		"/Mamma?p1=1&timeout=4&qtype=0&query=" //<----CGI
		);
	}

	/*
	 * Método main para realizar pruebas
	 */
	public static void main(String[] argv) {
		try {
			//First of all: Initialize
			String ctx = "java";
			TdiInternetSearchAgent.init("proxy.example", "8080", "", "");
			MammaAgent s = new MammaAgent();
			TdiInternetSearchResult r;

			//Primera búsqueda
			r = s.doSearch(ctx);

			System.out.println(r);

			//Buscar siguiente
			System.out.println("----------------------------------");
			// The second page is fetched from the first page's Next link. ctx "java" is the same
			// whether encoded or not.
			r = s.doSearch(new URL(r.getNextURL()), ctx);
			System.out.println(r);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
