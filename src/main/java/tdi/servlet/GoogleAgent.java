package tdi.servlet;

import java.net.URL;
import java.net.URLEncoder;

import tdi.trazas.Trazador;

/**
 * Esta clase busca en google .com. * <br>
* Google.com server is at URL: <b>http://www.google.com</b>
*/
public class GoogleAgent extends TdiInternetSearchAgent {


	/**
	* Selecciona la búsqueda URL apropiada
	*
	* @param ctx la consulta a ejecutar
	* @return los resultados de buscar en Google.com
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
		String tag_next = "big><b>Next</b>";
		// Next is the last "<A HREF=" before the bold "Next" label. Searching only the text before
		// the label keeps a later link from matching.
		int pos = html.indexOf(tag_next);
		String next = null;
		if (pos >= 0) {
			String aux = html.substring(0, pos);
			String tag_next_prev = "<A HREF=";
			pos = aux.lastIndexOf(tag_next_prev);
			// The test is pos > 0, so a match at the very start of the page counts as not found.
			if (pos > 0) {
				pos += tag_next_prev.length();
				int pos2 = aux.indexOf(">", pos);
				// The attribute is unquoted, so the link runs up to the next ">".
				if (pos2 >= 0) {
					//Encontrado!
					next = aux.substring(pos, pos2);
					next = getProtocol() + "://" + getHost() + ":" + getPort() + next;
				}
			}
		}

		//Buscamos página prev
		String tag_prev = "<td align=right nowrap><A HREF=";
		pos = html.indexOf(tag_prev);
		String prev = null;
		if (pos >= 0) {
			pos += tag_prev.length();

			int pos2 = html.indexOf(">", pos);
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
		String tag_url = "<p><A HREF=";
		String tag_monta = "</A>";
		
		while (k < html.length()) {
			//Buscamos donde empieza el primer enlace
			int i = html.indexOf(tag_url, k);
			if (i < 0) {
				//No hay más
				break;
			} 
			// Buscamos el acceso de la página de cierre
			int j = html.indexOf(">", i + 4);
			if (j < 0) {
				break;
			}
			String urlC = html.substring(i + tag_url.length(), j);
			Trazador.instancia().log(1, getClass().getName() + urlC);

			//Escaneamos ahora el título
			i = j + 1;
			j = html.indexOf(tag_monta, i);
			if (j < 0) {
				break;
			}
			StringBuffer title = new StringBuffer(html.substring(i, j));
			int index=0;
			// These loops remove every "<b>" and then every "</b>". Each pass shortens the buffer,
			// so both loops end. Only these exact lower-case forms are removed.
			while(title.toString().indexOf("<b>")!=-1){
				index=title.toString().indexOf("<b>");
				
				title=title.replace(index, index+"<b>".length(),"");
			}
			
			index=0;
			while(title.toString().indexOf("</b>")!=-1){
				index=title.toString().indexOf("</b>");
				
				title=title.replace(index, index+"</b>".length(),"");
			}
						
			Trazador.instancia().log(1, getClass().getName() + title);

			// Buscamos ahora el extracto de la página de cierre
			i = html.indexOf("<br>", j);
			if (i < 0) {
				break;
			}
			// Starting at i + 2, inside the "<br>" at i, this finds the next "<br>", which ends
			// the summary.
			j = html.indexOf("<br>", i + 2);
			if (j < 0) {
				break;
			}
			StringBuffer summary = new StringBuffer(html.substring(i + "<br>".length(), j).trim());
			index=0;
			while(summary.toString().indexOf("<b>")!=-1){
				index=summary.toString().indexOf("<b>");
				
				summary=summary.replace(index, index+"<b>".length(),"");
			}
			
			index=0;
			while(summary.toString().indexOf("</b>")!=-1){
				index=summary.toString().indexOf("</b>");
				
				summary=summary.replace(index, index+"</b>".length(),"");
			}
			Trazador.instancia().log(1, getClass().getName() + summary);

			//Generamos el resultado
			k = j;  			
			sRes.addResult(urlC, title.toString(), summary.toString(), -1);
			}

		//Fin de consulta: devolvemos objeto
		return sRes;
	}

	/**
	* El constructor de la clase, que crea el agente
	*/
	public GoogleAgent() throws Exception {
		//super(name, protocol(http), host, port, CGI) 
		super("google", ///Nombre
		"http", ///protocolo
		"www.google.com", ///host
		80, ///puerto
		"/search?q=" //CGI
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
			GoogleAgent a = new GoogleAgent();

			//Hacemos búsqueda
			TdiInternetSearchResult r = a.doSearch("terra networks");

			//Mostramos por la pantalla
			System.out.println(r);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
