/*
 * Pairs a file name with an InputStream and copies that stream, one byte per read, to an
 * OutputStream or to a named file.
 */
package tdi.mail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class TdiMailAttach
{
	public TdiMailAttach(String fileName, InputStream is)
	{
		_fileName 	= fileName;
		_is			= is;
	}
	
	public String getFileName()             {return _fileName;}
	public InputStream getInputStream()     {return _is; } 
	
	public void setFileName(String fileName){_fileName = fileName;}
	public void setInputStream(InputStream is)     {_is = is; } 
	
	public void writeTo(OutputStream os) throws Exception
	{
		int dato;
		while((dato=_is.read())!=-1)
		{
			os.write(dato);	
		}
	}

	/**
	 * Creates or overwrites the file and closes it in finally, even when the copy fails; the input
	 * stream is never closed here.
	 */
	public void writeTo(String fileName) throws Exception
	{
		 FileOutputStream os = new FileOutputStream(new File(fileName)); 
		 try
		 {
			 writeTo(os);
		 }
		 finally
		 {
			 os.close();
		 }
	}
	public String toString()
	{
		return new StringBuffer("nombre de fichero: ").append(_fileName).toString();
	}
	private String _fileName	= "";
	private InputStream _is		= null;	
	
}
