package tdi.net;

import com.oreilly.servlet.MultipartRequest;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public class TdiMultipartRequest extends MultipartRequest
{
  public TdiMultipartRequest(HttpServletRequest request, String saveTempDirectory, 
                             int maxPostSize) throws IOException
  {
    // MultipartRequest parses the whole upload here and writes files into saveTempDirectory. It
    // throws IOException when the body exceeds maxPostSize.
    super(request,saveTempDirectory,maxPostSize);
  }
  public void save(String permanentDirectory) throws IOException
  { 
  };
  public void save(String permanentDirectory,String file)
  { 
  };
  public void delete() throws IOException
  {
  };
  protected void finalize() throws Throwable
  {
  };
  private static Object _lock               = new Object();
}
