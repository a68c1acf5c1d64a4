/*
 * Checks the search agents' page parsing against canned result pages served by a local HttpServer.
 * The same server is set as the package's HTTP proxy with a user and password, so agent requests,
 * even for hosts that don't resolve, reach it. The handler records the URI and Proxy-Authorization
 * header of the last call. pages maps a request path to the HTML to return; search() stores a page
 * under a path and runs doSearch on it. The tests then compare the parsed URLs, titles, summaries
 * and previous and next links.
 */
package tdi.servlet;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Base64;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Each agent parses a result page in its engine's markers, served from 127.0.0.1. The package is
 * initialised once with that same server as HTTP proxy (user and password).
 */
public class TdiInternetSearchAgentTest {

    static HttpServer server;
    static String base;
    /**
     * Shared by the handler thread and the tests, which Hashtable's synchronized methods allow; a
     * path with no page answers 404 with an empty body.
     */
    static final Hashtable pages = new Hashtable();
    /**
     * volatile because the handler writes them on the server's thread and the tests read them on
     * their own.
     */
    static volatile String lastUri, lastProxyAuth;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 takes a free port, read back below for the base URL and the proxy port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            lastUri = ex.getRequestURI().toString();
            lastProxyAuth = ex.getRequestHeaders().getFirst("Proxy-Authorization");
            // getPath also works on the absolute URIs that proxied requests carry, so direct and
            // proxied requests find the same page.
            String page = (String) pages.get(ex.getRequestURI().getPath());
            // ISO-8859-1 gives one byte per character of the test pages.
            byte[] b = (page == null ? "" : page).getBytes("ISO-8859-1");
            ex.sendResponseHeaders(page == null ? 404 : 200, b.length);
            OutputStream os = ex.getResponseBody();
            os.write(b);
            os.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // the 4-argument form, as the agents' mains use it
        TdiInternetSearchAgent.init("127.0.0.1", String.valueOf(server.getAddress().getPort()), "usuario", "clave");
    }

    @AfterClass
    public static void stop() {
        // Removes the proxy properties so later tests in the same JVM don't connect through the
        // stopped server.
        System.clearProperty("proxySet");
        System.clearProperty("proxyHost");
        System.clearProperty("proxyPort");
        server.stop(0);
    }

    /**
     * Every search asks for path?q=dos+palabras and passes dos+palabras as the query, which
     * getQueryString gives back with the plus as a space.
     */
    static TdiInternetSearchResult search(TdiInternetSearchAgent agent, String path, String page) throws Exception {
        pages.put(path, page);
        return agent.doSearch(new URL(base + path + "?q=dos+palabras"), "dos+palabras");
    }

    /**
     * The arrays are compared element by element, so both item order and count matter.
     */
    static void assertItems(TdiInternetSearchResult r, String[] urls, String[] titles, String[] summaries) {
        assertArrayEquals(urls, r.getResultURLs());
        assertArrayEquals(titles, r.getResultTitles());
        assertArrayEquals(summaries, r.getResultSummaries());
    }

    @Test
    public void proxyReceivesRequestWithBasicAuthentication() throws Exception {
        pages.put("/bin/query", "<LI><A HREF=\"http://uno.example/\">Uno</A><BR><SMALL>Resumen<BR>");
        // The .invalid name never resolves, so the page can only come through the proxy; lastUri
        // then holds the absolute URL, as a proxy receives it.
        TdiInternetSearchResult r = new YahooAgent().doSearch(new URL("http://buscador.invalid/bin/query?p=x"), "x");
        assertEquals("http://buscador.invalid/bin/query?p=x", lastUri);
        // Basic authentication: Base64 of user, colon and password.
        assertEquals("Basic " + Base64.getEncoder().encodeToString("usuario:clave".getBytes()), lastProxyAuth);
        assertArrayEquals(new String[] {"http://uno.example/"}, r.getResultURLs());
    }

    @Test
    public void altavistaFamily() throws Exception {
        String items = "<dl><dt><b><a href=\"http://uno.example/\">Uno</a></b>\n<dd> Primer resumen<br></dl>\n"
                     + "<dl><dt><b><a href=\"http://dos.example/a\">Dos</a></b>\n<dd> Segundo resumen<br></dl>\n";
        String[] urls = {"http://uno.example/", "http://dos.example/a"};
        String[] titles = {"Uno", "Dos"};
        String[] summaries = {"Primer resumen", "Segundo resumen"};

        TdiInternetSearchResult r = search(new AltavistaAgent(), "/altavista",
                items + "<A\nHREF=/anterior>&lt;&lt;</A> <a\nhref=/siguiente\">&gt;&gt;</a>");
        assertItems(r, urls, titles, summaries);
        assertEquals("/anterior", r.getPreviousURL());
        assertEquals("/siguiente", r.getNextURL());
        assertEquals("dos palabras", r.getQueryString());
        assertEquals("http://www.altavista.magallanes.net", r.getAgentURL());

        // OzuAgent is created from outside its package too
        TdiInternetSearchAgent ozu = OzuAgent.class.getConstructor().newInstance();
        // For Ozu the first link after Result Pages: is taken as previous and the one after &nbsp;
        // as next.
        r = search(ozu, "/ozu", "<p>Result Pages: <a href=/p1>1</a>" + items + "&nbsp; <a href=/p3\">3</a>");
        assertItems(r, urls, titles, summaries);
        assertEquals("/p1", r.getPreviousURL());
        assertEquals("/p3", r.getNextURL());
        assertEquals("ozu", r.getAgentName());
        // a quoted Next link
        assertEquals("/p3", search(ozu, "/ozu", items + "&nbsp; <a href=\"/p3\">3</a>").getNextURL());
        assertEquals("/siguiente", search(new AltavistaAgent(), "/altavista",
                items + "<a\nhref=\"/siguiente\">&gt;&gt;</a>").getNextURL());

        r = search(new AltavistaComAgent(), "/web", "<p>Result Pages: <a href=\"/web?stq=0\">1</a>" + items);
        assertItems(r, urls, titles, summaries);
        // Unlike AltavistaAgent, AltavistaComAgent prefixes relative links with its own host and
        // port 80.
        assertEquals("http://www.altavista.com:80/web?stq=0", r.getPreviousURL());
    }

    /**
     * The timeout turns a parser that loops on an unfinished item into a failure instead of a
     * hang.
     */
    @Test(timeout = 10000)
    public void altavistaFamilyStopsAtIncompleteItem() throws Exception {
        String items = "<dl><dt><b><a href=\"http://uno.example/\">Uno</a></b>\n<dd> Primer resumen<br></dl>\n"
                     + "<dl><dt><b><a href=\"http://dos.example/a\">Dos</a></b>\n<dd> Segundo resumen<br></dl>\n";
        // the last item lacks its summary, its link, or is cut short
        String[] tails = {"<dl><dt><b><a href=\"http://tres.example/\">Tres</a></b></dl>\n",
                          "<dl><dt>Tres</dl>\n", "<dl><dt><b><a href=\"http://tres.exa"};
        TdiInternetSearchAgent[] agents = {new AltavistaAgent(), new AltavistaComAgent(), new OzuAgent()};
        for (int a = 0; a < agents.length; a++) {
            for (int t = 0; t < tails.length; t++) {
                // Each agent must keep the two complete items and drop the third, whether it lacks
                // a summary, a link or its end.
                assertItems(search(agents[a], "/parcial", items + tails[t]),
                            new String[] {"http://uno.example/", "http://dos.example/a"},
                            new String[] {"Uno", "Dos"}, new String[] {"Primer resumen", "Segundo resumen"});
            }
        }
    }

    @Test(timeout = 10000)
    public void incompleteItemKeepsEarlierResults() throws Exception {
        // a lower-case item without its description
        TdiInternetSearchResult r = search(new LycosAgent(), "/parcial",
                "<li><b><a href=\"http://uno.example/\">Uno</a></b> <font size=\"2\"> Resumen uno <br>\n"
              + "<li><b><a href=\"http://dos.example/\">Dos</a></b>\n");
        assertItems(r, new String[] {"http://uno.example/"}, new String[] {"Uno"}, new String[] {"Resumen uno"});

        // pages cut short inside the second item
        r = search(new YahooAgent(), "/parcial",
                "<LI><A HREF=\"http://uno.example/\">Uno</A><BR><SMALL>Resumen uno<BR></SMALL>\n<LI><A HREF=\"http://dos.exa");
        assertItems(r, new String[] {"http://uno.example/"}, new String[] {"Uno"}, new String[] {"Resumen uno"});
        r = search(new GoogleAgent(), "/parcial",
                "<p><A HREF=http://uno.example/>Uno</A><br>Texto uno<br>\n<p><A HREF=http://dos.example/>Dos</A><br>Texto d");
        assertItems(r, new String[] {"http://uno.example/"}, new String[] {"Uno"}, new String[] {"Texto uno"});
    }

    @Test
    public void google() throws Exception {
        TdiInternetSearchResult r = search(new GoogleAgent(), "/search",
                "<html><p><A HREF=http://uno.example/>Primer <b>sitio</b></A><font size=-1><br> Texto <b>uno</b> <br>\n"
              + "<p><A HREF=http://dos.example/>Segundo</A><br>Texto dos<br>\n"
              + "<td align=right nowrap><A HREF=/search?q=x&start=0>Previous</A>"
              + "<A HREF=/search?q=x&start=20><br><big><b>Next</b></big></A>");
        assertItems(r, new String[] {"http://uno.example/", "http://dos.example/"},
                    new String[] {"Primer sitio", "Segundo"}, new String[] {"Texto uno", "Texto dos"});
        // Relative Previous and Next hrefs get the agent's host and port 80 prepended.
        assertEquals("http://www.google.com:80/search?q=x&start=0", r.getPreviousURL());
        assertEquals("http://www.google.com:80/search?q=x&start=20", r.getNextURL());
    }

    @Test
    public void lycos() throws Exception {
        TdiInternetSearchResult r = search(new LycosAgent(), "/cgi-bin/pursuit",
                "<A HREF=/inicio>Lycos</A>\n"
              + "<LI><b><a href=\"http://dos.example/\">Dos</a></b><font size=\"2\">Resumen <b>dos</b><br>\n"
              + "<li><b><a href=\"http://uno.example/\">Uno</a></b> <font size=\"2\"> Resumen uno <br>\n"
              + "<A HREF=/pag1>&lt;&lt;</A> <A HREF=/pag3>&gt;&gt;</A>");
        // lower-case items come first, then the upper-case ones
        assertItems(r, new String[] {"http://uno.example/", "http://dos.example/"},
                    new String[] {"Uno", "Dos"}, new String[] {"Resumen uno", "Resumen dos"});
        assertEquals("http://www.lycos.es:80/pag1", r.getPreviousURL());
        assertEquals("http://www.lycos.es:80/pag3", r.getNextURL());

        // the first choice for Next: the link before "sitios web</b>"
        r = search(new LycosAgent(), "/cgi-bin/pursuit",
                "<a href=\"/mas\">M&aacute;s <b>sitios web</b></a> <A HREF=/pag3>&gt;&gt;</A>");
        assertEquals("http://www.lycos.es:80/mas", r.getNextURL());
        assertNull(r.getPreviousURL());
    }

    @Test
    public void mamma() throws Exception {
        TdiInternetSearchResult r = search(new MammaAgent(), "/Mamma",
                "<a href=\"/Mamma?p=0\">Previous</a>\n"
              + "<!-- START ITEM --><a href=\"/redir?id=1&dest=http%3A%2F%2Funo.example%2Fa%3Fb%3Dc&x=1\">Uno</a><br>Resumen uno<br>\n"
              + "<!-- START ITEM --><a href=\"/redir?id=2&dest=http%3A%2F%2Fdos.example%2F&x=2\">Dos</a> <br>Resumen dos<br>\n"
              + "<a href=\"http://www.mamma.com/Mamma?p=2\">Next</a>");
        assertItems(r, new String[] {"http://uno.example/a?b=c", "http://dos.example/"},
                    new String[] {"Uno", "Dos"}, new String[] {"Resumen uno", "Resumen dos"});
        assertEquals("http://www.mamma.com/Mamma?p=2", r.getNextURL());
        // Here the relative previous link keeps its relative form, and the absolute next link is
        // kept unchanged.
        assertEquals("/Mamma?p=0", r.getPreviousURL());
    }

    @Test
    public void yahoo() throws Exception {
        TdiInternetSearchResult r = search(new YahooAgent(), "/bin/query_es",
                "<UL><LI><A HREF=\"http://uno.example/\">Uno</A><BR><SMALL>Resumen uno<BR></SMALL>\n"
              + "<LI><A HREF=\"http://dos.example/\">Dos</A><BR><SMALL>Resumen dos<BR></SMALL></UL>\n"
              + "<big><a href=/bin/query_es?p=x&b=21>Siguiente</a></big>");
        assertItems(r, new String[] {"http://uno.example/", "http://dos.example/"},
                    new String[] {"Uno", "Dos"}, new String[] {"Resumen uno", "Resumen dos"});
        // Siguiente marks the next link, which gets the host and port 80; with no previous link,
        // that URL is null.
        assertEquals("http://ink.yahoo.com:80/bin/query_es?p=x&b=21", r.getNextURL());
        assertNull(r.getPreviousURL());
        assertEquals("yahoo", r.getAgentName());
    }
}
