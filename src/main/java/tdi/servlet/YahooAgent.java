/*
 * Searches Yahoo and turns the HTML result page into a TdiInternetSearchResult. The one-argument
 * doSearch builds the query URL from the inherited protocol, host, port and CGI prefix, then hands
 * it to the two-argument doSearch. That method takes the page text from getHTML, picks out a
 * next-page link, then scans for result entries, each made of a URL, a title and a summary. The
 * scan stops at the first entry with a missing marker and keeps the entries already added.
 */
package tdi.servlet;

import java.net.URL;
import java.net.URLEncoder;

/**
 * Este agente hace una búsqueda en el buscador Yahoo
 */
public class YahooAgent extends TdiInternetSearchAgent
{

	public TdiInternetSearchResult doSearch(String queryString) throws Exception
	{
		// The query must be URL-encoded because it is appended right after "p=" in the CGI prefix;
		// this encoded form is also what the result records as the query.
		queryString = URLEncoder.encode(queryString);
		URL URLQuery =
			new URL(
				getProtocol(),
				getHost(),
				getPort(),
				getCGI() + queryString);
		return doSearch(URLQuery, queryString);
	}

	public TdiInternetSearchResult doSearch(URL URLQuery, String queryString)
		throws Exception
	{
		String html = getHTML(URLQuery);

		String nextPage = null;
		final String nextLinkTag = "<big><a href=";
		int posNextLinkFrom = html.indexOf(nextLinkTag, 0);
		if (posNextLinkFrom >= 0)
		{
			posNextLinkFrom += nextLinkTag.length();
			int posNextLinkTo = html.indexOf(">", posNextLinkFrom);
			if (posNextLinkTo > 0)
			{
				nextPage = html.substring(posNextLinkFrom, posNextLinkTo);
				nextPage =
					getProtocol()
						+"://"
						+getHost()
						+":"
						+getPort()
						+nextPage;
			}
		}

		// Analizamos la página y generamos los resultados
		TdiInternetSearchResult result =
			new TdiInternetSearchResult(
				getName(),
				queryString,
				getProtocol() + "://" + getHost(),
				null,
				nextPage);
		int pos = 0;
		final String nURLTag = "<LI><A HREF=\"";
		final String nTitleTag = "\">";
		final String nTitleEndTag = "</A>";
		final String nSummaryTag = nTitleEndTag+"<BR><SMALL>";
		final String nSummaryEndTag = "<BR>";
		for (;pos < html.length();)
		{
			// Buscamos una URL
			int posURLFrom = html.indexOf(nURLTag, pos);
			if (posURLFrom < 0)
				break;
			int posURLTo = html.indexOf(nTitleTag, posURLFrom);
			if (posURLTo < 0)
				break;
			String URL = html.substring(posURLFrom+nURLTag.length(), posURLTo);

			// Buscamos un título
			posURLFrom = posURLTo + nTitleTag.length();
			posURLTo = html.indexOf(nTitleEndTag, posURLFrom);
			if (posURLTo < 0)
				break;
			String title = html.substring(posURLFrom, posURLTo);

			// Buscamos un resumen
			int posSMFrom =
				posURLTo + nSummaryTag.length();
			int posSMTo = html.indexOf(nSummaryEndTag, posSMFrom);
			if (posSMTo < 0)
				break;
			String summary = html.substring(posSMFrom, posSMTo);
			// Moving pos to the end of the summary makes the next search start after the entry
			// just read, so no entry is counted twice.
			pos = posSMTo;

			// Añadimos la entrada
			result.addResult(URL, title, summary, -1.0);
		}

		return result;
	}

	/**
 	 * YahooAgent
	 *
 	 * Constructor por defecto
	 */
	public YahooAgent() throws Exception
	{
		super(
			"yahoo",
			"http",
			"ink.yahoo.com",
			80,
			"/bin/query_es?z=2&hn=0&hc=0&hs=6&p=");
	}

	public static void main(String[] args)
	{
		try
		{
			TdiInternetSearchAgent.init(
				"proxy.example",
				"8080",
				"",
				"");
			YahooAgent agent = new YahooAgent();
			TdiInternetSearchResult result = agent.doSearch("bolígrafo");
			System.out.println(result);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
}
