package tdi.servlet;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
 * Builds plain-text or HTML diagnostic reports of a request. With html true, line breaks become
 * <br> and every value taken from the request goes through escape.
 */
public class TdiReportUtil {

	/**
	 * ReportException
	 *
	 * Genera una cadena con el informe el printStackTrace

	 * @param e	La excepcion
	 * @return	La cadena con informe a la excepcion de entrada
	 */
	public static String ReportException(Throwable e) {

		StringBuffer buffer = new StringBuffer();

		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		// The PrintWriter writes straight into the StringWriter, so the whole trace is in its
		// buffer once printStackTrace returns.
		e.printStackTrace(printWriter);
		buffer.append(stringWriter.getBuffer().toString());
		buffer.append('\n');

		return buffer.toString();
	}
	
	/**
	 * ReportRequest
	 *
	 * Genera una cadena con el informe la request y de su session.
	 	 
	 * @param req	La requisición servlet que queremos informar
	 * @return		La cadena con el informe de la requisición y la session
	 */
	public static String ReportRequest(HttpServletRequest req, boolean html) {
		String rc = html ? "<br>" : "\n"; 

		StringBuffer buffer = new StringBuffer();

		buffer.append("Request: ");
		buffer.append(req.getMethod());
		buffer.append(' ');
		// getRequestURL does not include the query string, so it is appended separately.
		buffer.append(escape(HttpUtils.getRequestURL(req).toString(), html));
		String queryString = req.getQueryString();
		if (queryString != null) {
			buffer.append('?');
			buffer.append(escape(queryString, html));
		}
		buffer.append(rc);

		buffer.append("session.getId(): ");
		// false keeps the report from creating a session when the request has none.
		HttpSession session = req.getSession(false);
		if (session == null) {
			buffer.append("no session");
		} else {
			buffer.append(session.getId());
			buffer.append(" (created at ");
			buffer.append(new Date(session.getCreationTime()).toString());
			buffer.append(")");
		}
		buffer.append(rc);
		
		// Session id sent by client? Included in server's session?
		buffer.append("Client session id: ");
		String sessionId = req.getRequestedSessionId();
		if (sessionId == null) {
			buffer.append("none");
		} else if (req.isRequestedSessionIdValid()) {
			buffer.append(escape(sessionId, html));
			buffer.append(" (from ");
				if (req.isRequestedSessionIdFromCookie()) {
					buffer.append("cookie)");
					buffer.append(rc);
				}
				else if (req.isRequestedSessionIdFromURL()) {
					buffer.append("url)");
					buffer.append(rc);
				}
				else {
					buffer.append("unknown)");
					buffer.append(rc);
				}
			} else {
				buffer.append("invalid");
			}
		buffer.append(rc);
		
		return buffer.toString();
	}
	
	/**
	 * ReportParameters
	 *
	 * Genera una cadena con el informe los parametros de la requisición.
	 	 
	 * @param req	La requisición servlet que queremos informar
	 * @return		La cadena con el informe de los parametros de la requisición
	 */
	public static String ReportParameters(HttpServletRequest req, boolean html) {
		String rc = html ? "<br>" : "\n"; 
		String tab = html ? "&nbsp;&nbsp;&nbsp;&nbsp;" : "    ";

		StringBuffer buffer = new StringBuffer();

		Enumeration parameters = req.getParameterNames();
		if (parameters.hasMoreElements()) {
			buffer.append("Parameters:");
			buffer.append(rc);
			while (parameters.hasMoreElements()) {
				String name = (String) parameters.nextElement();
				String[] values = req.getParameterValues(name);
				// A parameter with several values gets one line per value, each repeating the
				// name.
				for (int i=0; i<values.length; i++) {
					buffer.append(tab);
					buffer.append(escape(name, html));
					buffer.append(" = ");
					buffer.append(escape(values[i], html));
					buffer.append(rc);
				}
			}
		}
		// Every report ends with one break, even when it is otherwise empty, so concatenated
		// reports stay apart.
		buffer.append(rc);
		return buffer.toString();
	}
	
	/**
	 * ReportHeaders
	 *
	 * Genera una cadena con el informe los headers de la requisición.
	 	 
	 * @param req	La requisición servlet que queremos informar
	 * @return		La cadena con el informe de los headers de la requisición
	 */
	public static String ReportHeaders(HttpServletRequest req, boolean html) {
		String rc = html ? "<br>" : "\n"; 
		String tab = html ? "&nbsp;&nbsp;&nbsp;&nbsp;" : "    ";

		StringBuffer buffer = new StringBuffer();

		Enumeration headers = req.getHeaderNames();
		if (headers.hasMoreElements()) {
			buffer.append("Headers:");
			buffer.append(rc);
			while (headers.hasMoreElements()) {
				String name = (String) headers.nextElement();
				// getHeader returns only the first value of a repeated header.
				String value = req.getHeader(name);
				buffer.append(tab);
	 			buffer.append(escape(name, html));
				buffer.append(": ");
				buffer.append(escape(value, html));
				buffer.append(rc);
			}
		}
		buffer.append(rc);
		return buffer.toString();
	}

	/**
	 * ReportCookies
	 *
	 * Genera una cadena con el informe las cookies de la requisición.
	 	 
	 * @param req	La requisición servlet que queremos informar
	 * @return		La cadena con el informe de las cookies de la requisición
	 */
	public static String ReportCookies(HttpServletRequest req, boolean html) {
		String rc = html ? "<br>" : "\n"; 
		String tab = html ? "&nbsp;&nbsp;&nbsp;&nbsp;" : "    ";

		StringBuffer buffer = new StringBuffer();

		// Cookies sent by the client (if any)
		Cookie[] cookies = req.getCookies();
		// getCookies returns null, not an empty array, when the request carries no cookies.
		if (cookies != null) {
			int l = cookies.length;
			if (l > 0) {
				buffer.append("Cookies:");
				buffer.append(rc);
				for (int i = 0; i < l; i++) {
					Cookie cookie = cookies[i];
					buffer.append(tab);
					buffer.append(escape(cookie.getName(), html));
					buffer.append(" = ");
					buffer.append(escape(cookie.getValue(), html));
					buffer.append(rc);
				}					
			}
		}
		buffer.append(rc);
		return buffer.toString();
	}

	/**
	 * Returns s unchanged for plain text or null. Otherwise it replaces the five characters that
	 * are special in HTML text and attributes, e.g. a<b becomes a&lt;b.
	 */
	private static String escape(String s, boolean html) {
		if (!html || s == null)
			return s;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
