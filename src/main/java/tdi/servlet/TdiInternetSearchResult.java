package tdi.servlet;

import java.net.URLDecoder;
import java.util.Vector;

/**
 * Clase que almacena los resultados de una búsqueda hecha en un
 * motor de búsqueda.
 */
public class TdiInternetSearchResult {

	/**
	 * Constructor.
	 */
	public TdiInternetSearchResult(String agentName,
	                               String queryString,
	                               String agentURL,
	                               String previousURL,
	                               String nextURL) {
		_agentName  = agentName;
		_queryString  = queryString;
		_agentURL   = agentURL;
		_previousURL = previousURL;
		_nextURL     = nextURL;
	}

	/**
	 * Añade una entrada
	 */
	public void addResult(String url,
	                      String title,
	                      String summary,
	                      double rank) {
		if (url     == null) url     = "";
		if (title   == null) title   = "";
		if (summary == null) summary = "";
		_resultURLs.addElement(url);
		_resultTitles.addElement(title);
		_resultSummaries.addElement(summary);
		_resultRanks.addElement(new Double(rank));
	}

	/**
	 * Obtiene el nombre del agente que ha hecho la búsqueda.
	 *
	 * @return El nombre.
	 */
    public String getAgentName() {
    	return _agentName;
    }

	/**
	 * Obtiene la query string (para motores que lo soportan).
	 *
	 * @return Query String.
	 */
	public String getQueryString() {
	    try {
		    return URLDecoder.decode(_queryString);
		}
		catch(Exception e) {
			return _queryString;
		}
	}

	/**
	 * Obtiene la dirección del agente.
	 *
	 * @return La dirección.
	 */
    public String getAgentURL() {
    	return _agentURL;
    }

	/**
	 * Obtiene la URL de la página anterior a la actual
	 * dentro del conjunto de resultados o cadena vacía
	 * si es desconocida o no existe.
	 *
	 * @return La URL.
	 */
    public String getPreviousURL() {
    	return _previousURL;
    }

	/**
	 * Obtiene la URL de la página posterior a la actual
	 * dentro del conjunto de resultados o cadena vacía
	 * si es desconocida o no existe.
	 *
	 * @return URL de la página siguiente.
	 */
    public String getNextURL() {
    	return _nextURL;
    }

	/**
	 * Obtiene las diferentes URL
	 *
	 * @return Conjunto de URLs.
	 */
	public String[] getResultURLs() {
        String p[] = new String[_resultURLs.size()];
        for(int i=0;i<p.length;i++) p[i]=(String)_resultURLs.elementAt(i);
        return p;
	}

	/**
	 * Obtiene los enunciados
	 *
	 * @return Arreglo de enunciados
	 */
	public String[] getResultTitles() {
        String p[] = new String[_resultTitles.size()];
        for(int i=0;i<p.length;i++) p[i]=(String)_resultTitles.elementAt(i);
        return p;
	}

	/**
	 * Obtiene los sumarios
	 *
	 * @return Arreglo de sumarios
	 */
	public String[] getResultSummaries() {
        String p[] = new String[_resultSummaries.size()];
        for(int i=0;i<p.length;i++) p[i]=(String)_resultSummaries.elementAt(i);
        return p;
	}

	/**
	 * Obtiene el arreglo con los rangos, si es posible.
	 *
	 * @return Conjunto de rangos.
	 */
	public String[] getResultRanks() {
        String p[] = new String[_resultRanks.size()];
        for(int i=0;i<p.length;i++) p[i]=String.valueOf(_resultRanks.elementAt(i));
        return p;
	}

    public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("AGENT ");          b.append(getAgentName());  b.append('\n');
		b.append("QUERY STRING ");   b.append(getQueryString()); b.append('\n');
		b.append("URL ");            b.append(getAgentURL());   b.append('\n');
		b.append("Previous page ");  b.append(getPreviousURL());b.append('\n');
		b.append("Next page ");      b.append(getNextURL());    b.append('\n');
		String[] urls      = getResultURLs();
		String[] titles    = getResultTitles();
		String[] summaries = getResultSummaries();
		for(int i=0;i<urls.length;i++) {
			b.append(urls[i]);      b.append("   ");
			b.append(titles[i]);    b.append("   ");
			b.append(summaries[i]); b.append('\n');
		}
		return b.toString();
	}


    private Vector _resultURLs      = new Vector();
    private Vector _resultTitles    = new Vector();
    private Vector _resultSummaries = new Vector();
    private Vector _resultRanks     = new Vector();
    private String _previousURL     = "";
    private String _nextURL         = "";
    private String _agentName       = "";
    private String _queryString     = "";
    private String _agentURL        = "";

}
