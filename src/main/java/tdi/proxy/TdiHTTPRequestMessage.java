/*
 * Holds one HTTP request, its method, target, version, headers and body, and moves it between a
 * byte stream and this form. read parses the request line, header lines up to the first empty
 * line, and a body sized by Content-Length or taken from bytes already waiting; write emits the
 * same parts with newline endings, optionally dumping the body as hex. Headers live in a
 * Hashtable, so a name holds one value and write emits them in the table's order rather than the
 * order read.
 */
package tdi.proxy;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TdiHTTPRequestMessage {
	private String type = ""; // 'GET' o 'POST'
	private String url = ""; // url
  private String httpVersion = ""; // HTTP/1.x
	/**
	 * Keys are header names as read, compared case-sensitively, so "Content-Length" is found but
	 * "content-length" is not.
	 */
	private Hashtable headers = new Hashtable(); // Cabeceras
	private byte[] data = new byte[0]; // Datos


	/**
	 * Constructor vacío.
	 */
	public TdiHTTPRequestMessage()
	{
	}

	/**
	 * Constructor.
	 */
	public TdiHTTPRequestMessage(String type, String url, String httpVersion, Hashtable headers, byte[] data) {
		setType(type);
		setUrl(url);
    setHttpVersion(httpVersion);
    if (headers != null) this.headers = headers;
		setData(data);
	}

  public void read(InputStream is) throws Exception {
    DataInputStream input = new DataInputStream(is);
    int lineNumber = 0;
    String line = input.readLine();
    lineNumber ++;
    if (line == null || line.length() <= 0) throw new Exception(getClass().getName()+" Línea "+lineNumber+": vacía");
    // Tokens are split on spaces; anything after the third is ignored.
    StringTokenizer st = new StringTokenizer(line," ");
    if (!st.hasMoreTokens()) throw new Exception(getClass().getName()+" Línea "+lineNumber+": falta GET/POST ["+line+"]");
    type = st.nextToken();
    if (!st.hasMoreTokens()) throw new Exception(getClass().getName()+" Línea "+lineNumber+": falta URL ["+line+"]");
    url = st.nextToken();
    if (!st.hasMoreTokens()) throw new Exception(getClass().getName()+" Línea "+lineNumber+": falta version HTTP ["+line+"]");
    httpVersion = st.nextToken();

    // The version read is replaced, so the request is always written as HTTP/1.0.
    httpVersion = "HTTP/1.0";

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
      // Only the exact pair Connection: Keep-Alive is dropped; other spellings such as keep-alive
      // are kept. A repeated name keeps its last value.
      if (!header.equals("Connection") || !value.equals("Keep-Alive"))
          headers.put(header,value);
      line = input.readLine();
      lineNumber ++;
    }
    if (headers.containsKey("Content-Length")) {
      // A non-numeric value makes parseInt throw, which aborts the read.
      int len = Integer.parseInt((String)headers.get("Content-Length"));
      data = readBody(input, len);
    } else {
      // available() counts only bytes already received, so a body still in transit leaves data
      // empty; once bytes are waiting, reading goes on until the stream ends.
      if (is.available() > 0) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int c = is.read(); c >= 0; c = is.read())
          bos.write((byte)c);
        data = bos.toByteArray();
      }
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

	public boolean equals(Object obj) {
		if (obj instanceof TdiHTTPRequestMessage) {
			TdiHTTPRequestMessage req = (TdiHTTPRequestMessage)obj;
			boolean cabecera = (getType().equals(req.getType()) && getUrl().equals(req.getUrl()));
			if (!cabecera) return false;
			// Version and headers are not compared: two requests with the same method, target and
			// body are equal.
			return Arrays.equals(data,req.data);
		}
		return false;
	}


  public void write(OutputStream os) {
    write(os,false);
  }

	/**
	 * With ascii true the body is written as a hex dump instead of raw bytes; headers come out as
	 * name:value with no space, and an IOException is printed rather than thrown.
	 */
	public void write(OutputStream os,boolean ascii) {
		try {
			os.write(getType().getBytes());
			os.write(" ".getBytes());
			os.write(getUrl().getBytes());
      os.write(" ".getBytes());
      os.write(getHttpVersion().getBytes());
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

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

  public String getHttpVersion() {
    return httpVersion;
  }

  public void setHttpVersion(String httpVersion) {
    this.httpVersion = httpVersion;
  }

	public String getType() {
		return type;
	}

	public void setType(String string) {
		type = string;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String string) {
		url = string;
  }

  public String getHeader(String header) {
    return (String)headers.get(header);
  }

  public void setHeader(String header,String value) {
    headers.put(header,value);
  }

  public ArrayList getHeaders() {
    // A new list of the names is built on each call, so changing it does not change the message.
    ArrayList hdrs = new ArrayList();
    Enumeration e = headers.keys();
    while (e.hasMoreElements()) {
      String header = (String)e.nextElement();
      hdrs.add(header);
    }
    return hdrs;
  }

}
