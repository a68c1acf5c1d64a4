package tdi.servlet;

import java.net.URL;
import java.net.URLEncoder;

import tdi.trazas.Trazador;

/**
* Esta agente rastrea lycos.es. Manda consultas por la URL
* <br>
* El servidor Lycos.es is at <b>http://www.lycos.es</b>
*/
public class LycosAgent extends TdiInternetSearchAgent {


	/**
	* Selecciona la búsqueda URL apropiada
	*
	* @param ctx la consulta a ejecutar
	* @return los resultados de buscar en Lycos.es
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
		String tag_sitio = "sitios web</b>";
		// The first choice for Next is the last href=" before the text "sitios web</b>", searched
		// backwards from that text.
		int pos = html.indexOf(tag_sitio);
		String next = null;
		
                // tag is reused below as the result-item marker.
                String tag = "href=\"";		
		
                if (pos >= 0) {
			pos = html.lastIndexOf(tag, pos);
                        if(pos >= 0) {
                            int pos2 = html.indexOf("\">", pos);
                            if (pos2 > 0) {
		    		//Encontrado!
        		    	next = html.substring(pos + tag.length(), pos2);
		    		next = getProtocol() + "://" + getHost() + ":" + getPort() + next;
                            }
                        }
		}
		
		// This is the fallback when the first pattern finds nothing. It takes the last HREF=
		// before the escaped "&gt;&gt;" and reads it as an unquoted attribute up to ">".
		if (next==null) {
	                String tag_next = "&gt;&gt;";
			pos = html.indexOf(tag_next);       
	                if (pos >= 0) {
				pos = html.lastIndexOf("HREF=", pos);
	                        if(pos >= 0) {
	                            int pos2 = html.indexOf(">", pos);
	                            if (pos2 > 0) {
			    		//Encontrado!
	        		    	next = html.substring(pos + "HREF=".length(), pos2);
			    		next = getProtocol() + "://" + getHost() + ":" + getPort() + next;
	                            }
                        	}
			}
                	
                }

		//Buscamos página prev
		String tag_prev = "&lt;&lt;";
		// Previous is only looked for when the escaped "&lt;&lt;" appears on the page.
		pos = html.indexOf(tag_prev);
		String prev = null;
		if (pos >= 0) {
			 pos = html.lastIndexOf("HREF=", pos);
			if(pos >= 0) {
				pos += "HREF=".length();			
				int pos2 = html.indexOf(">", pos);
				if (pos2 > 0) {
				//Encontrado!!
		                 prev = html.substring(pos, pos2);
			  	 prev = getProtocol() + "://" + getHost() + ":" + getPort() + prev;
			  	}
			}
		}
		//1. Construimos el objeto resultado
		TdiInternetSearchResult sRes = new TdiInternetSearchResult(getName(), ctx, getProtocol() + "://" + getHost(), prev, next);

		//2. Analizamos cada resultado
		int k = 0; //Variable para voy analizando
		tag = "<li><b><a href=\"";
		// A title ends at the first closing tag of any kind, since only "</" is matched.
		String tag_monta = "</";
		String tag_desc = "<font size=\"2\">";
		
		// The first pass reads items opened by lower-case "<li>". indexOf is case-sensitive, so it
		// never matches the upper-case "<LI>" items read by the second pass.
		while (k < html.length()) {
			//Buscamos donde empieza el primer enlace
			int i = html.indexOf(tag, k);
			if (i < 0) {
				//No hay más
				break;
			} 
			// Buscamos el acceso de la página de cierre
			int j = html.indexOf("\">", i);
			if (j < 0) {
				break;
			}
			String urlC = html.substring(i + tag.length(), j);
			Trazador.instancia().log(1, getClass().getName() + " URL: " + urlC);

			//Escaneamos ahora el título
			i = j + 2;
			j = html.indexOf(tag_monta, i);
			if (j < 0) {
				break;
			}
			String title = html.substring(i, j);
			Trazador.instancia().log(1, getClass().getName() + " TITULO: " + title);

			// Buscamos ahora el extracto de la página de cierre
			i = html.indexOf(tag_desc, j);
			if (i < 0) {
				break;
			}
			j = html.indexOf("<br>", i);
			if (j < 0) {
				break;
			}
			int index=0;

			// The description starts after the font tag, is trimmed, and loses every "<b>" and
			// "</b>". Each removal shortens the buffer, so both loops end.
			StringBuffer summary = new StringBuffer(html.substring(i + tag_desc.length(), j).trim());
			while(summary.toString().indexOf("<b>")!=-1){
				  index=summary.toString().indexOf("<b>");
				
				  summary=summary.replace(index, index+"<b>".length(),"");
			}
			
			while(summary.toString().indexOf("</b>")!=-1) {
				index=summary.toString().indexOf("</b>");
				summary=summary.replace(index, index+"</b>".length(),"");
			}
			Trazador.instancia().log(1, getClass().getName() + " SUMMARY: " + summary.toString());

			//Now we can add the result
			k = j;
			sRes.addResult(urlC, title.toString(), summary.toString(), -1);
		}
		
		// The second pass reads upper-case "<LI><b>" items. Its results are added after all
		// first-pass results, so result order is not page order.
		tag = "<LI><b>";
		tag_monta = "</";
		tag_desc = "<font size=\"2\">";
		// k1 starts at 0, so this pass rescans the whole page independently of k.
		int k1 = 0;
		
		while (k1 < html.length()) {
			//Buscamos donde empieza el primer enlace
			int i = html.indexOf(tag, k1);
			if (i < 0) {
				//No hay más
				break;
			} else {
				// The link is the first "<a href=\"" after the item marker. When none is left, the
				// pass ends.
				i = html.indexOf("<a href=\"", i);
				if(i<0) break;
			}

			// Buscamos el acceso de la página de cierre
			int j = html.indexOf("\">", i);
			if (j < 0) {
				break;
			}
			String urlC = html.substring(i + "<a href=\"".length(), j);
			Trazador.instancia().log(1, getClass().getName() + " URL: " + urlC);

			//Escaneamos ahora el título
			i = j + 2;
			j = html.indexOf(tag_monta, i);
			if (j < 0) {
				break;
			}
			String title = html.substring(i, j);
			Trazador.instancia().log(1, getClass().getName() + " TITULO: " + title.toString());

			// Buscamos ahora el extracto de la página de cierre
			i = html.indexOf(tag_desc, j);
			// When no description tag is left, there are no more complete items and the pass ends.
			if (i < 0) {
				break;
			}
			j = html.indexOf("<br>", i);
			if (j < 0) {
				break;
			}
			StringBuffer summary = new StringBuffer(html.substring(i + tag_desc.length(), j).trim());

			int index=0;
			while(summary.toString().indexOf("<b>")!=-1){
				  index=summary.toString().indexOf("<b>");
				
				  summary=summary.replace(index, index+"<b>".length(),"");
			}
			
			while(summary.toString().indexOf("</b>")!=-1) {
				index=summary.toString().indexOf("</b>");
				summary=summary.replace(index, index+"</b>".length(),"");
			}
			
			Trazador.instancia().log(1, getClass().getName() + "SUMMARY: " + summary.toString());

			//Now we can add the result
			k1 = j;
			sRes.addResult(urlC, title.toString(), summary.toString(), -1);
		}
		
		
		
		//Fin de consulta: devolvemos objeto
		return sRes;
	}

	/**
	* El constructor de la clase, que crea el agente
	*/
	public LycosAgent() throws Exception {
		//super(name, protocol(http), host, port, CGI) 
		super("lycos", ///Nombre
		"http", ///protocolo
		"www.lycos.es", ///host
		80, ///puerto
		"/cgi-bin/pursuit?matchmode=and&mtemp=main&etemp=error&query=" //CGI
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
			LycosAgent a = new LycosAgent();

			//Hacemos búsqueda
			TdiInternetSearchResult r = a.doSearch("terra networks");

			System.out.println(r);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
