/*
 * Forwards a request to another resource of the same web application, first turning a path
 * relative to the current servlet into one relative to the context root. Dispatcher failures are
 * logged and rethrown unchecked.
 */
package tdi.servlet;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tdi.trazas.Trazador;

/**
 * Class encapsulation delegation actions Model2.
 */

public class TdiModel2
{

    /**
     * Convenience overload that takes the dispatcher source from the servlet's context.
     */
    public static void forward(HttpServlet s, HttpServletRequest request, HttpServletResponse response, String url)
    {
        TdiModel2.forward(s.getServletContext(), request, response, url);
    }

    public static void forward(ServletContext sc, HttpServletRequest request, HttpServletResponse response, String url)
    {
        String t_url=translate(request, url);
        RequestDispatcher rd = sc.getRequestDispatcher(t_url);
        try {
            rd.forward(request, response);
        }
        catch(Exception e) {
            Trazador.instancia().log(1,"tdi.servlet.TdiModel2.forward() ERROR: forwarding to "+url);
            // The original exception is kept as the cause.
            throw new IllegalStateException("tdi.servlet.TdiModel2.forward() ERROR: forwarding to "+url, e);
        }
    }

    // Translates a relative url (dependent of the actual servlet path).
    // into an absolute url (dependent of the context path).
    private static String translate(HttpServletRequest request, String url)
    {
        // A null or empty target goes to the context root, and a path starting with "/" is taken
        // as already absolute.
        if (url == null || url.length() == 0) return "/";
        if (url.charAt(0) == '/') return url;

        String aux = request.getServletPath();
        int li=aux.lastIndexOf("/");
        int in=0;
        boolean relativo=false;

        // Each leading "../" drops one directory of the servlet path; with servlet path
        // "/app/sub/Servlet" and "../page.jsp", the last slash moves from index 8 to 4, giving
        // "/app/" + "page.jsp".
        while (url.startsWith("../",in))
        {
            in=in+3;
            li=aux.lastIndexOf('/',li-1);
            relativo=true;
        }

        // Once no directory is left (index 0 or -1), the prefix collapses to "/".
        String prefix=(li > 0) ? aux.substring(0,li+1) : "/";
        String sufix=url.substring(in);

        Trazador.instancia().log(1,">>>FORWARD>>>"+prefix + sufix);
        return prefix + sufix;
    }

}
