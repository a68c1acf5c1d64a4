/*
 * Holds one HTTP response, its version, status code, reason phrase, headers and body, and moves it
 * between a byte stream and this form. read parses the status line, header lines up to the first
 * empty line and then the body, sized by Content-Length or read to the end of the stream; write
 * emits the parts with newline endings, optionally dumping the body as hex. The proxy reads it
 * from the target server and writes it back to the client.
 */
package tdi.proxy;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TdiHTTPResponseMessage
{
  private String httpVersion = "";
	private String code = ""; // '200', '404'
  private String message = "";
	/**
	 * Keys are header names as read, compared case-sensitively.
	 */
	private Hashtable headers = new Hashtable(); // Cabeceras
  private byte[] data = new byte[0]; // Datos


	/**
	 * Constructor.
	 */
	public TdiHTTPResponseMessage()
	{
	}

	/**
	 * Constructor.
	 */
  public TdiHTTPResponseMessage(String httpVersion, String code, String message, Hashtable headers, byte[] data)
	{
    setHttpVersion(httpVersion);
		setCode(code);
    setMessage(message);
    if (headers != null) this.headers = headers;
		setData(data);
	}

  public void read(InputStream is) throws Exception {
    DataInputStream input = new DataInputStream(is);
    int lineNumber = 0;
    String line = input.readLine();
    lineNumber ++;
    if (line == null || line.length() <= 0) throw new Exception(getClass().getName()+" Línea "+lineNumber+": vacía");
    StringTokenizer st = new StringTokenizer(line," ");
    if (!st.hasMoreTokens()) throw new Exception(getClass().getName()+" Línea "+lineNumber+": falta version HTTP ["+line+"]");
    httpVersion = st.nextToken();
    // The version read is replaced, so the response is always written as HTTP/1.0.
    httpVersion = "HTTP/1.0";
    if (!st.hasMoreTokens()) throw new Exception(getClass().getName()+" Línea "+lineNumber+": falta código de respuesta ["+line+"]");
    code = st.nextToken();
    // A status line with no reason phrase, such as "HTTP/1.1 204", is rejected here.
    if (!st.hasMoreTokens()) throw new Exception(getClass().getName()+" Línea "+lineNumber+": falta mensaje ["+line+"]");
    // The reason phrase is the rest of the line: "404 Not Found" keeps "Not Found".
    message = st.nextToken("").trim();
    line = input.readLine();
    lineNumber ++;
    while (line != null && line.length() > 0) {
      // The name ends at the first ':'; the value keeps any later ones ("Host: a:8080").
      int sep = line.indexOf(':');
      if (sep <= 0) throw new Exception(getClass().getName()+" Línea "+lineNumber+": cabecera no válida ["+line+"]");
      String header = line.substring(0,sep).trim();
      // A name with nothing after the colon, such as "X:", is rejected, while "X: " passes with an
      // empty value.
      if (sep == line.length()-1) throw new Exception(getClass().getName()+" Línea "+lineNumber+": cabecera no válida ["+line+"]");
      String value = line.substring(sep+1).trim();
      // A repeated name keeps its last value.
      headers.put(header,value);
      line = input.readLine();
      lineNumber ++;
    }
    if (headers.containsKey("Content-Length")) {
      // The name is matched case-sensitively; a non-numeric value makes parseInt throw and aborts
      // the read.
      int len = Integer.parseInt((String)headers.get("Content-Length"));
      data = readBody(input, len);
    } else {
      // Without Content-Length, the body is whatever comes until the server closes the
      // connection, as HTTP/1.0 responses end.
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      for (int c = is.read(); c >= 0; c = is.read())
        bos.write((byte)c);
      data = bos.toByteArray();
    }
  }

  private static byte[] readBody(InputStream in, int len) throws IOException {
    if (len < 0) throw new IOException("Content-Length no válido: " + len);
    // Capacity is capped at 8192 so a large declared length reserves nothing up front; with len
    // 20000 the reads ask for 8192, 8192 and 3616 bytes, and an early end of stream returns the
    // shorter body.
    ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(len, 8192));
    byte[] buf = new byte[8192];
    int remaining = len;
    while (remaining > 0) {
      int n = in.read(buf, 0, Math.min(buf.length, remaining));
      if (n < 0) break;
      bos.write(buf, 0, n);
      remaining -= n;
    }
    return bos.toByteArray();
  }

  public void write(OutputStream os) {
    write(os,false);
  }

  /**
   * With ascii true the body is written as a hex dump; headers come out as name:value with no
   * space, in Hashtable order, and an IOException is printed rather than thrown.
   */
  public void write(OutputStream os,boolean ascii) {
    try {
      os.write(getHttpVersion().getBytes());
      os.write(" ".getBytes());
      os.write(getCode().getBytes());
      os.write(" ".getBytes());
      os.write(getMessage().getBytes());
      os.write("\n".getBytes());
      Enumeration e = headers.keys();
      while (e.hasMoreElements()) {
        String header = (String)e.nextElement();
        String value = getHeader(header);
        os.write(header.getBytes());
        os.write(":".getBytes());
        os.write(value.getBytes());
        os.write("\n".getBytes());
      }
      os.write("\n".getBytes());
      if (data != null) {
        if (!ascii)
				  os.write(data);
        else
          Util.printBytes(os,data);
			}
      os.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

	public String getCode()
	{
		return code;
	}

	public void setCode(String string)
	{
		code = string;
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

  public String getHttpVersion() {
    return httpVersion;
  }

  public void setHttpVersion(String httpVersion) {
    this.httpVersion = httpVersion;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getHeader(String header) {
    return (String)headers.get(header);
  }

  public void setHeader(String header,String value) {
    headers.put(header,value);
  }
}
