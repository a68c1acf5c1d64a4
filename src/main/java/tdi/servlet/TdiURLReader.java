package tdi.servlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import tdi.time.TdiQuickInstant;

/*
 * TdiURLReader: Carga el contenido de una URL en un StringBuffer
 */
public class TdiURLReader
{
	
	/* Crea el objecto URLReader conectado a la localizacion apuntada por la URL */
	public TdiURLReader(String urlString)throws MalformedURLException,IOException
	{
		this(urlString, null, null, null, null);
	}

	/* Crea el objecto URLReader conectado a la localizacion apuntada por la URL
	 */
	public TdiURLReader(String urlString, String httpProxyHost, String httpProxyPort, String httpsProxyHost, String httpsProxyPort)
		throws MalformedURLException,IOException
	{
		// These are JVM-wide system properties that affect every later connection in the process.
		// A null or empty argument leaves the current setting in place. They are set before
		// openConnection so that this connection uses them.
		if(httpProxyHost!=null && httpProxyHost.length()>0)
			System.setProperty("http.proxyHost", httpProxyHost);
		if(httpProxyPort!=null && httpProxyPort.length()>0)
			System.setProperty("http.proxyPort", httpProxyPort);
		if(httpsProxyHost!=null && httpsProxyHost.length()>0)
			System.setProperty("https.proxyHost", httpsProxyHost);
		if(httpsProxyPort!=null && httpsProxyPort.length()>0)
			System.setProperty("https.proxyPort", httpsProxyPort);
		this.urlString = urlString;
		this.url = new URL(this.urlString);
		// openConnection does not connect yet. The connection is made on the first getInputStream
		// or header read.
		this.connection = url.openConnection();
	}

	/* Devuelve el contenido de la URL en un StringBuffer
	 */
	public StringBuffer getContents() throws IOException
	{
		// Content is read once and cached, and later calls return the same buffer.
		if (this.contents == null)
		{
			// Leemos el contenido línea a línea
			this.contents = new StringBuffer();
			// InputStreamReader without a charset decodes with the platform default.
			BufferedReader in = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
			try
			{
			String line;
			while ((line = in.readLine()) != null)
			{
				this.contents.append(line);
				// readLine strips line endings, so every line, the last included, ends in a single
				// '\n'.
				this.contents.append('\n');
			}
			}
			finally
			{
				in.close();
			}
		}
		return this.contents;
	}

	/* Devuelve  "url [content-type] [content-length] [date] [last-modified]"
	 */
	public String toString()
	{
		// Reading these header fields connects if the connection is not made yet.
		return this.urlString + " [content-type=" + getContentType() + "] [content-length=" + getContentLength() + "] [date=" + getDate().toISO8601() + "] [last-modified=" + getLastModified().toISO8601() + "]";
	}

	/* Devuelve el tipo del contenido del objecto apuntado
	 */
	public String getContentType()
	{
		return connection.getContentType();
	}

	/* Devuelve el tamaño del contenido del objecto apuntado
	 */
	public int getContentLength()
	{
		// This is -1 when the length is not known.
		return connection.getContentLength();
	}

	/* Devuelve el tiempo a cuando ha sido solicitado el contenido del objecto apuntado
	 */
	public TdiQuickInstant getDate()
	{
		// URLConnection gives milliseconds since the epoch, or 0 when unknown, and dividing by
		// 1000 gives seconds.
		return new TdiQuickInstant(connection.getDate()/1000);
	}

	/* Devuelve el tiempo de cuando el contenido ha sido modificado
	 */
	public TdiQuickInstant getLastModified()
	{
		return new TdiQuickInstant(connection.getLastModified()/1000);
	}

	public static void main(String[] args)
	{
		try
		{
			TdiURLReader reader = new TdiURLReader("http://java.sun.com/developer/JDCTechTips");
			System.out.println(reader);
			System.out.println("--------------------------------------------------------");
			System.out.println(reader.getContents());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private StringBuffer contents = null;
	private URLConnection connection = null;
	private URL url = null;
	private String urlString = null;
}
