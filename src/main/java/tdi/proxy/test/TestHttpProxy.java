/*
 * Downloads one fixed local URL and copies its response body byte by byte into respuesta.http; any
 * exception is only printed.
 */
package tdi.proxy.test;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
* Test. GUARDA BYTE A BYTE EL CONTENIDO RECIBIDO EN respuesta.http
*/
public class TestHttpProxy
{
	public static void main(String[] args)
	{
		try
		{
			URL url = new URL("http://localhost:8000/keops/images/calendar.gif");
			URLConnection conn = url.openConnection();
			conn.connect();

			try (InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream("respuesta.http"))
			{
				// read() yields -1 at end of stream, which ends the loop; values 0 to 255 are data
				// bytes.
				int c = is.read();
				while (c >= 0)
				{
					fos.write((byte)c);
					c = is.read();
				}
			}
			System.out.println("Fichero guardado en respuesta.http");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
